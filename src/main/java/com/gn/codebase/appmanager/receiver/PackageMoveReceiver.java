/*
 * Relays package install and remove broadcasts and suggests moving newly installed apps to the SD
 * card. onPackageEvent turns added and removed actions into in-process broadcasts carrying the
 * inherited packageName. onReceive runs the base handling, skips this app's own package, and posts
 * a notification for a fresh install only if all of these hold: the preference allows it, the
 * install is not a replacement, a mounted SD card exists, and the app is neither a system app nor
 * limited to internal storage.
 */
package com.gn.codebase.appmanager.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.os.EnvironmentCompat;

import com.gn.clean.codebase.receiver.PackageChangeReceiver;
import com.gn.codebase.appmanager.AppResources.AppDrawables;
import com.gn.codebase.appmanager.AppResources.AppStrings;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.util.StorageHelper;

import java.io.File;

public class PackageMoveReceiver extends PackageChangeReceiver {

	private void showMoveNotification(Context context, String appName) {
		// From Lollipop (API 21) on, a dedicated small icon is used, otherwise the app icon;
		// content and ticker both read as the app name followed by the same string resource.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? AppDrawables.ic_notification_app_move : AppDrawables.ic_app_app_manager)
				.setContentTitle(context.getString(AppStrings.app_name_app_manager))
				.setContentText(appName + context.getString(AppStrings.app_notification_can_move))
				.setTicker(appName + context.getString(AppStrings.app_notification_can_move))
				.setOngoing(false)
				.setAutoCancel(true);

		Intent resultIntent = new Intent(context, ContainerActivity.class);
		resultIntent.putExtra("EXTRA_KEY_FRAGMENT", 2);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// ACTION_MAIN with CATEGORY_LAUNCHER makes the intent look like a normal launch of the
		// app's entry activity.
		resultIntent.setAction(Intent.ACTION_MAIN);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// The built stack includes the activity's declared parents, so Back moves within the app.
		// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// each time.
		stackBuilder.addNextIntentWithParentStack(resultIntent);
		PendingIntent pending =
				stackBuilder.getPendingIntent(
						1,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
		builder.setContentIntent(pending);

		// A fixed id makes each new move notification replace the previous one, so only the most
		// recent installed app is shown.
		int moveNotificationId = 1008;
		NotificationManager nmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nmgr.notify(moveNotificationId, builder.build());
	}

	@Override
	protected void onPackageEvent(Context context, String action) {
		String actionBroadcast = null;
		// Only added and removed actions are relayed; any other action returns without
		// broadcasting.
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			actionBroadcast = "com.gn.apkmanager.install";
		} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			actionBroadcast = "com.gn.apkmanager.remove";
		} else {
			return;
		}

		Intent intent = new Intent(actionBroadcast);
		intent.putExtra("com.gn.apkmanager.package", packageName);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		if (!packageName.equals(context.getPackageName())) { // Skip the app itself
			String action = intent.getAction();

			if (action != null && action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				// The preference defaults to true, so the suggestion stays on until the user turns
				// it off.
				boolean isMoveToSdApp = ServiceLocator.instance.getPreferenceStore().getBoolean(context.getString(AppStrings.pref_key_move_to_sd), true);
				if (!isMoveToSdApp) {
					return; // If is not allowed to move app to sdcard automatically, do nothing
				}

				if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					return; // If it is replacing an existed package, do nothing
				}

				// Check state of SDCARD
				String externalStorage = StorageHelper.getInstance(context).resolveSdCardPath();
				if (externalStorage == null) {
					return;
				}

				// Any state other than MEDIA_MOUNTED, a read-only mount included, ends the check.
				String state = EnvironmentCompat.getStorageState(new File(externalStorage));
				if (!state.equals(Environment.MEDIA_MOUNTED)) {
					return; // Working SDCARD not found
				}

				// Post move notification
				PackageManager pm = context.getPackageManager();

				try {
					ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
					PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

					boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
					// -1: no install location declared
					boolean isMovable = packageInfo.installLocation != PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY
							&& packageInfo.installLocation != -1;

					// Both must hold: system apps are skipped, and once internal-only and the
					// undeclared -1 are excluded, only apps declaring auto or preferExternal
					// locations remain.
					if (!isSystemApp && isMovable) {

						String name = appInfo.loadLabel(pm).toString();
						showMoveNotification(context, name);
					}
				} catch (PackageManager.NameNotFoundException e) {
					// A package removed between the broadcast and these lookups ends up here and
					// gets no notification.
					e.printStackTrace();
				}
			}
		}
	}
}
