package com.gn.clean.codebase.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The settings' switch: preference-v7 28's SwitchPreferenceCompat under the name the xml and the
 * fragments use.
 */
public class SwitchPreferenceCompat extends android.support.v7.preference.SwitchPreferenceCompat {

    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
