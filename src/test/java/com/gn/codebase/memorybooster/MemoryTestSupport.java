/*
 * Static helpers and a shadow that Robolectric tests use to set up device state before an activity
 * or service reads it. reset() rebuilds the app's singletons and empties the recorded pid data, so
 * it must come before the other setup helpers. The helpers then write the static fields, the
 * content provider, the package manager and secure settings, all of which the app reads.
 * SettingsWindow keeps its own node list and registers a dynamic proxy with
 * AccessibilityInteractionClient, so node searches by text or view id from its sealed root are
 * answered from that list. Tests take memory sizes, kills and node clicks back out through the
 * shadows.
 */
package com.gn.codebase.memorybooster;

import android.accessibilityservice.IAccessibilityServiceConnection;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Debug;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityInteractionClient;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.IAccessibilityInteractionConnectionCallback;

import com.gn.clean.codebase.service.BoostService;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.memorybooster.tasks.CpuMonitor;
import com.gn.codebase.memorybooster.tasks.MemoryCleaner;
import com.gn.codebase.memorybooster.tasks.MemoryMonitor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the memory booster and hibernate tests set up in place of the device: installed packages,
 * rows in the app database, running services with their memory, a meminfo reading, and a Settings
 * app whose windows reach BoostService through a fake accessibility connection.
 */
public class MemoryTestSupport {

    /**
     * Used as the component package of the app-details activity, as the event's package and as the
     * value the fake connection returns.
     */
    public static final String SETTINGS = "com.android.settings";

    /** Stands in for the system's process table: memory per pid, and the packages killed. */
    @Implements(ActivityManager.class)
    public static class RecordingActivityManager extends ShadowActivityManager {
        /**
         * Keyed by pid, in kB. It is static, so the shadow the app gets and the test share it;
         * reset() clears it.
         */
        public static final Map<Integer, Integer> privateDirtyKb = new HashMap<>();
        /**
         * Package names in call order, with duplicates kept. Additions lock on the list because
         * kills may come from a worker thread.
         */
        public static final List<String> killed = new ArrayList<>();

        /**
         * Returns one MemoryInfo per pid, in the same order. A pid with no entry reads 0. Only
         * otherPrivateDirty is set, which is one of the terms of getTotalPrivateDirty().
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                result[i] = new Debug.MemoryInfo();
                Integer kb = privateDirtyKb.get(pids[i]);
                result[i].otherPrivateDirty = kb == null ? 0 : kb;
            }
            return result;
        }

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            synchronized (killed) {
                killed.add(packageName);
            }
        }
    }

    /** Fresh singletons, AsyncTasks run at once, and an empty process table for each test. */
    public static void reset() {
        // Clearing each instance field makes the next getInstance-style access build a new object,
        // so no monitor or cleaner state from an earlier test carries over.
        ReflectionHelpers.setStaticField(MemoryCleaner.class, "instance", null);
        ReflectionHelpers.setStaticField(MemoryMonitor.class, "instance", null);
        ReflectionHelpers.setStaticField(CpuMonitor.class, "instance", null);
        // Restores the default paths, because meminfo() may have redirected MemoryMonitor to a
        // temp file.
        ReflectionHelpers.setStaticField(MemoryMonitor.class, "meminfoPath", "/proc/meminfo");
        ReflectionHelpers.setStaticField(CpuMonitor.class, "statPath", "/proc/stat");
        // AsyncTask background work then runs on the calling thread as soon as it is executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Receivers of earlier tests would stay registered in the shared local broadcast manager.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Cleared here because these maps are static and outlive each test.
        RecordingActivityManager.privateDirtyKb.clear();
        RecordingActivityManager.killed.clear();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Uri uri(String key) {
        // Needs ServiceLocator.instance to be set up already; the key selects one of its database
        // URI strings.
        return Uri.parse(ServiceLocator.instance.getDatabaseUri().get(key));
    }

    /**
     * The label goes into nonLocalizedLabel, which loadLabel returns, and the list rows show that
     * text. flags sets ApplicationInfo bits, and 0 means none.
     */
    public static void installPackage(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app().getPackageManager()).installPackage(info);
        // Gives each package an icon, so icon lookups by package name succeed.
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(0xFF1E88E5));
    }

    /**
     * Takes column, value pairs, for example ("package", "x", "retain", 1). Integer and Long
     * values keep their type, and any other value is cast to String. An odd count of arguments
     * fails on the missing value.
     */
    public static void insert(String key, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof Integer) values.put((String) columnsAndValues[i], (Integer) value);
            else if (value instanceof Long) values.put((String) columnsAndValues[i], (Long) value);
            else values.put((String) columnsAndValues[i], (String) value);
        }
        app().getContentResolver().insert(uri(key), values);
    }

    public static List<String> packages(String key) {
        List<String> result = new ArrayList<>();
        // Sorted by package name, so the tests can compare against alphabetical lists.
        Cursor cursor = app().getContentResolver().query(uri(key), new String[]{"package"}, null, null, "package ASC");
        while (cursor.moveToNext()) result.add(cursor.getString(0));
        cursor.close();
        return result;
    }

    public static long memoryOf(String packageName) {
        // Reads the first row for the package. moveToFirst is not checked, so the package must
        // have a usage row.
        Cursor cursor = app().getContentResolver().query(uri("CONTENT_URI_KEY_APP_USAGE"), new String[]{"memory"},
                "package=?", new String[]{packageName}, null);
        cursor.moveToFirst();
        long memory = cursor.getLong(0);
        cursor.close();
        return memory;
    }

    /**
     * The component is package + ".Worker", and pid links the service to its privateDirtyKb entry.
     */
    public static ActivityManager.RunningServiceInfo runningService(String packageName, int pid) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(packageName, packageName + ".Worker");
        info.pid = pid;
        info.started = true;
        return info;
    }

    public static void setRunningServices(ActivityManager.RunningServiceInfo... services) {
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (ActivityManager.RunningServiceInfo info : services) list.add(info);
        // Replaces the whole running-service list of the shadow.
        shadowOf(am).setServices(list);
    }

    /** Points MemoryMonitor at a meminfo reading whose fields are in kB, MemAvailable third. */
    public static void meminfo(long totalKb, long freeKb, long availableKb, long buffersKb, long cachedKb) throws IOException {
        File file = File.createTempFile("meminfo", null);
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write("MemTotal:       " + totalKb + " kB\nMemFree:        " + freeKb + " kB\nMemAvailable:   "
                + availableKb + " kB\nBuffers:        " + buffersKb + " kB\nCached:         " + cachedKb
                + " kB\nSwapCached:            0 kB\n");
        writer.close();
        ReflectionHelpers.setStaticField(MemoryMonitor.class, "meminfoPath", file.getPath());
    }

    /** Runs the main looper until the condition holds, waiting for work done on other threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Allows five seconds. Each round drains the main looper, checks the condition, then
        // sleeps 10 ms so that worker threads can progress; the deadline throws AssertionError.
        long end = System.nanoTime() + 5_000_000_000L;
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.nanoTime() > end) throw new AssertionError("condition not reached");
            Thread.sleep(10);
        }
    }

    /** Local broadcasts of the given actions, as BoostService and HibernateService send them. */
    public static List<Intent> recordLocal(String... actions) {
        // Intents are added as the main looper delivers them, so a caller must idle the looper
        // before reading the list.
        final List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        // The receiver is never unregistered. reset() drops the whole manager instance instead.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    /** The user has turned BoostService on in the accessibility settings. */
    public static void enableBoostService() {
        // Both settings are written: the global switch and the flattened BoostService component in
        // the enabled-services list.
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app(), BoostService.class).flattenToString());
    }

    /** A Settings app that shows the app-details page. */
    public static void installSettingsApp() {
        // Registers the activity together with a filter for the details action, the default
        // category and the package scheme, so that intents of the kind the memory screen starts
        // resolve to it.
        ComponentName details = new ComponentName(SETTINGS, SETTINGS + ".applications.InstalledAppDetails");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(details, filter);
    }

    /**
     * One window of the Settings app: a tree of nodes that BoostService searches by text and view
     * id through the accessibility connection, as it would search the real window.
     */
    public static class SettingsWindow {
        /**
         * Static, so each event gets a distinct connection id, even across windows in one test
         * run.
         */
        private static int nextConnection = 100;
        public final AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        /**
         * A flat list of the added nodes, which is all the proxy searches; the root itself is not
         * in it.
         */
        private final List<AccessibilityNodeInfo> nodes = new ArrayList<>();
        private final String className;

        public SettingsWindow(String className) {
            this.className = className;
        }

        /**
         * Adds the node both as a child of the root and to the searched list, and returns it so
         * that a test can read its clicks later.
         */
        public AccessibilityNodeInfo add(String text, String viewId, String nodeClass) {
            AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
            node.setText(text);
            node.setViewIdResourceName(viewId);
            node.setClassName(nodeClass);
            shadowOf(root).addChild(node);
            nodes.add(node);
            return node;
        }

        public List<Integer> clicks(AccessibilityNodeInfo node) {
            // The actions performed on the node, in order, as the shadow recorded them.
            return shadowOf(node).getPerformedActions();
        }

        /** The window-state-changed event BoostService receives when this window opens. */
        public AccessibilityEvent event() {
            // Each call registers a new connection, so a window may send several events, each
            // wired to a fresh proxy.
            final int connection = nextConnection++;
            IAccessibilityServiceConnection fake = (IAccessibilityServiceConnection) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class[]{IAccessibilityServiceConnection.class},
                    (proxy, method, args) -> {
                        boolean byText = method.getName().equals("findAccessibilityNodeInfosByText");
                        // Only the two find methods are answered; every other call on the
                        // connection returns null.
                        if (!byText && !method.getName().equals("findAccessibilityNodeInfosByViewId")) return null;
                        List<AccessibilityNodeInfo> found = new ArrayList<>();
                        // args[2] holds the text or view id searched for, args[3] holds the
                        // interaction id and args[4] holds the callback that receives the result.
                        String wanted = (String) args[2];
                        for (AccessibilityNodeInfo node : nodes) {
                            CharSequence value = byText ? node.getText() : node.getViewIdResourceName();
                            // A text search is a case-insensitive substring match, so "force"
                            // finds a node with the text "Force Stop". A view-id search needs an
                            // exact match, and null values never match.
                            if (wanted != null && value != null && (byText
                                    ? value.toString().toLowerCase().contains(wanted.toLowerCase())
                                    : value.toString().equals(wanted))) found.add(node);
                        }
                        ((IAccessibilityInteractionConnectionCallback) args[4])
                                .setFindAccessibilityNodeInfosResult(found, (Integer) args[3]);
                        return new String[]{SETTINGS};
                    });
            // Puts the proxy in the client's connection table under the new id, where finds made
            // from the root look it up.
            AccessibilityInteractionClient.addConnection(connection, fake, false);
            root.setConnectionId(connection);
            // AccessibilityNodeInfo only sends its find calls over a connection from a sealed node
            // that has connection, window and source ids set.
            root.setSourceNodeId(AccessibilityNodeInfo.makeNodeId(1, -1), 1);
            root.setSealed(true);
            // The window-state-changed event carries the Settings package, the window's class name
            // and the root as its source.
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setPackageName(SETTINGS);
            event.setClassName(className);
            shadowOf(event).setSourceNode(root);
            return event;
        }
    }
}
