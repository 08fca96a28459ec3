/*
 * Base for screens that reload when the data monitor signals new data: while the screen is
 * resumed, a local broadcast with action com.gn.datamonitor.updated makes the subclass run
 * reloadData.
 */
package com.gn.codebase.datamonitor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

public abstract class DataUpdateActivity extends AppCompatActivity {

	private BroadcastReceiver updateReceiver;

	protected abstract void reloadData();

	@Override
	protected void onPause() {

		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				updateReceiver);

		super.onPause();

	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gn.datamonitor.updated");

		// A new receiver is registered on each resume and removed in onPause, so reloads happen
		// only in the foreground; subclasses call super.onResume first.
		updateReceiver = new UpdateReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(
				updateReceiver, filter);

	}
	
	private class UpdateReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals("com.gn.datamonitor.updated")) {
				reloadData();
			}

		}
		
	}

}
