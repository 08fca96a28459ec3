/*
 * Lists installed apps that can be moved between internal storage and a mounted SD card, read from
 * the app content provider and shown in a RecyclerView with section headers. Each onResume reloads
 * the list through loadApps, which checks every row's live install location against PackageManager
 * and writes any change back to the provider. Two local broadcast receivers, registered in
 * onCreate and unregistered in onDestroy, keep the list current: one adds or removes a single
 * package, the other updates an app's size and re-sorts. The views and adapter from onCreateView
 * must exist before either receiver or loadApps runs.
 */
package com.gn.codebase.appmanager.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.EnvironmentCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.clean.codebase.backup.AppRecord;
import com.gn.codebase.appmanager.AppResources.AppIds;
import com.gn.codebase.appmanager.AppResources.AppLayouts;
import com.gn.codebase.appmanager.AppResources.AppStrings;
import com.gn.codebase.appmanager.adapter.AppFragmentAdapter;
import com.gn.codebase.appmanager.adapter.StorageSectionHeaders;
import com.gn.codebase.appmanager.comparator.ApkComparators;
import com.gn.codebase.adapter.animator.EntranceItemAnimator;
import com.gn.codebase.adapter.animator.FadeItemAnimator;
import com.gn.codebase.core.AdManager;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.customview.decoration.ItemDividerDecoration;
import com.gn.codebase.customview.header.AdapterWrapper;
import com.gn.codebase.customview.header.DecorationPosition;
import com.gn.codebase.util.PermissionHelper;
import com.gn.codebase.util.StorageHelper;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.TimeUtils;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AppMoveFragment extends Fragment {

	private static Handler handler = new Handler();
	/**
	 * Returns -1 when no SD card path is mounted or the package is not installed, 2 when the app
	 * has FLAG_EXTERNAL_STORAGE set, and 1 otherwise; loadApps relies on -1 to drop the row.
	 */
	private int resolveInstallLocation(String packageName) {
		int location = -1;
		final String sdcardPath = StorageHelper.getInstance(getContext()).resolveSdCardPath();
		// Without a mounted SD card no app counts as movable, so every package gets -1, whatever
		// its flags.
		if(sdcardPath != null && EnvironmentCompat.getStorageState(new File(sdcardPath)).equals(Environment.MEDIA_MOUNTED)){
			try {
				PackageManager pm = getContext().getPackageManager();
				ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
				// 判断 app 是安装在 内置 外置 SDCard
				location = (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE ?
						2 : 1;
			} catch (PackageManager.NameNotFoundException e) {}
		}
		// A NameNotFoundException is swallowed, so an uninstalled package also yields -1 rather
		// than an error.
		return location;
	}
    /**
     * Handles the install and remove actions registered in onCreate; the package name arrives in
     * the same extra for both actions.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			// Broadcasts can arrive after the fragment is detached, when getActivity() would be
			// null for the query below.
			if(!isAdded() || getActivity() == null){return;}
			// After the first load uses the fade animator, later single-item changes switch to the
			// entrance animator so added rows animate in.
			if(recyclerView.getItemAnimator() instanceof FadeItemAnimator){
				recyclerView.setItemAnimator(new EntranceItemAnimator());
			}
			
			final String packageName = intent.getStringExtra("com.gn.apkmanager.package");
			if(intent.getAction().equals("com.gn.apkmanager.install")){
				final String[] columns =  new String[]{
						"_id",
						"package",
						"app_name",
						"app_size",
						"install_time",
						"app_type",
						"install_location"
				};
				// Only rows with a positive install_location are movable, the same rule loadApps
				// uses, so a package stored with 0 never appears.
				final Cursor cursor = getActivity().getContentResolver().query(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP")), columns, "package=? AND install_location>?",
						new String[] { packageName, "0" }, null, null);
				// Only the first matching row is used; if the provider has no movable row for the
				// package, nothing is added.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					
					final AppRecord item = new AppRecord();
					item.setPackageName(cursor.getString(cursor.getColumnIndex("app_name")));
					item.setAppName(cursor.getString(cursor.getColumnIndex("package")));
					item.setFlags(cursor.getInt(cursor.getColumnIndex("app_type")));
					item.setVersionName("");
					item.setLastTime(cursor.getLong(cursor.getColumnIndex("install_time")));
					// The data path field carries the formatted install time for display, as in
					// loadApps.
					item.setDataPath(TimeUtils.formatInstallTime(getActivity(), item.getLastTime()));
					// Unlike loadApps, the stored install_location is used as is, without checking
					// it against PackageManager.
					item.setState(cursor.getInt(cursor.getColumnIndex("install_location")));
					
					adapter.addApp(item);
				}
				if (cursor != null) { cursor.close(); }
			}
			else if(intent.getAction().equals("com.gn.apkmanager.remove")){
				// Removal needs only the package name, so it works even if the provider row is
				// already gone.
				adapter.removePackage(packageName);
			}
		}
	};
    /**
     * Receives size results for one package; a size of 0 or less, including the -1 default when
     * the extra is missing, is ignored.
     */
    private BroadcastReceiver sizeReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
			final long size = intent.getLongExtra("APP_SIZE_EXTRA", -1);
			final String appPackage = intent.getStringExtra("APP_PACKAGE_EXTRA");
			
			if(size > 0){
				// The list is re-sorted and fully redrawn only when the adapter reports that it
				// found and changed the package.
				final boolean success = adapter.updateSize(appPackage, size);
				if(success){
					// 再次进行排序
					Collections.sort(adapter.getApps(), ApkComparators.createCleanFlagComparator());
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	public static AppMoveFragment newInstance(){
		return new AppMoveFragment();
	}
	
	private ProgressWheel progressWheel;
	private RecyclerView recyclerView;
	private ItemDividerDecoration decoration;
	private AppFragmentAdapter adapter;
	private AdView adView;
	/**
	 * Reads every movable row, fixes stale install locations, builds the records, sorts them and
	 * installs them in the adapter together with a new header decoration.
	 */
	private void loadApps() {
		if(getActivity() == null){return;}
		final String[] columns =  new String[]{
				"_id",
				"package",
				"app_name",
				"app_size",
				"install_time",
				"app_type",
				"install_location"
		};
		// The selection "install_location>0" leaves out rows the provider marks as not movable.
		final Cursor cursor = getActivity().getContentResolver().query(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP")), columns, "install_location>0",
				null, null);
		ArrayList<AppRecord> items = null;
		if (cursor != null && cursor.getCount() > 0) {
			items = new ArrayList<AppRecord>();
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				final String packageName = cursor.getString(cursor.getColumnIndex("package"));
				
				final int location = cursor.getInt(cursor.getColumnIndex("install_location"));
				final int resolvedLocation = resolveInstallLocation(packageName);
				// Rows whose app is gone or whose SD card is unmounted are skipped; the cursor
				// must still advance here, or the loop would never end.
				if(resolvedLocation == -1){ cursor.moveToNext(); continue; }
				// Example: a row stored as 1 whose app now has the external flag resolves to 2, so
				// the row addressed by CONTENT_URI/_id is updated to 2 before it is shown.
				if(location != resolvedLocation){
					final ContentValues values = new ContentValues();
					values.put("install_location", resolvedLocation);
					getContext().getContentResolver().update(
							Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP") + "/" + cursor.getInt(cursor.getColumnIndex("_id"))),
							values, null, null);
					
				}
				final AppRecord item = new AppRecord();
				item.setPackageName(cursor.getString(cursor.getColumnIndex("app_name")));
				item.setAppName(packageName);
				// The app size column goes into the usage time field, and a negative size is shown
				// as an empty string in the version name slot below.
				item.setUsageTime(cursor.getLong(cursor.getColumnIndex("app_size")));
				item.setVersionName(item.getUsageTime() < 0 ? "" : FileSizeFormatter.formatSizeOneDecimal(item.getUsageTime())); // 显示APP大小
				item.setFlags(cursor.getInt(cursor.getColumnIndex("app_type")));
				item.setLastTime(cursor.getLong(cursor.getColumnIndex("install_time")));
				item.setDataPath(TimeUtils.formatInstallTime(getActivity(), item.getLastTime()));
				// The resolved location is kept, not the stored one, so the display matches the
				// row just written back.
				item.setState(resolvedLocation);

				items.add(item);
				cursor.moveToNext();
			}
		}
		if (cursor != null) { cursor.close(); }
		
		progressWheel.setVisibility(View.GONE);
		
		// The snackbar shows only when the query returned no rows; if rows existed but every one
		// was skipped, items is an empty list and the adapter is cleared instead.
		if(items == null){
			Snackbar.make(recyclerView, AppStrings.list_apk_no_move, Snackbar.LENGTH_LONG).setAction(null, null).show();;
		}else{

			Collections.sort(items, ApkComparators.createCleanFlagComparator());
			
			// loadApps runs on every resume, so the old decoration is removed first; otherwise
			// dividers and headers would stack on each return.
			recyclerView.removeItemDecoration(decoration);
			
			AdapterWrapper adapterWrapper = new AdapterWrapper(recyclerView, new StorageSectionHeaders(getActivity(), items), false);
			decoration = new ItemDividerDecoration(getActivity(), adapterWrapper, false, DecorationPosition.UnderItems);
			decoration.setAdapter(adapter);
			recyclerView.addItemDecoration(decoration);
			
			final ArrayList<AppRecord> listCopy = items;
			
			// The adapter swap is posted to the next turn of the main loop, after the decoration
			// change has been applied; isAdded guards against the fragment leaving before then.
			new Handler().post(new Runnable(){
				@Override
				public void run(){
					if(isAdded()){
						// The entrance animator is chosen only on a reload, when the adapter
						// already holds apps; the first fill keeps the fade animator.
						if(adapter.getApps() != null && adapter.getApps().size() > 0 && recyclerView.getItemAnimator() instanceof FadeItemAnimator){
							recyclerView.setItemAnimator(new EntranceItemAnimator());
						}
						adapter.setApps(listCopy);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 注册bro
		{
			// Both package actions share one receiver; the action string decides between adding
			// and removing.
			final IntentFilter filter = new IntentFilter("com.gn.apkmanager.install");
			filter.addAction("com.gn.apkmanager.remove");
			// Registration uses the activity, which is attached by onCreate; the same instance is
			// used to unregister in onDestroy.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(packageReceiver, filter);
		}
		// 注册 APP SIZE
		{
			final IntentFilter appSizeFilter = new IntentFilter("APP_SIZE_ACTION");
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sizeReceiver, appSizeFilter);
		}
		
		PermissionHelper.requestPermission(getActivity(), 1008);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(AppLayouts.fragment_app_move, container, false);
		// progress
		progressWheel = (ProgressWheel)v.findViewById(AppIds.progress_wheel);
		
		recyclerView = (RecyclerView)v.findViewById(android.R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		// The adapter starts with no list; loadApps or the receivers fill it later.
		adapter = new AppFragmentAdapter(AppMoveFragment.this, null);
		recyclerView.setAdapter(adapter);
		// Removals use a zero duration so a removed row disappears at once, while adds fade in
		// over 500 ms and moves take 300 ms.
		recyclerView.setItemAnimator(new FadeItemAnimator());
		recyclerView.getItemAnimator().setAddDuration(500);
		recyclerView.getItemAnimator().setRemoveDuration(0);
		recyclerView.getItemAnimator().setMoveDuration(300);
		
		// 广告显示
		ServiceLocator.instance.getPreferenceStore().putBoolean("GG", true);
		boolean showAd = false;
		// showAd is a constant false, so adView stays null and the pause, resume and destroy calls
		// below do nothing.
		if(showAd){
			adView = AdManager.getInstance(getActivity()).loadBannerAd((ViewGroup)recyclerView.getParent(), "KEY_APP_MANAGER_B");
			
			if (adView == null) {
				getActivity().finish();
			}
		}

        return v;
	}
	
	@Override
	public void onDestroy() {
		// Clears anything queued on the static handler; the Runnable in loadApps is posted on its
		// own Handler and is guarded by isAdded instead.
		handler.removeCallbacksAndMessages(null);
		if(adView != null){
			adView.destroy();
		}
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(packageReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sizeReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		if(adView != null){
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adView != null){
			adView.resume();
		}
		// Reloading on every resume picks up apps moved or installed while the fragment was in the
		// background.
		loadApps();
	}
}
