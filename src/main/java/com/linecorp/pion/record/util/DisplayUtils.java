/*
 * Static helpers that read the activity's default display through its WindowManager. The size
 * getters share getMetrics, which fills real metrics, and isQuarterTurned, which swaps width and
 * height when the display is turned 90 or 270 degrees. This gives the same width and height in any
 * rotation.
 */
package com.linecorp.pion.record.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

/**
 * Reads the activity's display: its rotation, size in its natural (unrotated) orientation and
 * density, and how many displays the DisplayManager knows.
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

    /**
     * The real width at rotation 0: in a 90 or 270 rotation it is the current real height.
     */
    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics metrics = getMetrics(activity);
        // For example, a 1080x2400 panel held in landscape reports widthPixels 2400 at
        // ROTATION_90, so this returns heightPixels, 1080.
        return isQuarterTurned(activity) ? metrics.heightPixels : metrics.widthPixels;
    }

    public static int getDisplayHeight(Activity activity) {
        DisplayMetrics metrics = getMetrics(activity);
        // Mirror of getDisplayWidth: in the same landscape example it returns widthPixels, 2400.
        return isQuarterTurned(activity) ? metrics.widthPixels : metrics.heightPixels;
    }

    public static int getDisplayDensityDpi(Activity activity) {
        return getMetrics(activity).densityDpi;
    }

    private static boolean isQuarterTurned(Activity activity) {
        int rotation = getRotation(activity);
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics reports the full display size rather than the app window's, so
        // split-screen or a smaller window does not shrink the result.
        display.getRealMetrics(metrics);
        return metrics;
    }
}
