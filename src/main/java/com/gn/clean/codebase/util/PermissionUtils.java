/*
 * Checks whether the lock screen is secure, whether an accessibility service of this app is
 * enabled, and whether this app has usage-stats access, and can prompt the user to grant usage
 * access. hasUsageAccess is the only caller of the private dialog, whose button opens the system
 * usage access settings. Every check reads system services or secure settings afresh on each call,
 * and the class keeps no state.
 */
package com.gn.clean.codebase.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.gn.clean.codebase.R;
import com.gn.codebase.core.ServiceLocator;

public class PermissionUtils {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void showUsageAccessDialog(final Context context, @StringRes int msgId, int themeId, boolean ignoreDefaultTheme) {
        int themeResId = ignoreDefaultTheme ? themeId
                : ServiceLocator.instance.getPreferenceStore().getInt("KEY_DIALOG_THEME", themeId);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, themeResId);
        builder.setTitle(R.string.permission_usage_access_title)
            .setMessage(String.format(context.getString(msgId), context.getApplicationInfo().loadLabel(context.getPackageManager())))
            .setPositiveButton(R.string.dialog_usage_access_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If starting the settings screen throws, for example because no activity
                    // handles the intent, the tap does nothing.
                    try {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        context.startActivity(intent);
                    } catch (Exception ignored) {}
                }
            })
            .setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    public static boolean isKeyguardSecure(Context context) {
        KeyguardManager km = (KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardSecure();
    }

    /**
     * Returns true only when accessibility is switched on and an entry in the colon-separated list
     * of enabled services contains both this app's package name and the simple class name of
     * service. For "com.a/com.a.MyService:com.b/.Other", with package com.a and service MyService,
     * the first entry matches. Matching is by substring, so any entry that contains both strings
     * counts.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> service) {
        int accessibilityEnabled = 0;
        try {
            // A missing setting leaves the value at 0, which is treated as disabled.
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException ignored) {}

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    String componentName = colonSplitter.next();
                    if (componentName.contains(context.getPackageName()) && componentName.contains(service.getSimpleName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Asks AppOpsManager whether this app's uid may read usage stats. Any mode other than
     * MODE_ALLOWED, including MODE_DEFAULT, counts as no access and shows the dialog when
     * showDialog is true. If the app's own package info cannot be found, it returns false without
     * a dialog.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean hasUsageAccess(Context context, boolean showDialog, @StringRes int msgId, int themeId, boolean ignoreDefaultTheme) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            if (mode != AppOpsManager.MODE_ALLOWED) {
                if (showDialog) {
                    showUsageAccessDialog(context, msgId, themeId, ignoreDefaultTheme);
                }
                return false;
            }

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
