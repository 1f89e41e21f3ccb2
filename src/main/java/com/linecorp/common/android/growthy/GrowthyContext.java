/*
 * Holds the per-instance state of the tracking SDK: Android context, app and user identity, login
 * type, logging option, and generated instance, session and log IDs. Events pass through
 * postGrowthyEvent onto an Otto bus where the ServerCommunicater is registered, and canSendLog and
 * canSendLogWithLoginType gate them by started state, user tracking and logging option. Purchase
 * records wait in a locked queue and become purchase events when flushed, which a stop event
 * triggers. Play time and return time come from a start time and a finish timestamp kept in
 * SharedPreferences, and getPlayTime stays 0 until getReturnTime has set the start time. Network
 * tasks run one at a time on a single-thread executor.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK내부에서 사용되는 컨텍스트. 하나의 Instance단위로 관리됨.
 *
 */
class GrowthyContext {
    private static final String TAG = "GrowthyContext";

    private Context mAndroidContext;
    private Bus mEventBus;
    private String mAppId;
    private String mMarketCode;
    private boolean mTrackAllUser;
    private ServerCommunicater mServerCommunicator;
    private GrowthyIABEventManager mIABEventManager;
    private ExecutorService mExecutorService;
    /**
     * Guarded by synchronizing on the queue object itself, in both enquePurchaseObject and
     * flushPurchaseQueue.
     */
    private Queue<JSONObject> mQueuePurchaseLog;
    /**
     * Stays BEFORE_LOGIN until setUserId changes it; together with mTrackAllUser it decides
     * isTrackedUser.
     */
    private GrowthyManager.LoginType mLoginType = GrowthyManager.LoginType.BEFORE_LOGIN;
    private String mUserId;
    private GrowthyManager.GrowthyLoggingOption mLoggingOption;
    /**
     * Changed only in postGrowthyEvent: set by an accepted start event, cleared after a stop
     * event.
     */
    private boolean mStarted = false;
    private Calendar mPlayStartTime;
    private boolean mFirstExecuted;

    /**
     * Seconds since the epoch at construction, the base for the elapsed-seconds part of session
     * IDs.
     */
    private int mInstanceTime;

    private String mInstanceID;
    private String mSessionID;
    /**
     * The sequence index counts issued log IDs and is never reset; the session index counts start
     * events that pass the started and user-ID checks.
     */
    private AtomicInteger mSequenceIndex;
    private AtomicInteger mSessionIndex;

    private static final String DEFAULT_MARKET_CODE = "gp";

    /**
     * Alphabet of 62 characters for randomString, so four characters give 62^4 = 14,776,336
     * possible strings.
     */
    private static String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Constructor
     * @param context
     * @param appID
     * @param phase
     * @param trackAllUser
     * @param loggingOption
     */
    protected GrowthyContext(Context context, String appID, GrowthyManager.GrowthyPhase phase, boolean trackAllUser, GrowthyManager.GrowthyLoggingOption loggingOption) {
        mAndroidContext = context;
        mQueuePurchaseLog = new LinkedList<JSONObject>();
        mEventBus = new Bus(ThreadEnforcer.ANY);
        mExecutorService = Executors.newSingleThreadExecutor();
        mAppId = appID;
        mMarketCode = DEFAULT_MARKET_CODE;
        mTrackAllUser = trackAllUser;
        mLoggingOption = loggingOption;
        //NOTE : market.code 값이 없는 경우가 있음. Null 방지 차원에서 값을 채운다.
        if(TextUtils.isEmpty(mMarketCode)){
            GLog.d(TAG,"market.code is null, so set gp (dafault value)");
            mMarketCode = DEFAULT_MARKET_CODE;
        }
        // Must come after mAndroidContext is assigned, since checkFirstExecuted reads preferences
        // through getApplicationContext.
        mFirstExecuted = checkFirstExecuted();

        mServerCommunicator = new ServerCommunicater(phase, this);

        mSessionIndex = new AtomicInteger(0);
        mSequenceIndex = new AtomicInteger(0);

        mInstanceTime = (int)(System.currentTimeMillis() / 1000);
        // Joins whole seconds with four random characters, e.g. 1700000000123 ms gives
        // "1700000000-aB3x".
        mInstanceID = String.format("%d-%s",mInstanceTime, randomString(4));
        // Made with session index 0 and elapsed seconds near 0, before any start event.
        mSessionID = generateSessionId();

        mIABEventManager = new GrowthyIABEventManager(mAndroidContext);

        // Registered last, so the communicator receives every event posted from here on.
        mEventBus.register(mServerCommunicator);
    }

    /**
     * GOOGLE PLAY에 등록된 purchase list를 받아와서 각각 서버에 전송한다.
     */
    protected void trackInAppPurchase() {
        if(mLoggingOption == GrowthyManager.GrowthyLoggingOption.PURCHASE_NONE) {
            return;
        }
        mIABEventManager.trackPurchaseData();
    }

    protected void enquePurchaseObject(JSONObject item) {
        // Same monitor that flushPurchaseQueue holds while draining, so items added during a flush
        // wait for it.
        synchronized (mQueuePurchaseLog) {
            mQueuePurchaseLog.add(item);
        }
    }

    /**
     * Returns without touching the queue when purchase logging is off or no user ID is set, so
     * items wait for a later flush; when the login-type rules reject purchases, the queue is
     * cleared and those items are dropped.
     */
    protected void flushPurchaseQueue() {
        if(mLoggingOption == GrowthyManager.GrowthyLoggingOption.PURCHASE_NONE) {
            return;
        }
        if(TextUtils.isEmpty(mUserId)){
            GLog.d(TAG, "UserID is Empty. Cannot send purchase.");
            return;
        }

        synchronized (mQueuePurchaseLog) {
            if(mQueuePurchaseLog.size() == 0){
                GLog.d(TAG, "purchase item not exist.");
                return;
            }

            if (canSendLogWithLoginType(GrowthyEvent.Type.PURCHASE) == false) {
                mQueuePurchaseLog.clear();
                return;
            }

            GLog.d(TAG, "flush purchase queue.");
            JSONArray purchases = new JSONArray();
            while (mQueuePurchaseLog.isEmpty() != true) {
                JSONObject purchase = mQueuePurchaseLog.poll();
                purchases.put(purchase);
                // For a purchase event postGrowthyEvent goes straight to the bus, since only start
                // and stop events get extra handling; this runs while the queue lock is held.
                postGrowthyEvent(new GrowthyPurchaseEvent(purchase));
            }
            GLog.d(TAG, "");
        }
    }

    /**
     * Format is index-elapsedSeconds-random; e.g. session index 2, instance time 1000 and now 1090
     * give "2-90-Xy7q".
     */
    private String generateSessionId() {
        int now = (int) (System.currentTimeMillis()/1000);
        int secs = now - mInstanceTime;

        return mSessionIndex + "-" + secs + "-" + randomString(4);
    }

    public boolean isFirstExecuted() {
        return mFirstExecuted;
    }

    /**
     * SDK 첫구동을 체크하여 반환
     * @return 첫 구동시 true 그외 false
     */
    private boolean checkFirstExecuted() {
        SharedPreferences sf = getApplicationContext().getSharedPreferences("GROWTHY_COMMON_SHARED_PREFERENCE", Context.MODE_PRIVATE);
        // Stored in milliseconds with 0 meaning absent, so any positive value marks a later run.
        long executeTime = sf.getLong("GROWTHY_Key_First_Execute_Time", 0);
        if (executeTime > 0) {
            GLog.d(TAG, "first exection time : " + new Date(executeTime));
            return false;
        }
        GLog.d(TAG, "first exection");
        SharedPreferences.Editor editor = sf.edit();
        editor.putLong("GROWTHY_Key_First_Execute_Time", new Date().getTime());
        // apply writes to disk asynchronously, but the in-memory preferences already hold the
        // value for later reads in this process.
        editor.apply();
        return true;
    }

    /**
     * Checks run in order: PURCHASE_ALL lets purchase events through even for untracked users;
     * PURCHASE_NONE blocks purchases; then untracked users are blocked; then PURCHASE_ONLY blocks
     * non-purchase events. Example: PURCHASE_ONLY, trackAll false and BEFORE_LOGIN rejects a
     * purchase at the user check.
     */
    protected boolean canSendLogWithLoginType(GrowthyEvent.Type evtType) {
        // 옵션이 ALL인경우, 구매이벤트는 전송.
        if(mLoggingOption == GrowthyManager.GrowthyLoggingOption.PURCHASE_ALL
                && evtType == GrowthyEvent.Type.PURCHASE){
            return true;
        }

        if(mLoggingOption == GrowthyManager.GrowthyLoggingOption.PURCHASE_NONE
                && evtType == GrowthyEvent.Type.PURCHASE){
            GLog.d(TAG, ">> cannot send log. (event type : " + evtType +" / logging option : " + mLoggingOption + ")");
            return false;
        }

        //NOTE : 모든 사용자의 로그를 전송하도록 설정 하았다면, 전송한다.
        if (isTrackedUser() == false) {
            GLog.d(TAG, ">> cannot send log. (login type : " + mLoginType + " / track all user : " + mTrackAllUser + ")");
            return false;
        }
        //NOTE : 구매정보만 전송하도록 한 경우에는 구매정보 이외에는 전송하지 않는다.
        if(mLoggingOption == GrowthyManager.GrowthyLoggingOption.PURCHASE_ONLY
                && evtType != GrowthyEvent.Type.PURCHASE){
            GLog.d(TAG, ">> cannot send log. (event type : " + evtType +" / logging option : " + mLoggingOption + ")");
            return false;
        }
        return true;
    }

    private boolean isTrackedUser() {
        // Tracked when every user is tracked or the login type is LINE login.
        return mTrackAllUser || mLoginType == GrowthyManager.LoginType.LINE_LOGIN;
    }

    protected boolean canSendLog(GrowthyEvent.Type evtType) {
        if (mStarted != true) {
            GLog.d(TAG, ">> cannot send log. not started. (" + evtType + ")");
            return false;
        }

        // Adds the started-flag check in front of the login-type and option rules.
        return canSendLogWithLoginType(evtType);
    }

    private void setStarted(boolean start) {
        mStarted = start;
    }

    protected void submitNetworkRequest(Runnable runnable) {
        // Tasks run in submission order on the one executor thread; with no executor or after
        // shutdown the task is dropped with only a debug log.
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            GLog.d(TAG, "executor is stopped. cannot send log.");
            return;
        }
        mExecutorService.submit(runnable);
    }

    protected void registerGrowthyManager(GrowthyOnlineManager growthyManager){
        mEventBus.register(growthyManager);
    }

    /**
     * Start events are ignored when already started or when no user ID is set; otherwise the
     * session index rises and a new session ID is made before anything is posted. For an untracked
     * user the start event is then neither posted nor marks the context started, although the
     * session has already advanced.
     */
    protected void postGrowthyEvent(GrowthyEvent evt) {
        if(evt instanceof GrowthyStartEvent){
            if(mStarted == true){
                GLog.d(TAG, "Already Started.");
                return;
            }

            if(TextUtils.isEmpty(mUserId)){
                GLog.d(TAG, "UserID is Empty. Cannot start GROWTHY.");
                return;
            }

            // Start 이벤트인 경우, Start 되기전에 session index 를 증가시켜야 한다.
            GLog.d(TAG, "GROWTHY Start.");
            mSessionIndex.incrementAndGet();
            mSessionID = generateSessionId();
            trackInAppPurchase();
            if (isTrackedUser() == false) {
                return;
            }
            setStarted(true);
        }

        // No send check is made here for events other than start.
        mEventBus.post(evt);

        if (evt instanceof GrowthyStopEvent) {
            GLog.d(TAG, "GROWTHY Stop.");
            // Stop 이벤트인 경우, Stop 되기전에 GooglePlay Purchase 가 있으면 전송하고 종료한다.
            flushPurchaseQueue();
            setStarted(false);
        }
    }

    protected String getAppId(){
        return mAppId;
    }

    protected String getMarketCode(){
        return mMarketCode;
    }

    protected GrowthyManager.LoginType getLoginType(){
        return mLoginType;
    }

    protected String getUserId(){
        return mUserId;
    }

    /**
     * NOTE: GrowthyContext 의 userID를 설정한다.
     * 주의 : OPENID 또는 RANDOM 값만 설정해야 한다. 그렇지 않은 경우 리포트에 보이는 유저 수가 과다하게 표현된다.
     * @param id UserID. OPENID or Random value.
     * @param loginType LoginType. OPENID 인 경우 GrowthyManager.LoginType.LINE_LOGIN 을, 그외 경우는 GrowthyManager.LoginType.BEFORE_LOGIN.
     */
    protected void setUserId(String id, GrowthyManager.LoginType loginType){
        // No validation; a null or empty ID later blocks start events and purchase flushing.
        mUserId = id;
        mLoginType = loginType;
    }

    protected Context getApplicationContext() {
        return mAndroidContext;
    }

    protected void setApplicationContext(Context context) {
        mAndroidContext = context;
    }

    protected ServerCommunicater getServerCommunicater(){
        return mServerCommunicator;
    }

    /***
     * 광고ID를 얻어옴. Background thread로 돌아야 함.
     * @return Advertising Identifier.
     */
    protected String getAdvertisingIdentifier() {
        return AdvertisingIdHelper.getASIdentifier(getApplicationContext());
    }

    protected boolean isAdvertisingIdentifierEnabled() {
        return AdvertisingIdHelper.getASIdentifierEnabled(getApplicationContext());
    }

    protected long getPlayTime() {
        if(mPlayStartTime == null) {
            return 0;
        }

        Calendar end = Calendar.getInstance();
        end.setTime(new Date());
        // Whole seconds since the start time set by getReturnTime; e.g. start at 1,000,000 ms and
        // now at 1,330,000 ms give 330.
        long playTime = (end.getTimeInMillis() - mPlayStartTime.getTimeInMillis()) / 1000;
        if(playTime <= 0) {
            // NOTE : 플레이 타임이 0 이하가 되는 경우 0으로 처리한다.
            GLog.d(TAG, "PlayTime is not under 0 seconds. playtime:" + playTime);
            playTime = 0;
        }

        GLog.d(TAG, "PlayTime : " + playTime + "s");
        // Side effect: every call records now as the finish time that getReturnTime later measures
        // from.
        saveFinishTimeToLocalCache();

        return playTime;
    }

    private void saveFinishTimeToLocalCache() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = pref.edit();
        Calendar finish = Calendar.getInstance();
        finish.setTime(new Date());

        DateFormat df = DateFormat.getInstance();
        // Local-time seconds, found as UTC millis plus the zone offset at that instant, divided by
        // 1000; e.g. 1,000,000,000 ms with a +9 h offset (32,400,000 ms) gives 1,032,400.
        // getReturnTime computes now the same way, so the two values share one scale.
        final int tsFinish = (int)((finish.getTimeInMillis() + finish.getTimeZone().getOffset(finish.getTimeInMillis())) / 1000);
        prefEdit.putString("SCC_FinishTime", String.valueOf(tsFinish));
        GLog.d(TAG, "save finish time : " + tsFinish + ", formatted:" + df.format(finish.getTime()));

        prefEdit.apply();
    }

    /**
     * Minutes since the stored finish time: 0 when nothing is stored, at least 1 otherwise.
     * Example: stored 1000 and now 1150 give 150 s, which integer division makes 2 min; stored
     * 1000 and now 1030 give 0, raised to 1. It then starts a new play period and stores now as
     * the finish time.
     */
    protected long getReturnTime() {
        long returnTime = 0;
        SharedPreferences pref = getApplicationContext().getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
        String prevFinishTimeStr = pref.getString("SCC_FinishTime", null);

        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        final int nowTimestamp = (int)((now.getTimeInMillis() + now.getTimeZone().getOffset(now.getTimeInMillis())) / 1000);

        GLog.d(TAG, "stored previous finish time : " + prevFinishTimeStr + " / current timestamp : " + nowTimestamp);

        if(prevFinishTimeStr != null) {
            try {
                int prevTimestamp = Integer.parseInt(prevFinishTimeStr);
                int interval = nowTimestamp - prevTimestamp;
                returnTime = interval / 60;
                GLog.d(TAG, "returnTime : " + returnTime + "min (" + interval + "sec)");
                if(returnTime <= 0){
                    returnTime = 1; // Minimum value is 1min.
                }
            } catch (Exception e) {
                // A parse failure only prints a stack trace and leaves the result at 0.
                e.printStackTrace();
            }
        }

        if(mPlayStartTime == null) {
            // Created once and reused; later calls only move its time forward.
            mPlayStartTime = Calendar.getInstance();
        }
        mPlayStartTime.setTime(new Date());
        GLog.d(TAG, "new start time :" + mPlayStartTime.getTimeInMillis() + ", date:" + new Date(mPlayStartTime.getTimeInMillis()));

        saveFinishTimeToLocalCache();

        return returnTime;
    }

    protected String getInstanceID(){
        return mInstanceID;
    }

    protected String getSessionID(){
        return mSessionID;
    }

    protected String getLogID() {
        // The counter starts at 0, so the first log ID is "1-" plus four random characters; the
        // atomic increment keeps each number unique across threads.
        return mSequenceIndex.incrementAndGet() + "-" + randomString(4);
    }

    private String randomString(int length) {
        StringBuffer answer = new StringBuffer();
        // A new Random per call; each character is drawn uniformly by index from letters.
        Random rnd = new Random();
        for (int i = 0; i < length; i++) {
            answer.append(letters.charAt(rnd.nextInt(letters.length())));
        }
        return answer.toString();
    }
}
