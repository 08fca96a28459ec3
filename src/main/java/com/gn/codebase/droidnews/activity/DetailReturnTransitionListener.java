/*
 * Hides the favourite button when the detail screen's return transition starts, on API 21 and up.
 */
package com.gn.codebase.droidnews.activity;

import android.annotation.TargetApi;
import android.transition.Transition;

/**
 * The favourite button hides while the image moves back to the list.
 */
@TargetApi(21)
class DetailReturnTransitionListener implements Transition.TransitionListener {
    private final FeedDetailNativeActivity activity;

    DetailReturnTransitionListener(FeedDetailNativeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransitionStart(Transition transition) {
        activity.favouriteButton.hide();
    }

    /**
     * End and cancel leave the button hidden, unlike the enter listener, which shows it again.
     * Nothing here restores it after the screen leaves.
     */
    @Override
    public void onTransitionEnd(Transition transition) {
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }
}
