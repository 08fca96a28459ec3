/*
 * Holds the toolbar actions as static data: resource ids for icons and titles, one ActionItem per
 * action, and three arrays, browseMenu, selectionMenu and multiSelectMenu, that arrange those
 * items in order. The same ActionItem instance can appear in more than one array, for example
 * bookmarkAction in browseMenu and selectionMenu, and selectMoreAction in browseMenu and
 * selectionMenu.
 */
package com.gn.codebase.droidfiles.filesystem;

import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.droidfiles.model.ActionItem;

public class ToolbarActions {
    private static int iconCopy = FileResources.drawable.ic_action_copy;
    private static int iconMove = FileResources.drawable.ic_action_move;
    private static int iconFolder = FileResources.drawable.ic_action_folder;
    private static int iconSend = FileResources.drawable.ic_action_send;
    private static int iconSelectAll = FileResources.drawable.ic_action_select_all;
    private static int iconSelectMore = FileResources.drawable.ic_action_select_more;
    private static int iconDelete = FileResources.drawable.ic_action_delete;
    private static int iconBookmark = FileResources.drawable.ic_action_bookmark;
    private static int iconAbout = FileResources.drawable.ic_action_about;
    private static int iconHome = FileResources.drawable.ic_action_home;
    private static int iconRename = FileResources.drawable.ic_action_rename;

    private static int titleCopy = FileResources.string.action_copy;
    private static int titleMove = FileResources.string.action_move;
    private static int titleNewFolder = FileResources.string.action_new_folder;
    private static int titleSend = FileResources.string.action_send;
    private static int titleSelectAll = FileResources.string.action_select_all;
    private static int titleSelectMore = FileResources.string.action_select_more;
    private static int titleDelete = FileResources.string.action_delete;
    private static int titleAddBookmark = FileResources.string.action_add_bookmark;
    private static int titleAbout = FileResources.string.action_about;
    private static int titleHome = FileResources.string.action_home;
    private static int titleRename = FileResources.string.action_rename;

    /**
     * Static initializers run in textual order, so these items must stay below the icon and title
     * fields; placed above them, they would read those ints as 0. The first arguments run from 1
     * to 11, a distinct value for each action.
     */
    private static final ActionItem sendAction = new ActionItem(4, iconSend, titleSend);
    private static final ActionItem renameAction = new ActionItem(11, iconRename, titleRename);
    private static final ActionItem aboutAction = new ActionItem(9, iconAbout, titleAbout);
    private static final ActionItem bookmarkAction = new ActionItem(8, iconBookmark, titleAddBookmark);
    private static final ActionItem folderAction = new ActionItem(3, iconFolder, titleNewFolder);
    private static final ActionItem homeAction = new ActionItem(10, iconHome, titleHome);
    private static final ActionItem copyAction = new ActionItem(1, iconCopy, titleCopy);
    private static final ActionItem moveAction = new ActionItem(2, iconMove, titleMove);
    private static final ActionItem deleteAction = new ActionItem(7, iconDelete, titleDelete);
    private static final ActionItem selectAllAction = new ActionItem(6, iconSelectAll, titleSelectAll);
    private static final ActionItem selectMoreAction = new ActionItem(5, iconSelectMore, titleSelectMore);

    /**
     * Entries built as ActionItem(-1, 0, 0) carry -1 and no icon or title resource; each position
     * gets a fresh object, unlike the shared actions.
     */
    public static final ActionItem[] browseMenu = { bookmarkAction, folderAction, new ActionItem(-1, 0, 0), homeAction, selectMoreAction };
    public static final ActionItem[] selectionMenu = { sendAction, bookmarkAction, new ActionItem(-1, 0, 0), renameAction, aboutAction, new ActionItem(-1, 0, 0), moveAction, copyAction, deleteAction, new ActionItem(-1, 0, 0), selectMoreAction };
    public static final ActionItem[] multiSelectMenu = { sendAction, moveAction, copyAction, new ActionItem(-1, 0, 0), deleteAction, new ActionItem(-1, 0, 0), selectAllAction };

    public static int mode = 0;
}
