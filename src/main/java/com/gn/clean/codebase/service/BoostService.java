/*
 * Drives the system Settings app through accessibility events to clear an app's cache from its
 * storage page or to force-stop it, and reports the outcome to the rest of the app through local
 * broadcasts. A local ACTION_ACCESSIBILITY_TYPE broadcast picks the flow and resets its step. Each
 * TYPE_WINDOW_STATE_CHANGED event from the Settings package then advances that flow by finding a
 * node by label or view id and clicking it. onServiceConnected has to run first: it finds the
 * Settings package and loads that package's own strings for the labels. A flow ends by
 * broadcasting a result and setting accessibilityType back to -1, after which events are ignored
 * until the next request.
 */
package com.gn.clean.codebase.service;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

public class BoostService extends AccessibilityService {
	/**
	 * These four labels are read from the Settings package's own resources in onServiceConnected,
	 * so text matching follows the device language; any of them stays null if that lookup threw
	 * before reaching it.
	 */
	private String forceStopText;
	private String clearCacheButtonText;
	private String storageSettingsText;
	private String dialogOkText;
	/**
	 * Package that handles the app-details screen; while it is null, any event during an active
	 * flow ends in ACTION_CLEAN_NOT_SUPPORTED.
	 */
	private String settingsPackage;
	private BroadcastReceiver receiver;
	/**
	 * Selected flow: 1 runs the clear-cache flow, 2 the force-stop flow and -1 means idle. The
	 * receiver sets it, and every ending path resets it to -1.
	 */
	private int accessibilityType = -1;
	private boolean isLastOne;
	/**
	 * Storage-flow position: -1 not started, 0 while the storage entry is searched, 3 after it was
	 * clicked, 1 after clear cache was clicked and Back was pressed.
	 */
	private int step;
	/**
	 * Scratch result shared by all click helpers; each search overwrites it, so it is only
	 * meaningful right after a search.
	 */
	private List<AccessibilityNodeInfo> foundNodes;
	private static Handler handler = new Handler();
	/**
	 * Set once the force-stop confirmation's OK was clicked, so the next app-details window ends
	 * the flow instead of clicking force stop again.
	 */
	boolean dialogHandled;

	/**
	 * Clicks the parent of the first node matching the storage label and returns 0. It returns 2
	 * if the node has no parent, if the sleep is interrupted, or after 10 failed lookups. Sleeps
	 * grow by 50 ms (50, 100 … 450), so the last lookup comes about 2.25 s after the first, and
	 * the calling thread is blocked meanwhile.
	 */
	private int clickStorageEntry(AccessibilityNodeInfo source) {
		int i = 0;
		while (true) {
			foundNodes = source
					.findAccessibilityNodeInfosByText(storageSettingsText);
			if (hasFoundNodes()) {
				AccessibilityNodeInfo storageEntry = foundNodes.get(0);
				if (storageEntry.getParent() != null) {
					storageEntry.getParent().performAction(
							AccessibilityNodeInfo.ACTION_CLICK);
					storageEntry.recycle();
				} else {
					return 2;
				}
				return 0;
			}
			if (++i < 10) {
				try {
					Thread.sleep(i * 50);
				} catch (InterruptedException e) {
					return 2;
				}
			} else {
				return 2;
			}
		}
	}

	private static ComponentName getAppDetailsComponent(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
				.setData(Uri.fromParts("package", context.getPackageName(),
						null));
		return resolveActivityComponent(context, intent);
	}

	/**
	 * Returns the activity that would handle intent, swapping an alias for its targetActivity in
	 * the same package. Returns null when nothing resolves, and keeps the alias name if the info
	 * lookup throws.
	 */
	public static ComponentName resolveActivityComponent(Context context,
			Intent intent) {
		final PackageManager pm = context.getPackageManager();
		ComponentName cn = intent.resolveActivity(pm);
		if (cn == null) {
			return null;
		}
		try {
			ActivityInfo ai = pm.getActivityInfo(cn, 0);
			if (ai.targetActivity != null) {
				cn = new ComponentName(cn.getPackageName(), ai.targetActivity);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return cn;
	}

	/**
	 * Moves the storage flow one step per window change of the Settings app, using step to
	 * remember which screen is expected next.
	 */
	private void handleStorageEvent(AccessibilityEvent event) {
		AccessibilityNodeInfo source = event.getSource();
		if (source != null) {
			Intent intent;
			if (step != -1) {
				if (step == 1) {
					intent = new Intent("ACTION_CLEANED_FINISHED");
					intent.putExtra("EXTRA_CLEANED_RESULT", true);
					LocalBroadcastManager.getInstance(this).sendBroadcast(
							intent);
					accessibilityType = -1;
					return;
				} else if (step == 3) {
					// On the clear-cache page: after a successful click, Back is pressed and step
					// 1 makes the next window, the one Back returns to, finish the flow.
					if (clickClearCacheButton(source) == 0) {
						step = 1;
						performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
						return;
					} else {
						intent = new Intent("ACTION_CLEANED_FINISHED");
						intent.putExtra("EXTRA_CLEANED_RESULT", true);
						LocalBroadcastManager.getInstance(this).sendBroadcast(
								intent);
						accessibilityType = -1;
						return;
					}
				} else
					return;
			} else {
				// First window after a request: step 0 marks the search in progress, and a
				// successful click waits at step 3 for the storage page.
				step = 0;
				if (clickStorageEntry(source) == 0) {
					step = 3;
					return;
				} else {
					intent = new Intent("ACTION_CLEANED_FINISHED");
					intent.putExtra("EXTRA_CLEANED_RESULT", true);
					LocalBroadcastManager.getInstance(this).sendBroadcast(
							intent);
					accessibilityType = -1;
					return;
				}
			}
		}
	}

	private boolean hasFoundNodes() {
		return foundNodes != null && !foundNodes.isEmpty();
	}

	/**
	 * Same 10-try, growing-sleep search as clickStorageEntry, but the match itself must be an
	 * android.widget.Button to be clicked; otherwise it returns 2.
	 */
	private int clickClearCacheButton(AccessibilityNodeInfo source) {
		int i = 0;
		while (true) {
			foundNodes = source
					.findAccessibilityNodeInfosByText(clearCacheButtonText);
			if (hasFoundNodes()) {
				AccessibilityNodeInfo clearCacheButton = foundNodes.get(0);
				if (clearCacheButton.getClassName().equals("android.widget.Button")) {
					clearCacheButton.performAction(AccessibilityNodeInfo.ACTION_CLICK);
					clearCacheButton.recycle();
				} else {
					return 2;
				}
				return 0;
			}
			if (++i < 10) {
				try {
					Thread.sleep(i * 50);
				} catch (InterruptedException e) {
					return 2;
				}
			} else {
				return 2;
			}
		}
	}

	/**
	 * Force-stop flow: the app-details window gets its force stop button clicked, the confirmation
	 * dialog that follows gets OK clicked, and the next app-details window ends the flow.
	 */
	private void handleDialogEvent(AccessibilityEvent event) {
		AccessibilityNodeInfo source = event.getSource();
		if (source == null)
			return;
		// A dialog is recognised by its class name. If no OK button is found, the flow finishes at
		// once.
		if("android.app.AlertDialog".equals(event.getClassName()) || event.getClassName().toString().endsWith("AlertDialog")) {
			if(clickDialogOk(source)) {
				dialogHandled = true;
				return;
			}
			Intent resultIntent = new Intent("ACTION_CLEANED_FINISHED");
			resultIntent.putExtra("EXTRA_CLEANED_RESULT", true);
			LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
			accessibilityType = -1;
			return;
		}
		// Any other Settings window is taken as the app-details page. Result 0 waits for the
		// confirmation dialog. Result 1 means the dialog was already confirmed, so the flow
		// finishes and dialogHandled is cleared for the next request. Result 2 means no usable
		// button was found, which also finishes the flow.
		int forceStopResult = clickForceStopButton(source);
		if(forceStopResult != 0) {
			Intent resultIntent = new Intent("ACTION_CLEANED_FINISHED");
			resultIntent.putExtra("EXTRA_CLEANED_RESULT", true);
			LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
			accessibilityType = -1;
			if(forceStopResult == 1)
				dialogHandled = false;
		}
	}

	private int clickForceStopButton(AccessibilityNodeInfo source) {
		// Each pass tries the label first, then on API 18+ the view ids. Passes retry with the
		// same growing sleeps as the other helpers, up to 10 passes.
		for (int i = 0;;) {
			foundNodes = source.findAccessibilityNodeInfosByText(forceStopText);
			if (hasFoundNodes())
				break;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				foundNodes = source.findAccessibilityNodeInfosByViewId("com.android.settings:id/force_stop_button");
				if (hasFoundNodes())
					break;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					foundNodes = source.findAccessibilityNodeInfosByViewId("com.android.settings:id/right_button");
				else
					foundNodes = source.findAccessibilityNodeInfosByViewId("com.android.settings:id/left_button");
				if (hasFoundNodes())
					break;
			}
			if (++i >= 10)
				return 2;
			try {
				Thread.sleep(i * 50);
			} catch (InterruptedException e) {
				return 2;
			}
		}
		// Returns 0 after clicking, 1 without clicking once dialogHandled is set, and 2 when the
		// match is not a Button.
		AccessibilityNodeInfo forceStopButton = foundNodes.get(0);
		if (forceStopButton.getClassName().equals("android.widget.Button")) {
			if(!dialogHandled)
				forceStopButton.performAction(AccessibilityNodeInfo.ACTION_CLICK);
			else
				return 1;
		} else {
			return 2;
		}
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean clickDialogOk(AccessibilityNodeInfo source) {
			foundNodes = source.findAccessibilityNodeInfosByText(dialogOkText);
			if (!hasFoundNodes()) {
				foundNodes = source.findAccessibilityNodeInfosByViewId("android:id/button1");
				if (!hasFoundNodes()) {
					return false;
				}
			}
			AccessibilityNodeInfo okButton = foundNodes.get(0);
			if (okButton.getClassName().equals("android.widget.Button")) {
				okButton.performAction(AccessibilityNodeInfo.ACTION_CLICK);
			} else {
				return false;
			}
			return true;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (accessibilityType == -1)
			return;
		if (settingsPackage == null || event.getPackageName() == null) {
			Intent intent = new Intent("ACTION_CLEAN_NOT_SUPPORTED");
			intent.putExtra("EXTRA_CLEANED_RESULT", true);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			accessibilityType = -1;
			return ;
		}
		String eventPackage = event.getPackageName().toString();
		if (eventPackage.equals(settingsPackage)) {
			// Only window-state changes with a source node advance a flow; all other Settings
			// events are dropped.
			if (event.getSource() == null)
				return;
			// Only window changes advance the flows.
			if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
				return;
			if (accessibilityType == 1) {
				handleStorageEvent(event);
			} else if (accessibilityType == 2) {
				handleDialogEvent(event);
			}
		} else if (!eventPackage.equals(getPackageName())) {
			if (accessibilityType == 1 || accessibilityType == 2) {
				Intent intent = new Intent("ACTION_CLEAN_LEAVE_SETTINGS");
				intent.putExtra("EXTRA_CLEANED_RESULT", true);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				accessibilityType = -1;
				return;
			}
		}
	}

	@Override
	public void onInterrupt() {
	}

	@Override
	public void onDestroy() {
		// Exceptions from unregistering are swallowed so super.onDestroy still runs.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public void onServiceConnected() {
		super.onServiceConnected();
		if (receiver == null)
			receiver = new AccessibilityTypeReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_ACCESSIBILITY_TYPE");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		// Any exception stops loading at that point and leaves the later fields null. For example,
		// a null component makes getPackageName throw, so settingsPackage stays null.
		try {
			settingsPackage = getAppDetailsComponent(getApplicationContext())
					.getPackageName();
			Resources resources = getApplication().getPackageManager()
					.getResourcesForApplication(settingsPackage);
			// Each label is looked up by resource name inside the Settings package, so it matches
			// the text Settings itself shows.
			int id = resources.getIdentifier("storage_settings", "string",
					settingsPackage);
			storageSettingsText = resources.getString(id);
			id = resources.getIdentifier("clear_cache_btn_text", "string",
					settingsPackage);
			clearCacheButtonText = resources.getString(id);
			id = resources.getIdentifier("force_stop", "string",
					settingsPackage);
			forceStopText = resources.getString(id);
			id = resources.getIdentifier("dlg_ok", "string", settingsPackage);
			dialogOkText = resources.getString(id);
		} catch (Exception e) {
			
		}
	}

	class AccessibilityTypeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_ACCESSIBILITY_TYPE".equals(intent.getAction())) {
				int type = intent.getIntExtra("EXTRA_ACCESSIBILITY_TYPE", -1);
				// A type-3 request during the force-stop flow only marks isLastOne and lets that
				// flow continue; in any other flow it cancels by going idle.
				if (type == 3) {
					if (accessibilityType == 2) {
						isLastOne = true;
						return;
					} else {
						accessibilityType = -1;
					}
				} else {
					accessibilityType = type;
					if (accessibilityType == 2)
						dialogHandled = false;
				}
				isLastOne = intent.getBooleanExtra("EXTRA_IS_LAST_ONE", false);
				// Every accepted request resets step to -1, so a new storage flow starts again
				// from the storage entry search.
				step = -1;
				return;
			}
		}
	}

}
