/*
 * An app row with two extra fields: a GCM flag, and sizeBytes, which the monitor list shows.
 */
package com.gn.codebase.memorybooster.adapter;

public class AppDetailInfo extends AppInfo{
    public boolean usesGcm;
    public long sizeBytes;
}
