package com.gn.droidoptimizer.activity.tool;

import android.os.Bundle;

import com.gn.codebase.droidfiles.activity.DroidFilesMainActivity;
import com.gn.codebase.droidfiles.activity.FileActivity;
import com.gn.codebase.droidfiles.event.IndexHolder;
import com.gn.codebase.droidfiles.event.Stub;
import com.squareup.otto.Subscribe;

/**
 * The app's file manager screen, opened from the side menu and the home-screen shortcut. Otto
 * looks for handlers only in the class it registers, so the bus events of the screen are declared
 * here again.
 */
public class DroidFilesActivity extends DroidFilesMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The copy/move "done" notification opens this screen.
        FileActivity.activityClass = DroidFilesActivity.class;
    }

    @Override
    @Subscribe
    public void onFileOperation(IndexHolder indexHolder) {
        super.onFileOperation(indexHolder);
    }

    @Override
    @Subscribe
    public void onDrawerNeedClose(Stub holder) {
        super.onDrawerNeedClose(holder);
    }
}
