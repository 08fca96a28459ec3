/*
 * A LinearLayout that shows hibernation progress for one app at a time: an animated ring, the
 * app's icon, a status line with the app label highlighted, and a button to cancel. The
 * constructor stores the style and colour and then inflates the layout into this view. Attaching
 * the view to a window starts the ring animation, and detaching clears it along with the cancel
 * listener. The button calls the cancel listener when one is set; otherwise the view removes
 * itself from the window manager.
 */
package com.gn.codebase.memorybooster.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gn.clean.codebase.view.cleanprogress.DeepCleanProgressView;
import com.gn.codebase.memorybooster.AppResources;
import com.gn.codebase.util.DisplayUtils;

public class HibernateProgressView extends LinearLayout {
    private DeepCleanProgressView progressView;
    private TextView progressText;
    private Button cleanButton;
    private OnHibernateCancelledListener cancelListener;
    private ImageView appIcon;
    private int style, color;

    /**
     * style and color must be stored before initViews runs, because initViews uses them to build
     * the button's ripple background.
     */
    public HibernateProgressView(Context context, int style, int color) {
        super(context);
        this.style = style;
        this.color = color;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root adds the layout's children directly to it, which is
        // why later lookups can go through this view.
        View view = inflater.inflate(AppResources.layout.layout_ac_ol, this);
        progressView = view.findViewById(AppResources.id.progress);
        progressView.setRingColour(Color.parseColor("#FFCC80"));
        progressView.setCircularColour(Color.parseColor("#FF9100"));
        progressView.setThickness(40);
        appIcon = view.findViewById(AppResources.id.app_icon);

        cleanButton = view.findViewById(AppResources.id.clean_button);
        Drawable d = DisplayUtils.createRippleDrawable(getContext(), style, color);
        cleanButton.setBackground(d);
        cleanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label switches to the cancelling text before anything else, so the user gets
                // feedback even when there is no listener.
                cleanButton.setText(AppResources.string.cancelling_ac_ol);
                if (cancelListener != null)
                    cancelListener.onCancel();
                else {
                    WindowManager mWindowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    try {
                        // With no listener, the view removes itself through the application's
                        // window manager. IllegalArgumentException, raised when the view is not
                        // attached to it, is ignored.
                        mWindowManager.removeView(HibernateProgressView.this);
                    } catch (IllegalArgumentException ignored) {

                    }
                }
            }
        });
        progressText = findViewById(AppResources.id.deep_clean_progress);
    }

    public void setOnHibernateCancelledListener(OnHibernateCancelledListener listener) {
        cancelListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        progressView.startProgressAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        progressView.clearAnimation();
        // After detaching, the listener is dropped, so any later click falls through to
        // self-removal.
        cancelListener = null;
        super.onDetachedFromWindow();
    }

    public void showPackage(String packageName) {
        try {
            // Any failure here, such as a package that is not installed, is caught, and the
            // previous text and icon stay as they were.
            String s = getContext().getPackageManager().getPackageInfo(packageName, 0).applicationInfo.loadLabel(getContext().getPackageManager()).toString();
            String status = String.format(getContext().getString(AppResources.string.hibernate_hibernating_progress), s);
            // The highlight covers the first place the label appears in the formatted status. For
            // "Hibernating Notes" with label "Notes", start is 12 and end is 17. If the label does
            // not appear, start is -1, setSpan throws, and the catch below absorbs it.
            int start = status.indexOf(s);
            int end = start + s.length();
            Spannable sb = new SpannableString(status);
            sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), AppResources.color.theme_memory_booster_primary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressText.setText(sb);
            appIcon.setImageDrawable(getContext().getPackageManager().getApplicationIcon(packageName));
        } catch (Exception e) {
        }
    }

    public interface OnHibernateCancelledListener {
        void onCancel();
    }
}
