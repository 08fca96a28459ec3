package com.gn.codebase.droidfiles.adapter;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Animates the segments of the path bar. The bar sets the durations itself, so the default add,
 * remove, move and change animations are used as they are.
 */
public class FilePathItemAnimator extends DefaultItemAnimator {
}
