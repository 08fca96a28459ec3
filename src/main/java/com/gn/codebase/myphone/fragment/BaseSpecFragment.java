/*
 * Inflates the shared spec-screen layout and sets up its vertical list, so subclasses only have to
 * fill it. Subclasses call onCreateView through super, load their rows, then hide the progress
 * wheel and put an adapter on the exposed recyclerView.
 */
package com.gn.codebase.myphone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.customview.ProgressWheel;
import com.gn.codebase.myphone.AppResources.IdResources;
import com.gn.codebase.myphone.AppResources.LayoutResources;

public class BaseSpecFragment extends Fragment {

    /**
     * Both views are set in onCreateView, so subclasses may touch them only after calling super;
     * before that they are null.
     */
    protected RecyclerView recyclerView;
    protected ProgressWheel progressWheel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(LayoutResources.fragment_base_spec, container, false);

        progressWheel = (ProgressWheel) rootView.findViewById(IdResources.progress_wheel);
        recyclerView = (RecyclerView) rootView.findViewById(IdResources.list);


        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Without an item animator, swapping the adapter or its items redraws rows with no change
        // animations.
        recyclerView.setItemAnimator(null);

        return rootView;
    }

}
