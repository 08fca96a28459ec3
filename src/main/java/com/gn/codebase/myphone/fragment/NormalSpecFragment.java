/*
 * Shows one of three one-shot spec lists, chosen by a type number from the arguments, loading rows
 * on a background thread and showing them when done. onCreateView starts a load at once and asks
 * for the type's permission if it is missing. A grant in onRequestPermissionsResult starts a fresh
 * load; a denial shows a rationale dialog, kept so that onDestroy can dismiss it. A generation
 * counter lets only the newest load reach the list.
 */
package com.gn.codebase.myphone.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.util.PermissionUtils;
import com.gn.codebase.myphone.AppResources.IdResources;
import com.gn.codebase.myphone.AppResources.StringResources;
import com.gn.codebase.myphone.hardware.CameraSpecProvider;
import com.gn.codebase.myphone.hardware.StorageInfo;
import com.gn.codebase.myphone.hardware.SpecProvider;
import com.gn.codebase.myphone.hardware.SystemInfoProvider;
import com.gn.codebase.myphone.adapter.SpecAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class NormalSpecFragment extends BaseSpecFragment {

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String SPEC_TYPE = "SPEC_TYPE";

    protected ArrayList<HashMap<String, String>> specs;

    private AlertDialog dialog;
    private int specType;
    /**
     * Incremented on each reload and compared only on the UI thread; a finished load whose id no
     * longer matches is dropped.
     */
    private int loadGeneration;

    /**
     * The type goes into the arguments bundle, which the framework restores when it recreates the
     * fragment, so onCreate can read it again.
     */
    public static NormalSpecFragment newInstance(int type) {
        NormalSpecFragment fragment = new NormalSpecFragment();
        Bundle args = new Bundle();
        args.putInt(SPEC_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps 6, 2 and 0 to the camera, storage and system providers; any other type yields null.
     */
    private SpecProvider createProvider(int type) {
        SpecProvider provider = null;
        switch (type) {
            case 6:
                provider = new CameraSpecProvider();
                break;

            case 2:
                provider = new StorageInfo();
                break;

            case 0:
                provider = new SystemInfoProvider();
                break;
        }
        return provider;
    }

    /**
     * Each call takes the next generation number. Example: the load started in onCreateView gets
     * 1, and a permission grant then starts load 2; if load 1 finishes later, its rows are
     * discarded and only load 2 sets specs and the adapter.
     */
    private void reloadSpecs(final int type) {
        final int loadId = ++loadGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    // getSpecs runs on this worker thread, so provider work such as
                    // SystemInfoProvider's file reads and process launch stays off the UI thread.
                    final ArrayList<HashMap<String, String>> loaded = createProvider(type).getSpecs(getActivity());
                    // The fragment can detach while the provider works, so getActivity is checked
                    // again before posting.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The check runs on the UI thread, where loadGeneration is also
                                // incremented, so no newer load can start between this comparison
                                // and the update.
                                if (loadId == loadGeneration) {
                                    specs = loaded;
                                    progressWheel.setVisibility(View.GONE);
                                    recyclerView.setAdapter(new SpecAdapter(getActivity(), specs));
                                }
                            }
                        });
                    }
                }
            }
        }).start();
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

        // The load starts before any permission request, so rows appear at once; a later grant
        // calls reloadSpecs again.
        reloadSpecs(specType);

        // Only the permission matching specType is requested, and each request code is handled by
        // the case with the same number in onRequestPermissionsResult.
        if (specType == 0
                && !PermissionUtils.hasPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
        } else if (specType == 2
                && !PermissionUtils.hasPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
        } else if (specType == 6
                && !PermissionUtils.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 103);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // A rationale dialog that is still showing is dismissed and dropped, so it does not
        // outlive the fragment.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which a cancelled request produces, is ignored.
        if (grantResults == null || grantResults.length == 0) {
        } else {
            switch (requestCode) {
                case 101:
                    // The specType check ignores codes this type never requested. Checking
                    // grantResults[0] is enough because each request asks for a single permission.
                    if (specType == 0) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            reloadSpecs(0);
                        } else {
                            // The dialog is stored so onDestroy can dismiss it, and the same
                            // request code is passed along with it.
                            dialog = PermissionUtils.showRationaleDialog(this, Manifest.permission.READ_PHONE_STATE, 101, getString(StringResources.permission_explanation_read_phone_state));
                        }
                    }
                    break;

                case 102:
                    if (specType == 2) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            reloadSpecs(2);
                        } else {
                            dialog = PermissionUtils.showRationaleDialog(this, Manifest.permission.READ_EXTERNAL_STORAGE, 102, getString(StringResources.permission_explanation_read_external));
                        }
                    }
                    break;

                case 103:
                    if (specType == 6) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            reloadSpecs(6);
                        } else {
                            dialog = PermissionUtils.showRationaleDialog(this, Manifest.permission.CAMERA, 103, getString(StringResources.permission_explanation_camera));
                        }
                    }
                    break;
            }
        }
    }
}
