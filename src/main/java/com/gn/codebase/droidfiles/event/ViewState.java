/*
 * Holds a position plus selected and visible booleans, all public and mutable, and the constructor
 * sets them in that order.
 */
package com.gn.codebase.droidfiles.event;

public class ViewState {
    public int position;
    public boolean selected;
    public boolean visible;

    public ViewState(int position, boolean selected, boolean visible) {
        this.position = position;
        this.selected = selected;
        this.visible = visible;
    }
}
