/*
 * Hosts one of three fragments, chosen by an intent extra, under a toolbar, and keeps a storage
 * URI grant returned to it. On first creation it adds the backup, install or move fragment to the
 * container. On recreation the fragment manager restores that fragment and only a leftover backup
 * dialog is removed. The title follows the same choice.
 */
package com.gn.codebase.appmanager.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.gn.codebase.activity.ToolbarActivity;
import com.gn.codebase.appmanager.AppResources;
import com.gn.codebase.appmanager.fragment.ApkInstallFragment;
import com.gn.codebase.appmanager.fragment.AppBackupFragment;
import com.gn.codebase.appmanager.fragment.AppMoveFragment;
import com.gn.codebase.core.ServiceLocator;

public class ContainerActivity extends ToolbarActivity {
	
	@Override
	@TargetApi(21)
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Any request code is handled the same way. On RESULT_OK the returned URI is expected to
		// be present, its read and write grant is made persistable, and the URI string is saved
		// under SD_URI.
		if (resultCode == Activity.RESULT_OK) {
			String uriString = data.getData().toString();
			this.getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			ServiceLocator.instance.getPreferenceStore().putString("SD_URI", uriString);
		} else
			Toast.makeText(this, AppResources.AppStrings.permission_required, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(AppResources.AppAnimations.scale_in, AppResources.AppAnimations.slide_right_out);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0 = backup, 1 = install, anything else = move
		final int fragmentType = this.getIntent().getIntExtra("EXTRA_KEY_FRAGMENT", 0);
		if(savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
			.add(AppResources.AppIds.container, fragmentType == 0 ? 
					AppBackupFragment.newInstance() : fragmentType == 1 ? 
							ApkInstallFragment.newInstance() : AppMoveFragment.newInstance())
			.commit();
		else{
			// The dialog is removed with state loss allowed, so the removal still goes through if
			// state was already saved.
			final Fragment dialog = getSupportFragmentManager().findFragmentByTag("backupdialog");
			if(dialog!=null)
				getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
		}
		this.setTitle(fragmentType == 0 ? AppResources.AppStrings.activity_title_back_up : 
			fragmentType == 1 ? AppResources.AppStrings.activity_title_install : AppResources.AppStrings.activity_title_move);
	}
}
