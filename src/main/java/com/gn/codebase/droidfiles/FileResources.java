/*
 * Mirrors this package's generated R ids under the same resource types and field names, so
 * FileResources.string.search holds the same int as R.string.search. Each nested class copies one
 * resource type. A field holds only the id, and the resource itself is fetched through the
 * platform call that takes that type. Within each nested class the fields are kept in alphabetical
 * order, and a new line should go in its place in that order.
 */
package com.gn.codebase.droidfiles;

/**
 * The file manager's resource ids, each copied from this package's R. Only the names the file
 * manager reads through this class are listed; a resource renamed or removed without its line
 * here breaks the build.
 */
public final class FileResources {
    /**
     * String ids, for calls such as getString or setText(int). The int is the id, never the text,
     * so joining it onto a string with + gives its digits instead of the words.
     */
    public final static class string {
        /**
         * Most action_ labels have an ic_action_ icon under drawable with the same suffix, for
         * example action_copy and ic_action_copy. action_add_bookmark, action_new_folder and
         * action_unselect_all have none.
         */
        public final static int action_about = R.string.action_about;
        public final static int action_add_bookmark = R.string.action_add_bookmark;
        public final static int action_copy = R.string.action_copy;
        public final static int action_delete = R.string.action_delete;
        public final static int action_home = R.string.action_home;
        public final static int action_move = R.string.action_move;
        public final static int action_new_folder = R.string.action_new_folder;
        public final static int action_rename = R.string.action_rename;
        public final static int action_select_all = R.string.action_select_all;
        public final static int action_select_more = R.string.action_select_more;
        public final static int action_send = R.string.action_send;
        public final static int action_unselect_all = R.string.action_unselect_all;
        public final static int app_name_droid_files = R.string.app_name_droid_files;
        public final static int button_cancel = R.string.button_cancel;
        public final static int button_paste = R.string.button_paste;
        /**
         * The combine, duplicate and replace buttons each have a dialog_message_conflict_ string
         * with the same suffix. skip and stop have none.
         */
        public final static int dialog_button_combine = R.string.dialog_button_combine;
        public final static int dialog_button_duplicate = R.string.dialog_button_duplicate;
        public final static int dialog_button_replace = R.string.dialog_button_replace;
        public final static int dialog_button_skip = R.string.dialog_button_skip;
        public final static int dialog_button_stop = R.string.dialog_button_stop;
        public final static int dialog_clear_history_message = R.string.dialog_clear_history_message;
        public final static int dialog_clear_history_title = R.string.dialog_clear_history_title;
        public final static int dialog_conflict_dest = R.string.dialog_conflict_dest;
        public final static int dialog_conflict_last_modified = R.string.dialog_conflict_last_modified;
        public final static int dialog_conflict_same_action = R.string.dialog_conflict_same_action;
        public final static int dialog_conflict_src = R.string.dialog_conflict_src;
        /**
         * dialog_delete_file_item and dialog_delete_file_items are two separate string resources,
         * not one plurals resource, so the calling code must choose between them itself.
         */
        public final static int dialog_delete_file_item = R.string.dialog_delete_file_item;
        public final static int dialog_delete_file_items = R.string.dialog_delete_file_items;
        public final static int dialog_delete_file_message = R.string.dialog_delete_file_message;
        public final static int dialog_deleting = R.string.dialog_deleting;
        public final static int dialog_file_conflict_title = R.string.dialog_file_conflict_title;
        public final static int dialog_folder_conflict_title = R.string.dialog_folder_conflict_title;
        public final static int dialog_message_conflict_combine = R.string.dialog_message_conflict_combine;
        public final static int dialog_message_conflict_duplicate = R.string.dialog_message_conflict_duplicate;
        public final static int dialog_message_conflict_replace = R.string.dialog_message_conflict_replace;
        public final static int file_detail_date = R.string.file_detail_date;
        public final static int file_detail_empty = R.string.file_detail_empty;
        public final static int file_detail_file = R.string.file_detail_file;
        public final static int file_detail_folder = R.string.file_detail_folder;
        public final static int file_detail_loading_size = R.string.file_detail_loading_size;
        public final static int file_detail_path = R.string.file_detail_path;
        public final static int file_detail_permission = R.string.file_detail_permission;
        public final static int file_detail_read_only = R.string.file_detail_read_only;
        public final static int file_detail_read_write = R.string.file_detail_read_write;
        public final static int file_detail_size = R.string.file_detail_size;
        public final static int file_detail_title = R.string.file_detail_title;
        public final static int file_detail_type = R.string.file_detail_type;
        public final static int file_not_exist = R.string.file_not_exist;
        public final static int files_count_calculating = R.string.files_count_calculating;
        public final static int header_category = R.string.header_category;
        public final static int header_home = R.string.header_home;
        /**
         * item_selected and items_selected are also two plain strings, not a plurals resource, so
         * the choice between them is made in code.
         */
        public final static int item_selected = R.string.item_selected;
        public final static int items_selected = R.string.items_selected;
        public final static int menu_hide_hidden = R.string.menu_hide_hidden;
        public final static int menu_show_hidden = R.string.menu_show_hidden;
        public final static int permission_exit = R.string.permission_exit;
        public final static int permission_explanation_read_external = R.string.permission_explanation_read_external;
        public final static int permission_not_granted = R.string.permission_not_granted;
        public final static int permission_required = R.string.permission_required;
        public final static int scanning = R.string.scanning;
        public final static int search = R.string.search;
        public final static int settings = R.string.settings;
        public final static int snack_bar_search_no_found = R.string.snack_bar_search_no_found;
        public final static int tab_phone_storage = R.string.tab_phone_storage;
        public final static int tab_sd_storage = R.string.tab_sd_storage;
        public final static int title_bookmark = R.string.title_bookmark;
        public final static int title_history = R.string.title_history;
    }

    /**
     * View ids, for findViewById on a view or an activity. The lookup returns null when no view
     * under the searched root carries the id, so an id listed here does not prove that a given
     * layout contains it.
     */
    public final static class id {
        public final static int action_clear = R.id.action_clear;
        public final static int calculating = R.id.calculating;
        public final static int delete_progress = R.id.delete_progress;
        public final static int drawer_layout = R.id.drawer_layout;
        public final static int file_copy_count_progress_text = R.id.file_copy_count_progress_text;
        public final static int file_copy_size_progress_text = R.id.file_copy_size_progress_text;
        public final static int file_operation_status_area = R.id.file_operation_status_area;
        public final static int file_progress = R.id.file_progress;
        public final static int folder_name = R.id.folder_name;
        public final static int history_list = R.id.history_list;
        public final static int list_header = R.id.list_header;
        public final static int list_item_checkbox = R.id.list_item_checkbox;
        /**
         * The list_item_ ids come in sets by suffix: icon_, primary_ and secondary_ each exist for
         * _file, _history, _shortcut and _storage. list_item_primary and list_item_secondary also
         * exist without a suffix.
         */
        public final static int list_item_date_history = R.id.list_item_date_history;
        public final static int list_item_icon_file = R.id.list_item_icon_file;
        public final static int list_item_icon_history = R.id.list_item_icon_history;
        public final static int list_item_icon_shortcut = R.id.list_item_icon_shortcut;
        public final static int list_item_icon_storage = R.id.list_item_icon_storage;
        public final static int list_item_primary = R.id.list_item_primary;
        public final static int list_item_primary_file = R.id.list_item_primary_file;
        public final static int list_item_primary_history = R.id.list_item_primary_history;
        public final static int list_item_primary_shortcut = R.id.list_item_primary_shortcut;
        public final static int list_item_primary_storage = R.id.list_item_primary_storage;
        public final static int list_item_secondary = R.id.list_item_secondary;
        public final static int list_item_secondary_file = R.id.list_item_secondary_file;
        public final static int list_item_secondary_history = R.id.list_item_secondary_history;
        public final static int list_item_secondary_shortcut = R.id.list_item_secondary_shortcut;
        public final static int list_item_secondary_storage = R.id.list_item_secondary_storage;
        public final static int list_item_size_file = R.id.list_item_size_file;
        public final static int menu_search = R.id.menu_search;
        /**
         * menu_show_hidden is also a field of string. The two are separate ints of separate
         * resource types, so the nested class named in the reference decides which one is meant.
         */
        public final static int menu_show_hidden = R.id.menu_show_hidden;
        public final static int pager = R.id.pager;
        public final static int search_edit_frame = R.id.search_edit_frame;
        public final static int search_progress = R.id.search_progress;
        public final static int search_result_list = R.id.search_result_list;
        public final static int shortcut_list = R.id.shortcut_list;
        public final static int tabs = R.id.tabs;
        public final static int toolbar = R.id.toolbar;
    }

    /**
     * Drawable ids. They are passed to setImageResource or resolved with
     * ContextCompat.getDrawable, and each resolution yields a Drawable.
     */
    public final static class drawable {
        public final static int ic_action_about = R.drawable.ic_action_about;
        public final static int ic_action_bookmark = R.drawable.ic_action_bookmark;
        public final static int ic_action_copy = R.drawable.ic_action_copy;
        public final static int ic_action_delete = R.drawable.ic_action_delete;
        public final static int ic_action_folder = R.drawable.ic_action_folder;
        public final static int ic_action_home = R.drawable.ic_action_home;
        public final static int ic_action_move = R.drawable.ic_action_move;
        public final static int ic_action_rename = R.drawable.ic_action_rename;
        public final static int ic_action_select_all = R.drawable.ic_action_select_all;
        public final static int ic_action_select_more = R.drawable.ic_action_select_more;
        public final static int ic_action_send = R.drawable.ic_action_send;
        public final static int ic_file_folder = R.drawable.ic_file_folder;
        public final static int ic_menu_hide = R.drawable.ic_menu_hide;
        public final static int ic_menu_show = R.drawable.ic_menu_show;
        public final static int ic_path = R.drawable.ic_path;
        public final static int search_bg = R.drawable.search_bg;
    }

    /**
     * Layout ids, for setContentView or LayoutInflater.inflate. Each inflation builds a new view
     * tree from the layout.
     */
    public final static class layout {
        public final static int activity_droid_files_main = R.layout.activity_droid_files_main;
        public final static int activity_search = R.layout.activity_search;
        public final static int fragment_shortcut = R.layout.fragment_shortcut;
        public final static int layout_delete = R.layout.layout_delete;
        public final static int layout_list_item_action = R.layout.layout_list_item_action;
        public final static int layout_list_item_file = R.layout.layout_list_item_file;
        public final static int layout_list_item_file_detail = R.layout.layout_list_item_file_detail;
        public final static int layout_list_item_history = R.layout.layout_list_item_history;
        public final static int layout_list_item_shortcut = R.layout.layout_list_item_shortcut;
        public final static int layout_list_item_storage = R.layout.layout_list_item_storage;
        public final static int layout_path_list_item = R.layout.layout_path_list_item;
        public final static int layout_progress = R.layout.layout_progress;
        public final static int layout_progress_action_button = R.layout.layout_progress_action_button;
        public final static int recycledview_header = R.layout.recycledview_header;
    }

    /**
     * Animation resource ids. An Animation object exists only once one is loaded, for example with
     * AnimationUtils.loadAnimation.
     */
    public final static class anim {
        public final static int pull_down_out = R.anim.pull_down_out;
        public final static int pull_up_in = R.anim.pull_up_in;
        public final static int scale_in = R.anim.scale_in;
        public final static int scale_out = R.anim.scale_out;
    }

    /**
     * Colour ids, not ARGB values. setTextColor(int) or setBackgroundColor would read one of these
     * ints as a colour, so resolve it first with ContextCompat.getColor.
     */
    public final static class color {
        public final static int file_processing_bg = R.color.file_processing_bg;
        public final static int path_text_normal = R.color.path_text_normal;
        public final static int theme_droid_files_primary = R.color.theme_droid_files_primary;
        public final static int theme_droid_files_primary_dark = R.color.theme_droid_files_primary_dark;
    }

    /**
     * Dimension ids, not sizes. getDimensionPixelSize or getDimension returns the size in pixels
     * for the current display density.
     */
    public final static class dimen {
        public final static int dialog_margin = R.dimen.dialog_margin;
        public final static int margin_standard = R.dimen.margin_standard;
        public final static int margin_standard_small = R.dimen.margin_standard_small;
    }

    /**
     * Menu ids, for MenuInflater.inflate, which adds the resource's items to the Menu it is given.
     */
    public final static class menu {
        public final static int menu_droid_files = R.menu.menu_droid_files;
        public final static int menu_history = R.menu.menu_history;
    }

    /**
     * Names a style. The attributes it sets are read only when a context, dialog or view applies
     * it.
     */
    public final static class style {
        public final static int AppCompatDroidFilesAlertDialogStyle = R.style.AppCompatDroidFilesAlertDialogStyle;
    }

    /**
     * getResources().getInteger on this id returns the number itself.
     */
    public final static class integer {
        public final static int activity_anim_time = R.integer.activity_anim_time;
    }

    /**
     * The id of an attribute, not of a style. Its value is looked up in the current theme, and an
     * id of this kind fits the defStyleAttr parameter of view constructors.
     */
    public final static class attr {
        public final static int searchViewStyle = R.attr.searchViewStyle;
    }
}
