/*
 * Groups the app manager's resource ids into eight nested holders by kind: strings, view and menu
 * ids, layouts, colours, drawables, menus, a style and animations. The unqualified R has no
 * import, so it is com.gn.codebase.appmanager.R. Names such as app_name_app_manager,
 * ic_app_app_manager and toolbar also appear in SearchResources, which reads them from
 * com.gn.codebase.R instead. The fields hold ints only, with no methods or other state, so nothing
 * runs until a caller hands an id to a Context, Resources, an inflater or an activity.
 */
package com.gn.codebase.appmanager;

/**
 * Resource ids of the app manager screens. Each field copies the matching field of R, so renaming
 * or deleting a resource without updating its line here breaks the build.
 */
public final class AppResources {

    /**
     * Ids of string resources; resolve them through a Context so the locale decides the text.
     */
    public final static class AppStrings {
        /**
         * The activity_title_ strings. Activity.setTitle(int) takes such an id directly, while
         * setters that take only text need getString first.
         */
        public final static int activity_title_back_up = R.string.activity_title_back_up;
        public final static int activity_title_install = R.string.activity_title_install;
        public final static int activity_title_move = R.string.activity_title_move;
        /**
         * The app_detail_ strings. features_yes and features_no are two separate strings, so a yes
         * or no value has to pick one id or the other.
         */
        public final static int app_detail_app_activities = R.string.app_detail_app_activities;
        public final static int app_detail_app_features = R.string.app_detail_app_features;
        public final static int app_detail_app_features_no = R.string.app_detail_app_features_no;
        public final static int app_detail_app_features_yes = R.string.app_detail_app_features_yes;
        public final static int app_detail_app_permissions = R.string.app_detail_app_permissions;
        public final static int app_detail_app_providers = R.string.app_detail_app_providers;
        public final static int app_detail_app_services = R.string.app_detail_app_services;
        public final static int app_detail_app_type = R.string.app_detail_app_type;
        public final static int app_detail_autoboot = R.string.app_detail_autoboot;
        public final static int app_detail_header_advance = R.string.app_detail_header_advance;
        public final static int app_detail_header_basic = R.string.app_detail_header_basic;
        public final static int app_detail_install_location = R.string.app_detail_install_location;
        public final static int app_detail_install_path = R.string.app_detail_install_path;
        public final static int app_detail_install_time = R.string.app_detail_install_time;
        public final static int app_detail_package_name = R.string.app_detail_package_name;
        public final static int app_detail_size = R.string.app_detail_size;
        public final static int app_detail_version_code = R.string.app_detail_version_code;
        public final static int app_detail_version_name = R.string.app_detail_version_name;
        public final static int app_is_not_installed = R.string.app_is_not_installed;
        public final static int app_name_app_manager = R.string.app_name_app_manager;
        public final static int app_notification_can_move = R.string.app_notification_can_move;
        public final static int backing_up = R.string.backing_up;
        public final static int backup = R.string.backup;
        public final static int backup_dialog_title = R.string.backup_dialog_title;
        public final static int backup_success = R.string.backup_success;
        /**
         * The card_row_ strings come mostly as _primary and _secondary pairs. card_row_sd_app and
         * card_row_sd_apps are two separate strings rather than one plurals resource, so the
         * caller chooses between them.
         */
        public final static int card_row_apk_primary = R.string.card_row_apk_primary;
        public final static int card_row_apk_secondary = R.string.card_row_apk_secondary;
        public final static int card_row_app_backup = R.string.card_row_app_backup;
        public final static int card_row_app_backup_secondary = R.string.card_row_app_backup_secondary;
        public final static int card_row_sd_app = R.string.card_row_sd_app;
        public final static int card_row_sd_apps = R.string.card_row_sd_apps;
        public final static int card_row_sd_no = R.string.card_row_sd_no;
        public final static int card_row_sd_not_mounted = R.string.card_row_sd_not_mounted;
        public final static int card_row_sd_primary = R.string.card_row_sd_primary;
        public final static int card_row_sd_secondary = R.string.card_row_sd_secondary;
        public final static int card_row_storage = R.string.card_row_storage;
        public final static int card_row_uninstall_primary = R.string.card_row_uninstall_primary;
        public final static int card_row_uninstall_secondary = R.string.card_row_uninstall_secondary;
        /**
         * The dialog_ strings. AlertDialog.Builder's setPositiveButton and setNegativeButton
         * accept these ids as they are, without getString.
         */
        public final static int dialog_cancel = R.string.dialog_cancel;
        public final static int dialog_delete = R.string.dialog_delete;
        public final static int dialog_install = R.string.dialog_install;
        public final static int dialog_package_name = R.string.dialog_package_name;
        public final static int dialog_package_path = R.string.dialog_package_path;
        public final static int dialog_package_ver = R.string.dialog_package_ver;
        public final static int dialog_uninstall = R.string.dialog_uninstall;
        /**
         * grouping_group and grouping_list are two separate texts, just as ic_menu_group and
         * ic_menu_list are two separate drawables below.
         */
        public final static int grouping_group = R.string.grouping_group;
        public final static int grouping_list = R.string.grouping_list;
        /**
         * The list_ strings. Any placeholders in list_apk_ver or the others are defined by the
         * string resources, so getString(id, args) or String.format must supply matching
         * arguments.
         */
        public final static int list_apk_installed = R.string.list_apk_installed;
        public final static int list_apk_no_apk = R.string.list_apk_no_apk;
        public final static int list_apk_no_move = R.string.list_apk_no_move;
        public final static int list_apk_not_installed = R.string.list_apk_not_installed;
        public final static int list_apk_ver = R.string.list_apk_ver;
        public final static int list_calculating_size = R.string.list_calculating_size;
        public final static int list_header_phone_storage = R.string.list_header_phone_storage;
        public final static int list_header_sd_storage = R.string.list_header_sd_storage;
        public final static int list_header_system_apps = R.string.list_header_system_apps;
        public final static int list_header_user_apps = R.string.list_header_user_apps;
        public final static int list_move_to_phone = R.string.list_move_to_phone;
        public final static int list_move_to_sd = R.string.list_move_to_sd;
        public final static int no_app_can_backup = R.string.no_app_can_backup;
        public final static int no_app_selected = R.string.no_app_selected;
        public final static int permission_explanation_external_storage_back_up = R.string.permission_explanation_external_storage_back_up;
        public final static int permission_explanation_external_storage_read_apk = R.string.permission_explanation_external_storage_read_apk;
        public final static int permission_required = R.string.permission_required;
        public final static int permission_usage_access_app_last_used_explanation = R.string.permission_usage_access_app_last_used_explanation;
        /**
         * To use one of the pref_key_ entries as a SharedPreferences key, resolve it with
         * getString(id) first; the int field itself is not the key.
         */
        public final static int pref_key_backup_show_system_app = R.string.pref_key_backup_show_system_app;
        public final static int pref_key_move_to_sd = R.string.pref_key_move_to_sd;
        /**
         * The usage_ app, free and system strings match the storage_usaget_colour_ app, free and
         * system colours below by suffix.
         */
        public final static int usage_app = R.string.usage_app;
        public final static int usage_description = R.string.usage_description;
        public final static int usage_free = R.string.usage_free;
        public final static int usage_system = R.string.usage_system;
    }

    /**
     * Ids used to find views and menu items; an id finds a view only in a layout that declares it.
     */
    public final static class AppIds {
        /**
         * Each id name has one value in this R however many layouts or menus declare it. container
         * or toolbar can therefore sit in several layouts, and findViewById searches only the view
         * tree it is called on.
         */
        public final static int apk_manager = R.id.apk_manager;
        public final static int apk_release = R.id.apk_release;
        public final static int apk_unit = R.id.apk_unit;
        public final static int apk_usage = R.id.apk_usage;
        public final static int app_backup = R.id.app_backup;
        public final static int app_icon = R.id.app_icon;
        public final static int app_title = R.id.app_title;
        public final static int app_uninstall = R.id.app_uninstall;
        /**
         * AppIds.backup and AppStrings.backup are different resources, one an id and one a string,
         * so their ints differ and cannot stand in for each other.
         */
        public final static int backup = R.id.backup;
        public final static int backup_list = R.id.backup_list;
        public final static int backup_progress = R.id.backup_progress;
        public final static int card_row_icon = R.id.card_row_icon;
        public final static int card_row_icon_bg = R.id.card_row_icon_bg;
        public final static int card_row_primary = R.id.card_row_primary;
        public final static int card_row_secondary = R.id.card_row_secondary;
        public final static int card_row_secondary_app = R.id.card_row_secondary_app;
        public final static int card_row_secondary_free = R.id.card_row_secondary_free;
        public final static int card_row_secondary_system = R.id.card_row_secondary_system;
        public final static int container = R.id.container;
        public final static int current_backed_up = R.id.current_backed_up;
        public final static int list_header = R.id.list_header;
        public final static int list_header_spec = R.id.list_header_spec;
        public final static int list_item_app_btn = R.id.list_item_app_btn;
        public final static int list_item_archived = R.id.list_item_archived;
        public final static int list_item_check = R.id.list_item_check;
        public final static int list_item_controller = R.id.list_item_controller;
        public final static int list_item_icon_app = R.id.list_item_icon_app;
        public final static int list_item_primary_app = R.id.list_item_primary_app;
        public final static int list_item_primary_spec = R.id.list_item_primary_spec;
        public final static int list_item_secondary_app = R.id.list_item_secondary_app;
        public final static int list_item_secondary_spec = R.id.list_item_secondary_spec;
        /**
         * The menu_ ids, like move_to_sd, select_all and the sort_by_ ids, can be compared with
         * MenuItem.getItemId() in a menu callback when a menu declares them.
         */
        public final static int menu_app_settings = R.id.menu_app_settings;
        public final static int menu_group = R.id.menu_group;
        public final static int menu_launch = R.id.menu_launch;
        public final static int menu_share = R.id.menu_share;
        public final static int menu_store = R.id.menu_store;
        public final static int move_to_sd = R.id.move_to_sd;
        public final static int progress_wheel = R.id.progress_wheel;
        public final static int select_all = R.id.select_all;
        /**
         * The four sort_by_ ids are separate ints; their numeric values say nothing about any sort
         * order.
         */
        public final static int sort_by_date = R.id.sort_by_date;
        public final static int sort_by_name = R.id.sort_by_name;
        public final static int sort_by_size = R.id.sort_by_size;
        public final static int sort_by_used = R.id.sort_by_used;
        public final static int storage_usage = R.id.storage_usage;
        public final static int toolbar = R.id.toolbar;
        public final static int uninstall_fab = R.id.uninstall_fab;
        public final static int usage_pie_chart = R.id.usage_pie_chart;
    }

    /**
     * Ids of the layouts the app manager inflates.
     */
    public final static class AppLayouts {
        /**
         * Pass these to setContentView or LayoutInflater.inflate. Inflating into a parent with
         * attachToRoot false keeps the parent's layout params without adding the view.
         */
        public final static int activity_app_detail = R.layout.activity_app_detail;
        public final static int activity_uninstall = R.layout.activity_uninstall;
        public final static int fragment_app_backup = R.layout.fragment_app_backup;
        public final static int fragment_app_move = R.layout.fragment_app_move;
        public final static int fragment_overview = R.layout.fragment_overview;
        public final static int layout_backup = R.layout.layout_backup;
        public final static int layout_list_item_app = R.layout.layout_list_item_app;
        public final static int layout_list_item_backup = R.layout.layout_list_item_backup;
        public final static int layout_list_item_detail = R.layout.layout_list_item_detail;
        public final static int layout_list_item_detail_header = R.layout.layout_list_item_detail_header;
        public final static int recycled_view_header = R.layout.recycled_view_header;
    }

    /**
     * Ids of colour resources; resolve them through Resources.
     */
    public final static class AppColors {
        /**
         * Colour ids, not colours. ContextCompat.getColor or Resources.getColor turns one into an
         * ARGB int. Passing the id where a colour is expected compiles but draws the wrong colour.
         */
        public final static int card_row_icon_color_apk = R.color.card_row_icon_color_apk;
        public final static int card_row_icon_color_backup = R.color.card_row_icon_color_backup;
        public final static int card_row_icon_color_sd = R.color.card_row_icon_color_sd;
        public final static int card_row_icon_color_uninstall = R.color.card_row_icon_color_uninstall;
        /**
         * The field names keep the storage_usaget_colour_ spelling of the resources, because each
         * right-hand side must match an existing R.color field.
         */
        public final static int storage_usaget_colour_app = R.color.storage_usaget_colour_app;
        public final static int storage_usaget_colour_free = R.color.storage_usaget_colour_free;
        public final static int storage_usaget_colour_system = R.color.storage_usaget_colour_system;
    }

    /**
     * Ids of drawable resources.
     */
    public final static class AppDrawables {
        /**
         * Drawable ids for setImageResource, MenuItem.setIcon(int) or ContextCompat.getDrawable;
         * each drawable is loaded only when a caller passes its id to one of these.
         */
        public final static int ic_app_app_manager = R.drawable.ic_app_app_manager;
        public final static int ic_backup = R.drawable.ic_backup;
        public final static int ic_install = R.drawable.ic_install;
        public final static int ic_menu_group = R.drawable.ic_menu_group;
        public final static int ic_menu_list = R.drawable.ic_menu_list;
        public final static int ic_notification_app_move = R.drawable.ic_notification_app_move;
        public final static int ic_sd = R.drawable.ic_sd;
        public final static int ic_uninstall = R.drawable.ic_uninstall;
    }

    /**
     * Ids of menu resources.
     */
    public final static class AppMenus {
        /**
         * Menu ids for MenuInflater.inflate(id, menu). The items a menu declares carry ids that
         * can be matched against AppIds.
         */
        public final static int menu_app_detail = R.menu.menu_app_detail;
        public final static int menu_install = R.menu.menu_install;
        public final static int menu_sort = R.menu.menu_sort;
    }

    /**
     * Ids of style resources.
     */
    public final static class AppStyles {
        /**
         * A style id that can be given as the theme argument of AlertDialog.Builder(Context, int);
         * without one, the builder uses the context's default alert dialog theme.
         */
        public final static int AppCompatAppManagerAlertDialogStyle = R.style.AppCompatAppManagerAlertDialogStyle;
    }

    /**
     * Ids of animation resources used for screen transitions.
     */
    public final static class AppAnimations {
        /**
         * Animation ids for Activity.overridePendingTransition(enterAnim, exitAnim), which takes
         * one entering and one exiting id. Here they come as _in and _out pairs for scale,
         * slide_left and slide_right.
         */
        public final static int scale_in = R.anim.scale_in;
        public final static int scale_out = R.anim.scale_out;
        public final static int slide_left_in = R.anim.slide_left_in;
        public final static int slide_left_out = R.anim.slide_left_out;
        public final static int slide_right_in = R.anim.slide_right_in;
        public final static int slide_right_out = R.anim.slide_right_out;
    }
}
