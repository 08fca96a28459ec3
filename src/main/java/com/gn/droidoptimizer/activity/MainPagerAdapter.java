package com.gn.droidoptimizer.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.gn.droidoptimizer.fragment.MainContentFragment;
import com.gn.droidoptimizer.fragment.SideMenuFragment;

/**
 * The main screen's two pages: the side menu (page 0, three quarters wide, so the dashboard's
 * edge stays in view) and the dashboard (page 1).
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private MainContentFragment mainContent;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? SideMenuFragment.newInstance() : MainContentFragment.newInstance();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof MainContentFragment)
            mainContent = (MainContentFragment) fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public float getPageWidth(int position) {
        return position == 0 ? 0.75f : 1f;
    }

    /**
     * Off the dashboard, its visible edge takes taps (the dummy view) to come back.
     */
    public void setMainPageSelected(boolean selected) {
        if (mainContent != null && mainContent.getView() != null)
            mainContent.setDummyViewVisible(!selected);
    }

    /**
     * 0 on the dashboard, 1 on the menu: turns the navigation icon from bars into an arrow.
     */
    public void setScrollProgress(float progress) {
        if (mainContent != null && mainContent.getView() != null)
            mainContent.setNavigationProgress(progress);
    }
}
