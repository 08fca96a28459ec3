/*
 * Shows one app's traffic in two stacked sections, mobile first and then Wi-Fi, each built from
 * the same detail layout. onCreateView inflates the parent view and binds each section from byte
 * counts in the argument bundle: received and sent, foreground and background. The sections and a
 * divider go into contentLayout in the order they are added. Callers build the fragment through
 * newInstance with a bundle holding every key read here, and the title comes from KEY_APP_NAME.
 */
package com.gn.codebase.datamonitor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gn.codebase.datamonitor.R;
import com.gn.codebase.datamonitor.format.TrafficStatsCollector;
import com.gn.codebase.fragment.FullScreenFragment;
import com.gn.codebase.util.FileSizeFormatter;

/**
 * Shows data usage details for a specific application.
 */
public class AppDataDetailFragment extends FullScreenFragment {
    private String appPackage;

    /**
     * Fills one inflated section and appends it to contentLayout. The parameters are named for
     * mobile but hold Wi-Fi counts on the second call. The mobile icon is chosen only when
     * typeTextId is mobile_only, and every other id gets the Wi-Fi icon.
     */
    private void bindUsageSection(View v, @StringRes int typeTextId, long mobileFg, long mobileUploadFg, long mobileBg, long mobileUploadBg) {
        TextView typeText = (TextView) v.findViewById(R.id.data_detail_title);
        typeText.setText(typeTextId);
        typeText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), (typeTextId == R.string.mobile_only) ? R.drawable.ic_mobile_dark : R.drawable.ic_wifi_dark), null, null, null);
        TextView totalDataText = (TextView) v.findViewById(R.id.data_detail_total);
        ProgressBar dataDownloadUploadPercent = (ProgressBar) v.findViewById(R.id.data_download_upload_percent);
        long mobileTotal = mobileFg + mobileUploadFg + mobileBg + mobileUploadBg;
        totalDataText.setText(FileSizeFormatter.formatSizeTwoDecimals(mobileTotal));
        long mobileDownload = mobileFg + mobileBg;
        long mobileUpload = mobileUploadFg + mobileUploadBg;
        TextView downloadText = (TextView) v.findViewById(R.id.data_download);
        TextView uploadText = (TextView) v.findViewById(R.id.data_upload);
        downloadText.setText(FileSizeFormatter.formatSizeTwoDecimals(mobileDownload));
        uploadText.setText(FileSizeFormatter.formatSizeTwoDecimals(mobileUpload));
        // The primary progress is the download share on a scale of 1000, and the secondary
        // progress at 1000 fills the remainder as upload. For example, 300 down and 100 up gives
        // 300*1000/400 = 750. When both totals are zero the bar is never set, and the guard also
        // keeps the divisor non-zero.
        if (mobileDownload > 0)
            dataDownloadUploadPercent.setProgress((int) (mobileDownload * 1000f / ((float) mobileDownload + mobileUpload)));
        if (mobileUpload > 0)
            dataDownloadUploadPercent.setSecondaryProgress(1000);

        // From here the foreground and background totals cover both directions; the parameters are
        // reused for them.
        mobileFg += mobileUploadFg;
        mobileBg += mobileUploadBg;


        TextView fgDataText = (TextView) v.findViewById(R.id.data_fg);
        TextView bgDataText = (TextView) v.findViewById(R.id.data_bg);
        // The foreground/background split is shown only when qtaguid is available; otherwise both
        // read "N/A" and the split bar keeps its default.
        if (TrafficStatsCollector.getInstance(getActivity().getApplicationContext()).isQtaguidAvailable()) {
            fgDataText.setText(FileSizeFormatter.formatSizeTwoDecimals(mobileFg));
            bgDataText.setText(FileSizeFormatter.formatSizeTwoDecimals(mobileBg));

            ProgressBar fgDataPercent = (ProgressBar) v.findViewById(R.id.data_fg_bg_percent);
            // Same 1000-scale ratio as above, with foreground as the primary share and background
            // as the remainder.
            if (mobileFg > 0)
                fgDataPercent.setProgress((int) (mobileFg * 1000f / ((float) mobileFg + mobileBg)));
            if (mobileBg > 0)
                fgDataPercent.setSecondaryProgress(1000);
        } else {
            fgDataText.setText("N/A");
            bgDataText.setText("N/A");
        }

        // Height 0 with weight 1 makes the sections share the free height equally.
        contentLayout.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is expected to be set through newInstance.
        appPackage = getArguments().getString("KEY_APP_PACKAGE");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent so that bindUsageSection attaches it with its own weighted
        // layout parameters.
        View mobileUsage = inflater.inflate(R.layout.layout_usage_detail, null);

        bindUsageSection(mobileUsage, R.string.mobile_only, getArguments().getLong("KEY_MOBILE_RX_FG"),
                getArguments().getLong("KEY_MOBILE_TX_FG"), getArguments().getLong("KEY_MOBILE_RX_BG"),
                getArguments().getLong("KEY_MOBILE_TX_BG"));

        // A 2-pixel divider, added between the mobile and Wi-Fi sections because of the order of
        // the addView calls.
        View separator = new View(getContext());
        separator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        separator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.divider));
        contentLayout.addView(separator);

        View wifiUsage = inflater.inflate(R.layout.layout_usage_detail, null);
        bindUsageSection(wifiUsage, R.string.wifi_only, getArguments().getLong("KEY_WIFI_RX_FG"),
                getArguments().getLong("KEY_WIFI_TX_FG"), getArguments().getLong("KEY_WIFI_RX_BG"),
                getArguments().getLong("KEY_WIFI_TX_BG"));

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getTitle() {
        return getArguments().getString("KEY_APP_NAME");
    }

    /**
     * The bundle must carry KEY_APP_NAME, KEY_APP_PACKAGE and the eight KEY_MOBILE_/KEY_WIFI_
     * RX/TX FG/BG longs.
     */
    public static AppDataDetailFragment newInstance(Bundle args) {
        AppDataDetailFragment fragment = new AppDataDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
