/*
 * WebViewDao that writes into the PromotionDatabase table.
 */
package com.linecorp.pion.promotion.internal.dao;

import android.content.ContentValues;

import com.linecorp.pion.promotion.internal.database.PromotionDatabase;

public class WebViewDaoImpl implements WebViewDao {

    private final PromotionDatabase database;

    public WebViewDaoImpl(PromotionDatabase database) {
        this.database = database;
    }

    @Override
    public void insertShownPage(String templateId, String url, long shownAt) {
        ContentValues values = new ContentValues();
        values.put(PromotionDatabase.TEMPLATE_ID, templateId);
        values.put(PromotionDatabase.URL, url);
        values.put(PromotionDatabase.SHOWN_AT, shownAt);
        // Appends a row on every call with no uniqueness check, so showing a page twice gives two
        // rows; the row id that insert returns is ignored.
        database.getWritableDatabase().insert(PromotionDatabase.TABLE, null, values);
    }
}
