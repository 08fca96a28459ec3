/*
 * Main file-browser screen: a toolbar, a start drawer holding a history list, an end drawer
 * holding a bookmark list, and a tabbed pager with a phone-storage tab and, when mounted, an
 * SD-card tab. Storage tabs are built only while READ_EXTERNAL_STORAGE is held. That happens
 * directly in onCreate, after a granted permission result, or in onResume while the pager is still
 * null. Opening or closing a drawer retitles the screen and invalidates the options menu, whose
 * items then depend on which drawer is open. The inner pager adapter keeps a position-to-fragment
 * map so error callbacks can reach each live storage fragment.
 */
package com.gn.codebase.droidfiles.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.os.EnvironmentCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.droidfiles.event.Stub;
import com.gn.codebase.droidfiles.fragment.BookmarkFragment;
import com.gn.codebase.droidfiles.fragment.HistoryFragment;
import com.gn.codebase.droidfiles.fragment.StorageFragment;
import com.gn.codebase.droidfiles.view.FileProcessView;
import com.gn.codebase.droidfiles.view.WidthDrawerLayout;
import com.gn.codebase.util.PermissionUtils;
import com.gn.codebase.util.StorageHelper;
import com.gn.file.codebase.cleanup.ThumbnailLoader;
import com.squareup.otto.Subscribe;

import java.io.File;

public class DroidFilesMainActivity extends DroidFilesBaseActivity {

    protected WidthDrawerLayout drawerLayout;

    protected ViewPager viewPager;

    private StoragePagerAdapter pagerAdapter;

    private String primaryStoragePath;

    private String sdStoragePath;

    private AlertDialog permissionDialog;

    /**
     * Asks for confirmation before deleting the history rows behind the content URI stored under
     * "CONTENT_URI_KEY_HISTORY". OK deletes with no selection and closes both drawers; cancel only
     * dismisses the dialog.
     */
    private void showClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                FileResources.style.AppCompatDroidFilesAlertDialogStyle);
        builder.setTitle(FileResources.string.dialog_clear_history_title)
                .setMessage(FileResources.string.dialog_clear_history_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String uri = ServiceLocator.instance
                                .getDatabaseUri().get("CONTENT_URI_KEY_HISTORY");
                        getContentResolver().delete(Uri.parse(uri), null, null);
                        drawerLayout.closeDrawers();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * setStoragePaths must run before setAdapter, because getCount reads the paths it stores;
     * attaching first would give the pager a count of zero. Once this runs, viewPager is non-null,
     * which is what onResume checks so the tabs are not built a second time.
     */
    private void setupStorageTabs() {
        viewPager = (ViewPager) findViewById(FileResources.id.pager);
        pagerAdapter = new StoragePagerAdapter(getSupportFragmentManager());

        primaryStoragePath = StorageHelper.getInstance(this).getPrimaryPath();
        sdStoragePath = StorageHelper.getInstance(this).resolveSdCardPath();
        pagerAdapter.setStoragePaths(primaryStoragePath, sdStoragePath);

        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(FileResources.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onProgress(int progress, long id) {
        super.onProgress(progress, id);
    }

    @Override
    public void onError(String path) {
        super.onError(path);
        // Asks each attached storage fragment to recompute its sizes after a failed operation. The
        // null and isAdded checks skip positions whose fragment was destroyed or is not attached.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            StorageFragment fragment = pagerAdapter.getFragment(i);
            if (fragment != null && fragment.isAdded())
                fragment.refreshSizes();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success, the returned URI's read and write grant is made persistable so it survives
        // restarts, and its string is saved under "SD_URI". Any other result only shows a toast.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ServiceLocator.instance.getPreferenceStore()
                    .putString("SD_URI", uri.toString());
        } else
            Toast.makeText(this, FileResources.string.permission_required, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back closes whichever drawer is open first; the activity handles back normally only when
        // both drawers are closed.
        if (drawerLayout != null && (drawerLayout.isDrawerOpen(Gravity.START)
                || drawerLayout.isDrawerOpen(Gravity.END)))
            drawerLayout.closeDrawers();
        else
            super.onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FileResources.layout.activity_droid_files_main);

        Toolbar toolbar = (Toolbar) findViewById(FileResources.id.toolbar);
        setSupportActionBar(toolbar);

        // Progress view
        progressView = (FileProcessView) findViewById(FileResources.id.file_operation_status_area);

        // History (start) and bookmark (end) drawers
        drawerLayout = (WidthDrawerLayout) findViewById(FileResources.id.drawer_layout);
        drawerLayout.setWidthRatio(1f);
        // Titles follow the drawers: closing restores the app name, and opening shows history for
        // the start drawer or bookmarks for the end one. invalidateOptionsMenu makes
        // onCreateOptionsMenu run again so the menu matches the new drawer state.
        drawerLayout.setListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                setTitle(FileResources.string.app_name_droid_files);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerLayout.isDrawerOpen(Gravity.START))
                    setTitle(FileResources.string.title_history);
                else if (drawerLayout.isDrawerOpen(Gravity.END))
                    setTitle(FileResources.string.title_bookmark);
                invalidateOptionsMenu();
            }
        });

        // The drawer fragments are added only on first creation; after recreation the
        // FragmentManager restores the existing ones. commitAllowingStateLoss lets the commit go
        // ahead even if state has already been saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(FileResources.id.history_list, HistoryFragment.newInstance())
                    .commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction()
                    .replace(FileResources.id.shortcut_list, BookmarkFragment.newInstance())
                    .commitAllowingStateLoss();
        }

        // Request code 102 matches the case in onRequestPermissionsResult; without the permission,
        // tab setup waits for that result or for onResume.
        if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE))
            requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }, 102);
        else
            setupStorageTabs();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The result is true whenever the drawer layout exists, so the menu shows. The history
        // menu is inflated only while the start drawer is open, the main menu (search, hidden
        // files) only while both drawers are closed.
        boolean drawerOpen = false;
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                getMenuInflater().inflate(FileResources.menu.menu_history, menu);
                String historyUri = ServiceLocator.instance
                        .getDatabaseUri().get("CONTENT_URI_KEY_HISTORY");
                // Only _ID is queried, because just the row count matters: the first item of the
                // history menu is shown only when the count is above zero. The cursor is closed
                // here since nothing else holds it.
                Cursor cursor = getContentResolver().query(Uri.parse(historyUri), new String[] { BaseColumns._ID }, null, null, null);
                if (cursor != null && cursor.getCount() > 0)
                    menu.getItem(0).setVisible(true);
                else
                    menu.getItem(0).setVisible(false);
                if (cursor != null)
                    cursor.close();
            } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
            } else
                getMenuInflater().inflate(FileResources.menu.menu_droid_files, menu);
            drawerOpen = true;
        }
        return drawerOpen;
    }

    /**
     * The permission dialog is dismissed first so it does not outlive its window, and the
     * thumbnail cache is cleared when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        ThumbnailLoader.getInstance(getApplicationContext()).clearCache();
        super.onDestroy();
    }

    @Subscribe
    public void onDrawerNeedClose(Stub holder) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == FileResources.id.menu_search) {
            Intent searchIntent = new Intent(DroidFilesMainActivity.this, SearchActivity.class);
            // The search starts from the path of the visible tab: page 0 gives the primary path,
            // any other page the SD path.
            searchIntent.putExtra("KEY_PATH",
                    ((StoragePagerAdapter) viewPager.getAdapter()).getPathForPage(viewPager.getCurrentItem()));
            startActivity(searchIntent);
            overridePendingTransition(FileResources.anim.pull_up_in, FileResources.anim.scale_out);
        } else if (id == FileResources.id.menu_show_hidden) {
            // Flips the stored hidden-files flag and updates the item to the new state. For
            // example, stored false becomes true, and the item gets ic_menu_show and
            // menu_show_hidden.
            boolean showHidden = ServiceLocator.instance.getPreferenceStore().getBoolean("KEY_SHOW_HIDDEN_FILES", false);
            ServiceLocator.instance.getPreferenceStore()
                    .putBoolean("KEY_SHOW_HIDDEN_FILES", !showHidden);
            item.setIcon(!showHidden ? FileResources.drawable.ic_menu_show : FileResources.drawable.ic_menu_hide);
            item.setTitle(!showHidden ? FileResources.string.menu_show_hidden : FileResources.string.menu_hide_hidden);
        } else if (id == FileResources.id.action_clear)
            showClearHistoryDialog();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as from an interrupted request, is ignored, and the tabs stay
        // unbuilt until onResume sees the permission.
        if (grantResults == null || grantResults.length == 0)
            return;
        switch (requestCode) {
            case 102:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setupStorageTabs();
                else {
                    // The rationale dialog from PermissionUtils is tried first. Only when it
                    // returns null does the code build its own dialog, which offers the app's
                    // system settings page or exiting the activity.
                    permissionDialog = PermissionUtils.showRationaleDialog(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            102,
                            getString(FileResources.string.permission_explanation_read_external));
                    if (permissionDialog == null) {
                        permissionDialog = new AlertDialog.Builder(DroidFilesMainActivity.this,
                                FileResources.style.AppCompatDroidFilesAlertDialogStyle)
                                .setMessage(FileResources.string.permission_not_granted)
                                .setPositiveButton(FileResources.string.settings, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri packageUri = Uri.parse("package:" + getPackageName());
                                        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                                        startActivity(settingsIntent);
                                    }
                                })
                                .setNegativeButton(FileResources.string.permission_exit, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .create();
                        // Neither back nor an outside tap can dismiss this dialog, so the user
                        // must pick settings or exit.
                        permissionDialog.setCancelable(false);
                        permissionDialog.setCanceledOnTouchOutside(false);
                        permissionDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This covers returning from the settings screen with the permission now granted. A null
        // pager means the tabs were never built, so they are built once here, and the menu is
        // refreshed to show the main items.
        if (PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                && viewPager == null) {
            setupStorageTabs();
            invalidateOptionsMenu();
        }
    }

    /**
     * Serves up to two StorageFragment pages from the paths set in setStoragePaths. Page 0 is
     * always the primary path and page 1 is the SD path, and getCount exposes only the pages whose
     * path passed the mount check.
     */
    private class StoragePagerAdapter extends FragmentPagerAdapter {

        private String primaryPath;

        private String sdPath;

        /**
         * Filled in both getItem and instantiateItem. FragmentPagerAdapter can return a fragment
         * the FragmentManager restored without calling getItem, and instantiateItem is what
         * records those.
         */
        final SparseArray<StorageFragment> fragments = new SparseArray<>();

        public StoragePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public StorageFragment getFragment(int position) {
            return fragments.get(position);
        }

        public void setStoragePaths(String primary, String sd) {
            // Each path is stored only if its storage state passes the check, so a null field
            // means no tab. On KitKat and later the SD path must report MEDIA_MOUNTED; below
            // KitKat MEDIA_UNKNOWN is also accepted. A null sd skips the SD check entirely.
            File file = new File(primary);
            if (EnvironmentCompat.getStorageState(file)
                    .equals(Environment.MEDIA_MOUNTED))
                primaryPath = primary;
            if (sd != null) {
                file = new File(sd);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    if (EnvironmentCompat.getStorageState(file)
                            .equals(Environment.MEDIA_MOUNTED))
                        sdPath = sd;
                } else if (EnvironmentCompat.getStorageState(file)
                        .equals(Environment.MEDIA_MOUNTED) ||
                        EnvironmentCompat.getStorageState(file)
                                .equals(Environment.MEDIA_UNKNOWN))
                    sdPath = sd;
            }
        }

        public String getPathForPage(int page) {
            // Any page other than 0 maps to the SD path, so with no SD card page 1 yields null.
            return page == 0 ? primaryPath : sdPath;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed so getFragment no longer hands out a fragment the pager has
            // destroyed.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            fragments.put(position, (StorageFragment) object);
            return object;
        }

        @Override
        public int getCount() {
            // For example, primary mounted with sd null gives 1 tab, and both set gives 2. A null
            // primary gives 0 even when an SD path is set, since the SD tab is always page 1.
            return primaryPath == null ? 0 : sdPath == null ? 1 : 2;
        }

        @Override
        public Fragment getItem(int position) {
            // The boolean argument is true only for the SD page, position 1.
            StorageFragment fragment = StorageFragment.newInstance((position == 0 ? primaryPath : sdPath), position != 0);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(FileResources.string.tab_phone_storage)
                    : getString(FileResources.string.tab_sd_storage);
        }
    }
}
