/*
 * Shows a promotion list and, when an ad unit id is given, a banner ad below it. newInstance
 * stores the id in the fragment arguments and onCreate reads it back. onCreateView builds the list
 * and appends the AdView to the inflated root. The banner stays hidden until an ad loads. The
 * pause, resume and destroy callbacks pass the fragment lifecycle on to the banner, and every ad
 * step is skipped when no id was supplied.
 */
package com.gn.codebase.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.R;
import com.gn.codebase.adapter.PromotionAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PromotionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PromotionFragment extends Fragment {

    public static String AD_ID_KEY = "ad_id";

    public static byte[] ENCODED_KEY_BYTES = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Null when the fragment has no arguments or the stored id is null; in that case no ad view is
     * created.
     */
    private String adId;
    /**
     * Created in onCreateView only when adId is set, so each lifecycle method checks it for null.
     */
    private AdView adView;

    public static PromotionFragment newInstance(String adId) {
        PromotionFragment fragment = new PromotionFragment();
        Bundle args = new Bundle();
        args.putString(AD_ID_KEY, adId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            adId = getArguments().getString(AD_ID_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_promotion, container, false);
        // Each time the view is built, the host activity's title is set to the promotion title.
        getActivity().setTitle(getString(R.string.activity_title_promotion));
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new PromotionAdapter(getActivity()));
        if (adId != null) {
            adView = new AdView(getActivity());
            adView.setAdSize(AdSize.SMART_BANNER);
            // The banner starts hidden, so it takes no space if no ad ever loads; onAdLoaded shows
            // it.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.setAdUnitId(adId);
            adView.setBackgroundResource(R.color.ripple_material_light);
            ((ViewGroup) root).addView(adView);
            final AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // loadAd is posted to the view's queue, so it runs on the UI thread once the view is
            // attached rather than during onCreateView.
            adView.post(new Runnable() {
                @Override
                public void run() {
                    adView.loadAd(adRequest);
                }
            });
        }
        return root;
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy, while the fragment is still in its destroy step.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The banner is paused before super.onPause and resumed after super.onResume, so it is
            // only active while the fragment is resumed.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

}
