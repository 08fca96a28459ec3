/*
 * Shows a progress panel for one app. init inflates the layout into this LinearLayout, styles the
 * ring progress view and wires the cancel button. bindPackage fills in the app's label and icon.
 * The ring animates from attach to detach. Cancel calls the listener if one is set; otherwise the
 * view removes itself through the application's WindowManager. Detaching clears the listener, so
 * it must be set again before a later attach.
 */
package com.gn.codebase.trashcleaner.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gn.clean.codebase.view.cleanprogress.DeepCleanProgressView;
import com.gn.droidoptimizer.R;
import com.gn.codebase.util.DisplayUtils;

public class BoostProgressView extends LinearLayout {

    /**
     * Set by setOnCleanCancelledListener and cleared in onDetachedFromWindow. A null value selects
     * the self-removal branch of the cancel click.
     */
    private OnCleanCancelledListener cancelListener;
    private DeepCleanProgressView progressView;
    private Button cancelButton;
    private TextView progressText;
    private ImageView appIcon;

    public interface OnCleanCancelledListener {
        void onCancel();
    }

    public BoostProgressView(Context context) {
        this(context, null);
    }

    public BoostProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoostProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout's children to this view, and the returned view
        // is this itself. Lookups on containerView or on this therefore find the same children.
        View containerView = inflater.inflate(R.layout.layout_ac_ol, this);

        progressView = (DeepCleanProgressView) containerView.findViewById(R.id.progress);
        progressView.setRingColour(Color.parseColor("#FFCC80"));
        progressView.setCircularColour(Color.parseColor("#FF9100"));
        progressView.setThickness(40);

        appIcon = (ImageView) containerView.findViewById(R.id.app_icon);

        cancelButton = (Button) containerView.findViewById(R.id.clean_button);
        cancelButton.setBackground(DisplayUtils.createButtonBackground(getContext()));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label changes before the callback, so the press shows feedback even if the
                // listener is slow or removes the view.
                cancelButton.setText(R.string.cancelling_ac_ol);
                if(cancelListener != null) {
                    cancelListener.onCancel();
                } else {
                    WindowManager manager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    manager.removeView(BoostProgressView.this);
                }
            }
        });

        progressText = (TextView) findViewById(R.id.deep_clean_progress);
    }

    /**
     * Returns false on any exception, such as an unknown package name. The label text is set
     * before the icon is loaded, so a failure while loading the icon leaves the new text in place.
     */
    public boolean bindPackage(String packageName) {
        try {
            String appName = getContext().getPackageManager().getPackageInfo(packageName, 0).applicationInfo.loadLabel(getContext().getPackageManager()).toString();
            String text = String.format(getContext().getString(R.string.m_boost_progress), appName);

            // indexOf finds the first occurrence of the name: if the formatted text were "Boosting
            // Clock", start is 9 and end 14. A format string without the placeholder gives -1,
            // setSpan then throws, and the method returns false.
            int startIndex = text.indexOf(appName);
            int endIndex = startIndex + appName.length();

            Spannable spanText = new SpannableString(text);
            spanText.setSpan(new ForegroundColorSpan(DisplayUtils.getColorPrimary(getContext())), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            progressText.setText(spanText);

            appIcon.setImageDrawable(getContext().getPackageManager().getApplicationIcon(packageName));

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        progressView.startProgressAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        progressView.clearAnimation();
        // Clearing the listener keeps a removed view from holding on to whoever registered it.
        cancelListener = null;
        super.onDetachedFromWindow();
    }

    public void setOnCleanCancelledListener(OnCleanCancelledListener listener) {
        cancelListener = listener;
    }
}
