/*
 * Callback interface with one no-argument refresh method.
 */
package com.gn.codebase.adapter;

public interface OnRefreshListener {

    public void onRefresh();
}
