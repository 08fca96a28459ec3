/*
 * Adds resume and pause hooks to SpecProvider; RefreshSpecFragment calls them from its own
 * onResume and onPause.
 */
package com.gn.codebase.myphone.hardware;

public abstract class PausableSpecProvider extends SpecProvider {
    public abstract void resume();
    public abstract void pause();
}
