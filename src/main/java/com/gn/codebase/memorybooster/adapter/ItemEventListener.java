/*
 * Callbacks a list row sends to its adapter for long presses and checkbox changes.
 */
package com.gn.codebase.memorybooster.adapter;

public interface ItemEventListener {
	public void onItemLongClick(int position);
	public void onItemCheckedChange(int position, boolean isChecked);
}
