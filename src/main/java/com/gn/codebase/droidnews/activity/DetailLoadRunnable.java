package com.gn.codebase.droidnews.activity;

import com.gn.codebase.core.ServiceLocator;

import unnamed.FeedHttpClient;

/**
 * Reads the item off the main thread, then on the main thread shows its page in the WebView (the
 * item's URL as base, so relative links and images resolve) and its image as the backdrop.
 */
class DetailLoadRunnable implements Runnable {
    private final FeedDetailNativeActivity activity;

    DetailLoadRunnable(FeedDetailNativeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FeedDetailNativeActivity.doLoadFeed(activity, activity.dbId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.htmlContent != null) {
                    activity.webView.loadDataWithBaseURL(activity.url, activity.htmlContent, "text/html", "UTF-8", null);
                }
                // Only the layout with the collapsing toolbar has a backdrop.
                if (activity.imageUrl != null && activity.backdrop != null) {
                    ((FeedHttpClient) ServiceLocator.instance.getService("HTTP_CLIENT")).loadImage(activity, activity.imageUrl, activity.backdrop);
                }
            }
        });
    }
}
