/*
 * Reads and writes typed values in the app's default SharedPreferences for the context given at
 * construction. Each call looks the preferences up again instead of caching them. Every writer
 * commits with apply, so later reads see the new value at once while the disk write happens in the
 * background.
 */
package com.gn.codebase.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
    private Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    /**
     * Keys are named position here. Reading a key back with another type's getter makes
     * SharedPreferences throw ClassCastException.
     */
    public void putInt(String position, int value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(position, value);
        editor.apply();
    }

    public void putLong(String position, long value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(position, value);
        editor.apply();
    }

    public void putString(String position, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(position, value);
        editor.apply();
    }

    public void putBoolean(String position, boolean value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(position, value);
        editor.apply();
    }

    /**
     * Getters return defaultValue only when the key is absent.
     */
    public int getInt(String position, int defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt(position, defaultValue);
    }

    public long getLong(String position, long defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getLong(position, defaultValue);
    }

    public String getString(String position, String defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(position, defaultValue);
    }

    public boolean getBoolean(String position, boolean defaultValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(position, defaultValue);
    }
}
