/*
 * Builds a smart-banner ad view inside a given parent, taking its ad unit id from the preference
 * store through ServiceLocator.instance, so install must have run first. The view stays hidden
 * until the ad listener reports a loaded ad.
 */
package com.gn.codebase.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.gn.codebase.util.CryptoUtils;

public class AdManager {
    public static AdManager instance;

    private AdManager(Context ctx) {

    }

    /**
     * Lazily creates the one shared instance; synchronized so that two first calls at the same
     * time still create only one.
     */
    public static synchronized AdManager getInstance(Context ctx) {
        if (instance == null) instance = new AdManager(ctx);

        return instance;
    }

    public AdView loadBannerAd(final ViewGroup parent, String position) {
        final AdView adView = new AdView(parent.getContext());
        // Hidden from the start so no empty banner space shows; onAdLoaded makes it visible.
        adView.setVisibility(View.GONE);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // The ad unit id is stored encrypted in the preferences under the given key
        String keyString = ServiceLocator.instance.getPreferenceStore().getString(position, null);
        try {
            adView.setAdUnitId(CryptoUtils.decrypt(keyString));
            parent.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            return adView;
        } catch (Exception e) {
            // Any exception from decrypting, setting the id, adding or loading yields null; if it
            // came after addView, the hidden view stays in the parent.
            return null;
        }
    }
}
