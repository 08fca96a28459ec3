package com.gn.codebase.adapter.animator;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Added rows rise into place from one row height below while fading in; removed rows fade out.
 */
public class EntranceItemAnimator extends BaseItemAnimator {

    @Override
    protected void prepareAdd(View view) {
        view.setAlpha(0);
        view.setTranslationY(view.getHeight());
    }

    @Override
    protected void animateAddView(View view, ViewPropertyAnimator animation) {
        animation.alpha(1).translationY(0);
    }

    @Override
    protected void animateRemoveView(View view, ViewPropertyAnimator animation) {
        animation.alpha(0);
    }
}
