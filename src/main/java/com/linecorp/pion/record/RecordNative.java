package com.linecorp.pion.record;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.ArrayList;

/**
 * Static holder for the current activity. It forwards lifecycle events to native code only after
 * started is set, and it queues UI-thread work while no activity exists.
 */
public class RecordNative {
	 static private Activity activity = null;
	 static private boolean started = false;
   /**
    * Guards lostActions, so every read or write of that list must hold this lock.
    */
   public static Object mainActivityMutex = new Object();
   private static ArrayList<Runnable> lostActions = new ArrayList<>();
  // Unity3D
   static private String applicationName = "";
   static private int videoRequestCode = 0;

	 public static Activity getActivity() {
     return activity;
   }
   public static void setActivity(Activity mActivity) {
	   activity = mActivity;
   }
   public static String getApplicationName() {
     return applicationName;
   }
   public static void setApplicationName(String mApplicationName) {
	   applicationName = mApplicationName;
   }
   public static int getVideoRequestCode() {
     return videoRequestCode;
   }
   public static void setVideoRequestCode(int mVideoRequestCode) {
	   videoRequestCode = mVideoRequestCode;
   }
   public static void set(Activity mActivity, String mApplicationName, int mVideoRequestCode) {
     activity = mActivity;
     applicationName = mApplicationName;
     videoRequestCode = mVideoRequestCode;
   }
   
	 
	 private static final String TAG = "RecordNative";
	  public static Context getApplicationContext() {
	    // Null until an activity has been set.
	    if (activity == null) {
	      return null;
	    }
	    return activity.getApplicationContext();
	  }
	  public static void onTrimMemory(int level) {
	    // TRIM_MEMORY_UI_HIDDEN: the app's UI is no longer visible
	    if (started() && level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
	      nativeOnActivityEnterBackground();
	    }
	  }
	  public static void onPause() {
	    // Lifecycle events before started is set are dropped, not deferred.
	    if (!started())
	      return;
	    nativeOnActivityPaused();
	  }
	  public static void onResume() {
	    if (!started())
	      return;
	    // Snapshot and clear the queued actions under the lock, then post them outside it. Actions
	    // queued after the snapshot wait for the next resume. The queued actions are handed to the
	    // UI thread before the native side learns of the resume.
	    ArrayList<Runnable> actions;
	    synchronized (RecordNative.mainActivityMutex) {
	      actions = new ArrayList<Runnable>(getLostActions());
	      clearLostActions();
	    }
	    for (Runnable action : actions) {
	      activity.runOnUiThread(action);
	    }
	    nativeOnActivityResume();
	  }
	  public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (started())
	      nativeOnActivityResult(requestCode, resultCode, data);
	  }
	  public static void startIntent(final Intent intent, final int requestCode) {
	    // Runs on the calling thread, unlike startIntentOnUiThread, which posts the start to the
	    // UI thread.
	    activity.startActivityForResult(intent, requestCode);
	  }

	  public static void startIntentOnUiThread(final Intent intent, final int requestCode) {
	    activity.runOnUiThread(new Runnable() {
	      @Override
	      public void run() {
	        activity.startActivityForResult(intent, requestCode);
	      }
	    });
	  }

	  static private native void nativeOnActivityPaused();
	  static private native void nativeOnActivityResume();
	  static private native void nativeOnActivityResult(int requestCode, int resultCode, Intent data);
	  static private native void nativeOnActivityEnterBackground();

	  public static boolean started() {
	    return started;
	  }

	  private static void setStarted(boolean mStarted) {
	    started = mStarted;
	  }

	  private static ClassLoader getClassLoader() {
	    return activity.getClassLoader();
	  }

	  private static Resources getResources() {
	    return activity.getResources();
	  }

	  private static AssetManager getAssets() {
	    return activity.getAssets();
	  }

	  private static ArrayList<Runnable> getLostActions() {
	    return lostActions;
	  }
	  private static void clearLostActions() {
	    lostActions.clear();
	  }

	  /**
	   * Takes an action to be run on the activity's UI thread. If there is currently no valid
	   * activity yet to get a UI thread, the action is saved for later.
	   * Returns false unless there is a UI thread to run the action on.
	   */
	  private static boolean runAction(Runnable action) {
	    if (activity == null) {
	      synchronized (mainActivityMutex) {
	        lostActions.add(action);
	      }
	    } else {
	      activity.runOnUiThread(action);
	    }
	    // The call could still have happened, if the activity was restored
	    // right when we called, thus making activity non-null.
	    return (null != activity);
	  }

	  /**
	   * Schedule action to run on UI thread. This is used to perform a bit of native
	   * code on UI thread.
	   */
	  private static void runOnUiThread(final long action) {
	    runAction(new Runnable() {
	      @Override
	      public void run() {
	        // Checked again when the action runs, because started may change between scheduling
	        // and execution. The native handle is then never delivered.
	        if (started()) {
	          nativeOnAndroidUiThread(action);
	        }
	      }
	    });
	  }

	  static private native void nativeOnAndroidUiThread(long handle);
}
