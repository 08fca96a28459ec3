/*
 * Builds the side menu page and forwards each item click to the hosting activity. onAttach takes
 * the host as its SideMenuListener, onCreateView makes this fragment the click listener of every
 * id in ITEMS, and onDetach drops the host again.
 */
package com.gn.droidoptimizer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.droidoptimizer.R;

/**
 * The side menu page: hands each item's id to the host's openMenuTarget.
 */
public class BaseSideMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Each id must exist in fragment_side_menu, since onCreateView calls setOnClickListener on
     * every lookup without a null check.
     */
    private static final int[] ITEMS = {
            R.id.menu_app_uninstall, R.id.menu_app_backup, R.id.menu_apk_install, R.id.menu_app_move,
            R.id.menu_adware, R.id.menu_file_manager, R.id.menu_about_my_droid, R.id.menu_news,
            R.id.side_menu_settings, R.id.side_menu_theme
    };

    private SideMenuListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SideMenuListener; otherwise this cast throws
        // ClassCastException as the fragment attaches.
        listener = (SideMenuListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_side_menu, container, false);
        for (int id : ITEMS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        listener.openMenuTarget(v.getId());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        listener = null;
    }
}
