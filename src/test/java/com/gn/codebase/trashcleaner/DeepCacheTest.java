/*
 * Robolectric test of deep cache cleaning. DeepCacheActivity opens the system app details screen
 * for each scanned package. BoostService, an accessibility service, is fed hand-built Settings
 * screens as window events and is expected to click Storage, then Clear cache, and then go back. A
 * custom AccessibilityNodeInfo shadow makes text search work on the built trees, and Resources
 * registered for com.android.settings answer label lookups. The test checks that packages open in
 * order, that clicks and back actions happen once per package, and that the activity returns the
 * cleaned packages.
 */
package com.gn.codebase.trashcleaner;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.gn.clean.codebase.service.BoostService;
import com.gn.codebase.trashcleaner.activity.DeepCacheActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.gn.codebase.trashcleaner.TrashTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric has no Settings app: its screens are node trees the test builds, delivered to
 * BoostService as window events, with the Settings labels served by a stand-in Resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeepCacheTest.TextSearchingNodeInfo.class)
public class DeepCacheTest {

    /** Lets a built node tree answer findAccessibilityNodeInfosByText, as a live window would. */
    @Implements(AccessibilityNodeInfo.class)
    public static class TextSearchingNodeInfo extends ShadowAccessibilityNodeInfo {
        /**
         * The real node this shadow is attached to, injected by Robolectric so the search can
         * start from it.
         */
        @RealObject
        private AccessibilityNodeInfo self;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            collect(self, text, found);
            return found;
        }

        private static void collect(AccessibilityNodeInfo node, String text, List<AccessibilityNodeInfo> found) {
            // Textless nodes such as layout containers are never added, but their children are
            // still searched.
            if (node.getText() != null && node.getText().toString().contains(text)) found.add(node);
            for (int i = 0; i < node.getChildCount(); i++) collect(node.getChild(i), text, found);
        }
    }

    /**
     * Resource names and texts alternate. getIdentifier returns the name's index plus one, which
     * is its text's slot, so "storage_settings" gives id 1 and getString(1) gives "Storage". A
     * name not in the table gives id 0, which maps back to the first name.
     */
    private static final String[] LABELS = {"storage_settings", "Storage", "clear_cache_btn_text", "Clear cache",
            "force_stop", "Force stop", "dlg_ok", "OK"};

    private BoostService startBoostService() {
        // The Settings package and a resolvable app details activity are registered before the
        // service is set up.
        installApp("com.android.settings", "Settings");
        ResolveInfo details = new ResolveInfo();
        details.activityInfo = new ActivityInfo();
        details.activityInfo.packageName = "com.android.settings";
        details.activityInfo.name = "com.android.settings.InstalledAppDetails";
        // This resolve entry matches only the details intent carrying this app's own package URI.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", app().getPackageName(), null)), details);
        Resources ours = app().getResources();
        ShadowPackageManager.resources.put("com.android.settings",
                new Resources(ours.getAssets(), ours.getDisplayMetrics(), ours.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String defType, String defPackage) {
                        return Arrays.asList(LABELS).indexOf(name) + 1;
                    }

                    @Override
                    public String getString(int id) {
                        return LABELS[id];
                    }
                });
        // setupService creates the service, and onServiceConnected is called by hand because
        // nothing binds it in the test.
        BoostService service = Robolectric.setupService(BoostService.class);
        service.onServiceConnected();
        ContentResolver resolver = app().getContentResolver();
        // Marks the service as enabled in secure settings, in the package/class form Android uses,
        // so checks for an active accessibility service find it.
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app().getPackageName() + "/" + BoostService.class.getName());
        return service;
    }

    /**
     * Builds a node with text, class name and children; the children are stored through the node's
     * shadow.
     */
    private static AccessibilityNodeInfo node(String text, String className, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setClassName(className);
        for (AccessibilityNodeInfo child : children) ((ShadowAccessibilityNodeInfo) Shadow.extract(node)).addChild(child);
        return node;
    }

    private static void show(BoostService service, AccessibilityNodeInfo screen) {
        // Sends the tree as a window state change from com.android.settings, then idles the main
        // looper so work the service posts runs before the test goes on.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(screen);
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cleanWalksEachCheckedPackageThroughSettingsAndReturnsThem() throws Exception {
        BoostService service = startBoostService();
        installApp("com.example.one", "One");
        installApp("com.example.two", "Two");
        Intent intent = new Intent(app(), DeepCacheActivity.class)
                .putExtra("SCANNED_DEEP_CACHE_PACKAGES", new String[]{"com.example.one", "com.example.two"})
                .putExtra("SCANNED_DEEP_CACHE_NAMES", new String[]{"One", "Two"})
                .putExtra("SCANNED_DEEP_CACHE_SIZES", new String[]{"1000", "2000"});
        final DeepCacheActivity activity = Robolectric.buildActivity(DeepCacheActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(android.R.id.list);
        waitUntil(() -> list.getAdapter() != null);

        // A single delete press must walk every listed package, since both are expected to be
        // opened.
        activity.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each next started activity is the details screen of the next package; it appears
            // only after the previous package is finished.
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
            opened.add(settings.getData().getSchemeSpecificPart());
            // First screen: a layout row wrapping a "Storage" text. The click is expected on the
            // row, not on the text.
            AccessibilityNodeInfo row = node(null, "android.widget.LinearLayout", node("Storage", "android.widget.TextView"));
            show(service, node(null, "android.widget.FrameLayout", row));
            // Second screen: the clear cache button, which is expected to be clicked directly.
            AccessibilityNodeInfo button = node("Clear cache", "android.widget.Button");
            show(service, node(null, "android.widget.FrameLayout", button));
            // Each node must be clicked exactly once; the later window events must not repeat a
            // click.
            assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(row).getPerformedActions());
            assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(button).getPerformedActions());
            // Back on the app's page, the service reports the package done.
            show(service, node(null, "android.widget.FrameLayout"));
        }
        assertEquals(Arrays.asList("com.example.one", "com.example.two"), opened);
        // One back action per package, performed through the service's global actions.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(service).getGlobalActionsPerformed());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Compared as sets, so the order of the returned list does not matter.
        assertEquals(new HashSet<>(opened),
                new HashSet<>(shadowOf(activity).getResultIntent().getStringArrayListExtra("DELETED_DEEP_CACHE_APPS")));
    }
}
