/*
 * Shows per-app data usage in a RecyclerView list, filtered and sorted by which traffic groups are
 * switched on. setData or setFilterFlags stores the two flags and runs UsageFilter. The filter
 * keeps apps with nonzero usage in an enabled group, sorts them by that usage, and publishes them
 * into the adapter's own list along with a fresh usage total. onBindViewHolder then draws each
 * row's bars and percentage against that total, and a row click opens a detail dialog with the
 * app's counters. The flags, the list and the total are shared by the filter, the comparator and
 * the binding code, so all of them count the same groups.
 */
package com.gn.codebase.datamonitor.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gn.clean.codebase.appinfo.AppIconCache;
import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.adapter.OnSelectionListener;
import com.gn.codebase.datamonitor.DataMonitorResources;
import com.gn.codebase.datamonitor.fragment.AppDataDetailFragment;
import com.gn.codebase.datamonitor.stats.TrafficStats;
import com.gn.codebase.util.DrawableTintUtils;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppUsageAdapter extends BaseListAdapter implements Filterable, OnSelectionListener {
    /**
     * Rows currently shown; null until the first publishResults, then refilled in place on each
     * filter run.
     */
    private ArrayList<TrafficStats> items;
    private Activity activity;
    private LayoutInflater inflater;
    private FilterResultListener listener;
    private UsageFilter usageFilter;
    /**
     * Sum of usage over the shown rows, refreshed by publishResults; every row's percentage is
     * measured against it.
     */
    private long totalUsage;
    /**
     * includeMobile counts the mobile and wifi byte fields, and includeWifi counts the roaming and
     * background byte fields; computeTotal, the comparator and the filter all use this split.
     */
    private boolean includeWifi;
    private boolean includeMobile = true;

    public AppUsageAdapter(Activity act, ArrayList<TrafficStats> items, FilterResultListener filterResultListener,
                           boolean mobile, boolean wifi) {
        this.activity = act;
        inflater = LayoutInflater.from(activity);
        listener = filterResultListener;
        setData(items, mobile, wifi);
        // setHasStableIds throws if the adapter already has observers, so it is set here in the
        // constructor before any RecyclerView can attach.
        setHasStableIds(true);
    }

    private String formatPercent(float percent) {
        // The cast truncates rather than rounds: 0.256 gives 25 and " - 25%", while 0.004 gives 0
        // and " - <1%".
        int intPercent = (int) (100 * percent);

        return " - " + String.valueOf((intPercent < 1 ? "<1" : intPercent)) + "%";
    }

    public void clear() {
        if (items != null) {
            items.clear();
            // UsageFilter holds the same list passed to setData, not a copy, so this also empties
            // the caller's list and a later filter run finds nothing.
            usageFilter.clear();
            notifyDataSetChanged();
        }
    }

    public void setData(ArrayList<TrafficStats> items, boolean mobile, boolean wifi) {
        includeMobile = mobile;
        includeWifi = wifi;
        ((UsageFilter) getFilter()).setItems(items);
        getFilter().filter(null);
    }

    public void setFilterFlags(boolean mobile, boolean wifi) {
        includeMobile = mobile;
        includeWifi = wifi;
        // Re-filters the existing source list with the new flags, which also re-sorts it and
        // recomputes totalUsage.
        getFilter().filter(null);
    }

    @Override
    public void onSelected(int position) {
        Bundle bundle = new Bundle();
        // position comes from the clicked holder and indexes the adapter's filtered list, not the
        // source list.
        TrafficStats item = items.get(position);
        bundle.putString("KEY_APP_NAME", item.label);
        bundle.putString("KEY_APP_PACKAGE", item.packageName);
        bundle.putLong("KEY_MOBILE_RX_FG", item.mobileRxBytes);
        bundle.putLong("KEY_MOBILE_TX_FG", item.mobileTxBytes);
        bundle.putLong("KEY_MOBILE_RX_BG", item.wifiRxBytes);
        bundle.putLong("KEY_MOBILE_TX_BG", item.wifiTxBytes);
        bundle.putLong("KEY_WIFI_RX_FG", item.roamingRxBytes);
        bundle.putLong("KEY_WIFI_TX_FG", item.roamingTxBytes);
        bundle.putLong("KEY_WIFI_RX_BG", item.backgroundRxBytes);
        bundle.putLong("KEY_WIFI_TX_BG", item.backgroundTxBytes);
        // The cast requires the adapter's Activity to be an AppCompatActivity; any other Activity
        // throws ClassCastException here.
        AppDataDetailFragment.newInstance(bundle)
                .show(((AppCompatActivity) activity).getSupportFragmentManager(), "app_data_detail_dialog");
    }

    /**
     * Example with only includeMobile: an item with 100, 50, 30 and 20 in its mobile and wifi
     * fields adds 200, whatever its roaming and background fields hold.
     */
    public long computeTotal() {
        long total = 0;
        if (items != null) {
            for (TrafficStats item : items) {
                if (includeMobile) {
                    total += item.mobileRxBytes + item.mobileTxBytes + item.wifiRxBytes + item.wifiTxBytes;
                }
                if (includeWifi) {
                    total += item.roamingRxBytes + item.roamingTxBytes + item.backgroundRxBytes + item.backgroundTxBytes;
                }
            }
        }
        return total;
    }

    /**
     * Orders by descending usage under the current flags, so the heaviest app comes first, and
     * breaks ties by label ignoring case.
     */
    private class UsageComparator implements Comparator {

        public UsageComparator() {

        }

        public int compareUsage(TrafficStats stats1, TrafficStats stats2) {
            long total1, total2;
            total1 = total2 = 0;
            if (includeMobile) {
                total1 += stats1.mobileRxBytes + stats1.mobileTxBytes + stats1.wifiRxBytes + stats1.wifiTxBytes;
                total2 += stats2.mobileRxBytes + stats2.mobileTxBytes + stats2.wifiRxBytes + stats2.wifiTxBytes;
            }
            if (includeWifi) {
                total1 += stats1.roamingRxBytes + stats1.roamingTxBytes + stats1.backgroundRxBytes + stats1.backgroundTxBytes;
                total2 += stats2.roamingRxBytes + stats2.roamingTxBytes + stats2.backgroundRxBytes + stats2.backgroundTxBytes;
            }
            // Example: totals 500 and 300 give -1, putting the first item ahead; equal totals fall
            // back to label order.
            return (
                    total1 == total2 ?
                            stats1.label.compareToIgnoreCase(stats2.label) :
                            total1 - total2 > 0 ? -1 : 1
            );
        }

        @Override
        public int compare(Object first, Object second) {
            return compareUsage((TrafficStats) first, (TrafficStats) second);
        }

    }

    @Override
    public Filter getFilter() {
        // Created on first use; the constructor reaches here through setData, so the filter exists
        // before clear or setFilterFlags can run.
        if (usageFilter == null) {
            usageFilter = new UsageFilter();
        }
        return usageFilter;
    }

    /**
     * Called after each publish with true when the filtered list has at least one row.
     */
    public interface FilterResultListener {
        void onFilterResult(boolean hasValidItems);
    }

    @Override
    public int getItemViewType(int position) {
        // A single row layout, so every position reports the same view type.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from TrafficStats.hashCode, so two equal-hash items share an id.
        return (items == null ? 0 : items.get(position).hashCode());
    }

    @Override
    public int getItemCount() {
        return (items == null ? 0 : items.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppUsageViewHolder(inflater.inflate(DataMonitorResources.LayoutRes.layout_list_item_app_usage, parent, false),
                this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppUsageViewHolder) {
            TrafficStats item = items.get(position);
            String percent = "";
            String pkg = item.packageName;
            float progressPercent = 0;
            float secondaryProgressPercent = 0;
            long txRx = 0;
            long bgTxRx = 0;
            // With both flags on, txRx holds only the first group and bgTxRx the combined usage;
            // with one flag on, txRx holds that group and bgTxRx stays 0.
            if (includeMobile) {
                txRx += item.mobileRxBytes + item.mobileTxBytes + item.wifiRxBytes + item.wifiTxBytes;
            }
            if (includeWifi) {
                if (includeMobile) {
                    bgTxRx +=
                            txRx +
                                    item.roamingRxBytes +
                                    item.roamingTxBytes +
                                    item.backgroundRxBytes +
                                    item.backgroundTxBytes;
                } else {
                    txRx += item.roamingRxBytes;
                    txRx += item.roamingTxBytes;
                    txRx += item.backgroundRxBytes;
                    txRx += item.backgroundTxBytes;
                }
            }

            ((AppUsageViewHolder) holder).nameText.setText(items.get(position).label);
            // Skips the bars when the total is 0 so nothing is divided by it.
            if (totalUsage != 0) {
                // Example with both flags: totalUsage 1000, first group 200 and second group 300
                // give txRx 200 and bgTxRx 500, so progress is 200, secondary progress 500, and
                // the text ends in " - 50%".
                if (includeMobile && includeWifi) {
                    progressPercent = txRx / (float) totalUsage;
                    secondaryProgressPercent = bgTxRx / (float) totalUsage;
                    percent = formatPercent(secondaryProgressPercent);
                } else if (includeMobile) {
                    progressPercent = txRx / (float) totalUsage;
                    percent = formatPercent(progressPercent);
                } else {
                    //WiFi
                    secondaryProgressPercent = txRx / (float) totalUsage;
                    // With only the second group on, its share goes to the secondary bar and the
                    // primary stays 0.
                    percent = formatPercent(secondaryProgressPercent);
                }
                ((AppUsageViewHolder) holder).progressBar.setProgress((int) (progressPercent * 1000));
                ((AppUsageViewHolder) holder).progressBar.setSecondaryProgress((int) (secondaryProgressPercent * 1000));
            }

            ((AppUsageViewHolder) holder).usageText.setText(
                    (includeMobile && includeWifi ? FileSizeFormatter.formatSizeTwoDecimals(bgTxRx) + percent :
                            FileSizeFormatter.formatSizeTwoDecimals(txRx) + percent)
            );

            // Rows whose package name is "tethering" get a tinted built-in tethering icon instead
            // of a lookup in AppIconCache by package name.
            if (items.get(position).packageName.equals("tethering")) {
                (((AppUsageViewHolder) holder).icon).setImageDrawable(
                        DrawableTintUtils.getTintedDrawable(activity,
                                DataMonitorResources.DrawableRes.ic_wifi_tethering,
                                DataMonitorResources.ColorRes.wifi_tethering));
            } else {
                AppIconCache.getInstance(activity.getApplicationContext())
                        .displayIcon(pkg, ((AppUsageViewHolder) holder).icon);
            }
        }
    }

    /**
     * Ignores the constraint text; it selects from the list given to setItems using the adapter's
     * current flags.
     */
    private class UsageFilter extends Filter {
        private List<TrafficStats> items;


        public void clear() {
            if (items != null) {
                items.clear();
            }
        }

        public void setItems(List<TrafficStats> items) {
            this.items = items;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            boolean isAdded;

            // Each run builds its own list, so results.values is never changed by a later run.
            ArrayList<TrafficStats> filteredItems = new ArrayList<>();
            FilterResults result = new FilterResults();

            for (TrafficStats item : items) {
                isAdded = false;
                // An item enters at most once even when both groups have usage, because isAdded
                // blocks the second add; items with zero usage in every enabled group are dropped.
                if (
                        includeMobile &&
                                (item.mobileRxBytes + item.mobileTxBytes + item.wifiRxBytes + item.wifiTxBytes) > 0) {
                    filteredItems.add(item);
                    isAdded = true;
                }
                if (includeWifi &&
                        (item.roamingRxBytes + item.roamingTxBytes +
                                item.backgroundRxBytes + item.backgroundTxBytes) > 0
                        && !isAdded) {
                    filteredItems.add(item);
                }
            }

            result.values = filteredItems;
            result.count = filteredItems.size();

            if (result.count > 0) {
                // Sorting after values is set still works because values refers to this same list
                // object.
                Collections.sort(filteredItems, new UsageComparator());
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The adapter's list is reused and refilled rather than replaced.
            if (AppUsageAdapter.this.items == null) {
                AppUsageAdapter.this.items = new ArrayList<>();
            } else {
                AppUsageAdapter.this.items.clear();
            }
            if (results.count > 0) {
                // The cast relies on filteredItems being the ArrayList created in performFiltering. addAll
                // copies the elements, so later filtering does not touch the adapter's list.
                AppUsageAdapter.this.items.addAll(((ArrayList<TrafficStats>) results.values));
                // totalUsage is recomputed only when rows exist; on an empty result it keeps its
                // old value, but no rows are bound to use it.
                totalUsage = computeTotal();
            }
            // Notified even on an empty result so stale rows disappear.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onFilterResult(results.count > 0);
            }
        }
    }

    private class AppUsageViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView usageText;
        ProgressBar progressBar;
        OnSelectionListener clickListener;

        public AppUsageViewHolder(View itemView, OnSelectionListener onSelectionListener) {
            super(itemView);
            clickListener = onSelectionListener;
            icon = (ImageView) itemView.findViewById(DataMonitorResources.IdRes.list_item_app_icon);
            nameText = (TextView) itemView.findViewById(DataMonitorResources.IdRes.list_item_primary_app_name);
            usageText = (TextView) itemView.findViewById(DataMonitorResources.IdRes.list_item_secondary_data);
            progressBar = (ProgressBar) itemView.findViewById(DataMonitorResources.IdRes.list_item_usage_percent);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION while the item is being removed or right
                    // after a data change before layout, so such clicks are dropped.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (clickListener != null) {
                            clickListener.onSelected(getAdapterPosition());
                        }
                    }
                }
            });
        }
    }
}
