/*
 * SQLite helper for the file that logs shown promotion pages, at schema version 1.
 */
package com.linecorp.pion.promotion.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One table of the promotion pages shown: template id, url and time in milliseconds.
 */
public class PromotionDatabase extends SQLiteOpenHelper {

    public static final String TABLE = "shown_page";
    public static final String TEMPLATE_ID = "template_id";
    public static final String URL = "url";
    public static final String SHOWN_AT = "shown_at";

    public PromotionDatabase(Context context) {
        // Uses a different file from MetadataDatabase, so the two schemas are created and
        // versioned apart.
        super(context, "pion_promotion.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or constraint, so every insert adds a row and duplicates are kept;
        // SHOWN_AT holds the milliseconds that WebViewServiceImpl writes.
        db.execSQL("CREATE TABLE " + TABLE + " (" + TEMPLATE_ID + " TEXT, " + URL + " TEXT, " + SHOWN_AT + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is only version 1.
    }
}
