package com.gn.codebase.adapter.animator;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Removed rows slide out to the right while fading, as cleaned entries leave the list; added rows
 * fade in.
 */
public class MemoryItemAnimator extends BaseItemAnimator {

    @Override
    protected void prepareAdd(View view) {
        view.setAlpha(0);
    }

    @Override
    protected void animateAddView(View view, ViewPropertyAnimator animation) {
        animation.alpha(1);
    }

    @Override
    protected void animateRemoveView(View view, ViewPropertyAnimator animation) {
        animation.alpha(0).translationX(view.getWidth());
    }
}
