package com.gn.clean.codebase.preference;

import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * The settings screens' base: preference-v7 28's PreferenceFragmentCompat already draws the
 * dividers between preferences.
 */
public abstract class PreferenceFragmentCompatDividers extends PreferenceFragmentCompat {
}
