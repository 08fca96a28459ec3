package com.gn.droidoptimizer.activity;

import com.gn.droidoptimizer.fragment.MainContentFragment;

/**
 * The main screen: the side menu and the dashboard in BaseMainActivity's pager.
 */
public class MainActivity extends BaseMainActivity implements MainContentFragment.OnFragmentInteractionListener {

    @Override
    protected MainPagerAdapter createPagerAdapter() {
        return new MainPagerAdapter(getSupportFragmentManager());
    }

    @Override
    public void onDummyViewClick() {
        showMainPage();
    }

    @Override
    public void onNavigationClick() {
        togglePage();
    }
}
