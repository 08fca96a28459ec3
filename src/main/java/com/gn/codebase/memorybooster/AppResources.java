/*
 * Gives the package's code a set of resource ids that uses the same nested-class and field names
 * as R, so R.id.fab and AppResources.id.fab hold the same int. The nested classes keep no state
 * and call nothing; each one is loaded when one of its fields is first read. A field here compiles
 * only while the matching resource exists. Renaming or deleting a resource in XML therefore means
 * editing this class too, keeping each field name equal to its resource name.
 */
package com.gn.codebase.memorybooster;

/**
 * The memory booster's resource ids under the names of its R class, one nested class per resource
 * kind, holding only the names this package uses. Each field copies the matching field of R.
 */
public final class AppResources {
    /**
     * These are animation resource ids, for calls that take an anim id, such as a fragment
     * transaction's setCustomAnimations.
     */
    public final static class anim {
        public final static int slide_left_in = R.anim.slide_left_in;
        public final static int slide_left_out = R.anim.slide_left_out;
        public final static int slide_right_in = R.anim.slide_right_in;
        public final static int slide_right_out = R.anim.slide_right_out;
    }

    /**
     * This is a color resource id, not a color value. Code that needs the ARGB int must first
     * resolve it through Resources or ContextCompat.
     */
    public final static class color {
        public final static int theme_memory_booster_primary = R.color.theme_memory_booster_primary;
    }

    /**
     * This is a drawable id, taken as is by calls that accept an icon resource id, such as a
     * notification builder's small icon.
     */
    public final static class drawable {
        public final static int ic_notification_high_memory = R.drawable.ic_notification_high_memory;
    }

    /**
     * View ids share one namespace in R.id, so an id name used in several layouts, such as
     * container or list, maps to one int. findViewById returns whichever view in the searched tree
     * carries that id, and null when the inflated layout has none.
     */
    public final static class id {
        public final static int add_button = R.id.add_button;
        public final static int app_icon = R.id.app_icon;
        public final static int boost_memory = R.id.boost_memory;
        public final static int boost_percent = R.id.boost_percent;
        public final static int boost_result = R.id.boost_result;
        public final static int clean_button = R.id.clean_button;
        public final static int container = R.id.container;
        public final static int content = R.id.content;
        public final static int cpu_temperature = R.id.cpu_temperature;
        public final static int cpu_usage = R.id.cpu_usage;
        public final static int cpu_usage_list = R.id.cpu_usage_list;
        public final static int deep_clean_progress = R.id.deep_clean_progress;
        public final static int fab = R.id.fab;
        public final static int free_memory = R.id.free_memory;
        public final static int free_memory_unit = R.id.free_memory_unit;
        public final static int hint = R.id.hint;
        public final static int list = R.id.list;
        public final static int list_item_checkbox_wl = R.id.list_item_checkbox_wl;
        public final static int list_item_icon_cpu = R.id.list_item_icon_cpu;
        public final static int list_item_icon_wl = R.id.list_item_icon_wl;
        public final static int list_item_primary_cpu = R.id.list_item_primary_cpu;
        public final static int list_item_primary_wl = R.id.list_item_primary_wl;
        public final static int list_item_progress = R.id.list_item_progress;
        public final static int list_item_secondary_cpu = R.id.list_item_secondary_cpu;
        public final static int menu_add = R.id.menu_add;
        public final static int progress = R.id.progress;
        public final static int progress_wheel = R.id.progress_wheel;
        public final static int remove = R.id.remove;
        public final static int select_all = R.id.select_all;
    }

    /**
     * These are layout ids for LayoutInflater.inflate or setContentView. An id listed under id
     * must be present in whichever of these layouts the code inflates before it looks that id up.
     */
    public final static class layout {
        public final static int fragment_boost_memory = R.layout.fragment_boost_memory;
        public final static int fragment_cpu_detail = R.layout.fragment_cpu_detail;
        public final static int fragment_hibernate_apps = R.layout.fragment_hibernate_apps;
        public final static int fragment_hibernate_monitor = R.layout.fragment_hibernate_monitor;
        public final static int fragment_memory_booster_white_list = R.layout.fragment_memory_booster_white_list;
        public final static int fragment_no_boost = R.layout.fragment_no_boost;
        public final static int layout_ac_ol = R.layout.layout_ac_ol;
        public final static int layout_list_item_cpu = R.layout.layout_list_item_cpu;
        public final static int layout_list_item_whitelist = R.layout.layout_list_item_whitelist;
    }

    /**
     * This is a menu resource id, the argument that MenuInflater.inflate takes.
     */
    public final static class menu {
        public final static int menu_hibernate = R.menu.menu_hibernate;
    }

    /**
     * These are string ids, including the pref_key_ entries. Each field is an int, so both display
     * text and any preference key built from it need Context.getString first. A string whose text
     * holds format placeholders needs getString with matching arguments, or the placeholders show
     * literally.
     */
    public final static class string {
        public final static int activity_title_no_boost = R.string.activity_title_no_boost;
        public final static int cancelling_ac_ol = R.string.cancelling_ac_ol;
        public final static int dialog_accessibility_button = R.string.dialog_accessibility_button;
        public final static int dialog_device_admin_button = R.string.dialog_device_admin_button;
        public final static int hibernate_apps_title = R.string.hibernate_apps_title;
        public final static int hibernate_automation_admin_disable = R.string.hibernate_automation_admin_disable;
        public final static int hibernate_automation_admin_message = R.string.hibernate_automation_admin_message;
        public final static int hibernate_automation_fail_dialog_message = R.string.hibernate_automation_fail_dialog_message;
        public final static int hibernate_automation_fail_dialog_title = R.string.hibernate_automation_fail_dialog_title;
        public final static int hibernate_explanation_message = R.string.hibernate_explanation_message;
        public final static int hibernate_hibernating_progress = R.string.hibernate_hibernating_progress;
        public final static int hibernate_monitor_add_apps = R.string.hibernate_monitor_add_apps;
        public final static int hibernate_monitor_title = R.string.hibernate_monitor_title;
        public final static int hibernate_no_app_can_hibernate = R.string.hibernate_no_app_can_hibernate;
        public final static int hibernate_no_app_selected = R.string.hibernate_no_app_selected;
        public final static int hibernate_remove_apps = R.string.hibernate_remove_apps;
        public final static int memory_boost = R.string.memory_boost;
        public final static int no_high_cpu_app = R.string.no_high_cpu_app;
        public final static int notification_high_memory_text = R.string.notification_high_memory_text;
        public final static int notification_high_memory_title = R.string.notification_high_memory_title;
        public final static int percent_boost = R.string.percent_boost;
        public final static int permission_explanation_device_admin = R.string.permission_explanation_device_admin;
        public final static int permission_explanation_memory_booster_accessibility = R.string.permission_explanation_memory_booster_accessibility;
        public final static int permission_explanation_memory_booster_insecure_screen_lock = R.string.permission_explanation_memory_booster_insecure_screen_lock;
        public final static int permission_required = R.string.permission_required;
        public final static int permission_title_device_admin = R.string.permission_title_device_admin;
        public final static int permission_title_memory_booster_insecure_screen_lock = R.string.permission_title_memory_booster_insecure_screen_lock;
        public final static int pref_key_auto_hibernate = R.string.pref_key_auto_hibernate;
        public final static int pref_key_auto_hibernate_foreground = R.string.pref_key_auto_hibernate_foreground;
        public final static int pref_key_hibernate_show_sys = R.string.pref_key_hibernate_show_sys;
        public final static int pref_key_high_memory_remind = R.string.pref_key_high_memory_remind;
        public final static int pref_key_high_memory_value = R.string.pref_key_high_memory_value;
        public final static int title_remove = R.string.title_remove;
    }

    /**
     * This is a style id, usable wherever a theme resource id is taken, such as the second
     * argument of AlertDialog.Builder.
     */
    public final static class style {
        public final static int AppCompatAlertDialogMemoryBoosterStyle = R.style.AppCompatAlertDialogMemoryBoosterStyle;
    }
}
