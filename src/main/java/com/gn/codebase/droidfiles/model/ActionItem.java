package com.gn.codebase.droidfiles.model;

/**
 * One entry of the action drawer: the action id posted when it is tapped, its icon and label
 * resources, and whether it is enabled. An id of -1 with no icon and label is a divider row.
 */
public class ActionItem {
    public int id;
    public int icon;
    public int label;
    public boolean selected;

    public ActionItem(int id, int icon, int label) {
        this.id = id;
        this.icon = icon;
        this.label = label;
        // A new action starts enabled, as every item of a menu loaded through setMode does.
        this.selected = true;
    }
}
