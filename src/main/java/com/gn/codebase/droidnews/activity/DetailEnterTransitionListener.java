/*
 * Tracks the detail screen's enter transition on API 21 and up. The favourite button is hidden
 * when the transition starts and shown again when it finishes.
 */
package com.gn.codebase.droidnews.activity;

import android.annotation.TargetApi;
import android.transition.Transition;

/**
 * The favourite button shows once the image has moved into place.
 */
@TargetApi(21)
class DetailEnterTransitionListener implements Transition.TransitionListener {
    /**
     * Reads the host's favouriteButton field directly, so that field must be set before the
     * transition starts.
     */
    private final FeedDetailNativeActivity activity;

    DetailEnterTransitionListener(FeedDetailNativeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransitionStart(Transition transition) {
        activity.favouriteButton.hide();
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        activity.favouriteButton.show();
    }

    @Override
    public void onTransitionCancel(Transition transition) {
        // A cancelled transition still shows the button; otherwise it would stay hidden after
        // onTransitionStart.
        activity.favouriteButton.show();
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
