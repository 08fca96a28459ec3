/*
 * Shows per-app traffic for one time window as a list, and lets the user step between windows and
 * change the window size. The window is the pair (period, offset). Period 0 to 3 follows the hour,
 * day, week and month menu items, and offset counts windows back from the current one, with 0 as
 * the current window. Creation, arrow taps, period changes and update broadcasts from
 * DataUpdateActivity all go through loadUsage. loadUsage fetches the list from
 * TrafficStatsCollector and hands it to AppUsageAdapter, with the two network check boxes as
 * filter flags. earliestTime, the first record time, limits how far back the previous arrow is
 * offered.
 */
package com.gn.codebase.datamonitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.TextView;

import android.support.v7.widget.DividerItemDecoration;
import com.gn.codebase.datamonitor.DataMonitorResources.ColorRes;
import com.gn.codebase.datamonitor.DataMonitorResources.DrawableRes;
import com.gn.codebase.datamonitor.DataMonitorResources.IdRes;
import com.gn.codebase.datamonitor.DataMonitorResources.LayoutRes;
import com.gn.codebase.datamonitor.DataMonitorResources.MenuRes;
import com.gn.codebase.datamonitor.adapter.AppUsageAdapter;
import com.gn.codebase.datamonitor.adapter.AppUsageAdapter.FilterResultListener;
import com.gn.codebase.datamonitor.format.TimeUtil;
import com.gn.codebase.datamonitor.format.TrafficStatsCollector;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.datamonitor.stats.TrafficStats;
import com.gn.codebase.util.DrawableTintUtils;

import java.util.ArrayList;

public class AppDataUsageActivity extends DataUpdateActivity implements 
OnClickListener, OnCheckedChangeListener, FilterResultListener {

	private TextView dateRangeText;
	private TextView noDataView;
	private ImageButton previousButton;
	private ImageButton nextButton;

	private RecyclerView recyclerView;
	private AppUsageAdapter adapter;

	/**
	 * Window size code passed to TimeUtil and TrafficStatsCollector; onCreate starts it at 1, the
	 * code onOptionsItemSelected uses for the day item.
	 */
	private int period;
	/**
	 * Number of windows back from the current one, where 0 is current and -1 the one before; it
	 * starts at 0 as an unset int field, and onClick clamps it at 0 when moving forward.
	 */
	private int offset;

	/**
	 * Time of the first stored record, read in onCreate and again on every resume;
	 * updateNavigation compares window ends against it.
	 */
	private long earliestTime;

	private CheckBox mobileCheck;
	private CheckBox wifiCheck;

	/**
	 * Update usage list
	 */
	private void loadUsage(int offset, int period) {

		ArrayList<TrafficStats> stats = TrafficStatsCollector
				.getInstance(getApplicationContext()).getUsageList(offset, period);
		
		// A null or empty result clears the old rows, so apps from the previous window don't stay
		// behind the no-data view.
		if (stats == null || stats.size() == 0) {
			
			if (adapter != null) {
				adapter.clear();
			}

			// This branch never reaches the adapter, so the date label and arrows are refreshed by
			// calling the listener method directly.
			onFilterResult(false);
			// The list and the no-data text are swapped by z-order, not by visibility: whichever
			// view was brought to front last covers the other.
			noDataView.bringToFront();
		}
		else {
			
			recyclerView.bringToFront();
			
			// The adapter is built on the first non-empty result and receives this activity as its
			// FilterResultListener; later loads only replace its data, and this branch leaves the
			// label and arrows to onFilterResult.
			if (adapter == null) {
				adapter = new AppUsageAdapter(this, stats, 
						this, mobileCheck.isChecked(), wifiCheck.isChecked());
				recyclerView.setAdapter(adapter);
			}
			else {
				adapter.setData(stats, mobileCheck.isChecked(), wifiCheck.isChecked());
			}
			
		}
		
	}
	
	/**
	 * Update UI based on date offset
	 */
	private void updateNavigation() {

		dateRangeText.setText(TimeUtil.createRange(offset, period)
				.getLabel(this));

		// The current window (offset 0) has no later one, so next is hidden and disabled.
		if (offset == 0) {
			nextButton.setVisibility(View.INVISIBLE);
			nextButton.setEnabled(false);
		}
		else {
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setEnabled(true);
		}

		// Previous is offered only if the window one step back ends at or after the first record;
		// for example, in day view with records starting today, yesterday's range ends before
		// earliestTime and the arrow hides.
		if (TimeUtil.createRange(offset - 1, period).end < earliestTime) {
			previousButton.setVisibility(View.INVISIBLE);
			previousButton.setEnabled(false);
		}
		else {
			previousButton.setVisibility(View.VISIBLE);
			previousButton.setEnabled(true);
		}
		
	}
	
	@Override
	protected void reloadData() {
		// Runs on an update broadcast and reloads the same window.
		loadUsage(offset, period);
	}

	@Override
	public void onFilterResult(boolean resultFound) {
		updateNavigation();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		if (adapter != null) {
			// Only the adapter's filter changes here; nothing is refetched. With no adapter yet,
			// the box states are read again when it is created.
			adapter.setFilterFlags(mobileCheck.isChecked(), wifiCheck.isChecked());
		}
		
	}

	@Override
	public void onClick(View view) {

		// Previous has no lower bound here, because the arrow's visibility is what limits it; next
		// is clamped so offset stays at most 0. Any other view reloads the same window.
		if (view.getId() == IdRes.date_last) {
			offset--;
		}
		else if (view.getId() == IdRes.date_next) {
			offset++;
			if (offset > 0) {
				offset = 0;
			}
		}

		loadUsage(offset, period);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_app_data_usage);

		Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		dateRangeText = (TextView) findViewById(IdRes.date_range_text);
		previousButton = (ImageButton) findViewById(IdRes.date_last);
		nextButton = (ImageButton) findViewById(IdRes.date_next);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		previousButton.setImageDrawable(DrawableTintUtils.getTintedDrawable(this,
				DrawableRes.ic_arrow_left,
				ColorRes.theme_data_monitor_primary));
		nextButton.setImageDrawable(DrawableTintUtils.getTintedDrawable(this,
				DrawableRes.ic_arrow_right,
				ColorRes.theme_data_monitor_primary));

		recyclerView = (RecyclerView) findViewById(android.R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(true);
		// Stops one gesture from being split across several rows.
		recyclerView.setMotionEventSplittingEnabled(false);
		// 1 is DividerItemDecoration's vertical orientation, so dividers go between stacked rows.
		recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
		// With no item animator, replacing the data redraws the rows without animation.
		recyclerView.setItemAnimator(null);

		noDataView = (TextView) findViewById(IdRes.no_data);

		mobileCheck = (CheckBox) findViewById(IdRes.mobile_check);
		mobileCheck.setOnCheckedChangeListener(this);

		wifiCheck = (CheckBox) findViewById(IdRes.wifi_check);
		wifiCheck.setOnCheckedChangeListener(this);

		// Day window, matching the day item that onCreateOptionsMenu marks checked.
		period = 1;
		earliestTime = TrafficStatsCollector.getInstance(
				getApplicationContext()).getFirstRecordTime();

		loadUsage(offset, period);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(MenuRes.menu_date_filter, menu);

		menu.findItem(IdRes.date_day).setChecked(true);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		item.setChecked(true);
		int period = 0;

		if (id == IdRes.date_hour) {
			period = 0;
		}
		else if (id == IdRes.date_day) {
			period = 1;
		}
		else if (id == IdRes.date_week) {
			period = 2;
		}
		else if (id == IdRes.date_month) {
			period = 3;
		}
		else {
			return super.onOptionsItemSelected(item);
		}

		// Picking the period that is already active returns false without reloading; a new period
		// resets to the current window before loading.
		if (this.period != period) {

			this.period = period;
			offset = 0;

			loadUsage(offset, this.period);

			return super.onOptionsItemSelected(item);

		}

		return false;

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Read again on each resume so the previous-arrow bound reflects records stored since the
		// last read.
		earliestTime = TrafficStatsCollector.getInstance(
				getApplicationContext()).getFirstRecordTime();

		// Asks DataMonitorService to collect; the receiver registered by super.onResume is already
		// in place, so an update broadcast arriving afterwards reaches reloadData.
		Intent intent = new Intent(this, DataMonitorService.class);
		intent.setAction("com.gn.datamonitor.collect");
		startService(intent);

	}

}
