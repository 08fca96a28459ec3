/*
 * Builds the app manager's landing screen: four feature cards and a storage-usage row with a pie
 * chart. onCreate records once whether an SD card is mounted. onCreateView fills each card by
 * position from parallel static arrays and wires click navigation, and the move-to-SD card gets no
 * click handler when nothing is mounted. Each onResume, which runs after the views exist, counts
 * apps whose install_location is 1 through the app content provider and recomputes storage
 * percentages. It then starts the chart animation after a short delay, and onPause clears it.
 */
package com.gn.codebase.appmanager.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gn.codebase.appmanager.AppResources;
import com.gn.codebase.appmanager.AppResources.AppColors;
import com.gn.codebase.appmanager.AppResources.AppIds;
import com.gn.codebase.appmanager.AppResources.AppLayouts;
import com.gn.codebase.appmanager.AppResources.AppStrings;
import com.gn.codebase.appmanager.activity.AppUninstallActivity;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.PieChart;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.StorageHelper;

import java.util.ArrayList;
import java.util.List;

public class OverviewFragment extends Fragment {


    /**
     * These four arrays are parallel and indexed by card position in onCreateView: 0 uninstall, 1
     * backup, 2 APK manager, 3 move to SD. Their order must match the order in which the cards are
     * added to the list.
     */
    private static int[] primaryTitles = {

            AppStrings.card_row_uninstall_primary,
            AppStrings.card_row_app_backup,
            AppStrings.card_row_apk_primary,
            AppStrings.card_row_sd_primary,
    };

    private static int[] secondaryTitles = {

            AppStrings.card_row_uninstall_secondary,
            AppStrings.card_row_app_backup_secondary,
            AppStrings.card_row_apk_secondary,
            AppStrings.card_row_sd_secondary,
    };

    private static int[] iconColors = {

            AppResources.AppColors.card_row_icon_color_uninstall,
            AppResources.AppColors.card_row_icon_color_backup,
            AppResources.AppColors.card_row_icon_color_apk,
            AppResources.AppColors.card_row_icon_color_sd,
    };

    private static int[] icons = {

            AppResources.AppDrawables.ic_uninstall,
            AppResources.AppDrawables.ic_backup,
            AppResources.AppDrawables.ic_install,
            AppResources.AppDrawables.ic_sd,
    };

    private LinearLayout storageRow;
    private TextView systemText, appText, freeText;
    private CardView moveToSdCard;
    private PieChart usagePieChart;

    /**
     * This is set only in onCreate, so a mount change during this fragment's life is not picked
     * up. Both onCreateView and onResume rely on it.
     */
    private boolean sdMounted = false;

    public static OverviewFragment newInstance() {

        return new OverviewFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdMounted = StorageHelper.getInstance(getActivity()).isSdCardMounted();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(AppLayouts.fragment_overview, container, false);

        // The order of adding fixes each card's array index. The move-to-SD card is also kept in a
        // field so that onResume can rewrite its secondary text.
        List<CardView> cards = new ArrayList<>();
        cards.add((CardView) view.findViewById(AppIds.app_uninstall));
        cards.add((CardView) view.findViewById(AppIds.app_backup));
        cards.add((CardView) view.findViewById(AppIds.apk_manager));
        moveToSdCard = (CardView) view.findViewById(AppIds.move_to_sd);
        cards.add(moveToSdCard);

        // init and populate feature cards
        for (int i = 0; i < cards.size(); i++) {

            CardView card = cards.get(i);
            View iconBg = card.findViewById(AppIds.card_row_icon_bg);
            ImageView icon = (ImageView) card.findViewById(AppIds.card_row_icon);
            TextView primary = (TextView) card.findViewById(AppIds.card_row_primary);
            TextView secondary = (TextView) card.findViewById(AppIds.card_row_secondary);

            icon.setImageResource(icons[i]);
            iconBg.setBackgroundResource(iconColors[i]);
            primary.setText(getString(primaryTitles[i]));
            // Index 3 is the move-to-SD card. When no SD card is mounted it shows a not-mounted
            // message instead of its normal subtitle and no click listener is attached.
            if (i == 3)
                if (sdMounted) {

                    secondary.setText(getString(secondaryTitles[i]));
                    setupCardClick(card);
                } else {

                    secondary.setText(getString(AppStrings.card_row_sd_not_mounted));
                }
            else {

                secondary.setText(getString(secondaryTitles[i]));
                setupCardClick(card);
            }
        }

        // init storage usage
        storageRow = (LinearLayout) view.findViewById(AppIds.storage_usage);
        ((TextView) storageRow.findViewById(AppIds.card_row_primary)).setText(AppStrings.card_row_storage);
        systemText = (TextView) storageRow.findViewById(AppIds.card_row_secondary_system);
        appText = (TextView) storageRow.findViewById(AppIds.card_row_secondary_app);
        freeText = (TextView) storageRow.findViewById(AppIds.card_row_secondary_free);
        // Each text row is coloured to match its pie slice, using the same three colour resources
        // that onResume passes to the chart.
        systemText.setTextColor(getResources().getColor(AppColors.storage_usaget_colour_system));
        appText.setTextColor(getResources().getColor(AppColors.storage_usaget_colour_app));
        freeText.setTextColor(getResources().getColor(AppColors.storage_usaget_colour_free));
        usagePieChart = (PieChart) storageRow.findViewById(AppIds.usage_pie_chart);

        return view;
    }

    /**
     * Maps the card's view id to a target activity. The three ContainerActivity cases differ only
     * in the EXTRA_KEY_FRAGMENT value 0, 1 or 2. An unknown id returns before any listener is set.
     * The intent is built once and captured by the listener.
     */
    private void setupCardClick(CardView card) {

        final Intent intent = new Intent();

        if (card.getId() == AppIds.app_uninstall) {

            intent.setClass(getActivity(), AppUninstallActivity.class);
        } else if (card.getId() == AppIds.app_backup) {

            intent.setClass(getActivity(), ContainerActivity.class);
            intent.putExtra("EXTRA_KEY_FRAGMENT", 0);
        } else if (card.getId() == AppIds.apk_manager) {

            intent.setClass(getActivity(), ContainerActivity.class);
            intent.putExtra("EXTRA_KEY_FRAGMENT", 1);
        } else if (card.getId() == AppIds.move_to_sd) {

            intent.setClass(getActivity(), ContainerActivity.class);
            intent.putExtra("EXTRA_KEY_FRAGMENT", 2);
        } else {

            return;
        }

        card.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The target activity starts with the custom enter animation slide_right_in and
                // exit animation scale_out.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                        AppResources.AppAnimations.slide_right_in, AppResources.AppAnimations.scale_out);
                ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
            }
        });
    }

    @Override
    public void onPause() {

        // This stops any running chart animation before pausing. onResume sets the data again and
        // restarts it.
        usagePieChart.clearAnimation();
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // init apps on sd
        if (sdMounted) {

            // Only _id is projected because just the number of matching rows is used.
            final String[] projection = {"_id",};
            final String selection = "install_location=1";
            final TextView secondary = (TextView) moveToSdCard.findViewById(AppIds.card_row_secondary);
            final Cursor counter = getActivity().getContentResolver().query
                    (Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP")), projection, selection, null, null);
            // The cursor is closed as soon as its count is read, since nothing else uses it.
            final int count = counter.getCount();
            counter.close();
            String message;
            // Chooses plural, singular or none wording. For example, a count of 3 gives "3"
            // followed by the plural text. The standard move-to-SD subtitle is appended after
            // whichever message is chosen.
            if (count > 1)
                message = count + getString(AppStrings.card_row_sd_apps);
            else if (count == 1)
                message = count + getString(AppStrings.card_row_sd_app);
            else
                message = getString(AppStrings.card_row_sd_no);
            secondary.setText(message + getString(secondaryTitles[3]));
        }

        // init storage usage
        long systemBytes = StorageHelper.getInstance(getActivity()).getRootTotalBytes();
        long appBytes = StorageHelper.getInstance(getActivity()).getDataUsedBytes();
        long freeBytes = StorageHelper.getInstance(getActivity()).getDataFreeBytes();
        // Percentages are taken over the sum of the three values. For example, 2, 3 and 5 bytes
        // give system 20% and apps 30%, with free derived as 100 - 20 - 30 = 50 so the slices
        // always total 100. The zero check avoids dividing by zero, and 100f keeps the division in
        // floating point.
        long totalBytes = systemBytes + appBytes + freeBytes;
        float systemPercent = (totalBytes == 0) ? 0 : systemBytes * 100f / totalBytes;
        float appPercent = (totalBytes == 0) ? 0 : appBytes * 100f / totalBytes;

        systemText.setText(String.format(getString(AppStrings.usage_description),
                getString(AppStrings.usage_system), FileSizeFormatter.formatSizeOneDecimal(systemBytes), systemPercent));
        appText.setText(getString(AppStrings.usage_description,
                getString(AppStrings.usage_app), FileSizeFormatter.formatSizeOneDecimal(appBytes), appPercent));
        // The free percentage is the remainder rather than freeBytes over the total, matching the
        // third pie slice.
        freeText.setText(getString(AppStrings.usage_description,
                getString(AppStrings.usage_free), FileSizeFormatter.formatSizeOneDecimal(freeBytes), 100 - systemPercent - appPercent));
        // Slice values and colours are in matching order: system, apps, free.
        usagePieChart.setData(new float[] {systemPercent, appPercent, 100 - systemPercent - appPercent,},
                new int[] {getResources().getColor(AppColors.storage_usaget_colour_system),
                        getResources().getColor(AppColors.storage_usaget_colour_app),
                        getResources().getColor(AppColors.storage_usaget_colour_free),});
        // The angle is reset to 0 so that each resume animates from the same starting position.
        usagePieChart.setAngle(0f);
        // The animation is posted to the chart's message queue to start 100 ms later instead of
        // running immediately in onResume.
        usagePieChart.postDelayed(new Runnable() {

            @Override
            public void run() {

                usagePieChart.startAnimation();
            }
        }, 100L);
    }
}
