/*
 * Butter Knife binder for BaseMainActivity: bind finds the required R.id.viewpager view in the
 * source, casts it and stores it in the target's mPager field, and unbind sets that field back to
 * null.
 */
package com.gn.droidoptimizer.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.gn.droidoptimizer.R;

// Generated code from Butter Knife. Do not modify!
public class BaseMainActivity$$ViewBinder<T extends com.gn.droidoptimizer.activity.BaseMainActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.viewpager, "field 'mPager'");
  }

  @Override public void unbind(T target) {
    target.mPager = null;
  }
}
