/*
 * Gives the data monitor code one place to take its resource ids from, grouped by resource type in
 * nested classes. BaseDataMonitorActivity sets its layout from LayoutRes, finds its views through
 * IdRes and reads the monitoring switch through StringRes. Callers go through these names rather
 * than R's, so a field renamed here must be renamed at each caller.
 */
package com.gn.codebase.datamonitor;

/**
 * Each field copies the matching field of R, in the style of myphone.AppResources.
 */
public final class DataMonitorResources {
    /**
     * Layouts of the three screens, the chart marker and the app usage row.
     */
    public final static class LayoutRes {
        /**
         * The home screen's layout. It holds the mobile title, the today and month value and unit
         * views, and the data plan, app usage and history buttons.
         */
        public final static int activity_data_monitor_main = R.layout.activity_data_monitor_main;
        public final static int activity_app_data_usage = R.layout.activity_app_data_usage;
        public final static int activity_data_usage_summary = R.layout.activity_data_usage_summary;
        public final static int history_marker_view = R.layout.history_marker_view;
        public final static int layout_list_item_app_usage = R.layout.layout_list_item_app_usage;
    }

    /**
     * Ids of the screens and the app usage row; toolbar is the one id every screen shares.
     */
    public final static class IdRes {
        /**
         * The home screen installs this view as its support action bar.
         */
        public final static int toolbar = R.id.toolbar;
        public final static int date_range_text = R.id.date_range_text;
        public final static int date_last = R.id.date_last;
        public final static int date_next = R.id.date_next;
        public final static int no_data = R.id.no_data;
        public final static int mobile_check = R.id.mobile_check;
        public final static int wifi_check = R.id.wifi_check;
        public final static int date_hour = R.id.date_hour;
        public final static int date_day = R.id.date_day;
        public final static int date_week = R.id.date_week;
        public final static int date_month = R.id.date_month;
        public final static int history_chart = R.id.history_chart;
        public final static int total_mobile = R.id.total_mobile;
        public final static int total_wifi = R.id.total_wifi;
        public final static int marker_value = R.id.marker_value;
        /**
         * The home screen writes the upper-cased mobile_only string here. The four usage ids below
         * it take the value and unit that FileSizeFormatter.splitSize makes from summed mobile
         * bytes.
         */
        public final static int mobile_title = R.id.mobile_title;
        public final static int today_usage_value = R.id.today_usage_value;
        public final static int today_usage_unit = R.id.today_usage_unit;
        public final static int month_usage_value = R.id.month_usage_value;
        public final static int month_usage_unit = R.id.month_usage_unit;
        /**
         * Opens the system Settings data usage screen. The next two ids open per-app usage and
         * history, but only while monitoring is enabled.
         */
        public final static int data_plan = R.id.data_plan;
        public final static int app_usage = R.id.app_usage;
        public final static int history_usage = R.id.history_usage;
        public final static int list_item_app_icon = R.id.list_item_app_icon;
        public final static int list_item_primary_app_name = R.id.list_item_primary_app_name;
        public final static int list_item_secondary_data = R.id.list_item_secondary_data;
        public final static int list_item_usage_percent = R.id.list_item_usage_percent;
    }

    /**
     * pref_data_monitor_enabled is the preference key the settings screen and the receivers read too.
     */
    public final static class StringRes {
        public final static int mobile_only = R.string.mobile_only;
        public final static int wifi_only = R.string.wifi_only;
        /**
         * Used as a key into the preference store with a default of true, so monitoring counts as
         * on until this key is set to false.
         */
        public final static int pref_data_monitor_enabled = R.string.pref_data_monitor_enabled;
        public final static int date_today = R.string.date_today;
        public final static int date_yesterday = R.string.date_yesterday;
        public final static int android_os = R.string.android_os;
        public final static int media_server = R.string.media_server;
        public final static int wifi_tethering = R.string.wifi_tethering;
    }

    public final static class ColorRes {
        public final static int theme_data_monitor_primary = R.color.theme_data_monitor_primary;
        public final static int usage_percent_primary = R.color.usage_percent_primary;
        public final static int usage_percent_secondary = R.color.usage_percent_secondary;
        public final static int wifi_tethering = R.color.wifi_tethering;
    }

    public final static class DrawableRes {
        public final static int ic_arrow_left = R.drawable.ic_arrow_left;
        public final static int ic_arrow_right = R.drawable.ic_arrow_right;
        public final static int ic_wifi_tethering = R.drawable.ic_wifi_tethering;
    }

    public final static class MenuRes {
        public final static int menu_date_filter = R.menu.menu_date_filter;
    }
}
