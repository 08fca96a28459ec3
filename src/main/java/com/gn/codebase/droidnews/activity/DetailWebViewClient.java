package com.gn.codebase.droidnews.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The article is shown from stored HTML, so a link followed in it opens in the browser rather
 * than replacing the article.
 */
class DetailWebViewClient extends WebViewClient {
    private final FeedDetailNativeActivity activity;

    DetailWebViewClient(FeedDetailNativeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
}
