/*
 * SQLite helper for a separate file of the client's named values, at schema version 1.
 */
package com.linecorp.pion.promotion.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One table of named values that the client keeps between runs.
 */
public class MetadataDatabase extends SQLiteOpenHelper {

    public static final String TABLE = "metadata";
    public static final String KEY = "key";
    public static final String VALUE = "value";

    public MetadataDatabase(Context context) {
        // onCreate runs only the first time this file is created.
        super(context, "pion_promotion_metadata.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making KEY the PRIMARY KEY is what lets MetadataDaoImpl's replace-on-conflict overwrite
        // a value in place.
        db.execSQL("CREATE TABLE " + TABLE + " (" + KEY + " TEXT PRIMARY KEY, " + VALUE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is only version 1.
    }
}
