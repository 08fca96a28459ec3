/*
 * Shows the details of one installed package, whose name comes from the launching intent. onCreate
 * checks that the package exists, wires up the views and starts a background thread running
 * loadAppDetails. loadAppDetails reads one row from the app content provider and several
 * PackageManager queries, then builds the list adapter on the UI thread. When the stored size is
 * not yet known, a local broadcast receiver waits for it; the destroyed flag and a lock on that
 * receiver keep registration and onDestroy from racing. The toolbar menu and the uninstall button
 * hand the package to other activities, and onActivityResult closes the screen once the uninstall
 * has taken effect.
 */
package com.gn.codebase.appmanager.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gn.clean.codebase.appinfo.AppIconCache;
import com.gn.clean.codebase.appinfo.AppInfoSyncer;
import com.gn.clean.codebase.backup.AppRecord;
import com.gn.codebase.appmanager.AppResources;
import com.gn.codebase.appmanager.adapter.AppDetailAdapter;
import com.gn.codebase.core.ServiceLocator;
import android.support.v7.widget.DividerItemDecoration;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDetailActivity extends AppCompatActivity {

    /**
     * Read once in onCreate from the "EXTRA_KEY_PACKAGE_ID" extra; every query, menu action and
     * broadcast match uses it.
     */
    private String packageName;
    private ImageView appIcon;
    private TextView appTitle;
    private RecyclerView recyclerView;
    private FloatingActionButton uninstallButton;
    /**
     * Stays null until the UI-thread runnable in loadAppDetails assigns it, which is how the size
     * receiver knows whether the list exists yet.
     */
    private AppDetailAdapter adapter;
    /**
     * Holds a size that arrived before the adapter existed, so the runnable that builds the
     * adapter can apply it right away.
     */
    private String pendingSizeText;
    /**
     * Read and written only while holding the sizeReceiver lock, so a registration from the
     * background thread cannot happen after onDestroy has unregistered.
     */
    private boolean destroyed;
    /**
     * Receives "APP_SIZE_ACTION" broadcasts carrying a size and a package name, and is registered
     * only when the database had no positive size for this package.
     */
    private BroadcastReceiver sizeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long size = intent.getLongExtra("APP_SIZE_EXTRA", -1);
            String packageOfSize = intent.getStringExtra("APP_PACKAGE_EXTRA");
            // A missing or non-positive size (the default is -1) is ignored, and the receiver
            // stays registered waiting for a real value.
            if (size > 0) {
                if (packageName != null && packageName.equals(packageOfSize)) {
                    // After the first matching positive size the receiver removes itself, so the
                    // row is updated only once.
                    LocalBroadcastManager.getInstance(AppDetailActivity.this).unregisterReceiver(AppDetailActivity.this.sizeReceiver);
                    // LocalBroadcastManager delivers on the main thread, the same thread that
                    // assigns adapter, so this check and the buffered pendingSizeText cannot
                    // interleave with the adapter being built.
                    if (adapter != null) {
                        adapter.updateDetailValue(FileSizeFormatter.formatSizeOneDecimal(size));
                    } else {
                        pendingSizeText = FileSizeFormatter.formatSizeOneDecimal(size);
                    }
                }
            }
        }
    };

    /**
     * Turns a permission name into its display label; any failure, such as a permission unknown on
     * this device, gives null instead of throwing.
     */
    private String loadPermissionLabel(String permission, PackageManager pManager) {
        String label = null;
        try {
            label = getPackageManager().getPermissionInfo(permission, 0).loadLabel(pManager).toString();
        } catch (Exception e) {
            // Ignore;
        }
        return label;
    }

    /**
     * Runs on the background thread started in onCreate and does all database and PackageManager
     * work there; only the final view updates are posted to the UI thread.
     */
    private void loadAppDetails() {
            /*
             * Used to set the app icon in the toolbar
             */
        AppIconCache.getInstance(getApplicationContext()).displayIcon(packageName, appIcon);

            /*
             * Load basic app details from DB
             */
        String[] projection = {
                "_id",
                "package",
                "app_name",
                "app_size",
                "last_update_time",
                "app_type",
                "install_location"};

        // Expects at most one row per package; only the first row is read.
        Cursor cursor = getContentResolver().query(
                Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP")), projection,
                "package=?", new String[]{packageName}, null, null);

        // With no row for the package the method stops here, leaving the title and list empty.
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }
        cursor.moveToFirst();

        // The record's setters are reused as holders for this screen: the app_name column goes
        // into the package-name slot and is later shown as the title, the package column into the
        // app-name slot, and the raw size into the usage-time slot.
        final AppRecord record = new AppRecord();
        record.setPackageName(cursor.getString(cursor
                .getColumnIndex("app_name")));
        record.setAppName(cursor.getString(cursor
                .getColumnIndex("package")));
        record.setUsageTime(cursor.getLong(cursor
                .getColumnIndex("app_size")));
        // A stored size of zero or less means it has not been calculated yet, so a placeholder
        // label is shown and the receiver waits for the size broadcast.
        if (record.getUsageTime() <= 0) {
            IntentFilter filter = new IntentFilter("APP_SIZE_ACTION");
            // Holding the same lock as onDestroy means the receiver is either registered before
            // onDestroy runs, and then removed by it, or not registered at all.
            synchronized (sizeReceiver) {
                if (!destroyed) {
                    LocalBroadcastManager.getInstance(AppDetailActivity.this)
                            .registerReceiver(sizeReceiver, filter);
                }
            }
            record.setVersionName(getString(AppResources.AppStrings.list_calculating_size));
        } else {
            record.setVersionName(FileSizeFormatter.formatSizeOneDecimal(record.getUsageTime()));
        }
        record.setFlags(cursor.getInt(cursor
                .getColumnIndex("app_type")));
        record.setTotalTime(cursor.getLong(cursor
                .getColumnIndex("last_update_time")));
        record.setOwnerName(TimeUtils.formatInstallTime(AppDetailActivity.this,
                record.getTotalTime()));
        // The install_location value is mapped to a storage label when the detail values are built
        // below.
        record.setState(cursor.getInt(cursor
                .getColumnIndex("install_location")));
        cursor.close();

        // Any NameNotFoundException or RuntimeException from here on leaves the screen without a
        // detail list.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);

            String installedPath = packageInfo.applicationInfo.publicSourceDir;

            /*
             * Load app permission details from the original PackageInfo
             */
            String permissions = "";
            // Labels are joined with a comma and newline, so the labels A, B and C give
            // "A,\nB,\nC"; labels that return null are left out.
            if (packageInfo.requestedPermissions != null) {
                permissions = loadPermissionLabel(packageInfo.requestedPermissions[0], pm);
                // A first permission without a label becomes an empty start, and later labels are
                // still appended after it.
                if (permissions == null) {
                    permissions = "";
                }
                for (int ii = 1; ii < packageInfo.requestedPermissions.length; ii++) {
                    String label = loadPermissionLabel(packageInfo.requestedPermissions[ii], pm);
                    if (label != null) {
                        permissions = permissions + ",\n" + label;
                    }
                }
            }

            /*
             * Check for auto start capabilities of app
             */
            AppInfoSyncer appInfoSyncer = new AppInfoSyncer(getApplicationContext());
            // This answer feeds the autoboot row as a yes or no label.
            boolean hasAutoBoot = appInfoSyncer.hasBootReceiver(packageName);

            /*
             * Load the activities' details of an app
             */
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            // Each component kind needs its own PackageManager query with its own flag; the names
            // are joined the same way as the permissions, and an empty or null array leaves "".
            String activities = "";
            if (packageInfo.activities != null && packageInfo.activities.length > 0) {
                activities = packageInfo.activities[0].name;
                for (int ii = 1; ii < packageInfo.activities.length; ii++) {
                    activities = activities + ",\n" + packageInfo.activities[ii].name;
                }
            }

            /*
             * Load the services' details of an app
             */
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);
            String services = "";
            if (packageInfo.services != null && packageInfo.services.length > 0) {
                services = packageInfo.services[0].name;
                for (int ii = 1; ii < packageInfo.services.length; ii++) {
                    services = services + ",\n" + packageInfo.services[ii].name;
                }
            }

            /*
             * Load the providers' details of an app
             */
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            String providers = "";
            if (packageInfo.providers != null && packageInfo.providers.length > 0) {
                providers = packageInfo.providers[0].name;
                for (int ii = 1; ii < packageInfo.providers.length; ii++) {
                    providers = providers + ",\n" + packageInfo.providers[ii].name;
                }
            }

            /*
             * Load the features' details of an app
             */
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            // The versionCode and versionName used below come from this last PackageInfo, since
            // every query returns them whatever flags are passed.
            String features = "";
            if (packageInfo.reqFeatures != null && packageInfo.reqFeatures.length > 0) {
                features = packageInfo.reqFeatures[0].name;
                for (int ii = 1; ii < packageInfo.reqFeatures.length; ii++) {
                    features = features + ",\n" + packageInfo.reqFeatures[ii].name;
                }
            }

            // Row labels, kept in the same order as appDetailValues; entries 0 and 10 use the
            // literal "header", and their values hold the section titles.
            String[] appDetailNames = {
                    "header",
                    getString(AppResources.AppStrings.app_detail_package_name),
                    getString(AppResources.AppStrings.app_detail_version_code),
                    getString(AppResources.AppStrings.app_detail_version_name),
                    getString(AppResources.AppStrings.app_detail_size),
                    getString(AppResources.AppStrings.app_detail_app_type),
                    getString(AppResources.AppStrings.app_detail_autoboot),
                    getString(AppResources.AppStrings.app_detail_install_time),
                    getString(AppResources.AppStrings.app_detail_install_location),
                    getString(AppResources.AppStrings.app_detail_install_path),
                    "header",
                    getString(AppResources.AppStrings.app_detail_app_permissions),
                    getString(AppResources.AppStrings.app_detail_app_activities),
                    getString(AppResources.AppStrings.app_detail_app_services),
                    getString(AppResources.AppStrings.app_detail_app_providers),
                    getString(AppResources.AppStrings.app_detail_app_features)
            };

            // Must line up entry for entry with appDetailNames, since the loop below pairs them by
            // index. App type 0 picks the user-apps label and any other value the system-apps
            // label; install location 0 or 1 picks phone storage and any other value SD storage.
            String[] appDetailValues = {
                    getString(AppResources.AppStrings.app_detail_header_basic),
                    record.getAppName(),
                    packageInfo.versionCode + "",
                    packageInfo.versionName,
                    record.getVersionName(),
                    (record.getFlags() == 0) ? getString(AppResources.AppStrings.list_header_user_apps) :
                            getString(AppResources.AppStrings.list_header_system_apps),
                    (hasAutoBoot) ?
                            getString(AppResources.AppStrings.app_detail_app_features_yes) :
                            getString(AppResources.AppStrings.app_detail_app_features_no),
                    record.getOwnerName(),
                    (record.getState() == 0 || record.getState() == 1) ?
                            getString(AppResources.AppStrings.list_header_phone_storage) :
                            getString(AppResources.AppStrings.list_header_sd_storage),
                    installedPath,
                    getString(AppResources.AppStrings.app_detail_header_advance),
                    permissions,
                    activities,
                    services,
                    providers,
                    features
            };

            // Each row becomes a map with "name" and "value" keys, the form AppDetailAdapter is
            // constructed with.
            final ArrayList<HashMap<String, String>> detailList = new ArrayList<>();
            // The loop runs over the values array, so the names array must be at least as long.
            for (int ii = 0; ii < appDetailValues.length; ii++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("name", appDetailNames[ii]);
                map.put("value", appDetailValues[ii]);
                detailList.add(map);
            }

            // View and adapter changes must happen on the main thread, so they are posted from
            // this background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appTitle.setText(record.getPackageName());
                    adapter = new AppDetailAdapter(AppDetailActivity.this, detailList);
                    recyclerView.setAdapter(adapter);
                    // Applies a size that the receiver buffered before this adapter existed.
                    if (pendingSizeText != null) {
                        adapter.updateDetailValue(pendingSizeText);
                    }
                }
            });

        } catch (PackageManager.NameNotFoundException ignored) {

        } catch (RuntimeException ignored) {

        }
    }

    /**
     * Runs after the uninstall request started by the button (request code 0); it checks the
     * package again instead of trusting the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

            // A system app without FLAG_UPDATED_SYSTEM_APP has no installed update, which is the
            // state after its updates are removed, so the screen closes; a user app still
            // installed keeps the screen open.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The package is gone, so the screen reports RESULT_OK to its caller and closes.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * On Lollipop and later the shared-element transition plays in reverse; older versions finish
     * with a slide-out animation instead.
     */
    @Override
    public void onBackPressed() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            supportFinishAfterTransition();
        } else {
            finish();
            overridePendingTransition(AppResources.AppAnimations.slide_left_in,
                    AppResources.AppAnimations.slide_right_out);
        }
    }

    /**
     * Sets up the views before starting the loader thread, because loadAppDetails later uses
     * appIcon, appTitle and recyclerView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageName = getIntent().getStringExtra("EXTRA_KEY_PACKAGE_ID");
        // Stops before inflating any layout when the package is not installed, showing a toast and
        // finishing.
        try{
            getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e){
            Toast.makeText(this, AppResources.AppStrings.app_is_not_installed,
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(AppResources.AppLayouts.activity_app_detail);
        setSupportActionBar((Toolbar) findViewById(AppResources.AppIds.toolbar));

        appIcon = (ImageView) findViewById(AppResources.AppIds.app_icon);
        appTitle = (TextView) findViewById(AppResources.AppIds.app_title);

        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The second argument, 1, equals the VERTICAL orientation constant, matching the vertical
        // LinearLayoutManager.
        recyclerView.addItemDecoration(
                new DividerItemDecoration(this, 1));

        // The uninstall button sends ACTION_DELETE with a "package:" URI; its result comes back
        // through onActivityResult, and any failure to start it is only printed.
        uninstallButton = (FloatingActionButton) findViewById(AppResources.AppIds.uninstall_fab);
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri packageUri = Uri.parse("package:" + packageName);
                    Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
                    startActivityForResult(intent, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A plain thread, not tied to the activity lifecycle, so it can still be running after
        // onDestroy; the destroyed flag protects the receiver registration for that case.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadAppDetails();
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.AppMenus.menu_app_detail, menu);
        return true;
    }

    /**
     * Marks the activity destroyed and unregisters under the receiver lock. Exceptions from
     * unregistering are swallowed, so destruction always continues to super.onDestroy.
     */
    @Override
    public void onDestroy() {
        try {
            synchronized (sizeReceiver) {
                destroyed = true;
                LocalBroadcastManager.getInstance(this).unregisterReceiver(sizeReceiver);
            }
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    /**
     * Returns true for the four handled items and defers anything else to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == AppResources.AppIds.menu_launch) {
            PackageManager pManager = getPackageManager();
            // getLaunchIntentForPackage returns null for packages without a launchable activity;
            // then nothing happens.
            Intent in = pManager.getLaunchIntentForPackage(packageName);
            if (in != null) try {
                startActivity(in);
            } catch (ActivityNotFoundException ignored) {

            }
        } else if (id == AppResources.AppIds.menu_app_settings) {
            startActivity(new Intent(
                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + packageName)));
        } else if (id == AppResources.AppIds.menu_store) {
            // Tries the market: scheme first and falls back to the Play Store web URL when no app
            // handles it; if neither can be opened, nothing happens.
            try{
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e){
                try{
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                } catch (ActivityNotFoundException ignored){}
            }
        } else if(id == AppResources.AppIds.menu_share){
            // Shares the Play Store web link for the package as plain text through the system
            // chooser flow for ACTION_SEND.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    "http://play.google.com/store/apps/details?id=" + packageName);
            sendIntent.setType("text/plain");
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException ignored) {

            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
