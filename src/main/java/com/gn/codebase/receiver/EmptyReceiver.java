/*
 * Receives broadcasts and does nothing with them; onReceive returns at once without reading the
 * intent.
 */
package com.gn.codebase.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmptyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
