/*
 * Text view that shows byte counts formatted by FileSizeFormatter and animates them.
 * ObjectAnimators on the text property call setText(float) on each frame, either counting down to
 * zero or counting up from the last target. A background AsyncTask instead steps through a list of
 * sizes and shows the running total at even intervals across about one second.
 */
package com.gn.codebase.customview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.gn.codebase.R;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;

public class UpdateTextView extends TextView {
    private float currentValue;

    public UpdateTextView(Context context) {
        super(context);
        currentValue = 0f;
    }

    public UpdateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentValue = 0f;
    }

    public UpdateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        currentValue = 0f;
    }

    public void animateText(float start, long duration, ValueAnimator.AnimatorUpdateListener updateListener) {
        // The "text" property resolves to setText(float), so each frame formats the animated
        // value.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "text", start, 0);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    public void setText(float value) {
        // The float is truncated to a whole byte count before formatting.
        setText(FileSizeFormatter.formatSizeOptionalUnit((long) value, false));
    }

    public void setTextAnimation(ArrayList<Long> values) {
        new TextAnimationTask(values).execute();
    }

    public void setTextAnimationUp(float value) {
        // currentValue is set to the target at once, so a second call during the animation starts
        // from the new target, not from the value shown.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "text", currentValue, value);
        animator.setDuration(getContext().getResources().getInteger(R.integer.text_update_duration));
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        currentValue = value;
    }

    private class TextAnimationTask extends AsyncTask<Void, String, Void> {
        private long total = 0;
        private ArrayList<Long> values;

        public TextAnimationTask(ArrayList<Long> values) {
            this.values = values;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return animateInBackground(params);
        }

        protected Void animateInBackground(Void... params) {
            // Spreads the steps over about one second, so 4 values get 250 ms each; an empty list
            // skips the loop.
            int delay = values.size() != 0 ? 1000 / values.size() : 1;

            for (long val : values) {
                // Shows running sums: values 100 and 200 display the formatted 100, then 300.
                total += val;
                publishProgress(FileSizeFormatter.formatSizeOptionalUnit(total, false));

                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                // Cancellation is checked only after each sleep.
                if (this.isCancelled()) break;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            showProgress(values);
        }

        protected void showProgress(String... values) {
            // Runs on the UI thread through onProgressUpdate and calls the view's CharSequence
            // setText.
            setText(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            onComplete(result);
        }

        /**
         * Empty hook that runs on the UI thread when the loop finishes.
         */
        protected void onComplete(Void result) {

        }
    }
}
