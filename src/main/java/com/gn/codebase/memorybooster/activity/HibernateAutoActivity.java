/*
 * Runs a hibernate pass from a window that wakes the screen and shows over the lock screen, then
 * closes when the service reports completion. onCreate checks its preconditions and binds to
 * HibernateService. On connection the activity registers itself as the callback and calls
 * startHibernate. The activity finishes through onFinished or on a failed start, and onDestroy
 * detaches the callback before unbinding.
 */
package com.gn.codebase.memorybooster.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.gn.clean.codebase.util.PermissionUtils;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.memorybooster.R;
import com.gn.codebase.memorybooster.service.HibernateService;
import com.gn.codebase.util.DisplayUtils;

public class HibernateAutoActivity extends AppCompatActivity implements HibernateService.HibernateCallback{

	/**
	 * Set only when onCreate reaches the bind, so onDestroy unbinds only a connection this
	 * instance made.
	 */
	protected ServiceConnection serviceConnection;
	/**
	 * Filled in on connection; stays null if the service never connects.
	 */
	protected HibernateService service;
	
	@Override
	public void onFinished() {
		if(this != null){
			// Suppress the exit transition
			for (int i = 0; i < 30; i++){
				overridePendingTransition(0, 0);
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	 	
	    // A recreated instance finishes at once rather than starting a second hibernate pass.
	    if(savedInstanceState != null){
	    	finish();
	    }else if(!PermissionUtils.isAccessibilityServiceEnabled(this, com.gn.clean.codebase.service.BoostService.class)){
	    	Toast.makeText(this, R.string.hibernate_accessibility_hibernate_auto,
                    Toast.LENGTH_SHORT).show();
	    	finish();
	    }else{
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
			        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	    	
	    	setContentView(R.layout.activity_hibernate_auto);
	    	
	    	// The service is started, and so outlives this binding, only when the auto-hibernate
	    	// preference is on; the bind below creates it either way.
	    	if(ServiceLocator.instance.getPreferenceStore().getBoolean(getString(R.string.pref_key_auto_hibernate), false))
		    	startService(new Intent(this, HibernateService.class));
		    
		    serviceConnection = new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName className, IBinder service) {
					HibernateService.HibernateBinder binder = (HibernateService.HibernateBinder) service;
					HibernateAutoActivity.this.service = binder.getService();
					HibernateAutoActivity.this.service.setCallback(HibernateAutoActivity.this);
					// Passes 1 and the theme's primary color for both color arguments; a false
					// result closes the activity here instead of waiting for onFinished.
					boolean success = HibernateAutoActivity.this.service
							.startHibernate(HibernateAutoActivity.this, 
									1,
									DisplayUtils.getColorPrimary(HibernateAutoActivity.this),
									DisplayUtils.getColorPrimary(HibernateAutoActivity.this));
					if(!success){
						Toast.makeText(HibernateAutoActivity.this, R.string.hibernate_no_app_can_hibernate,
			                    Toast.LENGTH_SHORT).show();
						finish();
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName arg0) {}
			};

			bindService(new Intent(this, HibernateService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	    }
	}
	
	@Override
	protected void onDestroy(){
		if (serviceConnection != null) {
			if (service != null) {
				// Clearing the callback first keeps the service from calling back into a destroyed
				// activity.
				service.setCallback(null);
			}
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}
}
