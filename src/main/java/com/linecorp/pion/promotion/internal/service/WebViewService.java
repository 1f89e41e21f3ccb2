/*
 * Displays promotion pages; the implementation also records each display.
 */
package com.linecorp.pion.promotion.internal.service;

import android.app.Activity;

public interface WebViewService {

    /**
     * Shows the promotion page at url over the activity. Call on the main thread.
     */
    void showPage(Activity activity, String templateId, String url);
}
