package com.gn.codebase.adapter.animator;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Removed rows slide out to the right while fading, as cleaned entries leave the list; added rows
 * fade in.
 */
public class MemoryItemAnimator extends FadeItemAnimator {

    @Override
    protected void animateRemoveView(View view, ViewPropertyAnimator animation) {
        animation.alpha(0).translationX(view.getWidth());
    }
}
