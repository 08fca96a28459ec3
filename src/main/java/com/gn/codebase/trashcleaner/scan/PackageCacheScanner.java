/*
 * Measures the cache size of each installed app other than this one and reports progress and a
 * result list to an AnalysisListener. start builds the handler and a cached thread pool, and
 * scanInstalledPackages then submits one task per app. Each task calls getPackageSizeInfo through
 * reflection. Its stats callback updates completedCount, totalCacheSize and items while holding a
 * lock on the scanner. Each callback that arrives before cancel sends a progress message, and the
 * one that brings completedCount to packageCount also sends the final list. From Android M on each
 * app becomes its own item; below M only a single total is reported.
 */
package com.gn.codebase.trashcleaner.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.junk.EmptyFolderItem;
import com.gn.codebase.trashcleaner.junk.JunkItem;
import com.gn.codebase.trashcleaner.junk.SystemJunkItem;
import com.gn.codebase.trashcleaner.service.AnalysisListener;
import com.gn.codebase.trashcleaner.sort.Comparators;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PackageCacheScanner {
	/**
	 * Counts the packages accounted for so far, including this app and any whose lookup threw;
	 * guarded by the scanner's lock.
	 */
	private Integer completedCount;
	private long totalCacheSize;
	private Context context;
	private AnalysisListener callback;
	/**
	 * Number of installed applications; the scan is complete when completedCount reaches it.
	 */
	private int packageCount;
	/**
	 * Set by cancel; callbacks that arrive afterwards change nothing and send no messages.
	 */
	private boolean cancelled;

	private class SizeUpdate {
		public String size;
		public String packageName;
	}

	private ExecutorService executor;
	/**
	 * Per-app cache items collected by CacheSizeTask; the final message hands this same list to
	 * the listener.
	 */
	ArrayList<JunkItem> items;

	public PackageCacheScanner(Context appContext) {
		this.context = appContext;
	}

	private class CacheSizeTask extends Thread {
		private ApplicationInfo appInfo;

		public CacheSizeTask(ApplicationInfo appInfo) {
			this.appInfo = appInfo;
		}

		@Override
		public void run() {
			Method getPackageSizeInfoMethod;
			final PackageManager pm = context.getPackageManager();
			final String packageName = appInfo.packageName;

			try {
				getPackageSizeInfoMethod = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
				getPackageSizeInfoMethod.invoke(pm, packageName, new IPackageStatsObserver.Stub() {
					@Override
					public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
						if (!cancelled) {
							// Only caches above 24,576 bytes are listed, and the special-cased
							// package needs more than 159,744 bytes; a smaller cache still counts
							// toward completion but adds no item.
							if (succeeded && (pStats.cacheSize > 24 * 1024)) {
								// YouTube needs a higher cache threshold to be listed
								if (!packageName.equals("com.google.android.youtube") || (pStats.cacheSize > 156 * 1024)) {
									SystemJunkItem item = new SystemJunkItem();
									item.path = appInfo.loadLabel(context.getPackageManager()).toString();
									item.systemPath = appInfo.packageName;
									item.size = pStats.cacheSize;
									synchronized (PackageCacheScanner.this) {
										items.add(item);
										totalCacheSize += pStats.cacheSize;
									}
								}
							}
							// Each callback adds one to completedCount and sends a progress message
							// (what 0) with the running total. The callback that reaches
							// packageCount then sends the sorted item list (what 1).
							synchronized (PackageCacheScanner.this) {
								completedCount++;
								SizeUpdate update = new SizeUpdate();
								update.size = totalCacheSize + "";
								update.packageName = packageName;
								Message message = messageHandler.obtainMessage(0, update);

								// Example: with 40 apps and this one counted up front, the
								// callback that makes completedCount 40 sends its progress message
								// first and then the sorted list.
								if (completedCount >= packageCount) {
									message.sendToTarget();
									message = sortedItemsMessage();
								}
								message.sendToTarget();
							}
						}
					}
				});

			} catch (Exception e) {
				// A package whose lookup throws still counts as completed, but no progress message
				// is sent for it.
				synchronized (PackageCacheScanner.this) {
					completedCount++;
					if (!cancelled && completedCount >= packageCount) {
						sortedItemsMessage().sendToTarget();
					}
				}
			}
		}
	}

	private class LegacyCacheSizeTask extends Thread {
		private ApplicationInfo appInfo;

		public LegacyCacheSizeTask(ApplicationInfo appInfo) {
			this.appInfo = appInfo;
		}

		@Override
		public void run() {
			Method getPackageSizeInfoMethod;
			final PackageManager pm = context.getPackageManager();
			final String packageName = appInfo.packageName;

			try {
				getPackageSizeInfoMethod = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
				getPackageSizeInfoMethod.invoke(pm, packageName, new IPackageStatsObserver.Stub() {
					@Override
					public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
						if (!cancelled) {
							synchronized (PackageCacheScanner.this) {
								// Below M only the running total is kept; the same 24,576-byte
								// threshold decides whether a cache is added to it.
								if (succeeded && (pStats.cacheSize > 24 * 1024)) {
									totalCacheSize += pStats.cacheSize;
								}
								completedCount++;
								SizeUpdate update = new SizeUpdate();
								update.size = totalCacheSize + "";
								update.packageName = packageName;
								Message message = messageHandler.obtainMessage(0, update);

								if (completedCount >= packageCount) {
									message.sendToTarget();
									message = cacheTotalMessage();
								}
								message.sendToTarget();
							}
						}
					}
				});

			} catch (Exception e) {
				synchronized (PackageCacheScanner.this) {
					completedCount++;
					if (!cancelled && completedCount >= packageCount) {
						cacheTotalMessage().sendToTarget();
					}
				}
			}
		}
	}

	/**
	 * The list message (what 1) of CacheSizeTask: every package's cache, sorted.
	 */
	private Message sortedItemsMessage() {
		if (items.size() > 0) {
			Collections.sort(items, Comparators.createItemComparator());
		}
		return messageHandler.obtainMessage(1, items);
	}

	/**
	 * The list message (what 1) of LegacyCacheSizeTask: one entry with the total, or none when
	 * nothing was found.
	 */
	private Message cacheTotalMessage() {
		ArrayList<JunkItem> list = new ArrayList<>();
		if (totalCacheSize != 0) {
			EmptyFolderItem item = new EmptyFolderItem();
			item.path = context.getString(R.string.child_cache);
			item.size = totalCacheSize;
			list.add(0, item);
		}
		return messageHandler.obtainMessage(1, list);
	}

	private void scanInstalledPackages() {
		List<ApplicationInfo> packs = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

		// State is reset here before any task is submitted, so a new scan starts from zero.
		packageCount = packs.size();
		totalCacheSize = 0;
		completedCount = 0;
		items = new ArrayList<>();
		for (int i = 0; i < packageCount; i++) {
			ApplicationInfo pi = packs.get(i);
			// This app is not measured but is counted as done at once, so completedCount can still
			// reach packageCount.
			if (pi.packageName.equals(context.getPackageName())) {
				synchronized (this) {
					completedCount++;
				}
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					executor.execute(new LegacyCacheSizeTask(pi));
				} else {
					executor.execute(new CacheSizeTask(pi));
				}
			}
		}
		// shutdown lets the submitted tasks run and only stops the pool from taking more; it does
		// not wait for them.
		executor.shutdown();
	}

	/**
	 * After this, callbacks and failed lookups send no more messages, since each checks the flag
	 * first.
	 */
	public void cancel() {
		cancelled = true;
		callback = null;
	}

	/**
	 * The handler is bound to the calling thread's Looper, so start must run on a thread that has
	 * one, and listener calls are delivered on that thread.
	 */
	public void start(AnalysisListener callback) {
		this.callback = callback;
		messageHandler = new ScanResultHandler(this.callback, context);

		executor = Executors.newCachedThreadPool();
		scanInstalledPackages();
	}

	/**
	 * Static, so each start replaces the handler used by every scanner instance.
	 */
	private static ScanResultHandler messageHandler;

	// Message 0 carries a progress update, any other message the final result list
	static class ScanResultHandler extends Handler {
		/**
		 * Weak references let the listener and context be collected while messages are pending;
		 * once the listener is gone, messages are dropped.
		 */
		private final WeakReference<AnalysisListener> serviceRef;
		private final WeakReference<Context> contextRef;

		ScanResultHandler(AnalysisListener listener, Context context) {
			serviceRef = new WeakReference<>(listener);
			contextRef = new WeakReference<>(context);
		}

		@Override
		public void handleMessage(Message message) {
			AnalysisListener service = serviceRef.get();
			if (service != null) {
				Context context = contextRef.get();

				if (message.what == 0) {
					SizeUpdate update = (SizeUpdate) message.obj;
					service.onScanProgress(context.getString(R.string.group_internal_cache), update.size, update.packageName);
				} else {
					service.onScanResult(context.getString(R.string.group_internal_cache), (ArrayList<JunkItem>) message.obj);
				}
			}
		}
	}
}
