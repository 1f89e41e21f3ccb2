/*
 * MetadataDao backed by the single table of MetadataDatabase. It keeps one row per key, reads by
 * an exact key match and writes with replace-on-conflict.
 */
package com.linecorp.pion.promotion.internal.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.linecorp.pion.promotion.internal.database.MetadataDatabase;

public class MetadataDaoImpl implements MetadataDao {

    private final MetadataDatabase database;

    public MetadataDaoImpl(MetadataDatabase database) {
        this.database = database;
    }

    /**
     * Null when no value is stored under the key.
     */
    @Override
    public String get(String key) {
        // The key is bound as a selection argument, and the cursor is closed even when reading
        // fails.
        try (Cursor cursor = database.getReadableDatabase().query(MetadataDatabase.TABLE,
                new String[] {MetadataDatabase.VALUE}, MetadataDatabase.KEY + " = ?", new String[] {key},
                null, null, null)) {
            // The key is the primary key, so at most one row can match.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public void put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(MetadataDatabase.KEY, key);
        values.put(MetadataDatabase.VALUE, value);
        // CONFLICT_REPLACE swaps out the old row when the key is already present, so put both
        // inserts and updates.
        database.getWritableDatabase().insertWithOnConflict(MetadataDatabase.TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
