package com.gn.codebase.appmanager.adapter;

/**
 * Row callbacks that the app manager's view holders forward to their adapter. The APK list uses
 * the action button and details; the app lists use item click and dismiss. Each adapter overrides
 * the ones its rows send; the others do nothing.
 */
public interface AppActionListener {

    public default void onActionClick(int position) {
    }

    public default void showAppDetails(int position) {
    }

    public default void onItemClick(int position) {
    }

    public default void onItemDismissed(int position) {
    }
}
