/*
 * Finds APK archives on storage in the background and hands them as ApkInfo entries to a listener
 * on the main thread. scan stores the listener and starts a new AsyncTask. The task lists archive
 * paths through StorageHelper, reads each with PackageManager, and onPostExecute passes the list
 * to whichever listener is current at that moment. cancel clears the listener first, then stops
 * the storage scan and the task. A single shared instance keeps the Context given at its first
 * creation.
 */
package com.gn.codebase.appmanager.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;

public class ApkScanner {

	private static ApkScanner instance;
	
	private Context context;
	
	private ApkLoadTask task;
	private ApkScanListener listener;
	
	private ApkScanner(Context context) {
		this.context = context;
	}
	
	/**
	 * Later calls ignore their context argument and return the instance built on the first call.
	 */
	public static synchronized ApkScanner getInstance(Context context) {
		if (instance == null) {
			instance = new ApkScanner(context);
		}
		
		return instance;
	}

	public void cancel() {
		listener = null;
		
		if (task != null) {
			StorageHelper.getInstance(context).cancelScan();
			
			task.cancel(true);
			task.prepare();
			task = null;
		}
	}
	
	public void scan(ApkScanListener listener) {
		this.listener = listener;
		
		task = new ApkLoadTask();
		task.execute();
	}
	
	private class ApkLoadTask extends AsyncTask<Void, Void, ArrayList<ApkInfo>> {

		@Override
		protected ArrayList<ApkInfo> doInBackground(Void... params) {
			return loadApks(params);
		}
		
		protected ArrayList<ApkInfo> loadApks(Void... params) {
			// Cancellation is checked before and after the storage listing and before each
			// archive. A cancelled AsyncTask does not reach onPostExecute, so the null returned
			// here is never delivered.
			if (isCancelled()) {
				return null;
			}
			
			ArrayList<String> apkList = StorageHelper.getInstance(context).listAllApkFiles();
			if (isCancelled()) {
				return null;
			}
			
			ArrayList<ApkInfo> infoList = new ArrayList<ApkInfo>();
			PackageManager pm = context.getPackageManager();
			
			for(String apkPath : apkList) {
				if (isCancelled()) {
					return null;
				}
				
				PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
				// Files that PackageManager cannot parse return null and are left out of the list.
				if (packageInfo != null) {
					ApkInfo appInfo = new ApkInfo();
					
					appInfo.packageName = packageInfo.packageName;
					appInfo.path = apkPath;
					
					// Point the application info at the archive so its label can be loaded
					packageInfo.applicationInfo.sourceDir       = apkPath;
					packageInfo.applicationInfo.publicSourceDir = apkPath;
					// Labels load from the archive itself because the source paths were just
					// redirected to it.
					appInfo.label = packageInfo.applicationInfo.loadLabel(pm).toString();
					appInfo.versionName = packageInfo.versionName;
					appInfo.versionCode = packageInfo.versionCode;
					
					appInfo.size = new File(apkPath).length();
					appInfo.sizeText = FileSizeFormatter.formatSizeOneDecimal(appInfo.size);
					
					// Judge installed
					try {
						PackageInfo pi = pm.getPackageInfo(appInfo.packageName, 0);
						// Marked installed only when the installed copy has the same versionCode;
						// a different version keeps installed false, and so does a missing
						// package, which throws NameNotFoundException.
						if (pi.versionCode == appInfo.versionCode) {
							appInfo.installed = true;
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					
					infoList.add(appInfo);
				}
			}
			
			return infoList;
		}
		
		/**
		 * A null listener, as after cancel, silently drops the result.
		 */
		protected void deliverResult(ArrayList<ApkInfo> result) {
			if (listener != null) {
				listener.onApksLoaded(result);
			}
		}
		
        public void prepare() {
			
		}

		@Override
		protected void onPostExecute(ArrayList<ApkInfo> result) {
			deliverResult(result);
		}
	}
	
	public interface ApkScanListener {
		public void onApksLoaded(ArrayList<ApkInfo> result);
	}
	
	/**
	 * The scan task writes the private fields directly; outside code can change only installed,
	 * through setInstalled.
	 */
	public static class ApkInfo {
		
		private String packageName;
		private String path;
		private String label;
		private String versionName;
		private int versionCode;
		private long size;
		private String	sizeText;
		private boolean installed;
		
		public String getPath() {
			return path;
		}
		
		public void setInstalled(boolean installed) {
			this.installed = installed;
		}
		
		public String getLabel() {
			return label;
		}
		
		public String getVersionName() {
			return versionName;
		}
		
		public long getSize() {
			return size;
		}
		
		public String getSizeText() {
			return sizeText;
		}
		
		public String getPackageName() {
			return packageName;
		}
		
		public boolean isInstalled() {
			return installed;
		}
		
		public int getVersionCode() {
			return versionCode;
		}
	}
}
