package com.gn.codebase.droidnews.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links followed on the item's page in the screen's WebView, so Back walks them.
 */
class WebPageClient extends WebViewClient {
    // Nothing of the host is needed.
    WebPageClient(FeedDetailWebActivity activity) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
