/*
 * A process-wide singleton that holds a copy of the current selection as a list, plus one selected
 * index. setSelection replaces the list with the SparseArray's values in key order. clear empties
 * the list and sets the index to -1. getItems returns the live list, so changes made by callers
 * alter the shared state.
 */
package com.gn.codebase.droidfiles.search;

import android.util.SparseArray;

import com.gn.codebase.droidfiles.model.FileItem;

import java.util.ArrayList;

public class SelectionHolder {
    private static SelectionHolder instance;
    private ArrayList<FileItem> items;
    private int selectedIndex;

    private SelectionHolder() {
        items = new ArrayList<>();
    }

    public static synchronized SelectionHolder getInstance() {
        if (instance == null) {
            instance = new SelectionHolder();
        }
        return instance;
    }

    public void setSelection(SparseArray<FileItem> selection, int selectedIndex) {
        items.clear();
        for (int i = 0; i < selection.size(); i++) {
            items.add(selection.valueAt(i));
        }
        this.selectedIndex = selectedIndex;
    }

    public ArrayList<FileItem> getItems() {
        return items;
    }

    public void clear(){
        items.clear();
        selectedIndex = -1;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
