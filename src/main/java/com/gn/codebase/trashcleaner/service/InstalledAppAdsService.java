/*
 * Started with a PACKAGE_NAME extra, checks in the background whether that installed, non-system
 * app has activities that ActivityNameExtractor matches against CleanerDatabase. If any match, it
 * posts a notification that opens AdWareDetailActivity with the package and the matched activity
 * names. The path runs from onStartCommand to AdwareScanTask off the main thread, then
 * onPostExecute, onScanFinished, the notification and stopSelf. The outer fields packageName and
 * appLabel carry the scanned app into showAdwareNotification.
 */
package com.gn.codebase.trashcleaner.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.activity.AdWareDetailActivity;
import com.gn.codebase.trashcleaner.database.CleanerDatabase;
import com.gn.codebase.trashcleaner.model.ActivityNameExtractor;

import java.util.ArrayList;

public class InstalledAppAdsService extends Service {
	
	/**
	 * Set by onStartCommand and then reset from the task in onScanFinished, so the notification
	 * uses the package that task actually scanned even if a later start has overwritten the field.
	 */
	private String packageName;
	private String appLabel;
	
	@Override
	@CallSuper
	public void onCreate() {
		super.onCreate();
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private class AdwareScanTask extends AsyncTask {
		
		private String taskPackage;
		private String taskLabel;
		
		/**
		 * Returns null when the package is missing, is a system app, or has no matched activities;
		 * otherwise it returns the non-empty list. Only the first argument is read.
		 */
		protected ArrayList<String> scanPackage(String... package1) {
			PackageManager pm = getApplicationContext().getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(package1[0], 0);
				// taskLabel is written here on the background thread and copied to appLabel
				// in onScanFinished, on the main thread.
				taskPackage = package1[0];
				taskLabel = appInfo.loadLabel(pm).toString();
				// Apps with FLAG_SYSTEM set are skipped, so system apps never produce a
				// notification.
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					PackageInfo packageInfo = pm.getPackageInfo(package1[0], PackageManager.GET_ACTIVITIES);
					CleanerDatabase db = new CleanerDatabase(getApplicationContext());
					ArrayList<String> adwareActivity = ActivityNameExtractor.extractActivityNames(db, packageInfo);
					if (adwareActivity.size() > 0) {
						return adwareActivity;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {}
			return null;
		}
		
		@Override
		protected Object doInBackground(Object[] a) {
			// The cast works because onStartCommand passes a String[] as the whole varargs array.
			return scanPackage((String[])a);
		}
		
		protected void onScanFinished(ArrayList<String> adwareActivity) {
			// notify if ad packages exist
			if (adwareActivity != null) {
				packageName = taskPackage;
				appLabel = taskLabel;
				showAdwareNotification(adwareActivity); // pop adware 
			}
			stopSelf();
		}
		
		@Override
		protected void onPostExecute(Object adwareActivities) {
			onScanFinished((ArrayList<String>)adwareActivities);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		packageName = intent.getStringExtra("PACKAGE_NAME");
		if (packageName == null) {
			stopSelf();
		}
		// check that the package is installed
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			new AdwareScanTask().execute(new String[]{packageName});
		} catch (PackageManager.NameNotFoundException e) {
			stopSelf();
		}
		// START_NOT_STICKY means the system does not restart the service after killing it, so an
		// interrupted scan is dropped.
		return START_NOT_STICKY;
	}
	
	@Override
	@CallSuper
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The title and ticker format the app label into the adware_detected string, and the text
	 * formats the match count; three matched names give a count of 3. Id 1002 and request code 0
	 * with FLAG_UPDATE_CURRENT mean a later detection replaces both the notification and the
	 * extras of its PendingIntent.
	 */
	private void showAdwareNotification(ArrayList<String> adwareActivity) {
		int adwareCount = adwareActivity.size();
		NotificationCompat.Builder builder =
			new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.ic_notification_adware)
			.setContentTitle(String.format(getString(R.string.adware_detected), appLabel))
			.setContentText(String.format(getString(R.string.adware_networks), adwareCount))
			.setTicker(String.format(getString(R.string.adware_detected), appLabel))
			.setOngoing(false)
			.setAutoCancel(true);
		
		// Construct an intent that will open the AdWareDetailActivity when
		// the notification is clicked
		Intent resultIntent = new Intent(this, AdWareDetailActivity.class);
		// put app package
		resultIntent.putExtra("EXTRA_KEY_PACKAGE_ID", packageName);
		// put activity list
		resultIntent.putExtra("EXTRA_KEY_ADWARE", adwareActivity);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		resultIntent.setAction(Intent.ACTION_MAIN); 
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
	
		stackBuilder.addNextIntentWithParentStack(resultIntent);
	
		PendingIntent resultPendingIntent =
		    stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager =
		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(1002, builder.build());
	}
}
