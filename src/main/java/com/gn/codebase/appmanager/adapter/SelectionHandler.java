package com.gn.codebase.appmanager.adapter;

/**
 * Receives a row's new checked state from a checkable list's view holder.
 */
public interface SelectionHandler {

    public void setItemChecked(int position, boolean isChecked);
}
