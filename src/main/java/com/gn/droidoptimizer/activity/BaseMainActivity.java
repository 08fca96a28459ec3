/*
 * Runs a two-page main screen in a SlowPager, where index 1 is treated as the main page and index
 * 0 as the page beside it. onCreate applies the stored theme, builds the adapter the subclass
 * supplies, and registers this activity as both page-change listener and page transformer. As
 * pages move, transformPage scales, fades and shifts the side-menu or main-content view and
 * reports scroll progress to the adapter. Menu selections open tool activities with custom
 * transitions, and a successful settings result or a changed theme color restarts the app so
 * onCreate runs again with the new theme.
 */
package com.gn.droidoptimizer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gn.clean.codebase.util.ThemeColors;
import com.gn.codebase.activity.InterstitialActivity;
import com.gn.codebase.appmanager.activity.AppUninstallActivity;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.memorybooster.service.HibernateService;
import com.gn.droidoptimizer.R;
import com.gn.droidoptimizer.activity.tool.AboutMyPhoneActivity;
import com.gn.droidoptimizer.activity.tool.DroidFilesActivity;
import com.gn.droidoptimizer.activity.tool.DroidNewsActivity;
import com.gn.droidoptimizer.fragment.PageNavigationListener;
import com.gn.droidoptimizer.fragment.SideMenuListener;
import com.gn.droidoptimizer.view.colorpicker.ColorPickerDialog;
import com.gn.droidoptimizer.theme.ThemeHelper;
import com.gn.droidoptimizer.view.colorpicker.ColorSelectListener;
import com.gn.droidoptimizer.view.pager.SlowPager;

import unnamed.AppResourceManager;

public abstract class BaseMainActivity extends InterstitialActivity implements
        ViewPager.OnPageChangeListener, ViewPager.PageTransformer, PageNavigationListener, SideMenuListener, ColorSelectListener {

    /**
     * Color resources offered, in this order, by the theme picker; openMenuTarget reads indices 0
     * to 5, so the array must keep at least six entries.
     */
    private static final int[] THEME_COLORS = {
            R.color.theme_trash_cleaner_primary,
            R.color.theme_app_manager_primary,
            R.color.theme_data_monitor_primary,
            R.color.theme_memory_booster_primary,
            R.color.theme_droid_files_primary,
            R.color.theme_my_droid_primary
    };

    /**
     * Filled by the generated Butter Knife binder and assigned again in onCreate; it is
     * package-private so the binder can write to it.
     */
    @Bind(R.id.viewpager)
    SlowPager mPager;
    /**
     * Set once in onCreate from createPagerAdapter, and the page callbacks and transformPage
     * assume it is non-null.
     */
    protected MainPagerAdapter pagerAdapter;
    /**
     * Reused buffer for getLocationOnScreen in transformPage, which runs on every scroll frame, so
     * no array is allocated per call.
     */
    final int[] location = new int[2];

    /**
     * Subclasses supply the adapter, and it needs at least two pages, since this class moves to
     * index 1 and reports index 1 as the main page.
     */
    protected abstract MainPagerAdapter createPagerAdapter();

    @Override
    protected String getAdUnitKey() {
        // Both ad keys depend on the boolean preference "GG", which defaults to true; when it is
        // false each method returns null instead of a key.
        return ServiceLocator.instance.getPreferenceStore().getBoolean("GG", true) ? "KEY_ADS_MAIN_INTERSTITIAL" : null;
    }

    @Override
    protected String getLastShownKey() {
        return ServiceLocator.instance.getPreferenceStore().getBoolean("GG", true) ? "KEY_ADS_MAIN_INTERSTITIAL_TIME" : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the settings screen, which openMenuTarget starts with
        // SETTING_RESULT, restarts the app.
        if (requestCode == SETTING_RESULT && resultCode == Activity.RESULT_OK) {
            restartApp();
        }
    }

    @Override
    public void onBackPressed() {
        // Pressing back on page 0 scrolls smoothly to page 1 instead of leaving; on any other page
        // the default back handling runs.
        if (mPager.getCurrentItem() == 0)
            mPager.setCurrentItem(1, true);
        else
            super.onBackPressed();
    }

    /**
     * The result is linear in offset: it is 1 at offset 0 and exactly param at offset -0.75 when
     * add is true (+0.75 when false). For example, param 0.5 with add gives 0.5 at offset -0.75
     * and 0.375*0.5/0.75+0.5 = 0.75 at offset -0.375; values keep changing past those points.
     */
    private float computeScale(float param, boolean add, float offset) {
        return ((0.75f + (add ? offset : -offset)) * (1 - param)) / 0.75f + param;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView, because views inflated
        // earlier keep the old theme; the normal and dialog theme ids from the same helper are
        // saved to the preference store.
        setTheme(ThemeHelper.getMainTheme(BaseMainActivity.this));
        ServiceLocator.instance.getPreferenceStore().putInt("KEY_MAIN_THEME", ThemeHelper.getNormalTheme(BaseMainActivity.this));
        ServiceLocator.instance.getPreferenceStore().putInt("KEY_DIALOG_THEME", ThemeHelper.getDialogTheme(BaseMainActivity.this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optimiser_activity_main);
        ButterKnife.bind(BaseMainActivity.this);

        mPager = (SlowPager) findViewById(R.id.viewpager);
        // The pager background is a gradient built from the current theme color, so it changes
        // only when onCreate runs again.
        mPager.setBackground(ThemeColors.createGradientDrawable(BaseMainActivity.this, ThemeHelper.getThemeColor(BaseMainActivity.this)));
        mPager.addOnPageChangeListener(this);
        pagerAdapter = createPagerAdapter();
        mPager.setAdapter(pagerAdapter);
        // With reverseDrawingOrder false the default drawing order is kept, and this activity's
        // transformPage is called for each visible page as scrolling happens.
        mPager.setPageTransformer(false, this);
        // HibernateService is started on every onCreate, including after a theme or settings
        // restart.
        startService(new Intent(BaseMainActivity.this, HibernateService.class));
    }

    @Override
    public void onDestroy() {
        // The shared AppResourceManager is released before the base class finishes destruction.
        AppResourceManager.getInstance(getApplicationContext()).release();
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any scroll callback turns slow mode off on the pager.
        mPager.setSlowMode(false);
    }

    @Override
    public void onPageSelected(int position) {
        // Tells the adapter whether the main page, index 1, is now the selected one.
        pagerAdapter.setMainPageSelected(position == 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after onCreate has set the adapter, so the screen opens directly on page 1
        // with no animation.
        mPager.setCurrentItem(1);
    }

    private void restartApp(){
        // Finishes this activity, then launches the package's launch intent with
        // FLAG_ACTIVITY_CLEAR_TOP, so a fresh onCreate reads the theme from ThemeHelper again.
        finish();
        Intent intent = getBaseContext().getPackageManager().
                getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void transformPage(View view, float position) {
        // Pages are told apart by content: a page holding R.id.side_menu gets the side-menu
        // transform, otherwise one holding R.id.main_content gets the main-content transform, and
        // any other page is left as it is.
        View sideMenu = view.findViewById(R.id.side_menu);
        if ( sideMenu != null) {
            // Subtracting the page's on-screen x in the translation below cancels the page's own
            // sliding, so the side menu stays near the left screen edge while it scales.
            view.getLocationOnScreen(location);
            // The pivot at the left edge, half-way down, makes scaling shrink the view toward its
            // left-middle point.
            sideMenu.setPivotX(0);
            sideMenu.setPivotY(view.getHeight() / 2);
            // The scale is 1 at position 0 and 0.5 at position -0.75; alpha goes from 1 to 0 over
            // the same range; the extra shift goes from 1 px at 0 to -50 px at -0.75.
            float sideMenuScale = computeScale(0.5f, true, position);
            sideMenu.setScaleX(sideMenuScale);
            sideMenu.setScaleY(sideMenuScale);
            sideMenu.setAlpha(computeScale(0.0f, true, position));
            sideMenu.setTranslationX(-location[0] + computeScale(-50f, true, position));
        } else {
            View mainContent = view.findViewById(R.id.main_content);
            if (mainContent != null) {
                mainContent.setPivotX(0);
                mainContent.setPivotY(view.getHeight() / 2);
                // Main content shrinks as its page moves right: the scale is 1 at position 0 and
                // 0.8 at 0.75, and 0.375 gives 0.375*0.2/0.75+0.8 = 0.9.
                float mainContentScale = computeScale(0.8f, false, position);
                mainContent.setScaleX(mainContentScale);
                mainContent.setScaleY(mainContentScale);
                // Progress is the position scaled so that 0.75 maps to 1; it is not clamped, so
                // positions past 0.75 report values above 1.
                pagerAdapter.setScrollProgress(position / 0.75f);
            }
        }
    }

    @Override
    public void openMenuTarget(int viewId) {

        ActivityOptionsCompat options;

        Intent intent;
        // Each handled id opens its screen with a custom transition; ids not listed fall through
        // the switch and do nothing.
        switch (viewId){
            case R.id.menu_app_uninstall:
                options = ActivityOptionsCompat.makeCustomAnimation(BaseMainActivity.this, R.anim.slide_right_in, R.anim.scale_out);
                intent = new Intent(BaseMainActivity.this, AppUninstallActivity.class);
                ActivityCompat.startActivity(BaseMainActivity.this, intent, options == null ? null : options.toBundle());
                break;
            case R.id.menu_app_backup:
                options = ActivityOptionsCompat.makeCustomAnimation(BaseMainActivity.this, R.anim.slide_right_in, R.anim.scale_out);
                intent = new Intent(BaseMainActivity.this, ContainerActivity.class);
                // The three ContainerActivity entries differ only in the EXTRA_KEY_FRAGMENT value
                // they pass: 0, 1 or 2.
                intent.putExtra("EXTRA_KEY_FRAGMENT", 0);
                ActivityCompat.startActivity(BaseMainActivity.this, intent, options == null ? null : options.toBundle());
                break;
            case R.id.menu_apk_install:
                options = ActivityOptionsCompat.makeCustomAnimation(BaseMainActivity.this, R.anim.slide_right_in, R.anim.scale_out);
                intent = new Intent(BaseMainActivity.this, ContainerActivity.class);
                intent.putExtra("EXTRA_KEY_FRAGMENT", 1);
                ActivityCompat.startActivity(BaseMainActivity.this, intent, options == null ? null : options.toBundle());
                break;
            case R.id.menu_app_move:
                options = ActivityOptionsCompat.makeCustomAnimation(BaseMainActivity.this, R.anim.slide_right_in, R.anim.scale_out);
                intent = new Intent(BaseMainActivity.this, ContainerActivity.class);
                intent.putExtra("EXTRA_KEY_FRAGMENT", 2);
                ActivityCompat.startActivity(BaseMainActivity.this, intent, options == null ? null : options.toBundle());
                break;
            case R.id.menu_adware:
                options = ActivityOptionsCompat.makeCustomAnimation(BaseMainActivity.this, R.anim.slide_right_in, R.anim.scale_out);
                intent = new Intent(BaseMainActivity.this, AdWareActivity.class);
                ActivityCompat.startActivity(BaseMainActivity.this, intent, options == null ? null : options.toBundle());
                break;
            case R.id.menu_file_manager:
                options = ActivityOptionsCompat.makeCustomAnimation(BaseMainActivity.this, R.anim.slide_right_in, R.anim.scale_out);
                intent = new Intent(BaseMainActivity.this, DroidFilesActivity.class);
                ActivityCompat.startActivity(BaseMainActivity.this, intent, options == null ? null : options.toBundle());
                break;
            case R.id.menu_about_my_droid:
                options = ActivityOptionsCompat.makeCustomAnimation(BaseMainActivity.this, R.anim.slide_right_in, R.anim.scale_out);
                intent = new Intent(BaseMainActivity.this, AboutMyPhoneActivity.class);
                ActivityCompat.startActivity(BaseMainActivity.this, intent, options == null ? null : options.toBundle());
                break;
            case R.id.menu_news:
                options = ActivityOptionsCompat.makeCustomAnimation(BaseMainActivity.this, R.anim.slide_right_in, R.anim.scale_out);
                intent = new Intent(BaseMainActivity.this, DroidNewsActivity.class);
                ActivityCompat.startActivity(BaseMainActivity.this, intent, options == null ? null : options.toBundle());
                break;
            case R.id.side_menu_settings:
                intent = new Intent(BaseMainActivity.this, SettingsActivity.class);
                options = ActivityOptionsCompat.makeCustomAnimation(BaseMainActivity.this, R.anim.pull_up_in, R.anim.scale_out);
                // Settings is started for a result with SETTING_RESULT so onActivityResult can
                // restart the app when it returns RESULT_OK.
                ActivityCompat.startActivityForResult(BaseMainActivity.this, intent, SETTING_RESULT, options == null ? null : options.toBundle());
                break;
            case R.id.side_menu_theme:
                // The six THEME_COLORS are resolved to color ints and passed together with the
                // current theme color; the activity takes choices through its ColorSelectListener
                // implementation.
                ColorPickerDialog.newInstance(
                        new int[]{
                                ContextCompat.getColor(BaseMainActivity.this, THEME_COLORS[0]),
                                ContextCompat.getColor(BaseMainActivity.this, THEME_COLORS[1]),
                                ContextCompat.getColor(BaseMainActivity.this, THEME_COLORS[2]),
                                ContextCompat.getColor(BaseMainActivity.this, THEME_COLORS[3]),
                                ContextCompat.getColor(BaseMainActivity.this, THEME_COLORS[4]),
                                ContextCompat.getColor(BaseMainActivity.this, THEME_COLORS[5])}
                        ,
                        ThemeHelper.getThemeColor(BaseMainActivity.this),
                        3)
                        .show(getFragmentManager(), "colorpickerdialog");
                break;
        }
    }

    @Override
    public void onColorSelected(int color) {
        // Restarts only when setThemeColor returns true; otherwise the current theme stays.
        if(ThemeHelper.setThemeColor(BaseMainActivity.this, color)){
            restartApp();
        }
    }

    @Override
    public void togglePage() {
        // Index 0 goes to 1, and every other index, 1 included, goes to 0.
        this.mPager.setCurrentItem(mPager.getCurrentItem() == 0 ? 1 : 0, true);
    }

    @Override
    public void showMainPage() {
        this.mPager.setCurrentItem(1, true);
    }

    /**
     * Request code shared by the settings launch in openMenuTarget and the check in
     * onActivityResult.
     */
    public static final int SETTING_RESULT = 1;
}
