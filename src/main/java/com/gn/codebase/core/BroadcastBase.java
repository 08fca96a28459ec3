/*
 * Base for components that send intents through LocalBroadcastManager, so broadcasts reach only
 * receivers registered in the same app process.
 */
package com.gn.codebase.core;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public abstract class BroadcastBase {
    private LocalBroadcastManager broadcastManager;

    /**
     * Left for subclasses; nothing here reads it.
     */
    protected boolean enabled;

    public BroadcastBase(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    protected void broadcast(Intent intent) {
        broadcastManager.sendBroadcast(intent);
    }
}
