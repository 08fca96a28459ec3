/*
 * Holds two mutable Strings, first and second, both set by the constructor.
 */
package com.gn.codebase.droidfiles.event;

public class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
