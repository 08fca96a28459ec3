/*
 * Shows display specs in the shared list by handing the root view to a DisplayInfo, which reports
 * rows through a callback. The callback moves the items to the UI thread, where the progress wheel
 * is hidden and a SpecAdapter is installed. onPause and onResume forward to the provider, which
 * exists by then because the fragment lifecycle runs onCreateView first.
 */
package com.gn.codebase.myphone.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.myphone.AppResources.IdResources;
import com.gn.codebase.myphone.hardware.DisplayInfo;
import com.gn.codebase.myphone.adapter.SpecAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class NormalDisplaySpecFragment extends BaseSpecFragment {

    private DisplayInfo specProvider;

    public static NormalDisplaySpecFragment newInstance() {
        return new NormalDisplaySpecFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        progressWheel = (ProgressWheel) rootView.findViewById(IdResources.progress_wheel);
        specProvider = new DisplayInfo();
        specProvider.setCallback(new DisplayInfo.ResultCallback() {
            @Override
            public void onItemsReady(final ArrayList<HashMap<String, String>> items) {
                // The callback may arrive after the fragment is detached; isAdded is checked first
                // because getActivity would then return null.
                if (isAdded()) {
                    // runOnUiThread runs the block at once when already on the UI thread and
                    // queues it otherwise, so either delivery thread works.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressWheel.setVisibility(View.GONE);
                            recyclerView.setAdapter(new SpecAdapter(getActivity(), items));
                        }
                    });
                }
            }
        });
        specProvider.attachView((ViewGroup) rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        specProvider.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        specProvider.resume();
    }

}
