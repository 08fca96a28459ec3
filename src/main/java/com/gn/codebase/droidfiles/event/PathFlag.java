/*
 * Pairs a boolean flag with a String path, and the constructor takes the flag first.
 */
package com.gn.codebase.droidfiles.event;

public class PathFlag {
    public boolean flag;
    public String path;

    public PathFlag(boolean flag, String path) {
        this.flag = flag;
        this.path = path;
    }
}
