/*
 * animateAdd and animateRemove only queue holders. runPendingAnimations then starts every queued
 * removal at once and every queued add after a delay, while super handles whatever
 * DefaultItemAnimator itself queued. A started holder moves from its pending list to running and
 * leaves it in its animator's end callback, which also reports the finish to RecyclerView.
 * isRunning counts all three lists plus super, and endAnimation and endAnimations drain them, so a
 * queued holder is reported finished whether it runs to the end or is cut short.
 */
package com.gn.codebase.adapter.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its own add and remove animations and leaves moves and changes to DefaultItemAnimator.
 * Subclasses give a new row's start state and the properties each animation runs to. Adds start
 * once the removals have had their duration.
 */
abstract class BaseItemAnimator extends DefaultItemAnimator {
    /**
     * Holders queued by animateAdd, already put in their start state, waiting for
     * runPendingAnimations.
     */
    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    /**
     * Holders whose animation has started and not yet ended; onAnimationEnd takes them out.
     */
    private final List<RecyclerView.ViewHolder> running = new ArrayList<>();

    /** Puts an added row where its add animation starts. */
    protected abstract void prepareAdd(View view);

    /**
     * Set only target values on animation. start sets duration, start delay and listener
     * afterwards, which replace any a subclass set here.
     */
    protected abstract void animateAddView(View view, ViewPropertyAnimator animation);

    protected abstract void animateRemoveView(View view, ViewPropertyAnimator animation);

    /**
     * Restores alpha and both translations only; any other property a subclass animates keeps its
     * last value.
     */
    private static void resetView(View view) {
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Finishing the holder first settles a view that is still animating or queued before it is
        // queued again.
        endAnimation(holder);
        prepareAdd(holder.itemView);
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // Read before the lists are cleared. With any removal pending, adds wait one remove
        // duration: with a remove duration of 120 ms, adds start 120 ms in. With no removal
        // pending, adds start at once.
        long addDelay = pendingRemovals.isEmpty() ? 0 : getRemoveDuration();
        // Adds and removals are overridden here, so super's own lists hold only the moves and
        // changes it queued.
        super.runPendingAnimations();
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            start(holder, false, 0);
        }
        for (RecyclerView.ViewHolder holder : pendingAdds) {
            start(holder, true, addDelay);
        }
        pendingRemovals.clear();
        pendingAdds.clear();
    }

    private void start(final RecyclerView.ViewHolder holder, final boolean add, long delay) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        running.add(holder);
        if (add) {
            animateAddView(view, animation);
        } else {
            animateRemoveView(view, animation);
        }
        animation.setDuration(add ? getAddDuration() : getRemoveDuration()).setStartDelay(delay)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        if (add) {
                            dispatchAddStarting(holder);
                        } else {
                            dispatchRemoveStarting(holder);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The view's animator is shared with DefaultItemAnimator's moves, which
                        // set no delay of their own.
                        animation.setListener(null).setStartDelay(0);
                        // A removed row's view is recycled, so it must not keep the end state.
                        resetView(view);
                        // Taken out before the isRunning check below, so the last animation to end
                        // sees an empty list and reports the whole set finished.
                        running.remove(holder);
                        if (add) {
                            dispatchAddFinished(holder);
                        } else {
                            dispatchRemoveFinished(holder);
                        }
                        if (!isRunning()) {
                            dispatchAnimationsFinished();
                        }
                    }
                }).start();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // Cancelling a running animation ends it through its listener.
        holder.itemView.animate().cancel();
        if (pendingAdds.remove(holder)) {
            resetView(holder.itemView);
            dispatchAddFinished(holder);
        }
        if (pendingRemovals.remove(holder)) {
            resetView(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : pendingAdds) {
            resetView(holder.itemView);
            dispatchAddFinished(holder);
        }
        pendingAdds.clear();
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            resetView(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        pendingRemovals.clear();
        // Iterates a copy because cancel runs onAnimationEnd, which removes the holder from
        // running during the loop.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(running)) {
            holder.itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return super.isRunning() || !pendingAdds.isEmpty() || !pendingRemovals.isEmpty() || !running.isEmpty();
    }
}
