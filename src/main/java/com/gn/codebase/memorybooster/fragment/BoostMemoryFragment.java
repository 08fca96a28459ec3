/*
 * Shows how much memory a boost freed, animating the figure while a ripple background runs, then
 * sliding in a result panel and telling the host activity when it is done. newInstance stores the
 * freed bytes and the percent as arguments. onCreate reads them back and picks an animation length
 * from the percent. onCreateView wires the views and starts the ripple. The ripple's start
 * callback begins counting the figure, and its end callback swaps in the result panel and
 * schedules the finish notice on the fragment's handler. onDestroy and onDetach tear down that
 * pending work so nothing fires into a detached fragment.
 */
package com.gn.codebase.memorybooster.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gn.clean.codebase.util.ThemeColors;
import com.gn.clean.codebase.view.cleanprogress.RippleBackground;
import com.gn.codebase.customview.UpdateTextView;
import com.gn.codebase.memorybooster.AppResources;
import com.gn.codebase.util.FileSizeFormatter;

public class BoostMemoryFragment extends Fragment implements ValueAnimator.AnimatorUpdateListener {
    private static final String ARG_PARAM_FREE_MEMORY = "extra_key_free_memory";
    private static final String ARG_PARAM_PERCENT = "extra_key_percent";

    private LinearLayout resultView;
    /**
     * One per instance; created by the constructor.
     */
    private Handler handler;
    private TextView unitText;
    /**
     * Animation length in milliseconds, set in onCreate from percent; it stays 0 when the fragment
     * has no arguments.
     */
    private int duration;

    private long freeMemory;
    private int percent;

    private OnBoostFinishedListener listener;
    private RippleBackground rippleView;

    public BoostMemoryFragment() {
        handler = new Handler();
    }

    /**
     * Values travel in the arguments bundle rather than fields, so they are restored when the
     * system recreates the fragment.
     */
    public static BoostMemoryFragment newInstance(long freeMemory, int percent) {
        BoostMemoryFragment fragment = new BoostMemoryFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PARAM_FREE_MEMORY, freeMemory);
        args.putInt(ARG_PARAM_PERCENT, percent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // This fragment is the update listener passed to freeMemoryText.animateText, so the unit
        // label is recomputed from each intermediate value rather than kept from the final size.
        float value = (float) valueAnimator.getAnimatedValue();
        unitText.setText(FileSizeFormatter.getSizeUnit((long) value));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is cast; any other context leaves listener null, which the
        // delayed finish callback checks for.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                listener = (OnBoostFinishedListener) activity;
            } catch (ClassCastException ignored) {
                // A host that does not implement OnBoostFinishedListener fails fast at attach time
                // instead of later, when the boost finishes.
                throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            freeMemory = getArguments().getLong(ARG_PARAM_FREE_MEMORY);
            percent = getArguments().getInt(ARG_PARAM_PERCENT);
            // Bigger boosts animate longer: percent 6 gives 2200 ms, 3 gives 2000, 2 gives 1700,
            // and 1, 0 or a negative value gives 1500.
            if(percent > 5)
                duration = 2200;
            else if(percent > 2)
                duration = 2000;
            else if(percent > 1)
                duration = 1700;
            else
                duration = 1500;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_boost_memory, container, false);
        unitText = view.findViewById(AppResources.id.free_memory_unit);
        final UpdateTextView freeMemoryText = view.findViewById(AppResources.id.free_memory);

        // Before the ripple starts, the counter already shows the full freed size with its unit,
        // so the view is not blank.
        freeMemoryText.setText(FileSizeFormatter.formatSizeOptionalUnit(freeMemory, false));
        unitText.setText(FileSizeFormatter.getSizeUnit(freeMemory));

        rippleView = view.findViewById(AppResources.id.content);
        rippleView.setRippleColor(ThemeColors.getLightColor(getActivity()));
        rippleView.setCleanAnimationListener(new RippleBackground.RippleListener() {
            @Override
            public void onStart() {
                // Pushes the result panel down by its own height; onEnd moves it back by the same
                // amount, so the net effect is a slide up into place.
                resultView.setY(resultView.getY() + resultView.getHeight());
                freeMemoryText.animateText(Float.valueOf(freeMemory), duration, BoostMemoryFragment.this);
            }

            @Override
            public void onEnd() {
                ((View) freeMemoryText.getParent()).setVisibility(View.INVISIBLE);
                resultView.setVisibility(View.VISIBLE);
                // Both calls act on the view's single property animator, so the 600 ms duration
                // applies to the translation that follows.
                resultView.animate().setDuration(600);
                resultView.animate().translationYBy(-resultView.getHeight());
                // The title changes only when the host package equals this one package name; other
                // hosts keep their title.
                if (getActivity().getPackageName().equals("com.gn.droidoptimizer"))
                    getActivity().setTitle(AppResources.string.activity_title_no_boost);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable runs 2500 ms after the ripple ends. It checks both listener
                        // and isAdded because the fragment may have been detached or removed in
                        // that gap.
                        if (listener != null && isAdded())
                            listener.onFinished();
                    }
                }, 2500);
            }
        });
        // resultView is assigned after the ripple listener is registered. The callbacks read the
        // field only when they run, and the ripple is started below, after this assignment.
        resultView = view.findViewById(AppResources.id.boost_result);
        TextView yourMemory = view.findViewById(AppResources.id.boost_memory);
        TextView boostedMemory = view.findViewById(AppResources.id.boost_percent);
        yourMemory.setText(String.format(getString(AppResources.string.memory_boost), FileSizeFormatter.formatSizeOptionalUnit(freeMemory, true)));
        boostedMemory.setText(String.format(getString(AppResources.string.percent_boost), percent  + "%"));
        rippleView.startProgress(500, duration);

        return view;
    }

    @Override
    public void onDestroy() {
        // Passing null drops every pending callback on this handler, including the delayed finish
        // notice.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing both listeners and stopping the ripple keeps late animation callbacks from
        // touching views or a host activity that is gone.
        listener = null;
        rippleView.setCleanAnimationListener(null);
        rippleView.stopAnimations();
    }

    public interface OnBoostFinishedListener {
        void onFinished();
    }

}
