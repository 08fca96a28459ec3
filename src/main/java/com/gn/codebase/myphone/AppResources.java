/*
 * Collects the app's Android resource ids into three holders of int constants: one for strings,
 * one for layouts and one for view ids. Each field has the same name as the R.string, R.layout or
 * R.id field it copies. There are no methods and no state beyond these constants. A caller reads a
 * field and passes the int to an Android API that resolves it, such as Context.getString,
 * LayoutInflater.inflate or View.findViewById. Each field refers to an R field by name, so
 * renaming or deleting a resource makes this file fail to compile instead of failing at runtime.
 */
package com.gn.codebase.myphone;

/**
 * AppResources declares no fields or methods of its own. Every value sits in one of the three
 * static nested classes and is reached by qualified name, for example
 * AppResources.IdResources.toolbar, so no instance is ever needed to read one.
 */
public final class AppResources {
    /**
     * Every field here holds an R.string id, which is an int and not text. Context.getString or
     * Resources.getString turns it into the string for the current configuration at the time of
     * the call. Reading the text again after a locale change can return different words while the
     * int stays the same. An int that names no resource makes getString throw
     * Resources.NotFoundException.
     */
    public final static class StringResources {

        /**
         * The run from here down to password_toggle_content_description copies abc_ prefixed
         * string names and a few other widget strings. They are ordinary R.string entries like the
         * rest, and the prefix only groups them. Each field must keep the exact resource name or
         * this line stops compiling.
         */
        public final static int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
        public final static int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
        public final static int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
        public final static int abc_action_mode_done = R.string.abc_action_mode_done;
        public final static int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
        public final static int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
        public final static int abc_capital_off = R.string.abc_capital_off;
        public final static int abc_capital_on = R.string.abc_capital_on;
        /**
         * The abc_font_family_ entries are string ids, not typeface objects. getString returns
         * whatever text the resource holds, and turning that text into a font is left to whoever
         * reads it.
         */
        public final static int abc_font_family_body_1_material = R.string.abc_font_family_body_1_material;
        public final static int abc_font_family_body_2_material = R.string.abc_font_family_body_2_material;
        public final static int abc_font_family_button_material = R.string.abc_font_family_button_material;
        public final static int abc_font_family_caption_material = R.string.abc_font_family_caption_material;
        public final static int abc_font_family_display_1_material = R.string.abc_font_family_display_1_material;
        public final static int abc_font_family_display_2_material = R.string.abc_font_family_display_2_material;
        public final static int abc_font_family_display_3_material = R.string.abc_font_family_display_3_material;
        public final static int abc_font_family_display_4_material = R.string.abc_font_family_display_4_material;
        public final static int abc_font_family_headline_material = R.string.abc_font_family_headline_material;
        public final static int abc_font_family_menu_material = R.string.abc_font_family_menu_material;
        public final static int abc_font_family_subhead_material = R.string.abc_font_family_subhead_material;
        public final static int abc_font_family_title_material = R.string.abc_font_family_title_material;
        public final static int abc_search_hint = R.string.abc_search_hint;
        public final static int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
        public final static int abc_searchview_description_query = R.string.abc_searchview_description_query;
        public final static int abc_searchview_description_search = R.string.abc_searchview_description_search;
        public final static int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
        public final static int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
        public final static int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
        public final static int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
        public final static int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
        /**
         * Despite their names, appbar_scrolling_view_behavior and bottom_sheet_behavior are string
         * ids here. The field type is int and the id points at a string resource, so getString
         * gives back text, never an object.
         */
        public final static int appbar_scrolling_view_behavior = R.string.appbar_scrolling_view_behavior;
        public final static int bottom_sheet_behavior = R.string.bottom_sheet_behavior;
        public final static int password_toggle_content_description = R.string.password_toggle_content_description;

        /**
         * Thirteen app_name_ fields follow. Twelve of their suffixes recur below as app_pkg_ and
         * app_description_ fields. app_name_promo_cleaner_master is the exception: there is no
         * app_pkg_promo_cleaner_master or app_description_promo_cleaner_master, so code that
         * builds a name, package and description set from one suffix must handle that suffix with
         * a name only.
         */
        public final static int app_name_memory_booster = R.string.app_name_memory_booster;
        public final static int app_name_droid_cleaner = R.string.app_name_droid_cleaner;
        public final static int app_name_cleaner_master = R.string.app_name_cleaner_master;
        public final static int app_name_play = R.string.app_name_play;
        public final static int app_name_promo_cleaner_master = R.string.app_name_promo_cleaner_master;
        public final static int app_name_droid_news = R.string.app_name_droid_news;
        public final static int app_name_trash_cleaner = R.string.app_name_trash_cleaner;
        public final static int app_name_droid_files = R.string.app_name_droid_files;
        public final static int app_name_barcode_master = R.string.app_name_barcode_master;
        public final static int app_name_about_my_droid = R.string.app_name_about_my_droid;
        public final static int app_name_data_monitor = R.string.app_name_data_monitor;
        public final static int app_name_app_manager = R.string.app_name_app_manager;
        public final static int app_name_find_fast_food = R.string.app_name_find_fast_food;
        /**
         * Each app_pkg_ field matches one app_name_ and one app_description_ field by suffix, for
         * example app_pkg_data_monitor with app_name_data_monitor and
         * app_description_data_monitor. The match is by name alone, since nothing links the three
         * ints. A new suffix that should follow the pattern needs all three resources and all
         * three fields.
         */
        public final static int app_pkg_memory_booster = R.string.app_pkg_memory_booster;
        public final static int app_pkg_droid_cleaner = R.string.app_pkg_droid_cleaner;
        public final static int app_pkg_cleaner_master = R.string.app_pkg_cleaner_master;
        public final static int app_pkg_play = R.string.app_pkg_play;
        public final static int app_pkg_droid_news = R.string.app_pkg_droid_news;
        public final static int app_pkg_trash_cleaner = R.string.app_pkg_trash_cleaner;
        public final static int app_pkg_droid_files = R.string.app_pkg_droid_files;
        public final static int app_pkg_barcode_master = R.string.app_pkg_barcode_master;
        public final static int app_pkg_about_my_droid = R.string.app_pkg_about_my_droid;
        public final static int app_pkg_data_monitor = R.string.app_pkg_data_monitor;
        public final static int app_pkg_app_manager = R.string.app_pkg_app_manager;
        public final static int app_pkg_find_fast_food = R.string.app_pkg_find_fast_food;
        public final static int app_description_memory_booster = R.string.app_description_memory_booster;
        public final static int app_description_droid_cleaner = R.string.app_description_droid_cleaner;
        public final static int app_description_cleaner_master = R.string.app_description_cleaner_master;
        public final static int app_description_play = R.string.app_description_play;
        public final static int app_description_droid_news = R.string.app_description_droid_news;
        public final static int app_description_trash_cleaner = R.string.app_description_trash_cleaner;
        public final static int app_description_droid_files = R.string.app_description_droid_files;
        public final static int app_description_barcode_master = R.string.app_description_barcode_master;
        public final static int app_description_about_my_droid = R.string.app_description_about_my_droid;
        public final static int app_description_data_monitor = R.string.app_description_data_monitor;
        public final static int app_description_app_manager = R.string.app_description_app_manager;
        public final static int app_description_find_fast_food = R.string.app_description_find_fast_food;
        /**
         * app_download_button and app_play_button are two separate string resources. The choice
         * between them is made by whoever reads the ids, not here.
         */
        public final static int app_download_button = R.string.app_download_button;
        public final static int app_play_button = R.string.app_play_button;
        /**
         * Five separate activity_title_ ids. activity_title_clean and activity_title_clean_done
         * are distinct resources, as are activity_title_boost and activity_title_no_boost. An id
         * like these can go straight to Activity.setTitle(int), which resolves the text itself.
         */
        public final static int activity_title_promotion = R.string.activity_title_promotion;
        public final static int activity_title_boost = R.string.activity_title_boost;
        public final static int activity_title_clean = R.string.activity_title_clean;
        public final static int activity_title_clean_done = R.string.activity_title_clean_done;
        public final static int activity_title_no_boost = R.string.activity_title_no_boost;
        public final static int settings = R.string.settings;
        
        /**
         * These are label ids only. Whatever values appear next to them are not held in this
         * class.
         */
        public final static int sensor_change = R.string.sensor_change;
        public final static int sensor_delay = R.string.sensor_delay;
        public final static int sensor_power = R.string.sensor_power;
        public final static int sensor_range = R.string.sensor_range;

        /**
         * display_unit is a string id like its neighbours, so its text can vary by locale through
         * the resource system, just as the display_ labels can.
         */
        public final static int display_unit = R.string.display_unit;
        public final static int display_size = R.string.display_size;
        public final static int display_refresh_rate = R.string.display_refresh_rate;
        public final static int display_multi_touch = R.string.display_multi_touch;
        public final static int display_header = R.string.display_header;
        public final static int display_ppi = R.string.display_ppi;

        /**
         * usage_available and usage_total are shared labels, while the system memory, main storage
         * and sd headers are three separate ids. usage_not_available is a fourth text and a
         * different resource from info_unknown further down.
         */
        public final static int usage_system_memory_header = R.string.usage_system_memory_header;
        public final static int usage_available = R.string.usage_available;
        public final static int usage_total = R.string.usage_total;
        public final static int usage_not_available = R.string.usage_not_available;
        public final static int usage_main_storage_header = R.string.usage_main_storage_header;
        public final static int usage_sd_header = R.string.usage_sd_header;

        /**
         * gpu_header heads four gpu_ label ids. opengl_version further down is a separate resource
         * from gpu_version, so the two can hold different text.
         */
        public final static int gpu_header = R.string.gpu_header;
        public final static int gpu_renderer = R.string.gpu_renderer;
        public final static int gpu_clock = R.string.gpu_clock;
        public final static int gpu_extension = R.string.gpu_extension;
        public final static int gpu_version = R.string.gpu_version;


        /**
         * cpu_clock, cpu_clock_min and cpu_clock_max are three independent ids tied together only
         * by their names. The five ids from cpu_no_core to cpu_octa_core are also separate
         * resources, and this class holds no rule for picking one of them.
         */
        public final static int cpu_cpu = R.string.cpu_cpu;
        public final static int cpu_core = R.string.cpu_core;
        public final static int cpu_feature = R.string.cpu_feature;
        public final static int cpu_clock = R.string.cpu_clock;
        public final static int cpu_clock_min = R.string.cpu_clock_min;
        public final static int cpu_clock_max = R.string.cpu_clock_max;
        public final static int cpu_instruction = R.string.cpu_instruction;
        public final static int cpu_temperature = R.string.cpu_temperature;
        public final static int cpu_no_core = R.string.cpu_no_core;
        public final static int cpu_single_core = R.string.cpu_single_core;
        public final static int cpu_dual_core = R.string.cpu_dual_core;
        public final static int cpu_quad_core = R.string.cpu_quad_core;
        public final static int cpu_octa_core = R.string.cpu_octa_core;

        /**
         * camera_no, camera_exception and camera_unknow are three distinct texts. Each field name
         * copies its resource name letter for letter, so changing a spelling means renaming the
         * resource, the field and every reader together.
         */
        public final static int camera_no = R.string.camera_no;
        public final static int camera_exception = R.string.camera_exception;
        public final static int camera_focus = R.string.camera_focus;
        public final static int camera_pixel = R.string.camera_pixel;
        public final static int camera_unknow = R.string.camera_unknow;

        /**
         * radio_signal is a label, and the next four ids are separate texts ending with
         * radio_signal_greate, spelled as its resource is. Which one applies is not decided in
         * this class.
         */
        public final static int radio_signal = R.string.radio_signal;
        public final static int radio_signal_poor = R.string.radio_signal_poor;
        public final static int radio_signal_moderate = R.string.radio_signal_moderate;
        public final static int radio_signal_good = R.string.radio_signal_good;
        public final static int radio_signal_greate = R.string.radio_signal_greate;
        /**
         * radio_sim_status heads seven radio_sim_ text ids, from radio_sim_absent to
         * radio_sim_not_ready, each an independent resource. radio_sim_serial_number further down
         * shares the prefix but is a label outside that set, so a filter on the radio_sim_ prefix
         * would pick it up as well.
         */
        public final static int radio_sim_status = R.string.radio_sim_status;
        public final static int radio_sim_absent = R.string.radio_sim_absent;
        public final static int radio_sim_ready = R.string.radio_sim_ready;
        public final static int radio_sim_card_io_error = R.string.radio_sim_card_io_error;
        public final static int radio_sim_network_locked = R.string.radio_sim_network_locked;
        public final static int radio_sim_require_pin = R.string.radio_sim_require_pin;
        public final static int radio_sim_require_puk = R.string.radio_sim_require_puk;
        public final static int radio_sim_not_ready = R.string.radio_sim_not_ready;
        /**
         * radio_data_connection is a label followed by four separate state texts. Any code
         * grouping ids by the radio_data_ prefix gets all five, the label included.
         */
        public final static int radio_data_connection = R.string.radio_data_connection;
        public final static int radio_data_disconnected = R.string.radio_data_disconnected;
        public final static int radio_data_connecting = R.string.radio_data_connecting;
        public final static int radio_data_connected = R.string.radio_data_connected;
        public final static int radio_data_suspended = R.string.radio_data_suspended;
        /**
         * radio_network through radio_device_id are plain label ids. radio_type and radio_status
         * are distinct from each other and from radio_sim_status.
         */
        public final static int radio_network = R.string.radio_network;
        public final static int radio_roaming = R.string.radio_roaming;
        public final static int radio_operator = R.string.radio_operator;
        public final static int radio_operator_country = R.string.radio_operator_country;
        public final static int radio_number = R.string.radio_number;
        public final static int radio_status = R.string.radio_status;
        public final static int radio_type = R.string.radio_type;
        public final static int radio_sim_serial_number = R.string.radio_sim_serial_number;
        public final static int radio_device_id = R.string.radio_device_id;



        /**
         * sd_date and sd_model are two label ids under their own sd_ prefix, separate from
         * usage_sd_header above.
         */
        public final static int sd_date = R.string.sd_date;
        public final static int sd_model = R.string.sd_model;

        /**
         * Ten system_ label ids follow. system_root and system_up_time are strings like the rest,
         * and no value formatting lives in this class.
         */
        public final static int system_model = R.string.system_model;
        public final static int system_os = R.string.system_os;
        public final static int system_bootloader = R.string.system_bootloader;
        public final static int system_build_number = R.string.system_build_number;
        public final static int system_dalvik = R.string.system_dalvik;
        public final static int system_hardware = R.string.system_hardware;
        public final static int system_kernel = R.string.system_kernel;
        public final static int system_board = R.string.system_board;
        public final static int system_root = R.string.system_root;
        public final static int system_up_time = R.string.system_up_time;

        /**
         * Nine tab_ title ids. Field order here sets nothing at runtime, and each int is only the
         * R.string id of the same name.
         */
        public final static int tab_screen= R.string.tab_screen;
        public final static int tab_cpu= R.string.tab_cpu;
        public final static int tab_camera= R.string.tab_camera;
        public final static int tab_sensor = R.string.tab_sensor;
        public final static int tab_memory= R.string.tab_memory;
        public final static int tab_radio= R.string.tab_radio;
        public final static int tab_network= R.string.tab_network;
        public final static int tab_wireless = R.string.tab_wireless;
        public final static int tab_platform= R.string.tab_platform;

        /**
         * wireless_bt_off and wireless_bt_no are separate texts, as are wireless_wifi_off and
         * wireless_wifi_no_signal further down. wireless_mac_address_restricted is one more
         * independent string id in the same run.
         */
        public final static int wireless_bt = R.string.wireless_bt;
        public final static int wireless_bt_off= R.string.wireless_bt_off;
        public final static int wireless_bt_no= R.string.wireless_bt_no;
        public final static int wireless_bt_name = R.string.wireless_bt_name;
        public final static int wireless_bt_address = R.string.wireless_bt_address;
        public final static int wireless_mac_address_restricted = R.string.wireless_mac_address_restricted;
        public final static int wireless_other= R.string.wireless_other;
        public final static int wireless_other_ir = R.string.wireless_other_ir;
        public final static int wireless_other_ir_range= R.string.wireless_other_ir_range;
        /**
         * wireless_wifi_ipv4 and wireless_wifi_ipv6 are two label ids, so each address family has
         * its own text.
         */
        public final static int wireless_wifi_ipv4= R.string.wireless_wifi_ipv4;
        public final static int wireless_wifi_ipv6= R.string.wireless_wifi_ipv6;
        public final static int wireless_wifi_mac = R.string.wireless_wifi_mac;
        public final static int wireless_wifi_no_signal = R.string.wireless_wifi_no_signal;
        public final static int wireless_wifi_off = R.string.wireless_wifi_off;
        public final static int wireless_wifi_speed = R.string.wireless_wifi_speed;
        /**
         * yes and no sit inside the wireless_ run but carry no prefix. They are separate from
         * support_yes and support_no and from enable and disable further down, so six distinct
         * resources can hold similar words for different places.
         */
        public final static int yes = R.string.yes;
        /**
         * wireless_other_nfx keeps its resource name exactly as spelled. It belongs with
         * wireless_other_ir and wireless_other_ir_range only by prefix.
         */
        public final static int wireless_other_nfx = R.string.wireless_other_nfx;
        public final static int no = R.string.no;
        public final static int wireless_wifi = R.string.wireless_wifi;
        public final static int wireless_wifi_ssid = R.string.wireless_wifi_ssid;


        /**
         * Each permission_explanation_ id is a separate resource. A permission with no entry here
         * has no dedicated explanation text among these fields.
         */
        public final static int permission_explanation_camera = R.string.permission_explanation_camera;
        public final static int permission_explanation_location = R.string.permission_explanation_location;
        public final static int permission_explanation_read_phone_state = R.string.permission_explanation_read_phone_state;
        public final static int permission_explanation_read_external = R.string.permission_explanation_read_external;

        /**
         * time_format_install_time and the three battery_history_ ids are plain string ids. If
         * their text holds format specifiers, the caller must pass matching arguments to
         * getString(int, Object...), which formats by String.format rules and throws
         * MissingFormatArgumentException when an argument is missing. The id alone doesn't show
         * which case applies.
         */
        public final static int time_format_install_time = R.string.time_format_install_time;
        public final static int battery_history_hours = R.string.battery_history_hours;
        public final static int battery_history_minutes = R.string.battery_history_minutes;
        public final static int battery_history_seconds = R.string.battery_history_seconds;

        /**
         * title_remove and the three dialog_ button ids are separate resources. Two of them
         * holding equal text would still be two ids.
         */
        public final static int title_remove = R.string.title_remove;
        public final static int dialog_device_admin_button = R.string.dialog_device_admin_button;

        public final static int dialog_usage_access_button = R.string.dialog_usage_access_button;

        public final static int dialog_accessibility_button = R.string.dialog_accessibility_button;

        /**
         * status_bar_notification_info_overflow and search_menu_title are two more independent
         * ids. search_menu_title is not the same resource as search or abc_search_hint.
         */
        public final static int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
        public final static int search_menu_title = R.string.search_menu_title;

        /**
         * Permission prompt texts. The per-permission explanations are further up, in the
         * permission_explanation_ entries.
         */
        public final static int permission_explanation_title = R.string.permission_explanation_title;
        public final static int permission_explanation_message = R.string.permission_explanation_message;
        /**
         * permission_understand, permission_required and permission_deny are three separate texts.
         * Which one a prompt shows is left to the code reading them.
         */
        public final static int permission_understand = R.string.permission_understand;
        public final static int permission_required = R.string.permission_required;
        public final static int permission_deny = R.string.permission_deny;

        /**
         * search is a third search-related string, separate from search_menu_title and
         * abc_search_hint. Picking one of them picks only its own text.
         */
        public final static int search = R.string.search;

        /**
         * resolution is its own resource and is not shared with display_size.
         */
        public final static int resolution = R.string.resolution;

        /**
         * need_permission is a separate id from the permission_ prompt texts. info_unknown is
         * separate from usage_not_available and camera_unknow, so each can read differently.
         */
        public final static int need_permission = R.string.need_permission;
        public final static int info_unknown = R.string.info_unknown;
        public final static int vendor = R.string.vendor;

        /**
         * support_yes and support_no are a second yes and no pair. Changing the text of one pair
         * leaves the other pair as it was.
         */
        public final static int support_yes = R.string.support_yes;
        public final static int support_no = R.string.support_no;

        public final static int opengl_version = R.string.opengl_version;

        /**
         * manufacturer and vendor, two fields up, are two resources, not one resource under two
         * names.
         */
        public final static int manufacturer = R.string.manufacturer;

        /**
         * A second camera_ run follows: camera_video, camera_stabilization, camera_front,
         * camera_back and camera_pictures. It is interleaved with enable, disable,
         * character_counter_pattern and the path_password_ ids, so in this part fields are grouped
         * by name, not by position.
         */
        public final static int camera_video = R.string.camera_video;
        public final static int camera_stabilization = R.string.camera_stabilization;
        public final static int enable = R.string.enable;
        public final static int camera_front = R.string.camera_front;
        public final static int character_counter_pattern = R.string.character_counter_pattern;
        /**
         * The four path_password_ ids are string resources too. Whatever their text contains,
         * getString returns it as a String, and nothing here parses it.
         */
        public final static int path_password_eye = R.string.path_password_eye;
        public final static int path_password_eye_mask_strike_through = R.string.path_password_eye_mask_strike_through;
        public final static int path_password_eye_mask_visible = R.string.path_password_eye_mask_visible;
        public final static int path_password_strike_through = R.string.path_password_strike_through;
        public final static int camera_back = R.string.camera_back;
        public final static int disable = R.string.disable;
        public final static int camera_pictures = R.string.camera_pictures;
    }

    /**
     * Each field is an R.layout id, which names the XML layout file of the same name under
     * res/layout. One id covers every qualified variant of that file, such as layout-land, and the
     * system picks the variant when inflating. LayoutInflater.inflate and Activity.setContentView
     * take such ids. Deleting or renaming the file removes the R field, and this class then stops
     * compiling.
     */
    public final static class LayoutResources {
        public final static int fragment_promotion = R.layout.fragment_promotion;
        public final static int activity_container_with_static_tb = R.layout.activity_container_with_static_tb;
        public final static int fragment_about_my_droid = R.layout.fragment_about_my_droid;
        /**
         * activity_spash keeps the exact file name, so the field and the file must change
         * together.
         */
        public final static int activity_spash = R.layout.activity_spash;
        public final static int fragment_full_screen_dialog = R.layout.fragment_full_screen_dialog;
        public final static int fragment_base_spec = R.layout.fragment_base_spec;
        /**
         * layout_list_header_spec and layout_list_item_spec share name parts with list_header_spec
         * and the list_item_*_spec ids in IdResources. Views in an inflated layout can be found
         * only with the ids that layout itself assigns.
         */
        public final static int layout_list_header_spec = R.layout.layout_list_header_spec;
        public final static int layout_list_item_spec = R.layout.layout_list_item_spec;
        public final static int layout_list_item_promotion = R.layout.layout_list_item_promotion;
        /**
         * recycled_view_header and recycledview_header are two different layout files, one with an
         * underscore between recycled and view and one without. Each field points only at its own
         * file.
         */
        public final static int recycled_view_header = R.layout.recycled_view_header;
        public final static int recycledview_header = R.layout.recycledview_header;

        /**
         * From here down the layouts carry abc_, design_, notification_ and select_dialog_
         * prefixes. They are R.layout entries like the app's own and resolve the same way.
         */
        public final static int abc_action_bar_title_item = R.layout.abc_action_bar_title_item;
        public final static int abc_action_bar_up_container = R.layout.abc_action_bar_up_container;
        public final static int abc_action_menu_item_layout = R.layout.abc_action_menu_item_layout;
        public final static int abc_action_menu_layout = R.layout.abc_action_menu_layout;
        public final static int abc_action_mode_bar = R.layout.abc_action_mode_bar;
        public final static int abc_action_mode_close_item_material = R.layout.abc_action_mode_close_item_material;
        public final static int abc_activity_chooser_view = R.layout.abc_activity_chooser_view;
        public final static int abc_activity_chooser_view_list_item = R.layout.abc_activity_chooser_view_list_item;
        public final static int abc_alert_dialog_button_bar_material = R.layout.abc_alert_dialog_button_bar_material;
        public final static int abc_alert_dialog_material = R.layout.abc_alert_dialog_material;
        public final static int abc_alert_dialog_title_material = R.layout.abc_alert_dialog_title_material;
        public final static int abc_dialog_title_material = R.layout.abc_dialog_title_material;
        public final static int abc_expanded_menu_layout = R.layout.abc_expanded_menu_layout;
        public final static int abc_list_menu_item_checkbox = R.layout.abc_list_menu_item_checkbox;
        public final static int abc_list_menu_item_icon = R.layout.abc_list_menu_item_icon;
        public final static int abc_list_menu_item_layout = R.layout.abc_list_menu_item_layout;
        public final static int abc_list_menu_item_radio = R.layout.abc_list_menu_item_radio;
        public final static int abc_popup_menu_header_item_layout = R.layout.abc_popup_menu_header_item_layout;
        public final static int abc_popup_menu_item_layout = R.layout.abc_popup_menu_item_layout;
        public final static int abc_screen_content_include = R.layout.abc_screen_content_include;
        public final static int abc_screen_simple = R.layout.abc_screen_simple;
        public final static int abc_screen_simple_overlay_action_mode = R.layout.abc_screen_simple_overlay_action_mode;
        public final static int abc_screen_toolbar = R.layout.abc_screen_toolbar;
        public final static int abc_search_dropdown_item_icons_2line = R.layout.abc_search_dropdown_item_icons_2line;
        public final static int abc_search_view = R.layout.abc_search_view;
        public final static int abc_select_dialog_material = R.layout.abc_select_dialog_material;

        public final static int design_bottom_navigation_item = R.layout.design_bottom_navigation_item;
        public final static int design_bottom_sheet_dialog = R.layout.design_bottom_sheet_dialog;
        public final static int design_layout_snackbar = R.layout.design_layout_snackbar;
        /**
         * design_layout_snackbar and design_layout_snackbar_include are two separate layout files,
         * each with its own id.
         */
        public final static int design_layout_snackbar_include = R.layout.design_layout_snackbar_include;
        public final static int design_layout_tab_icon = R.layout.design_layout_tab_icon;
        public final static int design_layout_tab_text = R.layout.design_layout_tab_text;
        public final static int design_menu_item_action_area = R.layout.design_menu_item_action_area;
        public final static int design_navigation_item = R.layout.design_navigation_item;
        public final static int design_navigation_item_header = R.layout.design_navigation_item_header;
        public final static int design_navigation_item_separator = R.layout.design_navigation_item_separator;
        public final static int design_navigation_item_subheader = R.layout.design_navigation_item_subheader;
        public final static int design_navigation_menu = R.layout.design_navigation_menu;
        public final static int design_navigation_menu_item = R.layout.design_navigation_menu_item;
        public final static int design_text_input_password_icon = R.layout.design_text_input_password_icon;

        /**
         * Any layout id handed to RemoteViews(String, int) is inflated in another process. Such a
         * layout inflates there only if all of its views are of kinds RemoteViews supports.
         */
        public final static int notification_action = R.layout.notification_action;
        public final static int notification_action_tombstone = R.layout.notification_action_tombstone;
        public final static int notification_media_action = R.layout.notification_media_action;
        public final static int notification_media_cancel_action = R.layout.notification_media_cancel_action;
        public final static int notification_template_big_media = R.layout.notification_template_big_media;
        public final static int notification_template_big_media_custom = R.layout.notification_template_big_media_custom;
        public final static int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;
        public final static int notification_template_big_media_narrow_custom = R.layout.notification_template_big_media_narrow_custom;
        public final static int notification_template_custom_big = R.layout.notification_template_custom_big;
        public final static int notification_template_icon_group = R.layout.notification_template_icon_group;
        public final static int notification_template_lines_media = R.layout.notification_template_lines_media;
        public final static int notification_template_media = R.layout.notification_template_media;
        public final static int notification_template_media_custom = R.layout.notification_template_media_custom;
        public final static int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
        public final static int notification_template_part_time = R.layout.notification_template_part_time;

        /**
         * The three select_dialog_ layouts are separate files for the plain, multiple-choice and
         * single-choice rows their names list. Each is its own id.
         */
        public final static int select_dialog_item_material = R.layout.select_dialog_item_material;
        public final static int select_dialog_multichoice_material = R.layout.select_dialog_multichoice_material;
        public final static int select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;
        public final static int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;

    }

    /**
     * Each field is an R.id int. View.findViewById searches a view and its descendants and returns
     * the first match or null. An id reused in several layouts, such as title or text, therefore
     * finds whichever matching view comes first in the tree searched.
     */
    public final static class IdResources{
        /**
         * main_content, frame_content, content and container are four separate ids.
         * Views found with one are not found with another.
         */
        public final static int main_content = R.id.main_content;
        public final static int frame_content = R.id.frame_content;
        /**
         * list and list_item are the app's own ids, not android.R.id.list. ListActivity looks up
         * android.R.id.list, so a view carrying this list id does not satisfy it.
         */
        public final static int list = R.id.list;
        public final static int list_item = R.id.list_item;
        public final static int progress_wheel = R.id.progress_wheel;
        public final static int select_dialog_listview = R.id.select_dialog_listview;
        /**
         * findViewById returns null for any of these search_ ids unless the layout being searched
         * assigns them.
         */
        public final static int search_bar = R.id.search_bar;
        public final static int search_mag_icon = R.id.search_mag_icon;
        public final static int search_plate = R.id.search_plate;
        public final static int search_src_text = R.id.search_src_text;
        public final static int search_close_btn = R.id.search_close_btn;
        public final static int search_edit_frame = R.id.search_edit_frame;
        public final static int search_voice_btn = R.id.search_voice_btn;
        public final static int search_go_btn = R.id.search_go_btn;
        public final static int search_badge = R.id.search_badge;
        public final static int search_button = R.id.search_button;
        public final static int submit_area = R.id.submit_area;
        public final static int touch_outside = R.id.touch_outside;
        public final static int design_bottom_sheet = R.id.design_bottom_sheet;
        /**
         * tabs, viewpager, toolbar and appbar are separate ids from pager further down. A lookup
         * with pager never finds a view that carries viewpager.
         */
        public final static int tabs = R.id.tabs;
        public final static int viewpager = R.id.viewpager;
        public final static int toolbar = R.id.toolbar;
        public final static int appbar = R.id.appbar;
        public final static int container = R.id.container;
        public final static int action_divider = R.id.action_divider;
        public final static int action0 = R.id.action0;
        public final static int action_bar = R.id.action_bar;
        public final static int action_bar_activity_content = R.id.action_bar_activity_content;
        public final static int action_bar_container = R.id.action_bar_container;
        public final static int action_bar_root = R.id.action_bar_root;
        public final static int action_bar_spinner = R.id.action_bar_spinner;
        public final static int action_bar_subtitle = R.id.action_bar_subtitle;
        public final static int action_bar_title = R.id.action_bar_title;
        public final static int action_context_bar = R.id.action_context_bar;
        public final static int action_menu_divider = R.id.action_menu_divider;
        public final static int action_menu_presenter = R.id.action_menu_presenter;
        public final static int action_mode_bar = R.id.action_mode_bar;
        public final static int action_mode_bar_stub = R.id.action_mode_bar_stub;
        public final static int action_mode_close_button = R.id.action_mode_close_button;
        public final static int activity_chooser_view_content = R.id.activity_chooser_view_content;
        public final static int decor_content_parent = R.id.decor_content_parent;
        public final static int default_activity_button = R.id.default_activity_button;
        public final static int edit_query = R.id.edit_query;
        public final static int expand_activities_button = R.id.expand_activities_button;
        public final static int expanded_menu = R.id.expanded_menu;
        public final static int split_action_bar = R.id.split_action_bar;
        /**
         * splash_bg and splash_logo are plain view ids. They find views only inside a layout that
         * assigns them.
         */
        public final static int splash_bg = R.id.splash_bg;
        public final static int splash_logo = R.id.splash_logo;
        public final static int title_template = R.id.title_template;
        public final static int titleDividerNoCustom = R.id.titleDividerNoCustom;
        public final static int alertTitle = R.id.alertTitle;
        public final static int topPanel = R.id.topPanel;
        public final static int buttonPanel = R.id.buttonPanel;
        public final static int parentPanel = R.id.parentPanel;
        public final static int contentPanel = R.id.contentPanel;
        public final static int customPanel = R.id.customPanel;
        public final static int scrollView = R.id.scrollView;
        public final static int scrollIndicatorUp = R.id.scrollIndicatorUp;
        public final static int scrollIndicatorDown = R.id.scrollIndicatorDown;
        public final static int textSpacerNoButtons = R.id.textSpacerNoButtons;
        public final static int textSpacerNoTitle = R.id.textSpacerNoTitle;
        public final static int spacer = R.id.spacer;
        /**
         * This is the app's own R.id.content, a different int from android.R.id.content. A lookup
         * with one never returns the view that carries the other.
         */
        public final static int content = R.id.content;
        public final static int checkbox = R.id.checkbox;
        public final static int radio = R.id.radio;
        public final static int shortcut = R.id.shortcut;
        public final static int submenuarrow = R.id.submenuarrow;
        public final static int image = R.id.image;
        public final static int action_text = R.id.action_text;
        public final static int media_actions = R.id.media_actions;
        public final static int right_side = R.id.right_side;
        public final static int notification_background = R.id.notification_background;
        public final static int notification_main_column = R.id.notification_main_column;
        public final static int notification_main_column_container = R.id.notification_main_column_container;
        public final static int icon_group = R.id.icon_group;
        public final static int line1 = R.id.line1;
        public final static int text = R.id.text;
        public final static int info = R.id.info;
        public final static int time = R.id.time;
        public final static int line3 = R.id.line3;
        public final static int right_icon = R.id.right_icon;
        public final static int actions = R.id.actions;
        public final static int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
        public final static int action_container = R.id.action_container;
        public final static int chronometer = R.id.chronometer;
        public final static int custom = R.id.custom;
        /**
         * From masked down to listMode, many names read like attribute values. Each is still just
         * an R.id int, and findViewById with an id that no view in the searched tree carries
         * returns null.
         */
        public final static int masked = R.id.masked;
        public final static int normal = R.id.normal;
        public final static int all = R.id.all;
        public final static int cancel_action = R.id.cancel_action;
        public final static int pager = R.id.pager;
        public final static int auto = R.id.auto;
        public final static int start = R.id.start;
        public final static int beginning = R.id.beginning;
        public final static int action_image = R.id.action_image;
        public final static int title = R.id.title;
        public final static int wrap_content = R.id.wrap_content;
        public final static int end = R.id.end;
        public final static int bottom = R.id.bottom;
        public final static int none = R.id.none;
        public final static int right = R.id.right;
        public final static int center = R.id.center;
        public final static int center_vertical = R.id.center_vertical;
        public final static int center_horizontal = R.id.center_horizontal;
        public final static int middle = R.id.middle;
        public final static int fill_vertical = R.id.fill_vertical;
        public final static int top = R.id.top;
        public final static int left = R.id.left;
        public final static int parallax = R.id.parallax;
        public final static int pin = R.id.pin;
        /**
         * list_header, list_item_primary_promotion, list_item_secondary_promotion and
         * list_item_download are distinct from list_header_spec and the _spec item ids at the end
         * of this class. A holder for one row layout must use the ids of that layout.
         */
        public final static int list_header = R.id.list_header;
        public final static int list_item_primary_promotion = R.id.list_item_primary_promotion;
        public final static int list_item_secondary_promotion = R.id.list_item_secondary_promotion;
        public final static int list_item_download = R.id.list_item_download;
        public final static int fill = R.id.fill;
        public final static int clip_vertical = R.id.clip_vertical;
        public final static int clip_horizontal = R.id.clip_horizontal;
        public final static int fill_horizontal = R.id.fill_horizontal;
        public final static int end_padder = R.id.end_padder;
        public final static int mini = R.id.mini;
        public final static int visible = R.id.visible;
        public final static int scrollable = R.id.scrollable;
        public final static int fixed = R.id.fixed;
        public final static int tabMode = R.id.tabMode;
        public final static int enterAlways = R.id.enterAlways;
        public final static int always = R.id.always;
        public final static int never = R.id.never;
        public final static int ifRoom = R.id.ifRoom;
        public final static int withText = R.id.withText;
        public final static int collapseActionView = R.id.collapseActionView;
        public final static int exitUntilCollapsed = R.id.exitUntilCollapsed;
        public final static int useLogo = R.id.useLogo;
        public final static int scroll = R.id.scroll;
        public final static int snap = R.id.snap;
        public final static int src_over = R.id.src_over;
        public final static int src_in = R.id.src_in;
        public final static int src_atop = R.id.src_atop;
        public final static int screen = R.id.screen;
        public final static int multiply = R.id.multiply;
        public final static int add = R.id.add;
        public final static int enterAlwaysCollapsed = R.id.enterAlwaysCollapsed;
        public final static int showTitle = R.id.showTitle;
        public final static int showHome = R.id.showHome;
        public final static int homeAsUp = R.id.homeAsUp;
        public final static int home = R.id.home;
        public final static int showCustom = R.id.showCustom;
        public final static int disableHome = R.id.disableHome;
        public final static int listMode = R.id.listMode;
        /**
         * text2 is the app's R.id.text2, not android.R.id.text2. Framework row layouts assign the
         * android one, so this field does not find views in them.
         */
        public final static int text2 = R.id.text2;
        public final static int text_input_password_toggle = R.id.text_input_password_toggle;
        public final static int design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;
        public final static int design_menu_item_action_area = R.id.design_menu_item_action_area;
        public final static int design_menu_item_text = R.id.design_menu_item_text;
        public final static int design_navigation_view = R.id.design_navigation_view;
        public final static int navigation_header_container = R.id.navigation_header_container;
        public final static int largeLabel = R.id.largeLabel;
        public final static int smallLabel = R.id.smallLabel;
        public final static int progress_horizontal = R.id.progress_horizontal;
        public final static int progress_circular = R.id.progress_circular;
        /**
         * R.id values can also serve as keys for View.setTag(int, Object), which throws
         * IllegalArgumentException unless the key is an application resource id. Ids of this kind
         * therefore need not belong to any view.
         */
        public final static int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
        public final static int recycler_view = R.id.recycler_view;
        public final static int up = R.id.up;
        public final static int view_offset_helper = R.id.view_offset_helper;
        public final static int transition_current_scene = R.id.transition_current_scene;
        public final static int transition_scene_layoutid_cache = R.id.transition_scene_layoutid_cache;
        public final static int textinput_error = R.id.textinput_error;
        public final static int textinput_counter = R.id.textinput_counter;
        public final static int snackbar_action = R.id.snackbar_action;
        public final static int snackbar_text = R.id.snackbar_text;
        /**
         * list_header_spec, list_item_primary_spec and list_item_secondary_spec mirror the
         * _promotion ids by name, but each is its own int. A lookup in a row that assigns the
         * other set returns null.
         */
        public final static int list_header_spec = R.id.list_header_spec;
        public final static int icon = R.id.icon;
        public final static int list_item_primary_spec = R.id.list_item_primary_spec;
        public final static int list_item_secondary_spec = R.id.list_item_secondary_spec;
        /**
         * list_item_icon_promotion is a different id from the plain icon id two fields up. Views
         * carrying one are not found with the other.
         */
        public final static int list_item_icon_promotion = R.id.list_item_icon_promotion;

    }

}
