/*
 * Drives the app's start and main screen under Robolectric. The launcher intent leads to
 * LaunchActivity, and its delayed start of MainActivity is followed into the dashboard. From
 * there, gauge, toolbar, side-menu and theme-picker clicks are checked by the intents they start.
 * Preferences are put through the ServiceLocator's PreferenceStore before launchMain builds the
 * screen, so setup reads them. Started activities are read with getNextStartedActivity, which
 * takes intents off Robolectric's record one at a time, so each click that opens a screen is
 * followed by one read. Posted work runs only when a test idles the main looper.
 */
package com.gn.droidoptimizer.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gn.clean.codebase.util.ThemeColors;
import com.gn.clean.codebase.view.Gauge;
import com.gn.codebase.appmanager.activity.AppUninstallActivity;
import com.gn.codebase.appmanager.activity.ContainerActivity;
import com.gn.codebase.core.PreferenceStore;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.memorybooster.activity.MemoryDetailActivity;
import com.gn.codebase.memorybooster.activity.NoCleanActivity;
import com.gn.codebase.memorybooster.service.HibernateService;
import com.gn.codebase.memorybooster.service.MemoryBoosterService;
import com.gn.codebase.trashcleaner.activity.TrashDetailActivity;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.droidoptimizer.R;
import com.gn.droidoptimizer.activity.tool.AboutMyPhoneActivity;
import com.gn.droidoptimizer.activity.tool.DroidFilesActivity;
import com.gn.droidoptimizer.activity.tool.DroidNewsActivity;
import com.gn.droidoptimizer.view.colorpicker.ColorSwatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the dashboard, the side menu and the theme, through the launcher and MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The Robolectric application for the running test: its shadow records started services and
     * its package manager resolves the launch intent.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The store MainActivity reads its counters and themes from; values put here before launchMain
     * are seen during setup.
     */
    private static PreferenceStore prefs() {
        return ServiceLocator.instance.getPreferenceStore();
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, and the
     * idle then runs what it posted to the main looper during those steps, so views are filled
     * before the test reads them.
     */
    private static MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /**
     * Page 1 is the dashboard the screen opens on; page 0 is reached through the toolbar's
     * navigation icon.
     */
    private static ViewPager pager(MainActivity main) {
        return (ViewPager) main.findViewById(R.id.viewpager);
    }

    /**
     * Pops the next started intent and returns its target class name, or null when nothing was
     * started; since the intent is removed, a second call after one click returns null.
     */
    private static String nextStarted(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Breadth-first search from root, root included, collecting every view of the type in visiting
     * order; index 0 is the match nearest the root, and an index past the last match throws
     * IndexOutOfBoundsException.
     */
    private static <T extends View> T find(View root, Class<T> type, int index) {
        java.util.List<View> found = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>(java.util.Collections.singleton(root));
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (type.isInstance(view)) found.add(view);
            // Only a ViewGroup has children to queue, so a plain View adds nothing and the loop
            // ends at once.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
                queue.add(((ViewGroup) view).getChildAt(i));
        }
        return type.cast(found.get(index));
    }

    @Test
    public void theLauncherShowsTheSplashThenTheDashboardAndStartsHibernate() {
        // The package's launcher intent must resolve to LaunchActivity, making the splash the
        // entry point.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        assertNotNull(splash.get().findViewById(R.id.splash_logo));
        // Nothing is started by 1000 ms, but something is by 1600 ms, so the splash delay lies
        // above 1000 ms and at most 1600 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has started the dashboard.
        assertTrue(splash.get().isFinishing());

        // The dashboard is built from the intent the splash started, with whatever extras it
        // carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        // The dummy edge view that leads back to the dashboard is hidden while the dashboard
        // shows.
        assertEquals(1, pager(main).getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.dummy_view).getVisibility());
        // The service start is recorded on the application shadow, not on the activity.
        assertEquals(HibernateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // The screens opened from here take the main screen's theme.
        assertEquals(R.style.DroidOptimizerAppNormalThemeCyon, prefs().getInt("KEY_MAIN_THEME", 0));
    }

    @Test
    public void theGaugesOpenTheirScreensByTheirRules() {
        // 1536 bytes of cleaned trash, put before launch so the storage caption shows it formatted
        // with one decimal.
        prefs().putLong("KEY_CLEANED_TRASH", 1536L);
        MainActivity main = launchMain();
        assertEquals(main.getString(R.string.last_trash_cleaned, FileSizeFormatter.formatSizeOneDecimal(1536L)),
                ((TextView) main.findViewById(R.id.cleaned_storage)).getText().toString());

        // Never cleaned: the memory screen.
        main.findViewById(R.id.left).performClick();
        assertEquals(MemoryDetailActivity.class.getName(), nextStarted(main));

        // Wait for the dashboard's own memory reading, then report 37% used.
        Gauge memory = (Gauge) main.findViewById(R.id.gauge_middle);
        // The wait is capped at five seconds of wall time so the test cannot hang; each pass idles
        // the looper so the dashboard's own reading lands before the test's broadcast and cannot
        // overwrite it afterwards.
        long until = System.currentTimeMillis() + 5000;
        while (memory.getSubTitle() == null && System.currentTimeMillis() < until) {
            shadowOf(getMainLooper()).idle();
        }
        // 1536 of 4096 is 37.5% used; the subtitle shows both sizes truncated, used first.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("com.gn.memory.totalupdate")
                .putExtra("mem_used", 1536L).putExtra("mem_total", 4096L));
        shadowOf(getMainLooper()).idle();
        assertEquals(FileSizeFormatter.formatSizeTruncated(1536L) + "/" + FileSizeFormatter.formatSizeTruncated(4096L), memory.getSubTitle());

        // Cleaned within the minute and memory under 70%: nothing to clean.
        prefs().putLong("KEY_CLEAN_TIMESTAMP", System.currentTimeMillis());
        // The timestamp was put after launch and still changes the result, so the gauge decides on
        // each tap, not at launch.
        main.findViewById(R.id.left).performClick();
        assertEquals(NoCleanActivity.class.getName(), nextStarted(main));

        // The junk cleaner waits for the storage permission.
        main.findViewById(R.id.middle).performClick();
        // Without the grant the click starts the permission request, an intent with no component,
        // instead of the cleaner.
        assertNull(shadowOf(main).getNextStartedActivity().getComponent());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Granting on the application shadow lets the next click pass the check.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.middle).performClick();
        assertEquals(TrashDetailActivity.class.getName(), nextStarted(main));

        main.findViewById(R.id.right).performClick();
        // The right gauge needs no permission or preference and opens HibernateActivity directly.
        assertEquals(HibernateActivity.class.getName(), nextStarted(main));

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // ENTER_COUNT is not put in this test, so the rate item stays hidden; the next test puts 5
        // and it shows.
        assertFalse(toolbar.getMenu().findItem(R.id.menu_rate).isVisible());
        // performIdentifierAction runs the item's action without opening the overflow menu.
        toolbar.getMenu().performIdentifierAction(R.id.privacy, 0);
        assertEquals(PrivacyActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void temperatureTapSwitchesTheUnitAndRateOpensTheStoreAfterFiveStarts() {
        prefs().putInt("ENTER_COUNT", 5);
        MainActivity main = launchMain();
        TextView temperature = (TextView) main.findViewById(R.id.cpu_temperature);
        // Celsius is the starting unit; each tap flips the unit and rewrites the reading with the
        // new symbol.
        assertTrue(temperature.getText().toString().endsWith("℃"));
        temperature.performClick();
        assertTrue(temperature.getText().toString().endsWith("℉"));
        // The default passed is true, so reading false proves the tap wrote the preference and did
        // not only change the text.
        assertFalse(prefs().getBoolean(main.getString(R.string.key_pref_temperature_unit), true));
        temperature.performClick();
        assertTrue(temperature.getText().toString().endsWith("℃"));

        // The sixth start shows the rate item.
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_rate).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.menu_rate, 0);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link is built from the running package name.
        assertEquals(Uri.parse("market://details?id=" + app().getPackageName()), rate.getData());
    }

    @Test
    public void theHighMemoryReminderIsArmedWhileTheDashboardIsAwayAndItsPrefIsOn() {
        // The shadow records alarms set and cancelled, so getNextScheduledAlarm is null when none
        // is pending.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // While the dashboard is resumed no reminder is armed.
        assertNull(alarms.getNextScheduledAlarm());

        main.pause();
        // Pausing arms an alarm whose PendingIntent starts MemoryBoosterService.
        PendingIntent reminder = alarms.getNextScheduledAlarm().operation;
        assertEquals(MemoryBoosterService.class.getName(), shadowOf(reminder).getSavedIntent().getComponent().getClassName());

        main.resume();
        // Resuming cancels it again.
        assertNull(alarms.getNextScheduledAlarm());
        // With the reminder preference off, the next pause arms nothing; its key is a string
        // resource, put through the same store.
        prefs().putBoolean(app().getString(R.string.pref_key_high_memory_remind), false);
        main.pause();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void eachSideMenuItemOpensItsScreen() {
        MainActivity main = launchMain();
        // ids and screens are parallel arrays: item i must open screens[i].
        int[] ids = {R.id.menu_app_uninstall, R.id.menu_adware, R.id.menu_file_manager, R.id.menu_about_my_droid, R.id.menu_news};
        Class<?>[] screens = {AppUninstallActivity.class, AdWareActivity.class, DroidFilesActivity.class, AboutMyPhoneActivity.class, DroidNewsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main));
        }
        // These three share ContainerActivity and differ only by EXTRA_KEY_FRAGMENT, which equals
        // their position here: backup 0, APK install 1, move 2.
        int[] containerIds = {R.id.menu_app_backup, R.id.menu_apk_install, R.id.menu_app_move};
        for (int i = 0; i < containerIds.length; i++) {
            main.findViewById(containerIds[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i, intent.getIntExtra("EXTRA_KEY_FRAGMENT", -1));
        }

        main.findViewById(R.id.side_menu_settings).performClick();
        // Settings is started for a result, and the request code must be SETTING_RESULT for the
        // result below to be handled.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(BaseMainActivity.SETTING_RESULT, settings.requestCode);
        // Settings returning RESULT_OK (a new language) restarts the app through its launcher.
        shadowOf(main).receiveResult(settings.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(main.isFinishing());
        assertEquals(LaunchActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void theNavigationIconTheDashboardEdgeAndBackMoveBetweenThePages() {
        MainActivity main = launchMain();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The first ImageButton found breadth-first in the toolbar is its navigation icon; the
        // click moves to page 0 and shows the edge view.
        find(toolbar, ImageButton.class, 0).performClick();
        assertEquals(0, pager(main).getCurrentItem());
        View edge = main.findViewById(R.id.dummy_view);
        assertEquals(View.VISIBLE, edge.getVisibility());

        // Tapping the edge returns to the dashboard and hides the edge again.
        edge.performClick();
        assertEquals(1, pager(main).getCurrentItem());
        assertEquals(View.GONE, edge.getVisibility());

        pager(main).setCurrentItem(0);
        // Back on page 0 only returns to page 1 and keeps the activity.
        main.onBackPressed();
        assertEquals(1, pager(main).getCurrentItem());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // Back on page 1 finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aThemeChoiceRestartsWithTheNewTheme() {
        MainActivity main = launchMain();
        // The side-menu theme item shows the colour picker as a DialogFragment tagged
        // colorpickerdialog; the idle lets its transaction and dialog creation run.
        main.findViewById(R.id.side_menu_theme).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) main.getFragmentManager().findFragmentByTag("colorpickerdialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();

        // The third swatch, the data monitor's red.
        int red = ContextCompat.getColor(main, R.color.theme_data_monitor_primary);
        // Index 2 in breadth-first order is the third swatch; its colour is checked before the
        // click so a reordered palette fails here.
        ColorSwatch swatch = find(dialog.findViewById(R.id.color_picker), ColorSwatch.class, 2);
        assertEquals(red, swatch.getColor());
        swatch.performClick();
        // The swatch click only selects the colour; the positive button applies it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        // The restart goes through LaunchActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Both the screen theme and the matching dialog theme are stored, so dialogs take the new
        // colour as well.
        assertEquals(R.style.DroidOptimizerAppNormalThemeRed, prefs().getInt("KEY_MAIN_THEME", 0));
        assertEquals(R.style.AppCompatAlertDialogStyleRed, prefs().getInt("KEY_DIALOG_THEME", 0));

        MainActivity restarted = launchMain();
        // A fresh launch reads the stored theme, so its primary colour is the swatch's red.
        assertEquals(red, ThemeColors.getPrimaryColor(restarted));
    }
}
