package com.gn.codebase.trashcleaner.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Deletes the junk paths handed over in pendingPaths, and with TRASH_APP_CACHE also the caches of
 * all apps. pendingPaths is set by the caller before startService and cleared when the work is
 * done, so a non-null value means a clean is still running.
 */
public class TrashCleanService extends IntentService {

	public static ArrayList<String> pendingPaths;

	public TrashCleanService() {
		super("TrashCleanService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (pendingPaths != null) {
			for (String path : pendingPaths) {
				if (path != null) {
					FileUtils.deleteQuietly(new File(path));
				}
			}
		}
		if (intent != null && intent.getBooleanExtra("TRASH_APP_CACHE", false)) {
			clearAppCaches();
		}
		pendingPaths = null;
	}

	/**
	 * Asking the hidden freeStorageAndNotify for more space than the device has makes the system
	 * clear every app's cache. It exists in this form below API 23, the only case that sets
	 * TRASH_APP_CACHE; a failed call leaves the caches as they are.
	 */
	private void clearAppCaches() {
		try {
			PackageManager pm = getPackageManager();
			Method method = pm.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
			method.invoke(pm, Long.MAX_VALUE, null);
		} catch (Exception ignored) {
		}
	}
}
