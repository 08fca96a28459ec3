/*
 * Shows the installed apps from a content provider as a sectioned list. The user can sort it by
 * name, size, install date or last use, and the header shows the apps' total size and the device's
 * data storage usage. onCreate wires the views, registers two local broadcast receivers and calls
 * loadApps, which queries the provider and builds the AppRecord list and the adapter. sortApps
 * then reorders the adapter's list in place according to the sortMode field. The install/remove
 * receiver adds or drops single entries, the size receiver applies sizes that arrive later, and
 * last-used sorting reads system usage statistics that need usage access on API 21 and up.
 */
package com.gn.codebase.appmanager.activity;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.clean.codebase.backup.AppRecord;
import com.gn.clean.codebase.util.PermissionUtils;
import com.gn.codebase.appmanager.AppResources;
import com.gn.codebase.appmanager.adapter.AppActivityAdapter;
import com.gn.codebase.appmanager.adapter.AppTypeSectionHeaders;
import com.gn.codebase.appmanager.comparator.ApkComparators;
import com.gn.codebase.adapter.animator.EntranceItemAnimator;
import com.gn.codebase.adapter.animator.FadeItemAnimator;
import com.gn.codebase.core.AdManager;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.UpdateTextView;
import com.gn.codebase.customview.decoration.ItemDividerDecoration;
import com.gn.codebase.customview.header.AdapterWrapper;
import com.gn.codebase.customview.header.DecorationPosition;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.StorageHelper;
import com.gn.codebase.util.TimeUtils;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class AppUninstallActivity extends AppCompatActivity{
	private RecyclerView recyclerView; 
	
	private AppActivityAdapter adapter;
	private ItemDividerDecoration itemDecoration;
	
	private Menu menu;
	// 0 = name, 1 = size, 2 = install date, 3 = last used
	private int sortMode;
	/**
	 * Sum of the positive app sizes from the last loadApps, raised by sizeReceiver; negative sizes
	 * mark an unknown size and are never added.
	 */
	private long totalSize;
	
	private TextView usageText;
	private TextView unitText;
	private UpdateTextView sizeText; 
	
	/**
	 * Stays null unless banner loading runs, so pause, resume and destroy check it before use.
	 */
	private AdView adView; 
	
	@Override
	public void onBackPressed() {
		// Overriding the transition right after finish makes the exit use the scale-in and
		// slide-right-out animations instead of the default ones.
		this.finish();
		overridePendingTransition(AppResources.AppAnimations.scale_in, AppResources.AppAnimations.slide_right_out);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(AppResources.AppLayouts.activity_uninstall);
		final Toolbar toolbar = (Toolbar) findViewById(AppResources.AppIds.toolbar);
		this.setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");
		
		recyclerView = (RecyclerView)this.findViewById(android.R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(true);
		recyclerView.setMotionEventSplittingEnabled(false);
		// A fresh start, or any start before Lollipop, gets the fade animator; a recreation on
		// Lollipop or later runs with no animator. A remove duration of 0 makes removed rows
		// vanish at once.
		if(savedInstanceState==null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			FadeItemAnimator itemAnimator = new FadeItemAnimator();
			recyclerView.setItemAnimator(itemAnimator);
			recyclerView.getItemAnimator().setAddDuration(500);
			recyclerView.getItemAnimator().setMoveDuration(300);
			recyclerView.getItemAnimator().setChangeDuration(300);
			recyclerView.getItemAnimator().setRemoveDuration(0);
		}else
			recyclerView.setItemAnimator(null);
		
		sizeText = (UpdateTextView)this.findViewById(AppResources.AppIds.apk_release);
		usageText = (TextView)this.findViewById(AppResources.AppIds.apk_usage);
		unitText = (TextView)this.findViewById(AppResources.AppIds.apk_unit);
		
		// Fills the storage line before the list loads, so it shows even when the provider returns
		// no apps.
		updateStorageUsage();
		
		final IntentFilter installReceiverFilter = new IntentFilter("com.gn.apkmanager.install");
		installReceiverFilter.addAction("com.gn.apkmanager.remove");
		// Registered here and unregistered in onDestroy; LocalBroadcastManager only delivers
		// broadcasts sent within this process.
		LocalBroadcastManager.getInstance(this).registerReceiver(installReceiver, installReceiverFilter);
		final IntentFilter sizeReceiverFilter = new IntentFilter("APP_SIZE_ACTION");
		LocalBroadcastManager.getInstance(this).registerReceiver(sizeReceiver, sizeReceiverFilter);
		
		// Loads in name order (mode 0), which matches the default value of the sortMode field.
		this.loadApps(0);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(AppResources.AppMenus.menu_sort, menu);
		this.menu = menu;
		// Usage statistics need API 21, so the last-used option is hidden below Lollipop.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			menu.findItem(AppResources.AppIds.sort_by_used).setVisible(false);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		if(adView!=null)
			adView.destroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(installReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sizeReceiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();
		
		if(id==android.R.id.home){
			onBackPressed();
		}else{
			// The first sort replaces the fade animator with an entrance animator whose add and
			// remove durations are zero. The instanceof check makes this happen only once, and a
			// null animator is left as it is.
			if(recyclerView.getItemAnimator() instanceof FadeItemAnimator){
				recyclerView.setItemAnimator(new EntranceItemAnimator());
				recyclerView.getItemAnimator().setAddDuration(0);
				recyclerView.getItemAnimator().setRemoveDuration(0);
			}
			// The item is checked before its mode is known to be usable; the usage-access branch
			// below puts the check mark back if access is refused.
			item.setChecked(true);
			if (id == AppResources.AppIds.sort_by_name)
				sortMode = 0;
			else if (id == AppResources.AppIds.sort_by_size)
				sortMode = 1;
			else if (id == AppResources.AppIds.sort_by_date)
				sortMode = 2;
			else if (id == AppResources.AppIds.sort_by_used)
				if(!PermissionUtils.hasUsageAccess(this, true, 
						AppResources.AppStrings.permission_usage_access_app_last_used_explanation, 
						AppResources.AppStyles.AppCompatAppManagerAlertDialogStyle, true)){
					// no usage access: restore the check mark of the current sort mode
					if(sortMode==0)
						menu.findItem(AppResources.AppIds.sort_by_name).setChecked(true);
					else if(sortMode==1)
						menu.findItem(AppResources.AppIds.sort_by_size).setChecked(true);
					else if(sortMode==2)
						menu.findItem(AppResources.AppIds.sort_by_date).setChecked(true);
					// Returns without sorting, so sortMode keeps its old value.
					return true;
				}else
					sortMode = 3;
			// Runs for every item except home; an unrecognised id keeps the old sortMode and
			// re-sorts by it.
			sortApps(); 
			return super.onOptionsItemSelected(item); 
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		if(adView!=null)
			adView.pause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(adView!=null)
			adView.resume();
		// In last-used mode each resume re-reads the usage statistics, so times that changed while
		// the activity was in the background show up.
		if(sortMode==3)
			sortApps();
	}
	
	/**
	 * The parameter shadows the sortMode field, and any value outside 0 to 3 returns before the
	 * query. Rows with app_type 2 are excluded, and results are ordered by app_type first, then by
	 * the mode's column for modes 0 to 2.
	 */
	private void loadApps(final int sortMode){
		final String[] projection = {"_id", "package", "app_name", "app_size", "install_time", "app_type"};
		String sortString = "app_type ASC,";
		if (sortMode == 0)
			sortString = sortString + "app_name COLLATE NOCASE ASC";
		else if (sortMode == 1)
			sortString = sortString + "app_size DESC";
		else if (sortMode == 2)
			sortString = sortString + "install_time DESC";
		else if(sortMode == 3)
			;
		else
			return;
		final Cursor cursor = this.getContentResolver().query(
				Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP")), projection, 
				"app_type!=2", null, sortString);
		if (cursor != null) {
			final ArrayList<AppRecord> apps = new ArrayList<AppRecord>();
			apps.clear();
			totalSize = 0;

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				final AppRecord app = new AppRecord();
				// setPackageName receives the app_name column and setAppName the package column;
				// loadLastUsed looks up usage stats by getAppName, which therefore holds the
				// package.
				app.setPackageName(cursor.getString(cursor.getColumnIndex("app_name")));
				app.setAppName(cursor.getString(cursor.getColumnIndex("package")));
				// The size is kept in the usage-time field. A negative size gives an empty size
				// label, while a positive size is formatted to one decimal place.
				app.setUsageTime(cursor.getLong(cursor.getColumnIndex("app_size")));
				app.setVersionName(app.getUsageTime() < 0 ? "" : FileSizeFormatter.formatSizeOneDecimal(app.getUsageTime()));
				app.setFlags(cursor.getInt(cursor.getColumnIndex("app_type")));
				// The install time goes into lastTime and its formatted text into dataPath.
				app.setLastTime(cursor.getLong(cursor.getColumnIndex("install_time")));
				app.setDataPath(TimeUtils.formatInstallTime(this, app.getLastTime()));
				apps.add(app);
				// Only positive sizes count, e.g. sizes 1000, -1 and 500 give a totalSize of 1500.
				if (app.getUsageTime() > 0)
					totalSize += app.getUsageTime();
				cursor.moveToNext();
			}
			cursor.close();
			// With no rows the adapter stays null, so sortApps and both receivers skip their list
			// work; a later install broadcast tries loadApps again.
			if(apps.size()!=0){
				sizeText.setText(FileSizeFormatter.formatSizeOptionalUnit(totalSize, false));
				unitText.setText(FileSizeFormatter.getSizeUnit(totalSize));
				adapter = new AppActivityAdapter(this, apps);
				// The provider cannot order by last use, so sortApps fills in the usage times and
				// reorders the list before it is attached.
				if(sortMode==3)
					sortApps();
				AdapterWrapper wrapper = new AdapterWrapper(recyclerView, new AppTypeSectionHeaders(this, apps), false);
				itemDecoration = new ItemDividerDecoration(this, wrapper, false, DecorationPosition.UnderItems);
				itemDecoration.setAdapter(adapter);
				recyclerView.addItemDecoration(itemDecoration);
				// The runnable is posted to the main thread, so the adapter is attached only after
				// the current message, such as onCreate, has finished.
				new Handler().post(() -> {
					recyclerView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					ServiceLocator.instance.getPreferenceStore().getBoolean("GG", false);
					// banner ad loading is switched off
					if(false){
						adView = AdManager.getInstance(this).loadBannerAd((ViewGroup)recyclerView.getParent(), "KEY_APP_MANAGER_B");
						if(adView==null)
							this.finish();
					}
				});
			}
		}
	}
	
	/**
	 * Sorts the adapter's list in place with the comparator for sortMode, passes the mode to the
	 * adapter and redraws all rows. Does nothing before an adapter exists or for a mode outside 0
	 * to 3.
	 */
	private void sortApps(){
		if(adapter==null)
			return;
		if(sortMode==0)
			Collections.sort(this.adapter.getApps(), ApkComparators.createNameComparator());
		else if(sortMode==1)
			Collections.sort(this.adapter.getApps(), ApkComparators.createCleanSizeComparator());
		else if(sortMode==2)
			Collections.sort(this.adapter.getApps(), ApkComparators.createCleanTimeComparator());
		else if(sortMode==3){
			// Each record needs its last-used time before the key comparator runs.
			loadLastUsed();
			Collections.sort(this.adapter.getApps(), ApkComparators.createCleanKeyComparator());
		}else
			return;
		adapter.setMode(sortMode);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads the total from the adapter instead of the totalSize field, so it reflects the rows the
	 * adapter holds now; the storage line is re-read as well.
	 */
	private void refreshTotals(){
		final long size = adapter.getTotalSize();
		sizeText.setText(FileSizeFormatter.formatSizeOptionalUnit(size, false));
		unitText.setText(FileSizeFormatter.getSizeUnit(size));
		updateStorageUsage();
	}
	
	/**
	 * Shows used and total bytes of data storage as "used / total", each formatted to one decimal
	 * place.
	 */
	private void updateStorageUsage(){
		final long dataAmount = StorageHelper.getInstance(this).getDataUsedBytes();
		final long dataMax = StorageHelper.getInstance(this).getDataTotalBytes();
		usageText.setText(FileSizeFormatter.formatSizeOneDecimal(dataAmount) + " / " + FileSizeFormatter.formatSizeOneDecimal(dataMax));
	}
	
	/**
	 * Stores each app's last-used time in recordId and its formatted text in appLabel; an app with
	 * no usage entry gets -1 and the system's unknown-name string. Below API 21, without an
	 * adapter or without usage access, records keep their previous values.
	 */
	private void loadLastUsed(){
		final int minRequiredSdk = 21;
		if (Build.VERSION.SDK_INT < minRequiredSdk || adapter==null)
			return;
		if(PermissionUtils.hasUsageAccess(AppUninstallActivity.this, false, 
				AppResources.AppStrings.permission_usage_access_app_last_used_explanation, 
				AppResources.AppStyles.AppCompatAppManagerAlertDialogStyle, true)){
			final UsageStatsManager usageManager = (UsageStatsManager)getSystemService(Context.USAGE_STATS_SERVICE);
			// A begin time of 0 and an end time of now aggregate over all kept history, giving one
			// UsageStats per package name.
			final Map<String,UsageStats> appStats = usageManager.queryAndAggregateUsageStats(0, System.currentTimeMillis());
			if (appStats != null && adapter.getApps()!= null && adapter.getApps().size() > 0)
				for(Iterator<AppRecord> iterator = adapter.getApps().iterator(); iterator.hasNext();) {
					final AppRecord appRecord = iterator.next();
					final UsageStats usageStats = appStats.get(appRecord.getAppName());
					if(usageStats!=null){
						appRecord.recordId = usageStats.getLastTimeUsed();
						appRecord.appLabel = TimeUtils.formatInstallTime(AppUninstallActivity.this, appRecord.recordId);
					}else{
						appRecord.recordId = -1;
						appRecord.appLabel = getString(android.R.string.unknownName);
					}
				}
		}
	}

	/**
	 * Handles install and remove broadcasts that carry the package name in an extra.
	 */
	private BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if(recyclerView.getItemAnimator() instanceof FadeItemAnimator)
				recyclerView.setItemAnimator(new EntranceItemAnimator());
			final String packageName = intent.getStringExtra("com.gn.apkmanager.package");
			// Before the list exists a remove has nothing to drop, so only installs are acted on.
			if(adapter==null){
				// nothing is listed yet, so an install reloads the list from the provider
				if(intent.getAction().equals("com.gn.apkmanager.install")){
					AppUninstallActivity.this.loadApps(0);
					AppUninstallActivity.this.sortApps();
				}
				return;
			}
			if(intent.getAction().equals("com.gn.apkmanager.install")){
				// Fetches only the installed package's row; install_location, a column loadApps
				// does not read, goes into the record's state.
				final String[] projection = {"_id", "package", "app_name", "app_size", "install_time", "app_type", "install_location"};
				final Cursor cursor = AppUninstallActivity.this.getContentResolver().query(
						Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP")), projection, 
						"package=?", new String[]{packageName}, null, null);
				if (cursor != null && cursor.getCount()>0) {
					cursor.moveToFirst();
					final AppRecord app = new AppRecord();
					app.setPackageName(cursor.getString(cursor.getColumnIndex("app_name")));
					app.setAppName(cursor.getString(cursor.getColumnIndex("package")));
					app.setFlags(cursor.getInt(cursor.getColumnIndex("app_type")));
					// The size is not read here, so the new row starts with an empty size label.
					app.setVersionName("");
					app.setLastTime(cursor.getLong(cursor.getColumnIndex("install_time")));
					app.setDataPath(TimeUtils.formatInstallTime(AppUninstallActivity.this.getApplicationContext(), app.getLastTime()));
					app.setState(cursor.getInt(cursor.getColumnIndex("install_location")));
					// The record is appended, then sortApps moves it to its place for the current
					// sort mode.
					adapter.getApps().add(app);
					AppUninstallActivity.this.sortApps();
				}
				if (cursor != null)
					cursor.close();
			}else if(intent.getAction().equals("com.gn.apkmanager.remove")){
				// Drops the package's row, then recomputes the header totals from the rows that
				// remain.
				adapter.removePackage(packageName);
				AppUninstallActivity.this.refreshTotals();
			}
		}
	};
	
	private BroadcastReceiver sizeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// A size of -1 means the extra is missing; non-positive sizes and broadcasts that
			// arrive before the list loads are ignored.
			final long size = intent.getLongExtra("APP_SIZE_EXTRA", -1);
			final String packageName = intent.getStringExtra("APP_PACKAGE_EXTRA");
			if(size>0 && adapter!=null){
				// Totals and order change only when updateSize returns true. The header is set
				// from totalSize plus the new size, then set again by refreshTotals from the
				// adapter's total, and sortApps re-sorts so size order uses the new value.
				if(adapter.updateSize(packageName, size)){
					totalSize = totalSize + size;
					sizeText.setText(FileSizeFormatter.formatSizeOptionalUnit(totalSize, false));
					unitText.setText(FileSizeFormatter.getSizeUnit(totalSize));
					refreshTotals();
					sortApps();
				}
			}
		}
	};
}
