/*
 * Draws a stacked bar chart of mobile and Wi-Fi traffic for one day, week or month, with totals
 * for both networks and arrows to step between windows. The window is (period, offset): period 1
 * to 3 comes from the menu, and offset is 0 for the current window and negative for earlier ones.
 * loadChart does the work: it updates navigation, refetches records into the dailyUsage map when
 * asked, then builds one stacked entry per slot. Check box toggles redraw from the cached map.
 * Creation, arrow taps, period changes and update broadcasts refetch.
 */
package com.gn.codebase.datamonitor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.gn.codebase.datamonitor.DataMonitorResources.ColorRes;
import com.gn.codebase.datamonitor.DataMonitorResources.DrawableRes;
import com.gn.codebase.datamonitor.DataMonitorResources.IdRes;
import com.gn.codebase.datamonitor.DataMonitorResources.LayoutRes;
import com.gn.codebase.datamonitor.DataMonitorResources.MenuRes;
import com.gn.codebase.datamonitor.DataMonitorResources.StringRes;
import com.gn.codebase.datamonitor.format.ByteAxisFormatter;
import com.gn.codebase.datamonitor.format.ChartAxisFormatter;
import com.gn.codebase.datamonitor.format.TimeUtil;
import com.gn.codebase.datamonitor.format.TrafficStatsCollector;
import com.gn.codebase.datamonitor.service.DataMonitorService;
import com.gn.codebase.datamonitor.stats.DailyUsage;
import com.gn.codebase.util.DrawableTintUtils;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DataUsageSummaryActivity extends DataUpdateActivity implements
OnClickListener, OnCheckedChangeListener, OnChartValueSelectedListener {

	private TextView dateRangeText;
	private ImageButton previousButton;
	private ImageButton nextButton;

	private TextView totalMobile;
	private TextView totalWifi;

	private BarChart chart;

	private int period;
	private int offset;

	private long earliestTime;

	private CheckBox mobileCheck;
	private CheckBox wifiCheck;

	/**
	 * Summed usage per slot index, rebuilt only on refresh and read for slots 0 to maxX - 1; it is
	 * kept between calls so check box toggles can redraw without refetching.
	 */
	private HashMap<Integer, DailyUsage> dailyUsage;

	/**
	 * Reusable bounds of the selected bar
	 */
	protected RectF barBounds = new RectF();

	/**
	 * Update chart data
	 */
	private void loadChart(int offset, int period, boolean refresh, 
			boolean animate) {

		// Drops the marker and highlight first, so no marker stays attached to a bar whose values
		// are replaced below.
		chart.setDrawMarkerViews(false);
		chart.highlightValue(null);

		// Runs before the period switch, so the label and arrows update even for a period that
		// returns early.
		updateNavigation();

		int maxX = 0;

		// Bar counts: day view 24 hourly bars, week view 7, month view the number of days in the
		// displayed month. Any other period, including hour, returns here with the chart untouched.
		switch (period) {

			case 1:
				maxX = 24;
				break;

			case 2:
				maxX = 7;
				break;

			case 3:
				// Moves to day 1 of the current month, then shifts by offset months; for example,
				// offset -1 in March gives February and 28 or 29 bars.
				Calendar month = Calendar.getInstance();
				month.set(Calendar.DAY_OF_MONTH, 1);
				month.add(Calendar.MONTH, offset);
				maxX = month.getActualMaximum(Calendar.DAY_OF_MONTH);
				break;

			default:
				return;

		}

		// Without refresh, the map from the last refresh is redrawn as it is.
		if (refresh) {

			// Cleared first so slots with no records in the new window read as null instead of
			// keeping old values.
			dailyUsage.clear();
			HashMap<Long, DailyUsage> values = TrafficStatsCollector.getInstance(
					getApplicationContext()).getDailyUsage(offset, period);

			if (values != null && values.size() != 0) {

				for (Map.Entry<Long, DailyUsage> e : values.entrySet()) {

					long id = e.getKey();
					DailyUsage d = e.getValue();

					// Several records can fall in the same calendar slot, so they are summed into
					// one entry. Only the mobile and Wi-Fi totals are added.
					int x = TimeUtil.getCalendarField(id, period);

					DailyUsage c = dailyUsage.get(x);

					if (c == null) {
						c = new DailyUsage();
					}

					// For example, two records mapped to slot 5 with 10 and 4 mobile bytes leave
					// slot 5 at 14.
					c.mobileTotal += d.mobileTotal;
					c.wifiTotal += d.wifiTotal;

					dailyUsage.put(x, c);

				}

			}
			
		}
		
		// Stays true only while every slot's shown mobile and Wi-Fi values are both 0 or less; an
		// unchecked network counts as 0.
		boolean blank = true;

		ArrayList<BarEntry> values = new ArrayList<BarEntry>();
		long mobileTotal = 0;
		long wifiTotal = 0;

		for (int i = 0; i < maxX; i++) {

			DailyUsage d = dailyUsage.get(i);

			// Daily usage set as empty if null
			float mobile = 0;

			if (mobileCheck.isChecked()) {
				mobile = d != null ? d.mobileTotal : 0;
			}

			// Totals add every slot's usage regardless of the check boxes. A slot with mobile 5
			// and Wi-Fi 3, with Wi-Fi unchecked, draws the bar {5, 0} but still adds 3 to
			// wifiTotal.
			mobileTotal += d != null ? d.mobileTotal : 0;

			float wifi = 0;

			if (wifiCheck.isChecked()) {
				wifi = d != null ? d.wifiTotal : 0;
			}

			wifiTotal += d != null ? d.wifiTotal : 0;
			blank = blank && mobile <= 0 && wifi <= 0;

			// Stack order is mobile then Wi-Fi, matching the color and stack-label order of a
			// newly built data set.
			values.add(new BarEntry(i, new float[] {mobile, wifi}));

		}

		totalMobile.setText(FileSizeFormatter.formatSizeTwoDecimals(mobileTotal));
		totalWifi.setText(FileSizeFormatter.formatSizeTwoDecimals(wifiTotal));

		// With nothing to show, the left axis hides its grid and labels and old values are
		// cleared, leaving an empty frame.
		if (blank) {

			chart.getAxisLeft().setDrawGridLines(false);
			chart.getAxisLeft().setDrawLabels(false);

			if (chart.getData() != null) {
				chart.clearValues();
			}

		}
		else {

			chart.getAxisLeft().setDrawGridLines(true);
			chart.getAxisLeft().setDrawLabels(true);

		}

		// Update existing chart
		if (chart.getData() != null && 
				chart.getData().getDataSetCount() > 0) {

			// The existing first data set is reused by swapping its values; the data must
			// recompute its bounds and the chart its axes before the redraw.
			BarDataSet set = (BarDataSet) chart.getData().getDataSetByIndex(0);
			set.setValues(values);

			chart.getData().notifyDataChanged();
			chart.notifyDataSetChanged();

		}
		else {

			// Empty label, since the legend is disabled in onCreate.
			BarDataSet set = new BarDataSet(values, "");

			set.setColors(new int[] {
					ContextCompat.getColor(this, 
							ColorRes.usage_percent_primary), 
							ContextCompat.getColor(this, 
									ColorRes.usage_percent_secondary)
							});

			set.setStackLabels(new String[] {
					getString(StringRes.mobile_only),
					getString(StringRes.wifi_only)});

			ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
			dataSets.add(set);

			BarData data = new BarData(dataSets);
			data.setValueTextSize(12f);
			data.setValueTypeface(Typeface.create("sans-serif-light", 
					Typeface.NORMAL));
			// A width of 0.9 x units leaves a 0.1 gap between neighbouring bars; per-bar value
			// text is off.
			data.setBarWidth(0.9f);
			data.setDrawValues(false);

			chart.setData(data);

		}

		// Only creation, arrow taps and period changes animate; broadcasts and check box toggles
		// redraw without motion.
		if (animate) {
			chart.animateY(600);
		}

		chart.invalidate();
		
	}

	private void updateNavigation() {

		dateRangeText.setText(TimeUtil.createRange(offset, period)
				.getLabel(this));

		if (offset == 0) {
			nextButton.setVisibility(View.INVISIBLE);
			nextButton.setEnabled(false);
		}
		else {
			nextButton.setVisibility(View.VISIBLE);
			nextButton.setEnabled(true);
		}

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
		// Update broadcasts refetch without animation.
		loadChart(offset, period, true, false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// All data available in map, just refresh
		loadChart(offset, period, false, false);

	}

	@Override
	public void onClick(View view) {

		// Previous has no lower bound here, because the arrow's visibility limits it; next is
		// clamped so offset stays at most 0, and the new window is refetched with animation.
		if (view.getId() == IdRes.date_last) {
			offset--;
		}
		else if (view.getId() == IdRes.date_next) {
			offset++;
			if (offset > 0) {
				offset = 0;
			}
		}

		loadChart(offset, period, true, true);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activity_data_usage_summary);

		Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Chart
		chart = (BarChart) findViewById(IdRes.history_chart);
		chart.setOnChartValueSelectedListener(this);
		chart.setDrawBarShadow(false);
		chart.setDrawValueAboveBar(false);
		// The chart is fixed: no dragging, scaling or zooming.
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);
		chart.setDescription("");
		chart.getAxisRight().setEnabled(false);
		chart.getAxisRight().setDrawGridLines(false);
		chart.getLegend().setEnabled(false);
		chart.setMaxVisibleValueCount(24);
		chart.setPinchZoom(false);
		chart.setDoubleTapToZoomEnabled(false);
		chart.setDrawGridBackground(false);
		chart.setFitBars(true);

		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTypeface(Typeface.create("sans-serif-light", 
				Typeface.NORMAL));
		xAxis.setDrawGridLines(false);
		xAxis.setValueFormatter(new ChartAxisFormatter(chart));
		xAxis.setTextSize(14f);
		xAxis.setLabelCount(7);

		// One formatter serves both the left axis labels and the marker text, so both show byte
		// amounts the same way.
		ByteAxisFormatter byteFormatter = new ByteAxisFormatter();

		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
		leftAxis.setTypeface(Typeface.create("sans-serif-light", 
				Typeface.NORMAL));
		leftAxis.setGranularityEnabled(true);
		leftAxis.setLabelCount(4, false);
		leftAxis.setTextSize(14f);
		leftAxis.setValueFormatter(byteFormatter);
		leftAxis.setSpaceTop(10f);
		// The Y axis starts at zero and leaves 10 percent of space above the tallest bar.
		leftAxis.setAxisMinValue(0f);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setYOffset(-8f);
		leftAxis.setXOffset(-1f);
		leftAxis.setDrawLimitLinesBehindData(true);
		chart.setMarkerView(new UsageMarkerView(this, byteFormatter));
		chart.setExtraOffsets(0f, 0f, 0f, 8f);

		totalMobile = (TextView) findViewById(IdRes.total_mobile);
		totalWifi = (TextView) findViewById(IdRes.total_wifi);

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

		mobileCheck = (CheckBox) findViewById(IdRes.mobile_check);
		mobileCheck.setOnCheckedChangeListener(this);

		wifiCheck = (CheckBox) findViewById(IdRes.wifi_check);
		wifiCheck.setOnCheckedChangeListener(this);

		// Must exist before the first loadChart, which clears and fills it.
		dailyUsage = new HashMap<Integer, DailyUsage>();

		// Set filter
		period = 1;
		earliestTime = TrafficStatsCollector.getInstance(
				getApplicationContext()).getFirstRecordTime();

		loadChart(offset, period, true, true);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(MenuRes.menu_date_filter, menu);

		// Hour is hidden because loadChart draws nothing for period 0; day is checked to match the
		// period that onCreate starts with.
		menu.findItem(IdRes.date_hour).setVisible(false);
		menu.findItem(IdRes.date_day).setChecked(true);

		return true;

	}

	@Override
	public void onNothingSelected() {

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

		if (id == IdRes.date_day) {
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

		// Picking the active period returns false without reloading; a new period resets to the
		// current window and refetches with animation.
		if (this.period != period) {

			this.period = period;
			offset = 0;

			loadChart(offset, this.period, true, true);

			return super.onOptionsItemSelected(item);

		}

		return false;

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Read again on each resume so the previous-arrow bound reflects newly stored records;
		// then the service is asked to collect.
		earliestTime = TrafficStatsCollector.getInstance(
				getApplicationContext()).getFirstRecordTime();

		Intent intent = new Intent(this, DataMonitorService.class);
		intent.setAction("com.gn.datamonitor.collect");
		startService(intent);

	}

	@Override
	@SuppressLint("NewApi")
	public void onValueSelected(Entry e, Highlight h) {

		if (e == null) {
			return;
		}

		// The marker is drawn only for bars with a nonzero total; for a stacked entry, getY is the
		// sum of its stack values.
		chart.setDrawMarkerViews(e.getY() != 0);

		// Retrieve marker position

		RectF bounds = barBounds;
		chart.getBarBounds((BarEntry) e, bounds);

		MPPointF position = chart.getPosition(e, YAxis.AxisDependency.LEFT);

		MPPointF.recycleInstance(position);

	}

	private class UsageMarkerView extends MarkerView {

		public UsageMarkerView(Context context, AxisValueFormatter formatter) {
			super(context, LayoutRes.history_marker_view);
			this.formatter = formatter;
			valueText = (TextView) findViewById(IdRes.marker_value);
		}

		private AxisValueFormatter formatter;
		private TextView valueText;

		@Override
		public int getXOffset(float xpos) {
			// Centers the marker horizontally on the touched point and places it fully above that
			// point.
			return -(getWidth() / 2);
		}

		@Override
		public int getYOffset(float ypos) {
			return -getHeight();
		}

		@Override
		public void refreshContent(Entry e, Highlight highlight) {
			// Formats the entry's y, the sum of both stack values, with the same formatter as the
			// left axis; no axis is passed.
			valueText.setText(formatter.getFormattedValue(
					e.getY(), null));
		}

	}

}
