/*
 * Builds the device spec screen: a toolbar with an up arrow, a pager whose anonymous adapter maps
 * each position to a spec fragment, and scrollable tabs titled from PAGE_TITLES. Both the page
 * count and the tab titles come from PAGE_TITLES, so its order has to match the position mapping
 * in getItem.
 */
package com.gn.droidoptimizer.activity.tool;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.gn.codebase.myphone.AppResources.IdResources;
import com.gn.codebase.myphone.AppResources.LayoutResources;
import com.gn.codebase.myphone.AppResources.StringResources;
import com.gn.codebase.myphone.fragment.NormalDisplaySpecFragment;
import com.gn.codebase.myphone.fragment.NormalSpecFragment;
import com.gn.codebase.myphone.fragment.RefreshSpecFragment;

/**
 * The device spec screen: one tab per spec page over a ViewPager. Page i shows spec type i of
 * NormalSpecFragment (0, 2, 6) or RefreshSpecFragment (1, 4, 5, 7, 8); page 3 is the display page.
 * There is no battery page, since no provider reads the battery.
 */
public class AboutMyPhoneActivity extends AppCompatActivity {

    /**
     * Title string ids indexed by page position; its length of nine sets the page count.
     */
    private static final int[] PAGE_TITLES = new int[] {StringResources.tab_platform, StringResources.tab_cpu,
            StringResources.tab_memory, StringResources.tab_screen, StringResources.tab_radio,
            StringResources.tab_wireless, StringResources.tab_camera, StringResources.tab_network,
            StringResources.tab_sensor};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.fragment_about_my_droid);
        setSupportActionBar((Toolbar) findViewById(IdResources.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager pager = (ViewPager) findViewById(IdResources.viewpager);
        // FragmentPagerAdapter keeps each created fragment in the fragment manager, so getItem
        // runs only for a page that has no fragment yet.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The position itself is passed on as the spec type: position 4, for example,
                // builds RefreshSpecFragment.newInstance(4), and every position not listed falls
                // to the default.
                switch (position) {
                    case 0:
                    case 2:
                    case 6:
                        return NormalSpecFragment.newInstance(position);
                    // The display page takes no type argument.
                    case 3:
                        return NormalDisplaySpecFragment.newInstance();
                    default:
                        return RefreshSpecFragment.newInstance(position);
                }
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(IdResources.tabs);
        // Scrollable mode lets the nine tabs keep their natural width instead of being squeezed
        // into the screen width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Creates one tab per pager page, titled by getPageTitle, and keeps tab selection and page
        // selection in step.
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
