/*
 * Mutable per-app row record; state decides which sticky header group the row falls under.
 */
package com.gn.codebase.memorybooster.adapter;

public class AppInfo {
    public String label;
    public String packageName;
    public int state;
    public boolean checked;
}
