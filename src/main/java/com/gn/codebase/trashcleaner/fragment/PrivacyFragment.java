/*
 * Hosts a two-tab pager that switches between the automatic and manual privacy pages. onCreateView
 * wires a fixed-mode TabLayout to a ViewPager. The ViewPager's PrivacyPagerAdapter creates the
 * pages in the child fragment manager and supplies tab titles from string resources. Permission
 * results that reach this fragment are passed on to those child pages.
 */
package com.gn.codebase.trashcleaner.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.trashcleaner.R;

import java.util.List;

public class PrivacyFragment extends Fragment {
    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy, container, false);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        ViewPager pager = (ViewPager) rootView.findViewById(R.id.viewpager);
        PrivacyPagerAdapter adapter = new PrivacyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        // With only two pages, a limit of 1 keeps both pages alive while either one is shown.
        pager.setOffscreenPageLimit(1);
        pager.setPageMargin(0);
        pager.setCurrentItem(0);
        return rootView;
    }
	
	@Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passes the result to every child page so the one that made the request can match the
        // request code; null entries in the list are skipped.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    public class PrivacyPagerAdapter extends FragmentPagerAdapter {
        /**
         * The number of titles sets getCount, so a new page needs both a title here and a case in
         * getItem.
         */
        private final int[] pageTitles = new int[]{R.string.pager_auto, R.string.pager_manual};

        public PrivacyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Position 0 gives the automatic page and 1 the manual one; any other position returns
            // null.
            switch (position) {
                case 0:
                    fragment = new AutomaticFragment();
                    fragment = AutomaticFragment.newInstance();
                    break;
                case 1:
                    fragment = new ManualFragment();
                    fragment = ManualFragment.newInstance();
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(pageTitles[position]);
        }
    }
}
