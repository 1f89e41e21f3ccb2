/*
 * Records that a promotion page was shown, with its template, url and time.
 */
package com.linecorp.pion.promotion.internal.dao;

public interface WebViewDao {

    void insertShownPage(String templateId, String url, long shownAt);
}
