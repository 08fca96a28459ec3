/*
 * Runtime-permission helpers for an Activity or a support Fragment. showRationaleDialog opens an
 * explanation dialog only when the system says a rationale should be shown. The dialog's positive
 * button then issues the actual request, so the result arrives in the same Activity's or
 * Fragment's onRequestPermissionsResult. requestPermission and hasPermission are thin wrappers
 * over the compat APIs.
 */
package com.gn.codebase.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.gn.codebase.SearchResources;

public class PermissionUtils {

	/**
	 * Returns null without showing anything when no rationale is needed, for example on a first
	 * request or after "don't ask again"; the caller must then request the permission itself.
	 */
	public static AlertDialog showRationaleDialog(
			final Activity activity, final String permission,
			final int requestCode, String message) {
		AlertDialog dialog = null;

		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
			dialog = new AlertDialog.Builder(activity,
					SearchResources.StyleRes.AppCompatAlertDialogStyle)
					.setTitle(SearchResources.SearchStrings.permission_explanation_title)
					.setMessage(buildRationaleMessage(activity, message))
					.setPositiveButton(SearchResources.SearchStrings.permission_understand, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Request results are delivered to the activity with this requestCode.
							PermissionUtils.requestPermission(activity, permission, requestCode);
						}
					})
					.setNegativeButton(SearchResources.SearchStrings.permission_deny, new DialogInterface.OnClickListener() {
						// Deny only dismisses the dialog; no request is made, so no permission
						// result callback fires.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
			// Non-cancelable, so the user must choose one of the two buttons.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		return dialog;
	}

	public static AlertDialog showRationaleDialog(
			final Fragment fragment, final String permission,
			final int requestCode, String message) {
		AlertDialog dialog = null;

		if (fragment.shouldShowRequestPermissionRationale(permission)) {
			dialog = new AlertDialog.Builder(fragment.getActivity(),
					SearchResources.StyleRes.AppCompatAlertDialogStyle)
					.setTitle(SearchResources.SearchStrings.permission_explanation_title)
					.setMessage(buildRationaleMessage(fragment.getContext(), message))
					.setPositiveButton(SearchResources.SearchStrings.permission_understand, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Uses the fragment's own requestPermissions so the result is routed
							// to the fragment rather than only to its activity.
							fragment.requestPermissions(new String[] {permission}, requestCode);
						}
					})
					.setNegativeButton(SearchResources.SearchStrings.permission_deny, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		return dialog;
	}

	public static void requestPermission(Activity activity, String permission, int requestCode) {
		ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
	}

	public static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission)
				== PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Appends the formatted explanation directly after message with no separator. labelRes is 0
	 * when the app label is a literal string instead of a resource, so the label is then loaded
	 * through the PackageManager.
	 */
	private static String buildRationaleMessage(Context context, String message) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		return message + String.format(context.getString(SearchResources.SearchStrings.permission_explanation_message),
				stringId == 0 ? String.valueOf(applicationInfo.loadLabel(context.getPackageManager()))
						: context.getString(stringId));
	}
}
