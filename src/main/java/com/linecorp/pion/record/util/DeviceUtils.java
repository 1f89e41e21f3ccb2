/*
 * Static checks a recorder can make before it starts. They test whether a directory has enough
 * writable free space, which Android release is running, and whether storage-write and
 * audio-record permissions are granted for an activity's application.
 */
package com.linecorp.pion.record.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class DeviceUtils {
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes, stored as a float so it compares directly with the
     * float usable space below.
     */
    private static final float FREE_SPACE_MIN_SIZE = 100 * 1024 * 1024;    //100MB

    public static boolean isFreeSpaceAvailable(File path) {
        if (path == null) {
            return false;
        }

        // An unwritable path counts as zero usable space, so the check fails even on a large
        // volume. A zero total space also fails, and the minimum must be strictly exceeded.
        float usableSpace = path.canWrite() ? path.getUsableSpace() : 0;
        long totalSpace = path.getTotalSpace();

        return (totalSpace > 0 && usableSpace > FREE_SPACE_MIN_SIZE);
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallow() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;}

    public static boolean isNougat() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;}

    public static boolean checkAccessPermission(Activity activity) {
        return (activity != null &&
                ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkAudioPermission(Activity activity) {
        return (activity != null &&
                ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
    }
}
