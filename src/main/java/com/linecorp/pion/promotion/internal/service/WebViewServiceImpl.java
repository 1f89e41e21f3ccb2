/*
 * Singleton that opens a promotion url in a JavaScript-enabled WebView inside an untitled dialog.
 * It sizes the dialog from LayoutConfigurationManager's frame type and orientation, then records
 * the page through the WebViewDao that init set. Page events arrive through PageEvents, which
 * forwards them to whatever handler PionPRWebUIEventHandlerManager holds at that moment.
 */
package com.linecorp.pion.promotion.internal.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.internal.channel.WebUIEventHandler;
import com.linecorp.pion.promotion.internal.dao.WebViewDao;
import com.linecorp.pion.promotion.internal.util.LayoutConfigurationManager;
import com.linecorp.pion.promotion.internal.util.PionPRWebUIEventHandlerManager;

/**
 * Shows a promotion page in a dialog. The page sends its events through the JavaScript object
 * PionPromotion: PionPromotion.onEvent(name, data).
 */
public class WebViewServiceImpl implements WebViewService {

    public static final String JAVASCRIPT_INTERFACE = "PionPromotion";
    private static final WebViewServiceImpl INSTANCE = new WebViewServiceImpl();

    private WebViewDao dao;

    public static WebViewService getInstance() {
        return INSTANCE;
    }

    public void init(WebViewDao dao) {
        this.dao = dao;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void showPage(Activity activity, String templateId, String url) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches this object as window.PionPromotion, and only its @JavascriptInterface
        // methods can be called from there.
        webView.addJavascriptInterface(new PageEvents(), JAVASCRIPT_INTERFACE);
        webView.loadUrl(url);

        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(webView);
        dialog.show();

        LayoutConfigurationManager layout = LayoutConfigurationManager.sharedInstance();
        if (layout.getFrameType() == Promotion.FrameType.FULL_BOARD) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            double ratio = layout.getOrientation() == Promotion.Orientation.LANDSCAPE
                    ? Promotion.LANDSCAPE_WIDTH_HEIGHT_RATIO : Promotion.WIDTH_HEIGHT_RATIO;
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Width is capped by both the screen width and the height times the ratio, and the
            // height follows from the width to keep the ratio. With a 1080 by 1920 screen and a
            // ratio of 0.75, the width is min(1080, 1440) = 1080 and the height is 1440.
            int width = (int) Math.min(metrics.widthPixels, metrics.heightPixels * ratio);
            dialog.getWindow().setLayout(width, (int) (width / ratio));
        }
        // Needs init to have set the dao; otherwise this throws after the dialog is already shown.
        dao.insertShownPage(templateId, url, System.currentTimeMillis());
    }

    /**
     * Hands the page's events to the handler registered through PionPRWebUIEventHandlerManager.
     */
    static class PageEvents implements WebUIEventHandler {
        @JavascriptInterface
        @Override
        public void onEvent(String name, String data) {
            // Android calls this on a WebView background thread, not the main thread. The handler
            // is looked up on every event, so a handler registered later still gets events, and
            // with no handler the events are dropped.
            WebUIEventHandler handler = PionPRWebUIEventHandlerManager.getHandler();
            if (handler != null) {
                handler.onEvent(name, data);
            }
        }
    }
}
