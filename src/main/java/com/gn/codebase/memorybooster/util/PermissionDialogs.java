/*
 * Checks the conditions a memory boost depends on and, when asked, shows a dialog that explains
 * the first one that is not met and can open the matching system screen. checkBoostPermission
 * tests three things in a fixed order: the accessibility service, then device admin, then the lock
 * screen. It returns true only when all three pass. Each dialog builder takes its theme from the
 * preference store and falls back to the memory booster alert style. getForegroundPackages
 * separately gathers packages whose running services are foreground or persistent, plus one fixed
 * package.
 */
package com.gn.codebase.memorybooster.util;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.gn.clean.codebase.service.BoostService;
import com.gn.clean.codebase.util.PermissionUtils;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.memorybooster.AppResources;
import com.gn.codebase.memorybooster.receiver.ReceiverAdmin;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionDialogs {

    /**
     * The set removes duplicates, so a package with several qualifying services appears once.
     */
    public static Set<String> getForegroundPackages(Context context) {
        Set<String> pkgList = new HashSet<>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> processInfoList = manager.getRunningServices(Integer.MAX_VALUE);// get list of running services
        for (ActivityManager.RunningServiceInfo info :processInfoList) {
            String packageName = info.service.getPackageName();
            boolean runsInForeground = info.foreground;
            // A service counts as persistent when the FLAG_PERSISTENT_PROCESS bit is set in its
            // flags.
            boolean isPersistentProcess = (info.flags & ActivityManager.RunningServiceInfo.FLAG_PERSISTENT_PROCESS) != 0;
            if (runsInForeground || isPersistentProcess) pkgList.add(packageName);
        }
        // The Android Wear companion app is always included
        pkgList.add("com.google.android.wearable.app");

        return pkgList;
    }

    /**
     * The first failing check decides which dialog is shown. For example, with accessibility
     * enabled but admin inactive and showDialog true, the device admin dialog appears and the
     * method returns false. With showDialog false, the same check runs silently.
     */
    public static boolean checkBoostPermission(Context context, boolean showDialog) {
        if (PermissionUtils.isAccessibilityServiceEnabled(context, BoostService.class)) {
            if (ReceiverAdmin.isAdminActive(context)) {
                // Passing requires isKeyguardSecure to report false; a secure keyguard leads to
                // the informational dialog instead.
                if(!PermissionUtils.isKeyguardSecure(context))
                    return true;
                else {
                    if (showDialog)
                        showInsecureLockDialog(context);
                }
            } else {
                if (showDialog)
                    showDeviceAdminDialog(context);
            }
        } else {
            if (showDialog)
                showAccessibilityDialog(context);
        }
        // Every path except a full pass ends here.
        return false;
    }

    private static void showAccessibilityDialog(final Context context) {
        // The theme id is read from the preference store under KEY_DIALOG_THEME, with the memory
        // booster style as the default.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, ServiceLocator.instance.getPreferenceStore().getInt(
                "KEY_DIALOG_THEME", AppResources.style.AppCompatAlertDialogMemoryBoosterStyle));
        builder.setTitle(AppResources.string.permission_required)
                .setMessage(String.format(context.getString(AppResources.string.permission_explanation_memory_booster_accessibility), context.getApplicationInfo().loadLabel(context.getPackageManager())))
                .setPositiveButton(AppResources.string.dialog_accessibility_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // If the settings screen cannot be started, the exception is ignored
                            // and the dialog simply closes.
                            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    private static void showDeviceAdminDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, ServiceLocator.instance.getPreferenceStore().getInt(
                "KEY_DIALOG_THEME", AppResources.style.AppCompatAlertDialogMemoryBoosterStyle));
        builder.setTitle(AppResources.string.permission_title_device_admin)
                .setMessage(AppResources.string.permission_explanation_device_admin)
                .setPositiveButton(AppResources.string.dialog_device_admin_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        // Specify the component being added
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(context, ReceiverAdmin.class));
                        // The explanation extra is text the system add-admin screen displays to
                        // the user.
                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(AppResources.string.hibernate_automation_admin_message)); // Start the add device admin activity
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    private static void showInsecureLockDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, ServiceLocator.instance.getPreferenceStore().getInt(
                "KEY_DIALOG_THEME", AppResources.style.AppCompatAlertDialogMemoryBoosterStyle));
        builder.setTitle(AppResources.string.permission_title_memory_booster_insecure_screen_lock)
                .setMessage(String.format(context.getString(AppResources.string.permission_explanation_memory_booster_insecure_screen_lock), context.getApplicationInfo().loadLabel(context.getPackageManager())))
                .setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

}
