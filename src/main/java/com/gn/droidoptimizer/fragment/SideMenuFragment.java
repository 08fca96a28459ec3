/*
 * Side-menu fragment that adds only a factory method to BaseSideMenuFragment.
 */
package com.gn.droidoptimizer.fragment;

public class SideMenuFragment extends BaseSideMenuFragment {
    public static SideMenuFragment newInstance() {
        return new SideMenuFragment();
    }
}
