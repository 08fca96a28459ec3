/*
 * Wraps one public, mutable int index set by the constructor.
 */
package com.gn.codebase.droidfiles.event;

public class IndexHolder {
    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
