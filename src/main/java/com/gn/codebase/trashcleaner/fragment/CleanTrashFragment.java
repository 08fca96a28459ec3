/*
 * Shows the result of a trash clean: a ripple animation plays first, and when it ends the activity
 * title shows the total freed size and a bar chart animates from zero up to each category's
 * amount. The amounts arrive through newInstance as a long array in the arguments. onCreate sums
 * them and resolves one color per bar. onCreateView sets up a fixed, non-interactive chart and
 * starts the ripple, and the ripple's end callback fills the chart and, three seconds later, tells
 * the host activity through CleanDoneListener. Bar index i, color index i and axis label index i
 * all refer to the same category.
 */
package com.gn.codebase.trashcleaner.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.gn.clean.codebase.util.ThemeColors;
import com.gn.clean.codebase.view.cleanprogress.RippleBackground;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;

public class CleanTrashFragment extends Fragment {

    /**
     * Bar colors in category order; entry i colors bar i, matching the label order in
     * AxisLabelFormatter.
     */
    private static final int[] chartColorResIds = new int[]{
            R.color.chart_cache,
            R.color.chart_residual,
            R.color.chart_ad,
            R.color.chart_temp,
            R.color.chart_folder,
            R.color.chart_apk};
    /**
     * Resolved color ints, filled in onCreate from chartColorResIds; the array is static, so every
     * instance writes into and reads from the same array.
     */
    private static int[] chartColors = new int[chartColorResIds.length];
    /**
     * Created in the constructor; posts the delayed finish notice and is cleared in onDestroy.
     */
    private Handler handler;

    private BarChart chart;
    private RippleBackground rippleBackground;

    /**
     * Sum of all trash amounts, shown in the title once the ripple ends.
     */
    private long totalAmount;
    private long[] trashAmounts;
    private long minAmount = Long.MAX_VALUE, maxAmount = 0;

    private int rippleDuration;

    /**
     * Stays null when the fragment is attached to a non-Activity context or after onDetach; the
     * delayed notice checks for that.
     */
    private CleanDoneListener listener;

    public CleanTrashFragment() {
        handler = new Handler();
    }

    /**
     * Amounts go into the arguments bundle, which the fragment framework keeps when it recreates
     * the fragment, so onCreate can read them again.
     */
    public static CleanTrashFragment newInstance(long[] amounts) {
        CleanTrashFragment fragment = new CleanTrashFragment();

        Bundle args = new Bundle();
        args.putLongArray("EXTRA_KEY_TRASH_AMOUNT", amounts);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Builds one bar per category at x = i, with height trashAmounts[i] when populate is true and
     * 0 otherwise, then replaces the chart data and animates the y values over 1000 ms. It is
     * called with false in onCreateView so the chart starts empty, and again with true when the
     * ripple ends, so the bars grow from zero. chart, trashAmounts and chartColors must already be
     * set.
     */
    public void populateChart(boolean populate) {
        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < trashAmounts.length; i++) {
            yVals1.add(new BarEntry(i, populate ? trashAmounts[i] : 0));
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        BarDataSet set1 = new BarDataSet(yVals1, "Data Set");

        dataSets.add(set1);
        set1.setColors(chartColors);
        set1.setValueTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        set1.setValueTextSize(15);
        set1.setValueTextColor(ContextCompat.getColor(getContext(), R.color.secondary_text));
        // Zero values print as empty text, so the first empty chart shows no labels.
        set1.setValueFormatter(new SizeValueFormatter());

        BarData data = new BarData(dataSets);
        chart.setData(data);
        chart.animateY(1000);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is cast; a host that does not implement CleanDoneListener fails
        // here with a ClassCastException.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                listener = (CleanDoneListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Example: amounts {100, 0, 50} give totalAmount 150, minAmount 0 and maxAmount 100,
            // and fill colors 0 to 2.
            trashAmounts = getArguments().getLongArray("EXTRA_KEY_TRASH_AMOUNT");
            for (int i = 0; i < trashAmounts.length; i++) {
                totalAmount += trashAmounts[i];
                if (trashAmounts[i] < minAmount) {
                    minAmount = trashAmounts[i];
                }

                if (trashAmounts[i] > maxAmount) {
                    maxAmount = trashAmounts[i];
                }

                // getContext works here because onAttach has already run before onCreate.
                chartColors[i] = ContextCompat.getColor(getContext(), chartColorResIds[i]);
            }

            // Set only when arguments exist; otherwise it stays 0 when it is passed to
            // startProgress.
            rippleDuration = 2200;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_clean_trash, container, false);
        chart = (BarChart) rootView.findViewById(R.id.clean_result);
        chart.setDescription("");
        chart.setMaxVisibleValueCount(60);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawGridBackground(false);
        // Touch, drag, scale and zoom are all turned off, so the chart is display-only.
        chart.setTouchEnabled(false);
        chart.setFitBars(true);
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        // Both y axes are hidden; only the bottom x axis with the category labels is drawn.
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisRight().setDrawGridLines(false);

        final XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.secondary_text));
        xAxis.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
        xAxis.setTextSize(12);
        xAxis.setValueFormatter(new AxisLabelFormatter());

        YAxis leftAxis = chart.getAxisLeft();
        // Bars start at 0, so their heights are proportional to the amounts.
        leftAxis.setAxisMinValue(0f);

        Legend l = chart.getLegend();
        l.setEnabled(false);

        rippleBackground = (RippleBackground) rootView.findViewById(R.id.content);
        rippleBackground.setRippleColor(ThemeColors.getLightColor(getActivity()));
        rippleBackground.setCleanAnimationListener(new RippleBackground.RippleListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                // The formatted total is inserted into the title resource through String.format,
                // so that string holds a format placeholder.
                String size = FileSizeFormatter.formatSizeOneDecimal(totalAmount);
                SpannableString activityTitle = new SpannableString(size + getString(R.string.activity_title_clean_done));
                getActivity().setTitle(String.format(getString(R.string.activity_title_clean_done), size));
                populateChart(true);

                // Notify the host after 3 seconds
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 3000 ms later, when the fragment may already be detached, so both
                        // the listener and isAdded are checked before the host is notified.
                        if (listener != null && isAdded()) {
                            listener.onCleanFinished();
                        }
                    }
                }, 3000);
            }
        });
        // Starts the ripple with 500 and rippleDuration; onEnd above fires when it finishes.
        rippleBackground.startProgress(500, rippleDuration);

        // Draws zero-height bars until the ripple ends.
        populateChart(false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops the pending finish notice and detaches the ripple listener, so neither calls back
        // into a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
        chart.clearAnimation();
        rippleBackground.setCleanAnimationListener(null);
        rippleBackground.stopAnimations();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the host activity and called once the result has been on screen for three
     * seconds.
     */
    public interface CleanDoneListener {
        void onCleanFinished();
    }

    public class SizeValueFormatter implements ValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry,
                                        int dataSetIndex, ViewPortHandler viewPortHandler) {
            if (value == 0) return "";
            // The float bar value is cast back to a long size before formatting.
            return FileSizeFormatter.formatSizeOptionalUnit((long) value, true);
        }
    }

    private class AxisLabelFormatter implements AxisValueFormatter {
        private final int[] labels = new int[]{R.string.chart_cache, R.string.chart_residual_junk,
                R.string.chart_ad_junk, R.string.chart_temp,
                R.string.chart_empty_folder, R.string.chart_redundant_apk};

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The x value is the bar index set in populateChart, so 0 maps to the cache label and
            // 5 to the redundant APK label.
            return getContext().getString(labels[(int) value]);
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }
}
