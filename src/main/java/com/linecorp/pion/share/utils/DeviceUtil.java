/*
 * Offers two static helpers for media sharing: one reports whether the app holds
 * READ_EXTERNAL_STORAGE, and the other turns a file path into a MediaStore content URI. The lookup
 * queries the image or video external table for a row whose DATA column equals the path, and
 * returns null when nothing matches or the query fails.
 */
package com.linecorp.pion.share.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.File;

public class DeviceUtil {

    public static boolean checkAccessPermission(Activity activity) {
        // Starting from denied means a null activity yields false without any permission check.
        int checkPermission = PackageManager.PERMISSION_DENIED;
        if (activity != null) {
            checkPermission = ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (checkPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Nullable
    public static Uri searchFilePathFromContentResolver(Activity activity,
                                                 String path, String mimeType) {
        Cursor cursor = null;
        Uri contentUri;
        Uri uri = null;
        // The MIME type is matched by substring, so "video/mp4" selects the video table; any type
        // containing neither word returns null before querying.
        if (mimeType.contains("image")) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType.contains("video")) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            return null;
        }
        try {
            cursor = activity.getContentResolver().query(contentUri, new String[] {
                            MediaStore.MediaColumns._ID },
                    MediaStore.MediaColumns.DATA + " = ?",
                    new String[] { Uri.fromFile(new File(path)).getPath() }, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first matching row is used; an _ID of 42 gives the table URI with "/42"
                // appended.
                uri = Uri.withAppendedPath(contentUri,
                        Integer.toString(cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))));
            }
        } catch (Exception e) {
            // Errors are swallowed here, so the method returns null as if no row matched.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri;
    }
}
