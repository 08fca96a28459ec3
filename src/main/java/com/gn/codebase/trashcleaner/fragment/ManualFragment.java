/*
 * Shows a vertical list of apps with dividers, backed by PrivacyAppListAdapter and built in
 * onCreateView from the fragment_privacy_manual layout; PrivacyFragment shows it as its second
 * page.
 */
package com.gn.codebase.trashcleaner.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.customview.decoration.DividerDecoration;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.adapter.PrivacyAppListAdapter;

public class ManualFragment extends Fragment {
    private RecyclerView recyclerView;
    private PrivacyAppListAdapter adapter;

    public static ManualFragment newInstance() {
        return new ManualFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy_manual, container, false);

        // The list is found by the platform id android.R.id.list. setHasFixedSize tells
        // RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring.
        recyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        adapter = new PrivacyAppListAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity()));

        return rootView;
    }
}
