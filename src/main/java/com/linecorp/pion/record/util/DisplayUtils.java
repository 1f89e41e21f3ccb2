package com.linecorp.pion.record.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Reads the activity's display: its rotation, real size and density, and how many displays the
 * DisplayManager knows.
 */
public class DisplayUtils {

    public static int getDisplayCount(Activity activity) {
        DisplayManager displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        return displayManager == null ? 0 : displayManager.getDisplays().length;
    }

    /**
     * One of Surface.ROTATION_0, ROTATION_90, ROTATION_180 and ROTATION_270.
     */
    public static int getRotation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static int getDisplayWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    public static int getDisplayDensityDpi(Activity activity) {
        return getMetrics(activity).densityDpi;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return metrics;
    }
}
