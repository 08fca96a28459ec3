/*
 * An added row starts fully transparent and animates to opaque, and a removed row animates to
 * transparent; BaseItemAnimator supplies the timing and the delay.
 */
package com.gn.codebase.adapter.animator;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Added rows fade in and removed rows fade out.
 */
public class FadeItemAnimator extends BaseItemAnimator {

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
        animation.alpha(0);
    }
}
