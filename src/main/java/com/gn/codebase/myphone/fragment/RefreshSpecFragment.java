/*
 * Shows a live spec list for one of five types; the provider pushes rows through a Handler rather
 * than being polled. onCreateView builds the provider with an UpdateHandler bound to the fragment
 * and its views. onResume and onPause forward to the provider's resume and pause. For one type a
 * location permission is requested, and a denial shows a rationale dialog that onDestroy
 * dismisses.
 */
package com.gn.codebase.myphone.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.util.PermissionUtils;
import com.gn.codebase.myphone.AppResources.IdResources;
import com.gn.codebase.myphone.AppResources.StringResources;
import com.gn.codebase.myphone.hardware.CpuInfo;
import com.gn.codebase.myphone.hardware.WirelessInfo;
import com.gn.codebase.myphone.hardware.RadioInfo;
import com.gn.codebase.myphone.hardware.SensorSpecProvider;
import com.gn.codebase.myphone.hardware.PausableSpecProvider;
import com.gn.codebase.myphone.hardware.NetworkSpecProvider;
import com.gn.codebase.myphone.adapter.SpecAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RefreshSpecFragment extends BaseSpecFragment {

    private static final String SPEC_TYPE = "SPEC_TYPE";

    /**
     * Created in onCreateView, so it is in place by the time onResume forwards to it.
     */
    private PausableSpecProvider provider;

    private AlertDialog dialog;
    private int specType;

    public static RefreshSpecFragment newInstance(int type) {
        RefreshSpecFragment fragment = new RefreshSpecFragment();
        Bundle args = new Bundle();
        args.putInt(SPEC_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps types 1, 7, 8, 4 and 5 to providers, each given the activity and its own UpdateHandler;
     * other types yield null.
     */
    private PausableSpecProvider createProvider(int type) {
        PausableSpecProvider provider = null;
        switch (type) {
            case 1:
                provider = new CpuInfo(getActivity(), new UpdateHandler(this, recyclerView, progressWheel));
                break;


            case 7:
                provider = new NetworkSpecProvider(getActivity(),
                        new UpdateHandler(this, recyclerView, progressWheel));
                break;

            case 8:
                provider = new SensorSpecProvider(getActivity(),
                        new UpdateHandler(this, recyclerView, progressWheel));
                break;

            case 4:
                provider = new RadioInfo(getActivity(),
                        new UpdateHandler(this, recyclerView, progressWheel));
                break;

            case 5:
                provider = new WirelessInfo(getActivity(),
                        new UpdateHandler(this, recyclerView, progressWheel));
                break;
        }
        return provider;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            specType = getArguments().getInt(SPEC_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        progressWheel = (ProgressWheel) rootView.findViewById(IdResources.progress_wheel);

        // Must run after super.onCreateView, because the handlers capture recyclerView and
        // progressWheel as they are at this moment and would hold nulls before.
        provider = createProvider(specType);

        if (specType == 4
                && !PermissionUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 104);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        provider.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
        } else {
            switch (requestCode) {
                case 104:
                    if (specType == 4) {
                        // Unlike the one-shot fragment, a grant triggers nothing here; only a
                        // denial is acted on, by showing a rationale dialog.
                        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                            dialog = PermissionUtils.showRationaleDialog(this, Manifest.permission.ACCESS_COARSE_LOCATION, 104, getString(StringResources.permission_explanation_location));
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        provider.resume();
    }

    /**
     * Created on the UI thread in onCreateView, so the no-argument Handler constructor binds it to
     * that looper and handleMessage runs there. Weak references let the fragment and its views be
     * collected even if the provider holding this handler lives longer.
     */
    private static class UpdateHandler extends Handler {

        WeakReference<RefreshSpecFragment> fragmentRef;
        WeakReference<RecyclerView> recyclerRef;
        WeakReference<ProgressWheel> wheelRef;

        UpdateHandler(RefreshSpecFragment fragment,
                      RecyclerView recyclerView, ProgressWheel progressWheel) {
            fragmentRef = new WeakReference<RefreshSpecFragment>(fragment);
            recyclerRef = new WeakReference<RecyclerView>(recyclerView);
            wheelRef = new WeakReference<ProgressWheel>(progressWheel);
        }

        @Override
        public void handleMessage(Message msg) {

            RefreshSpecFragment fragment = fragmentRef.get();
            // Messages can arrive after the fragment is gone; they are dropped when the fragment
            // was collected or is no longer added.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            wheelRef.get().setVisibility(View.GONE);
            // The first message installs a SpecAdapter with msg.obj as its rows; later messages
            // swap items into the existing adapter, so the list updates in place instead of being
            // rebuilt.
            if (recyclerRef.get().getAdapter() == null) {
                recyclerRef.get().setAdapter(new SpecAdapter(fragment.getActivity(), (ArrayList)msg.obj));
            } else {
                ((SpecAdapter) recyclerRef.get().getAdapter()).setItems((ArrayList) msg.obj);
            }

        }
    }
}
