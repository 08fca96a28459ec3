package com.gn.droidoptimizer.fragment;

/**
 * Moves the main screen's pager: page 0 is the side menu, page 1 the dashboard.
 */
public interface PageNavigationListener {
    void togglePage();

    void showMainPage();
}
