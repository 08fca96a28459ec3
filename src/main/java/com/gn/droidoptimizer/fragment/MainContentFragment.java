/*
 * Drives the main dashboard screen: gauges for internal storage, memory and an SD card when one is
 * mounted, CPU temperature and clock texts, and a toolbar with an animated navigation icon and a
 * menu. onCreateView binds the views and decides which gauge shows which figure. onResume
 * registers two local broadcast receivers and starts a 3-second polling loop that kicks the memory
 * cleaner, memory monitor and CPU monitor; it also refreshes storage once read permission is
 * granted. Memory broadcasts then redraw the middle gauge and the CPU texts. onPause undoes the
 * receivers and the loop and may arm a background reminder, which onResume cancels again.
 */
package com.gn.droidoptimizer.fragment;

import android.Manifest.permission;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gn.clean.codebase.util.ThemeColors;
import com.gn.clean.codebase.view.Gauge;
import com.gn.codebase.core.AdManager;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.util.DisplayUtils;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.PermissionUtils;
import com.gn.codebase.util.StorageHelper;
import com.gn.codebase.memorybooster.activity.MemoryDetailActivity;
import com.gn.codebase.memorybooster.activity.NoCleanActivity;
import com.gn.codebase.memorybooster.tasks.MemoryMonitor;
import com.gn.codebase.memorybooster.tasks.CpuMonitor;
import com.gn.codebase.memorybooster.tasks.MemoryCleaner;
import com.gn.codebase.memorybooster.tasks.ServiceScheduler;
import com.gn.codebase.trashcleaner.activity.TrashDetailActivity;
import com.gn.droidoptimizer.R;
import com.gn.droidoptimizer.activity.HibernateActivity;
import com.gn.droidoptimizer.activity.PrivacyActivity;
import com.google.android.gms.ads.AdView;

public class MainContentFragment extends Fragment implements Toolbar.OnMenuItemClickListener {
	
	/**
	 * Callbacks the hosting activity must provide; onAttach rejects any context that does not
	 * implement them.
	 */
	public interface OnFragmentInteractionListener {
		void onDummyViewClick();
		void onNavigationClick();
	}
	
	private OnFragmentInteractionListener listener;
    /**
     * memoryGauge, storageGauge and sdGauge are aliases for leftGauge, middleGauge and rightGauge,
     * set in onCreateView; sdGauge is null when no SD card is mounted.
     */
    private Gauge leftGauge, middleGauge, rightGauge, memoryGauge, storageGauge, sdGauge;
	private NavigationIconDrawable navigationIcon;
	private TextView cleanedStorageText, cpuTemperatureText, cpuClockText;
	private View dummyView;
	private AlertDialog permissionDialog;
	/**
	 * Last memory usage in whole percent, kept so the left click handler can decide whether
	 * cleaning is worthwhile.
	 */
	private float memoryPercent;
	private AdView adView;

	/**
	 * Static, so one handler is shared by every instance; onPause must remove pollRunnable from
	 * it, or the loop keeps calling getActivity() after the fragment has left the screen.
	 */
	private static Handler handler = new Handler();
	/**
	 * Self-rescheduling loop: onResume calls run() directly once, then each pass posts itself
	 * again 3000 ms later until onPause removes it.
	 */
	private Runnable pollRunnable = new Runnable() {

		@Override
		public void run() {
			MemoryCleaner.getInstance(getActivity().getApplicationContext()).startCleaning();
			MemoryMonitor.getInstance(getActivity().getApplicationContext()).start();
			CpuMonitor.getInstance(getActivity().getApplicationContext()).startRefresh();
			handler.postDelayed(pollRunnable, 3000);
		}
	};
	
	private BroadcastReceiver memoryReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Broadcasts can still be delivered while the fragment is detached, and getString and
			// the views need it attached.
			if (!isAdded())
			    return;

			long memUsed = intent.getLongExtra("mem_used", 0);
			long memTotal = intent.getLongExtra("mem_total", 0);
			
			// Long integer division runs before the float cast, so the percentage is truncated:
			// 1500 used of 4000 gives 150000 / 4000 = 37, stored as 37.0. A missing total (extra
			// absent, default 0) yields 0 instead of dividing by zero.
			memoryPercent = memTotal == 0 ? 0 : (float)(100 * memUsed / memTotal);
			
			memoryGauge.setProgressAnimation(memTotal == 0 ? 0 : memoryPercent);
			memoryGauge.setSubTitle(FileSizeFormatter.formatSizeTruncated(memUsed) + "/" + FileSizeFormatter.formatSizeTruncated(memTotal));
			
			updateTemperature();
			updateCpuClock();
		}
	};
	
	private BroadcastReceiver appUsageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			if (!isAdded())
				return;

			queryAppUsage();
		}
	};
	
	public static MainContentFragment newInstance() {
		return new MainContentFragment();
	}
	
	/**
	 * Fills the storage gauge and, when an SD gauge exists, the SD figures; called only after
	 * READ_EXTERNAL_STORAGE is known to be granted. Both percentages use truncating long division,
	 * e.g. 20 GB used of 32 GB gives 62.
	 */
	private void updateStorageGauges() {
    	
        // stat 0 is the total size, stat 1 the used size
        long internalTotal = StorageHelper.getInstance(getActivity().getApplicationContext()).getPrimaryStat(0);
        long internalUsed = StorageHelper.getInstance(getActivity().getApplicationContext()).getPrimaryStat(1);
    	storageGauge.setProgressAnimation(internalTotal == 0 ? 0 : 100 * internalUsed / internalTotal);
    	storageGauge.setSubTitle(FileSizeFormatter.formatSizeTruncated(internalUsed) + "/" + FileSizeFormatter.formatSizeTruncated(internalTotal));
    	
    	// sdGauge is only non-null when it is rightGauge, so the SD values are written through
    	// rightGauge.
    	if (sdGauge != null) {	
	        long sdTotal = StorageHelper.getInstance(getActivity().getApplicationContext()).getSdCardStat(0);
	        long sdUsed = StorageHelper.getInstance(getActivity().getApplicationContext()).getSdCardStat(1);
	    	float sdFill = 0;
	    	if(sdTotal != 0) {
	    		sdFill = 100 * sdUsed / sdTotal;
	    		rightGauge.setProgressTextInverted(false);
	    	} else {
	    		rightGauge.setProgressTextInverted(true);
	    	}
	    	
	    	rightGauge.setProgressAnimation(sdTotal == 0 ? 0 : sdFill);
	    	rightGauge.setSubTitle(sdTotal == 0? getString(R.string.sd_not_mounted) :
	    			FileSizeFormatter.formatSizeTruncated(sdUsed) + "/" + FileSizeFormatter.formatSizeTruncated(sdTotal));

    	}
    }

	/**
	 * Shows Celsius by default; otherwise converts with integer arithmetic, e.g. 45 gives 45 * 9 /
	 * 5 + 32 = 113.
	 */
	private void updateTemperature() {
		
		int temp = CpuMonitor.readTemperature();
		
		boolean tempInCelsiusUnit = ServiceLocator.instance.getPreferenceStore().getBoolean(getString(R.string.key_pref_temperature_unit), true);

		cpuTemperatureText.setText(getString(R.string.main_cpu_temperature) + (tempInCelsiusUnit ? temp + "℃" :
    		(temp * 9 / 5) + 32 + "℉"));
	}
	
	private void updateCpuClock() {
		
		String freq = CpuMonitor.readCpuFrequency();
		
		// isEmpty also covers null, so an unreadable frequency hides the clock line instead of
		// showing a bare label.
		if (TextUtils.isEmpty(freq)) {
			cpuClockText.setVisibility(View.GONE);
			return;
		}
			
		cpuClockText.setVisibility(View.VISIBLE);
		cpuClockText.setText(getString(R.string.main_cpu_clock) + freq);
	}
	
	private void queryAppUsage() {
		
		// Called from a broadcast as well, so it bails out when no activity is attached.
		if (getActivity() == null)
			return;
		
		String[] projection = new String[] {"_id"};
		
		ContentResolver cr = getActivity().getContentResolver();
		
		String uri = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP_USAGE");

		String sortOrder = "memory DESC";
		
		Cursor c = cr.query(Uri.parse(uri), projection, "memory != 0", null, sortOrder);
		
		c.close();
	}

	/**
	 * Forwards drawer slide progress to the toolbar icon; DrawerArrowDrawable draws a hamburger at
	 * 0 and an arrow at 1.
	 */
	public void setNavigationProgress(float progress) {
		
		navigationIcon.setProgress(progress);
	}

	public void setDummyViewVisible(boolean visible) {
		
		dummyView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void hideAds() {
		// Acts only on a banner that exists and is currently visible, and sets it to GONE.
		if (adView != null && adView.getVisibility() == View.VISIBLE) {
			AdView view = adView;
			
			view.setVisibility(ServiceLocator.instance.getPreferenceStore().getBoolean("GG", false) && false ? View.VISIBLE : View.GONE);
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		// Fails fast on attach, so the click handlers below can call listener without a null check
		// while attached.
		if (context instanceof OnFragmentInteractionListener)
			listener = (OnFragmentInteractionListener) context;
		
		else throw new RuntimeException(context.toString()
				+ " must implement OnFragmentInteractionListener");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
	}
	
	class NavigationIconDrawable extends DrawerArrowDrawable {

		public NavigationIconDrawable(Context context) {
			super(context);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_main_droid_optimiser_content, container, false);;
	
		rootView.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				long cleanTimestamp = ServiceLocator.instance.getPreferenceStore().getLong("KEY_CLEAN_TIMESTAMP", 0L);

				ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeCustomAnimation(
						getActivity(), R.anim.pull_up_in, R.anim.scale_out);

				// Opens the memory cleaning screen when the last clean is more than 60 seconds old
				// or memory use exceeds 70%; otherwise opens the nothing-to-clean screen. For
				// example, cleaned 30 s ago at 50% use leads to NoCleanActivity, while the same at
				// 75% leads to MemoryDetailActivity.
				if (System.currentTimeMillis() - cleanTimestamp > 60 * 1000 ||
						memoryPercent > 70F) {
					
					Intent intent = new Intent(getActivity(), MemoryDetailActivity.class);
					ActivityCompat.startActivity(getActivity(), intent, activityOptions.toBundle());          		
				
				} else {
					
					Intent intent = new Intent(getActivity(), NoCleanActivity.class);
					ActivityCompat.startActivity(getActivity(), intent, activityOptions.toBundle());              		
				}
			}
		});
		
		
		rootView.findViewById(R.id.middle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The trash screen needs storage access; without it, the request uses the same
				// code 102 handled in onRequestPermissionsResult.
				if (PermissionUtils.hasPermission(getActivity(), permission.READ_EXTERNAL_STORAGE)) {
				
					ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeCustomAnimation(
							getActivity(), R.anim.pull_up_in, R.anim.scale_out);
					
					Intent intent = new Intent(getActivity(), TrashDetailActivity.class);
	        		ActivityCompat.startActivity(getActivity(), intent, activityOptions.toBundle());          		
				
				} else {
					
					requestPermissions(new String[] {permission.READ_EXTERNAL_STORAGE}, 102);
				}
			}
		});
		
		rootView.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeCustomAnimation(
						getActivity(), R.anim.pull_up_in, R.anim.scale_out);
				
				Intent intent = new Intent(getActivity(), HibernateActivity.class);
        		ActivityCompat.startActivity(getActivity(), intent, activityOptions.toBundle());          		
			}
		});
		
		leftGauge = (Gauge) rootView.findViewById(R.id.gauge_left);
		middleGauge = (Gauge) rootView.findViewById(R.id.gauge_middle);
		rightGauge = (Gauge) rootView.findViewById(R.id.gauge_right);

		cleanedStorageText = (TextView) rootView.findViewById(R.id.cleaned_storage);
		cpuClockText = (TextView) rootView.findViewById(R.id.cpu_clock);
		cpuTemperatureText = (TextView) rootView.findViewById(R.id.cpu_temperature);
		
		// Overlay that starts hidden; setDummyViewVisible shows it, and tapping it reports to the
		// activity.
		dummyView = rootView.findViewById(R.id.dummy_view);
		dummyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				listener.onDummyViewClick();
			}
		});
		dummyView.setVisibility(View.GONE);
		
		int width = DisplayUtils.getScreenWidth(getActivity());
		
		ViewGroup.LayoutParams lp = dummyView.getLayoutParams();
		// The overlay covers a quarter of the screen width, e.g. 270 px on a 1080 px wide screen.
		lp.width = (int)(width * 0.25f);
		dummyView.setLayoutParams(lp);
		
		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.app_name_cleaner_master);
		
		navigationIcon = new NavigationIconDrawable(getActivity());
		navigationIcon.setColor(Color.WHITE);
		
		toolbar.setNavigationIcon(navigationIcon);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				listener.onNavigationClick();
			}
		});
		
		toolbar.inflateMenu(R.menu.menu_main_content);
		
		// The rate item stays hidden until the app has been started more than 5 times (the launches
		// InterstitialActivity counts).
		if(ServiceLocator.instance.getPreferenceStore().getInt("ENTER_COUNT", 0) <= 5)
			toolbar.getMenu().findItem(R.id.menu_rate).setVisible(false);
		
		toolbar.setOnMenuItemClickListener(this);
		
		// From API 20 on, a view with the status bar height and the primary colour is inserted
		// above the toolbar so the toolbar is not drawn under the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {

	        View statusBarSpace = new View(getContext());
			LinearLayout.LayoutParams statusBarParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getStatusBarHeight(getContext()));
			statusBarSpace.setBackgroundColor(DisplayUtils.getColorPrimary(getContext()));
	        ((ViewGroup) toolbar.getParent()).addView(statusBarSpace, 0, statusBarParams);
		}

		int color = ThemeColors.getDarkColor(getActivity());
		
		leftGauge.setRimColor(color);
		middleGauge.setRimColor(color);
		rightGauge.setRimColor(color);
		
		leftGauge.setUnitTitle("%");
		middleGauge.setUnitTitle("%");
		rightGauge.setUnitTitle("%");
		
        // The middle gauge always shows memory; the SD mount state decides where storage goes.
        memoryGauge = middleGauge;
		
        
        // With a card, storage is on the left and the SD card on the right. Without one, storage
        // moves to the right and the left gauge is hidden.
        if (StorageHelper.getInstance(getActivity()).isSdCardMounted()) {
        	
        	storageGauge = leftGauge;
        	sdGauge = rightGauge;
        	
        } else {
        	storageGauge = rightGauge;
        	sdGauge = null;
			leftGauge.setVisibility(View.GONE);
        }
		
		memoryGauge.setMainTitle(getString(R.string.memory_gauge_name));
		storageGauge.setMainTitle(getString(R.string.storage_gauge_name));
        
        // With all three gauges visible, the weights 1:2:1 give memory half the row width.
        if (sdGauge != null) {
	        sdGauge.setMainTitle(getString(R.string.sd_gauge_name));

	        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) leftGauge.getLayoutParams();
	        llp.weight = 1.0f;
	        leftGauge.setLayoutParams(llp);

	        llp = (LinearLayout.LayoutParams) rightGauge.getLayoutParams();
	        llp.weight = 1.0f;
	        rightGauge.setLayoutParams(llp);

	        llp = (LinearLayout.LayoutParams) middleGauge.getLayoutParams();
	        llp.weight = 2.0f;
	        middleGauge.setLayoutParams(llp);
        }
        
        cpuTemperatureText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each tap flips the stored unit preference (default Celsius) and redraws the
				// temperature at once.
				String idCelsius = getString(R.string.key_pref_temperature_unit);

				boolean tempInCelsiusUnit = !ServiceLocator.instance.getPreferenceStore().getBoolean(idCelsius, true);
				
				ServiceLocator.instance.getPreferenceStore().putBoolean(idCelsius, tempInCelsiusUnit);
				
				updateTemperature();
			}
		});
        
        updateTemperature();
        updateCpuClock();
        
        // Asks for storage access up front; the storage gauges are filled only after the result
        // arrives or on the next resume.
        if (!PermissionUtils.hasPermission(getActivity(), permission.READ_EXTERNAL_STORAGE)) {
        	
        	requestPermissions(new String[] {permission.READ_EXTERNAL_STORAGE}, 102);
        }

		ServiceLocator.instance.getPreferenceStore().getBoolean("GG", true);

		if (false) {
			
			adView = AdManager.getInstance(getActivity()).loadBannerAd((ViewGroup) toolbar.getParent(), "KEY_ADS_MAIN_BANNER");
			if (adView == null) {
				getActivity().finish();
			}
		}

        return rootView;
    }
	
	@Override
	public void onDestroy() {

		// Releases the banner and dismisses any rationale dialog still showing, so neither
		// outlives the fragment.
		if (adView != null)
			adView.destroy();
		
		if (permissionDialog != null && permissionDialog.isShowing()) {
			permissionDialog.dismiss();
			permissionDialog = null;
		}

		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		// Cleared so the activity is not referenced after detach.
		listener = null;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		switch(item.getItemId()){
		
		// Menu items handled here return true; any other id returns false so other handlers may
		// take it.
		case R.id.privacy:
        	Intent intent = new Intent(getActivity(), PrivacyActivity.class);
        	ActivityCompat.startActivity(getActivity(), intent, null);
        	
			return true;
		
		case R.id.menu_rate:
			// Tries the store app first and falls back to the web page; if neither can be opened,
			// the click does nothing.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
			} catch (ActivityNotFoundException anfe) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
				} catch (ActivityNotFoundException anfe2) {
				}
			}
			return true;
        
		default: 
			return false;
		}
	}

	@Override
	public void onPause() {

		if (adView != null)
			adView.pause();
		
		try {
			// Each receiver is guarded together; a failed unregister is swallowed so the pause
			// steps below still run.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(memoryReceiver);
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(appUsageReceiver);
		} catch (Exception e) {
			// the receivers may not be registered
		}
		
		// Stops the work that pollRunnable keeps restarting, then removes the loop itself.
		MemoryCleaner.getInstance(getActivity().getApplicationContext()).stopCleaning();
		MemoryMonitor.getInstance(getActivity().getApplicationContext()).stop();
		
		handler.removeCallbacks(pollRunnable);
		
		// The high-memory reminder runs while the dashboard is away, only while this preference is
		// on (default true), as the settings screen arms it. onResume cancels it again.
		boolean avoidHibernate = ServiceLocator.instance.getPreferenceStore().getBoolean(getString(R.string.pref_key_high_memory_remind), true);
		
        if(avoidHibernate) {
        	new ServiceScheduler(getActivity()).schedule();
        }
		
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {

		// An empty result array can arrive when the request is interrupted, so there is nothing to
		// check.
		if (grantResults == null || grantResults.length == 0)
			return;
		
		switch(requestCode){
		    	case 102:
			    	// On grant the storage gauges are filled on the UI thread. On denial a
			    	// rationale dialog is shown and kept in permissionDialog so onDestroy can
			    	// dismiss it.
			    	if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {

						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								updateStorageGauges();						
							}
						});
			    	} else {
			    		
						 permissionDialog = PermissionUtils.showRationaleDialog(this,  
								 permission.READ_EXTERNAL_STORAGE, 102, 
								 getString(R.string.permission_explanation_trash_cleaner_read_external));
			    	}
			    	break;
	    	default:
	    		break;
    	}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (adView != null)
			adView.resume();
		
		// Cancels the reminder that onPause may have scheduled, since the dashboard is visible
		// again.
		new ServiceScheduler(getActivity()).cancelSchedule();
		
		 // Memory totals drive the memory gauge and CPU texts; per-app updates trigger
		 // queryAppUsage. onPause unregisters both.
		 LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				 memoryReceiver, new IntentFilter("com.gn.memory.totalupdate"));

		 LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				 appUsageReceiver, new IntentFilter("com.gn.memory.singleupdate"));
		
		
		long cleanedTrash = ServiceLocator.instance.getPreferenceStore().getLong("KEY_CLEANED_TRASH", 0L);
		// Shows the size from the last trash clean with one decimal, or a no-trash message when
		// nothing has been cleaned.
		cleanedStorageText.setText(cleanedTrash == 0 ? getString(R.string.no_trash_is_cleaned) :
			String.format(getString(R.string.last_trash_cleaned), FileSizeFormatter.formatSizeOneDecimal(cleanedTrash)));
		
		// Runs the first pass at once instead of waiting 3 seconds; that pass schedules the next
		// one.
		pollRunnable.run();
		
        // Storage figures are only read once permission is granted; otherwise the gauges keep
        // their previous state.
        if (PermissionUtils.hasPermission(getActivity(), permission.READ_EXTERNAL_STORAGE)) {

    		updateStorageGauges();
        }
	}
}
