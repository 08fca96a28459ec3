/*
 * Callback interface whose one method receives an int position.
 */
package com.gn.codebase.adapter;

public interface OnSelectionListener {

    public void onSelected(int pos);
}
