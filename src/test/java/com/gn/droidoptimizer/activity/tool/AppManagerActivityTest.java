/*
 * Opens AppManagerActivity two ways, from a home-screen shortcut intent and plainly, and checks
 * its action bar and cards through the shared AppManagerTests helpers. reset() runs before each
 * test, and card clicks are judged by the next intent the activity starts.
 */
package com.gn.droidoptimizer.activity.tool;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.gn.codebase.appmanager.AppResources.AppIds;
import com.gn.codebase.appmanager.activity.AppUninstallActivity;
import com.gn.codebase.appmanager.activity.ContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.gn.codebase.appmanager.AppManagerTests.app;
import static com.gn.codebase.appmanager.AppManagerTests.idle;
import static com.gn.codebase.appmanager.AppManagerTests.reset;
import static com.gn.codebase.appmanager.AppManagerTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    @Before
    public void setUp() {
        // Called before each test, ahead of any activity being built.
        reset();
    }

    @Test
    public void theShortcutOpensTheOverviewWhoseCardsOpenEachTool() {
        // The intent SettingsShortcutFragment puts in the home-screen shortcut.
        Intent shortcut = new Intent(app(), AppManagerActivity.class).setAction(Intent.ACTION_MAIN)
                .putExtra("shortcut", true);
        // The shortcut extra is what marks this start as coming from the launcher.
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class, shortcut).setup().get();
        idle();
        View root = activity.getWindow().getDecorView();
        // Masking with DISPLAY_HOME_AS_UP and getting 0 means no up arrow when opened from the
        // shortcut.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals("Uninstall apps", text(root.findViewById(AppIds.app_uninstall), AppIds.card_row_primary));
        // Only the prefix is checked, as the free size depends on the storage the test runs with.
        assertTrue(text(root.findViewById(AppIds.storage_usage), AppIds.card_row_secondary_free).startsWith("Free: "));

        root.findViewById(AppIds.app_uninstall).performClick();
        assertEquals(AppUninstallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(AppIds.apk_manager).performClick();
        Intent apk = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), apk.getComponent().getClassName());
        // Fragment index 1 is the APK screen, the same index the main screen's APK install item
        // sends.
        assertEquals(1, apk.getIntExtra("EXTRA_KEY_FRAGMENT", -1));
        // Without an SD card the move card says so and opens nothing.
        View move = root.findViewById(AppIds.move_to_sd);
        assertEquals("No SD card mounted", text(move, AppIds.card_row_secondary));
        move.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openedFromTheAppItShowsTheUpArrow() {
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        // Without the shortcut extra the up arrow is shown.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // A nonzero enter animation shows that finishing on back sets its own transition.
        assertFalse(shadowOf(activity).getPendingTransitionEnterAnimationResourceId() == 0);
    }
}
