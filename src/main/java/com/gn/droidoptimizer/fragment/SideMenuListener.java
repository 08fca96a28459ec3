package com.gn.droidoptimizer.fragment;

/**
 * Opens the screen behind a side menu item, given the item's view id.
 */
public interface SideMenuListener {
    void openMenuTarget(int viewId);
}
