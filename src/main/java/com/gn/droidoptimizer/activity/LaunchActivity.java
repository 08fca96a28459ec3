package com.gn.droidoptimizer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.gn.codebase.activity.SplashActivity;

/**
 * The launcher: shows the splash, then opens the main screen once the splash time is over and
 * the content is ready.
 */
public class LaunchActivity extends SplashActivity {

    private final BroadcastReceiver animationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            proceed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(animationReceiver, new IntentFilter("com.gn.codebase.anim.done"));
        // Nothing to load first: the Application has set up the services.
        contentReady = true;
        proceed();
    }

    private void proceed() {
        if (isReadyToProceed() && !isFinishing()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(animationReceiver);
        super.onDestroy();
    }
}
