/*
 * Base splash screen that inflates the splash layout and exposes its background and logo views to
 * subclasses. After 1.5 seconds it marks the animation done and sends the local broadcast
 * "com.gn.codebase.anim.done". Subclasses set contentReady themselves, and isReadyToProceed needs
 * both flags.
 */
package com.gn.codebase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.gn.codebase.SearchResources.SearchIds;
import com.gn.codebase.SearchResources.SearchLayouts;

public abstract class SplashActivity extends AppCompatActivity {

    protected View backgroundView;
    protected ImageView logoView;

    protected boolean animationDone;
    protected boolean contentReady;

    protected boolean isReadyToProceed() {
        return animationDone && contentReady;
    }

    /**
     * Static, so every splash instance shares this one handler, created on the thread that loads
     * the class.
     */
    protected static Handler handler = new Handler();

    private int delayMillis = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(SearchLayouts.activity_spash);
        backgroundView = findViewById(SearchIds.splash_bg);
        logoView = (ImageView) findViewById(SearchIds.splash_logo);

        // Announce the end of the splash animation after the delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Set before broadcasting, so receivers that call isReadyToProceed already see the
                // animation as done.
                animationDone = true;
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.gn.codebase.anim.done"));
            }
        }, delayMillis);
    }

    @Override
    public void onDestroy() {
        // Drops the pending runnable so no broadcast fires after destruction; being the shared
        // handler, it also drops other instances' posts.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
