/*
 * Shows the nothing-to-boost screen as a ripple in the theme's light color. It starts the ripple's
 * shrink half a second after the view is made and stops its animations when the fragment detaches.
 */
package com.gn.codebase.memorybooster.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.clean.codebase.util.ThemeColors;
import com.gn.clean.codebase.view.cleanprogress.RippleBackground;
import com.gn.codebase.memorybooster.AppResources;

public class NoCleanFragment extends Fragment
{
    private RippleBackground rippleBackground;

    public static NoCleanFragment newInstance()
    {
        return new NoCleanFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(AppResources.layout.fragment_no_boost, container, false);

        rippleBackground = (RippleBackground) rootView.findViewById(AppResources.id.content);
        rippleBackground.setRippleColor(ThemeColors.getLightColor(getActivity()));

        //delay by 500ms
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                // The runnable can fire after the fragment is gone, so isAdded makes it do nothing
                // then.
                if(isAdded())
                    rippleBackground.onRingShrunk();
            }
        }, 500);

        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Stops the ripple animations so they do not keep running for a view whose fragment has
        // detached.
        rippleBackground.stopAnimations();
    }
}
