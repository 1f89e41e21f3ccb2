/*
 * Checks DeviceUtil's read-permission check and its media-store lookup of a file path, with the
 * media store replaced by the Media provider registered under MediaStore's authority. The lookup
 * is expected to query with the selection _data = ? and to build an images or video content URI
 * from the returned id, according to the MIME type.
 */
package com.linecorp.pion.share.utils;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Media store holding /sdcard/a.png as image 42 and video 43. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, and each row holds one value, so the
            // lookup must project exactly one column or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("_data = ?".equals(selection) && "/sdcard/a.png".equals(args[0])) {
                // A query on a URI whose path contains video gets 43 and any other gets 42, so the
                // test can tell which table was searched.
                cursor.addRow(new Object[] {uri.getPath().contains("video") ? 43 : 42});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void checksReadPermission() {
        assertFalse(DeviceUtil.checkAccessPermission(null));
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        assertTrue(DeviceUtil.checkAccessPermission(activity));
        shadowOf(activity.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE);
        assertFalse(DeviceUtil.checkAccessPermission(activity));
    }

    @Test
    public void findsMediaUriByPathAndType() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        assertEquals(Uri.parse("content://media/external/images/media/42"), find("/sdcard/a.png", "image/png"));
        assertEquals(Uri.parse("content://media/external/video/media/43"), find("/sdcard/a.png", "video/mp4"));
        assertNull(find("/sdcard/b.png", "image/png"));
        // An unhandled MIME type finds nothing, even for a path the provider knows.
        assertNull(find("/sdcard/a.png", "text/plain"));
    }

    private Uri find(String path, String mimeType) {
        return DeviceUtil.searchFilePathFromContentResolver(activity, path, mimeType);
    }
}
