/*
 * Device-admin receiver with static helpers that report whether this component is an active device
 * administrator and, when it is, lock the screen at once; the enable and disable callbacks do
 * nothing.
 */
package com.gn.codebase.memorybooster.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.gn.codebase.memorybooster.AppResources;

public class ReceiverAdmin extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {

    }

    @Override
    public CharSequence onDisableRequested(Context context,
                                           Intent intent) {
        // The returned text is shown by the system as a warning before the user removes this app's
        // admin rights.
        return context.getString(AppResources.string.hibernate_automation_admin_disable);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {

    }

    public static void lockScreenIfAdmin(Context context) {
        DevicePolicyManager devicePolicyManager = getDevicePolicyManager(context);
        if (devicePolicyManager.isAdminActive(new ComponentName(context, ReceiverAdmin.class))) {
            try {
                // lockNow throws a SecurityException when the admin lacks the force-lock policy;
                // every throwable is swallowed, so callers never see a failure and simply get no
                // lock.
                devicePolicyManager.lockNow();
            } catch (Throwable ignored) {
            }
        }
    }

    public static boolean isAdminActive(Context context) {
        return getDevicePolicyManager(context).isAdminActive(new ComponentName(context, ReceiverAdmin.class));
    }

    private static DevicePolicyManager getDevicePolicyManager(final Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }
}
