/*
 * Holds one app's details (package, label, names, timing values, flags, state, mode, paths, owner,
 * process, version and category) as plain mutable values, filled through setters or direct field
 * writes. No setter validates or derives anything, so null strings and zero or negative times pass
 * through unchanged. Two fields, appLabel and recordId, are public and have no accessors, so
 * callers read and write them directly.
 */
package com.gn.clean.codebase.backup;

public class AppRecord {
    private String packageName;
    /**
     * Read and written directly by callers, and kept separately from appName, which has its own
     * accessors.
     */
    public String appLabel;
    /**
     * Set through setUsageTime and read through getUsageTime; its unit is whatever the caller
     * supplies.
     */
    private long usageTime;
    public long recordId;

    private String appName;
    private boolean enabled;
    private int state;
    private int flags;
    private long firstTime;
    private long lastTime;
    private long totalTime;
    private int mode;
    private String dataPath;
    private String ownerName;
    private String processName;
    private String versionName;
    private String category;

    public String getPackageName() {
        return packageName;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setUsageTime(long time) {
        usageTime = time;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getAppName() {
        return appName;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setFirstTime(long time) {
        this.firstTime = time;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getUsageTime() {
        return usageTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setLastTime(long time) {
        this.lastTime = time;
    }

    public void setVersionName(String name) {
        versionName = name;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setTotalTime(long time) {
        totalTime = time;
    }

    public void setProcessName(String name) {
        processName = name;
    }

    public long getFirstTime() {
        return firstTime;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getProcessName() {
        return processName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setOwnerName(String name) {
        ownerName = name;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getFlags() {
        return flags;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getDataPath() {
        return dataPath;
    }

    public int getState() {
        return state;
    }

    public String getCategory() {
        return category;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public String getOwnerName() {
        return ownerName;
    }
}
