/*
 * Holds one public int count that callers read and change directly.
 */
package com.gn.codebase.droidfiles.event;

public class Counter {
    public int count;

    public Counter(int count) {
        this.count = count;
    }
}
