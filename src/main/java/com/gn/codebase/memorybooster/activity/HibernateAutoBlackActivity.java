/*
 * Runs a hibernate pass behind a plain black window, only when the screen is off at start. After
 * hibernating or failing, it locks the device again through ReceiverAdmin. onCreate wakes the
 * window and binds HibernateService. One second after connecting, it starts hibernation if the
 * screen is on and the service is set, and completion arrives through onFinished. A per-instance
 * handler carries that delayed start, and onDestroy clears it before detaching the callback and
 * unbinding.
 */
package com.gn.codebase.memorybooster.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.gn.codebase.memorybooster.receiver.ReceiverAdmin;
import com.gn.codebase.memorybooster.service.HibernateService;
import com.gn.codebase.util.DisplayUtils;

public class HibernateAutoBlackActivity extends Activity implements HibernateService.HibernateCallback{
	
	/**
	 * One per instance of this activity.
	 */
	private final Handler handler = new Handler();
	
	private HibernateService service;
	/**
	 * Null unless onCreate got as far as binding; onDestroy uses it to decide whether to unbind.
	 */
	private ServiceConnection serviceConnection;;
	
	/**
	 * Locks the screen before finishing, so the device is locked again after a pass.
	 */
	private void finishSilently(){
		if(HibernateAutoBlackActivity.this != null){
			ReceiverAdmin.lockScreenIfAdmin(HibernateAutoBlackActivity.this);	
			// Suppress the exit transition
			for (int i = 0; i < 30; i++){
				overridePendingTransition(0, 0);
			}
			finish();
		}
	}
	
	@Override
	public void onFinished() {
		finishSilently();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	    // A recreated instance locks and quits instead of starting again.
	    if(savedInstanceState != null){
			ReceiverAdmin.lockScreenIfAdmin(HibernateAutoBlackActivity.this);
	    	finish();
	    }else if(DisplayUtils.isScreenOn(this)){
	    	finish();
	    }else{
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
			        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		    // A bare black view covers the display while hibernation runs.
		    final View v = new View(this);
		    v.setBackgroundColor(Color.BLACK);
		    setContentView(v);
		    serviceConnection = new ServiceConnection() {

				@Override
				public void onServiceConnected(ComponentName className, IBinder service) {
					HibernateService.HibernateBinder binder = (HibernateService.HibernateBinder) service;
					HibernateAutoBlackActivity.this.service = binder.getService();
					HibernateAutoBlackActivity.this.service.setCallback(HibernateAutoBlackActivity.this);
					
					// Waits one second for the wake flags to take effect; if the screen is still
					// off or the service is gone, it gives up and locks.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(!DisplayUtils.isScreenOn(HibernateAutoBlackActivity.this) || HibernateAutoBlackActivity.this.service == null){
								finish();
								overridePendingTransition(0, 0);
								ReceiverAdmin.lockScreenIfAdmin(HibernateAutoBlackActivity.this);
							}else{
								// Passes 2 and -1 for both color arguments; a false result closes
								// and locks just like the early exit.
								boolean success = HibernateAutoBlackActivity.this.service
										.startHibernate(HibernateAutoBlackActivity.this, 
												2,
												-1, -1);
								if(!success){
									finish();
									overridePendingTransition(0, 0);
									ReceiverAdmin.lockScreenIfAdmin(HibernateAutoBlackActivity.this);
								}
							}
						}
					}, 1000);
				}

				@Override
				public void onServiceDisconnected(ComponentName arg0) {}
			};

			bindService(new Intent(this, HibernateService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	    }
		
	}
	
	@Override
	protected void onDestroy(){
		// Clears every pending post of this instance.
		handler.removeCallbacksAndMessages(null);
		if (serviceConnection != null) {
			if (service != null) {
				service.setCallback(null);
			}
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}
}
