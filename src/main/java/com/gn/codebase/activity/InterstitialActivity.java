/*
 * Base activity that counts launches and, from the third launch on, sets up an interstitial ad.
 * The ad unit id comes from the preference store under the key the subclass supplies, and is
 * passed through CryptoUtils.decrypt. Each onResume either requests an ad or shows one that has
 * already loaded, but only when more than eight hours have passed since the time saved under the
 * subclass's last-shown key. A listener set in onResume shows an ad as soon as its load finishes
 * and records the time. adShown tells onResume whether the held ad is already used up and needs a
 * fresh load.
 */
package com.gn.codebase.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gn.codebase.core.PreferenceStore;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.util.CryptoUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public abstract class InterstitialActivity extends AppCompatActivity {

    /**
     * Preference key of the stored ad unit id; returning null turns interstitials off in onCreate,
     * onPause and onResume.
     */
    protected abstract String getAdUnitKey();

    /**
     * Preference key holding the epoch-millisecond time at which an interstitial was last shown.
     */
    protected abstract String getLastShownKey();

    private InterstitialAd interstitialAd;
    /**
     * True while the held ad is spent, so onResume loads a new one instead of showing it again.
     */
    private boolean adShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read-then-increment: the first launch stores 1, so with a stored 2 this launch becomes 3
        // and the ad is created.
        int enterCount = ServiceLocator.instance.getPreferenceStore().getInt("ENTER_COUNT", 0);

        PreferenceStore preferenceStore = ServiceLocator.instance.getPreferenceStore();
        preferenceStore.putInt("ENTER_COUNT", ++enterCount);
        // Interstitials are only set up from the third launch on
        if (enterCount >= 3 && getAdUnitKey() != null) {
            interstitialAd = new InterstitialAd(getApplicationContext());
            String enKey = ServiceLocator.instance.getPreferenceStore().getString(getAdUnitKey(), null);
            if (enKey != null)
                try {
                    // Set before the id so the first onResume takes the load branch rather than
                    // showing an unloaded ad.
                    adShown = true;
                    interstitialAd.setAdUnitId(CryptoUtils.decrypt(enKey));
                } catch (Exception e) {
                }
        }
    }

    @Override
    protected void onPause() {
        if (interstitialAd != null && getAdUnitKey() != null) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }
            });
            // The listener ends up cleared, so an ad that finishes loading while paused is not
            // shown.
            interstitialAd.setAdListener(null);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (interstitialAd != null && getAdUnitKey() != null) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                    adShown = true;
                    ServiceLocator.instance.getPreferenceStore().putLong(getLastShownKey(), System.currentTimeMillis());
                }
            });

            // Skipped while a request is in flight, so only one load runs at a time.
            if (!interstitialAd.isLoading()) {
                // The default 0 means never shown, so the elapsed time is the full current time
                // and the gate passes.
                long lastShown = ServiceLocator.instance.getPreferenceStore().getLong(getLastShownKey(), 0);
                // At most one interstitial every 8 hours
                if(System.currentTimeMillis() - lastShown > 8*60*60*1000){
                    // A spent or not-yet-loaded ad triggers a new request, whose completion the
                    // listener above shows; a loaded, unused ad is shown at once.
                    if (adShown || !interstitialAd.isLoaded()) {
                        adShown = false;
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);
                    }
                    else if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        adShown = true;
                        ServiceLocator.instance.getPreferenceStore().putLong(getLastShownKey(), System.currentTimeMillis());
                    }
                }
            }
        }
    }
}
