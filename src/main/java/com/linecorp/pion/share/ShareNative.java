/*
 * Holds the current activity in static state and relays its lifecycle events (pause, resume,
 * activity results, memory trimming) to native code, but only while the started flag is set. Work
 * posted through runAction runs on the activity's UI thread, or waits in lostActions while no
 * activity is set. onResume drains that queue under mainActivityMutex before notifying native
 * code. Most activity helpers dereference the stored activity without a null check, so setActivity
 * must have supplied one first.
 */
package com.linecorp.pion.share;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.ArrayList;

public class ShareNative {
    /**
     * Guards lostActions: runAction adds to it under this lock, and onResume copies and clears it
     * under this lock.
     */
    public static Object mainActivityMutex = new Object();

    private static final String TAG = "ShareNative";
    private static boolean started = false;
    private static Activity activity = null;
    private static ArrayList<Runnable> lostActions = new ArrayList<>();

    private static int osShareRequestCode = 0;

	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity newActivity) {
        activity = newActivity;
    }
    public static int getOSShareRequestCode() {
        return osShareRequestCode;
    }

    public static void setOSShareRequestCode(final int requestCode) {
        osShareRequestCode = requestCode;
    }

    public static Context getApplicationContext()
    {
        // Reads the field once, so a concurrent setActivity cannot null it between the check and
        // the call.
        Activity current = activity;
        return current == null ? null : current.getApplicationContext();
    }

    public static void onTrimMemory(int level) {
        // Levels of TRIM_MEMORY_UI_HIDDEN and beyond are reported to native code as entering the
        // background.
        if (started() && level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
            nativeOnActivityEnterBackground();
    }

    public static void onPause() {
        if (started())
            nativeOnActivityPaused();
    }

    public static void onResume() {
        if(!started())
            return;
        ArrayList<Runnable> actions;
        synchronized(ShareNative.mainActivityMutex)
        {
            actions = new ArrayList<>(getLostActions()); // Copy list to prevent concurrent modification
            // Clearing inside the same lock means an action queued after the copy stays in the
            // list for the next resume instead of being dropped.
            ShareNative.clearLostActions();
        }

        for (Runnable action : actions) {
            // Queued actions are posted before native code hears of the resume.
            activity.runOnUiThread(action);
        }

        nativeOnActivityResume();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (started())
            nativeOnActivityResult(requestCode, resultCode, data);
    }

    private static native void nativeOnActivityResult(int requestCode, int resultCode, Intent data);
    private static native void nativeOnActivityResume();
    private static native void nativeOnAndroidUiThread(long id);
    private static native void nativeOnActivityPaused();
    private static native void nativeOnActivityEnterBackground();


    public static void startIntent(Intent toStart, int requestCode) {
        activity.startActivityForResult(toStart, requestCode);
    }

    public static void startIntentOnUiThread(final Intent toStart, final int requestCode)
    {
        // Unlike startIntent, the launch itself is posted to the activity's UI thread rather than
        // run on the caller's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(toStart, requestCode);
            }
        });
    }

    public static boolean started()
    {
        return started;
    }

    private static void setStarted(boolean start)
    {
        started = start;
    }

    private static ClassLoader getClassLoader()
    {
        return activity.getClassLoader();
    }

    private static Resources getResources()
    {
        return activity.getResources();
    }

    private static AssetManager getAssets()
    {
        return activity.getAssets();
    }

    private static ArrayList<Runnable> getLostActions()
    {
        return lostActions;
    }

    private static void clearLostActions()
    {
        lostActions.clear();
    }

    // Queues the action until an activity is set, otherwise runs it on the UI thread
    private static boolean runAction(Runnable action) {
        Activity current = ShareNative.activity;
        if (current == null) {
            synchronized(ShareNative.mainActivityMutex) {
                ShareNative.lostActions.add(action);
            }
        } else {
            current.runOnUiThread(action);
        }
        // The field is read again here, so the result reports whether an activity is set now, not
        // which branch ran.
        return ShareNative.activity != null;
    }

    private static void runOnUiThread(final long id)
    {
        ShareNative.runAction(new Runnable() {
            public void run() {
                // started is tested when the action finally runs on the UI thread, not when it is
                // posted. So a queued id reaches native code only if the flag is set by then.
                if(ShareNative.started()) {
                    ShareNative.nativeOnAndroidUiThread(id);
                }
            }
        });
    }
}
