/*
 * Pairs a mutable String name with a boolean flag, both set by the constructor.
 */
package com.gn.codebase.droidfiles.event;

public class NameFlag {
    public String name;
    public boolean flag;

    public NameFlag(String name, boolean flag) {
        this.name = name;
        this.flag = flag;
    }
}
