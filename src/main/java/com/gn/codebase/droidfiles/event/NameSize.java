/*
 * Pairs a mutable String name with a long size, both set by the constructor.
 */
package com.gn.codebase.droidfiles.event;

public class NameSize {
    public String name;
    public long size;

    public NameSize(String name, long size) {
        this.name = name;
        this.size = size;
    }
}
