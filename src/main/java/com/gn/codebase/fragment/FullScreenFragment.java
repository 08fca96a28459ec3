/*
 * Base class for full-screen dialogs. onCreateDialog inflates a shared layout that holds a toolbar
 * and a content area, then places it in a themed Dialog that fills the window. Subclasses supply
 * the toolbar title through getTitle and fill contentLayout. The fragment is its own click
 * listener, so the toolbar's close icon dismisses it.
 */
package com.gn.codebase.fragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.gn.codebase.R;
import com.gn.codebase.customview.DrawShadowFrameLayout;

public abstract class FullScreenFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The content area that subclasses fill; it stays null until onCreateDialog assigns it.
     */
    protected LinearLayout contentLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_full_screen_dialog, null, false);
        DrawShadowFrameLayout frameLayout = (DrawShadowFrameLayout) root.findViewById(R.id.frame_content);
        // findViewById returns null when the layout has no view with this id, so the shadow call
        // is skipped in that case.
        if(frameLayout!=null){
            frameLayout.setShadowVisible(true,false);
        }
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        // getTitle is called here, before contentLayout is assigned.
        toolbar.setTitle(getTitle());
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(this);
        contentLayout = (LinearLayout) root.findViewById(R.id.content);
        Dialog dialog = new Dialog(getActivity(), R.style.FullScreenDialogWithStatusBarTheme);
        // Android requires window features to be requested before setContentView, so this call has
        // to come first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // Color 0 is fully transparent, so the window draws no background of its own behind root.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenDialogAnim;
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Allowing state loss lets the close icon still dismiss the dialog after the host activity
        // has saved its state.
        dismissAllowingStateLoss();
    }

    protected abstract String getTitle();
}
