/*
 * Checks DeviceUtils' free-space test on null, existing and missing directories, and its storage
 * and audio permission checks on a null context and on an activity as permissions are granted.
 */
package com.linecorp.pion.record.util;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    @Test
    public void freeSpaceNeedsWritablePathWithRoom() {
        assertFalse(DeviceUtils.isFreeSpaceAvailable(null));
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        assertTrue(DeviceUtils.isFreeSpaceAvailable(tmp));
        // A path that does not exist is reported as having no free space, the same as null.
        assertFalse(DeviceUtils.isFreeSpaceAvailable(new File(tmp, "no/such/dir")));
    }

    @Test
    public void checksStorageAndAudioPermissions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(DeviceUtils.checkAccessPermission(null));
        assertFalse(DeviceUtils.checkAudioPermission(null));
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertTrue(DeviceUtils.checkAccessPermission(activity));
        // Write permission alone does not satisfy the audio check, which needs RECORD_AUDIO,
        // granted next.
        assertFalse(DeviceUtils.checkAudioPermission(activity));
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        assertTrue(DeviceUtils.checkAudioPermission(activity));
    }
}
