/*
 * Collects resource ids into seven nested holder classes, one per resource kind: view ids,
 * layouts, strings, drawables, theme attributes, dimensions and a style. The unqualified R has no
 * import, so it is com.gn.codebase.R, the class in this same package. Every field holds only an
 * int id, and nothing is loaded until a caller passes the id to a Context, Resources, a theme or
 * an inflater. There are no methods and no mutable state, so there is no order of use to keep.
 */
package com.gn.codebase;

/**
 * Each field copies the matching field of R, in the style of the other resource holders: callers
 * in the code base name resources through these nested classes.
 */
public final class SearchResources {
    /**
     * View ids for findViewById. toolbar here is read from this package's R, while
     * AppResources.AppIds.toolbar reads the app manager package's own R.
     */
    public final static class SearchIds {
        public final static int list_item_download = R.id.list_item_download;
        public final static int list_item_icon_promotion = R.id.list_item_icon_promotion;
        public final static int list_item_primary_promotion = R.id.list_item_primary_promotion;
        public final static int list_item_secondary_promotion = R.id.list_item_secondary_promotion;
        /**
         * findViewById returns null when the inflated layout has no view with the id, so each id
         * must be used with a layout that declares it.
         */
        public final static int splash_bg = R.id.splash_bg;
        public final static int splash_logo = R.id.splash_logo;
        public final static int toolbar = R.id.toolbar;
    }

    /**
     * Layout ids for setContentView or LayoutInflater.inflate. Each field name is the resource's
     * file name as it stands, activity_spash included, because the right-hand side must name an
     * existing R.layout field.
     */
    public final static class SearchLayouts {
        public final static int activity_container_with_static_tb = R.layout.activity_container_with_static_tb;
        public final static int activity_spash = R.layout.activity_spash;
        public final static int layout_list_item_promotion = R.layout.layout_list_item_promotion;
    }

    /**
     * String ids, grouped by prefix: app_description_, app_name_, app_pkg_, the two button texts,
     * battery_history_, permission_ and one time_format_ entry. An id is an int, not text, so
     * resolve it with Context.getString or pass it to a method that takes a resource id, such as
     * TextView.setText(int).
     */
    public final static class SearchStrings {
        public final static int app_description_about_my_droid = R.string.app_description_about_my_droid;
        public final static int app_description_app_manager = R.string.app_description_app_manager;
        public final static int app_description_barcode_master = R.string.app_description_barcode_master;
        public final static int app_description_cleaner_master = R.string.app_description_cleaner_master;
        public final static int app_description_data_monitor = R.string.app_description_data_monitor;
        public final static int app_description_droid_cleaner = R.string.app_description_droid_cleaner;
        public final static int app_description_droid_files = R.string.app_description_droid_files;
        public final static int app_description_droid_news = R.string.app_description_droid_news;
        public final static int app_description_find_fast_food = R.string.app_description_find_fast_food;
        public final static int app_description_memory_booster = R.string.app_description_memory_booster;
        public final static int app_description_play = R.string.app_description_play;
        public final static int app_description_trash_cleaner = R.string.app_description_trash_cleaner;
        public final static int app_download_button = R.string.app_download_button;
        public final static int app_name_about_my_droid = R.string.app_name_about_my_droid;
        public final static int app_name_app_manager = R.string.app_name_app_manager;
        public final static int app_name_barcode_master = R.string.app_name_barcode_master;
        public final static int app_name_data_monitor = R.string.app_name_data_monitor;
        public final static int app_name_droid_cleaner = R.string.app_name_droid_cleaner;
        public final static int app_name_droid_files = R.string.app_name_droid_files;
        public final static int app_name_droid_news = R.string.app_name_droid_news;
        public final static int app_name_find_fast_food = R.string.app_name_find_fast_food;
        public final static int app_name_memory_booster = R.string.app_name_memory_booster;
        public final static int app_name_play = R.string.app_name_play;
        /**
         * The cleaner_master entry's name string is app_name_promo_cleaner_master. There is no
         * app_name_cleaner_master field, so its description, package and name strings do not all
         * share one suffix.
         */
        public final static int app_name_promo_cleaner_master = R.string.app_name_promo_cleaner_master;
        public final static int app_name_trash_cleaner = R.string.app_name_trash_cleaner;
        public final static int app_pkg_about_my_droid = R.string.app_pkg_about_my_droid;
        public final static int app_pkg_app_manager = R.string.app_pkg_app_manager;
        public final static int app_pkg_barcode_master = R.string.app_pkg_barcode_master;
        public final static int app_pkg_cleaner_master = R.string.app_pkg_cleaner_master;
        public final static int app_pkg_data_monitor = R.string.app_pkg_data_monitor;
        public final static int app_pkg_droid_cleaner = R.string.app_pkg_droid_cleaner;
        public final static int app_pkg_droid_files = R.string.app_pkg_droid_files;
        public final static int app_pkg_droid_news = R.string.app_pkg_droid_news;
        public final static int app_pkg_find_fast_food = R.string.app_pkg_find_fast_food;
        public final static int app_pkg_memory_booster = R.string.app_pkg_memory_booster;
        public final static int app_pkg_play = R.string.app_pkg_play;
        public final static int app_pkg_trash_cleaner = R.string.app_pkg_trash_cleaner;
        public final static int app_play_button = R.string.app_play_button;
        /**
         * The battery_history_ hours, minutes and seconds strings are three separate ids. Any
         * placeholders they take are set by the string resources, not by this class.
         */
        public final static int battery_history_hours = R.string.battery_history_hours;
        public final static int battery_history_minutes = R.string.battery_history_minutes;
        public final static int battery_history_seconds = R.string.battery_history_seconds;
        public final static int permission_deny = R.string.permission_deny;
        public final static int permission_explanation_message = R.string.permission_explanation_message;
        public final static int permission_explanation_title = R.string.permission_explanation_title;
        public final static int permission_understand = R.string.permission_understand;
        public final static int time_format_install_time = R.string.time_format_install_time;
    }

    /**
     * Drawable ids for setImageResource, setBackgroundResource or ContextCompat.getDrawable. The
     * twelve ic_app_ suffixes match the twelve app_description_ and app_pkg_ suffixes above one
     * for one.
     */
    public final static class DrawableRes {
        public final static int button_ripple_bg = R.drawable.button_ripple_bg;
        public final static int ic_app_about_my_droid = R.drawable.ic_app_about_my_droid;
        public final static int ic_app_app_manager = R.drawable.ic_app_app_manager;
        public final static int ic_app_barcode_master = R.drawable.ic_app_barcode_master;
        public final static int ic_app_cleaner_master = R.drawable.ic_app_cleaner_master;
        public final static int ic_app_data_monitor = R.drawable.ic_app_data_monitor;
        public final static int ic_app_droid_cleaner = R.drawable.ic_app_droid_cleaner;
        public final static int ic_app_droid_files = R.drawable.ic_app_droid_files;
        public final static int ic_app_droid_news = R.drawable.ic_app_droid_news;
        public final static int ic_app_find_fast_food = R.drawable.ic_app_find_fast_food;
        public final static int ic_app_memory_booster = R.drawable.ic_app_memory_booster;
        public final static int ic_app_play = R.drawable.ic_app_play;
        public final static int ic_app_trash_cleaner = R.drawable.ic_app_trash_cleaner;
    }

    /**
     * Attribute ids, not values. colorPrimary and the others must be resolved against a theme, for
     * example with Theme.resolveAttribute or obtainStyledAttributes, to get the colour or size
     * that theme sets.
     */
    public final static class AttrRes {
        public final static int actionBarSize = R.attr.actionBarSize;
        public final static int colorPrimary = R.attr.colorPrimary;
        public final static int colorPrimaryDark = R.attr.colorPrimaryDark;
    }

    /**
     * Dimension ids. Resources.getDimensionPixelSize or getDimension turns one into a size for the
     * current display density.
     */
    public final static class DimenRes {
        public final static int abc_button_inset_horizontal_material = R.dimen.abc_button_inset_horizontal_material;
        public final static int abc_control_corner_material = R.dimen.abc_control_corner_material;
    }

    /**
     * A style id, which can be given as the theme argument of AlertDialog.Builder(Context, int).
     */
    public final static class StyleRes {
        public final static int AppCompatAlertDialogStyle = R.style.AppCompatAlertDialogStyle;
    }
}
