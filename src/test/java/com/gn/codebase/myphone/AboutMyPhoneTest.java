/*
 * Robolectric tests that open AboutMyPhoneActivity, select its tabs, and read each page's
 * RecyclerView by binding every row into a fresh view holder and collecting the row's text. Pages
 * that load on a background thread are handled by polling: the helpers idle the main looper in a
 * loop until an adapter shows up. Each test puts its device state in place first (storage stats,
 * sensors, connectivity, cameras, permission rationale), and only then opens the screen, so the
 * pages read that state when they load. Permission requests are checked through the low 16 bits of
 * the last requested code, which tell the pages apart: 101 platform, 102 memory, 103 camera.
 */
package com.gn.codebase.myphone;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.myphone.AppResources.IdResources;
import com.gn.codebase.myphone.fragment.NormalSpecFragment;
import com.gn.codebase.myphone.hardware.PausableSpecProvider;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.droidoptimizer.activity.tool.AboutMyPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The spec screen as the side menu and the shortcut open it: its tabs, and each page's rows as
 * SpecAdapter binds them ("name: value", or "[title]" for a header row).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutMyPhoneTest {

    /**
     * Set in setUp. open() fills in controller and activity; the controller is what lets a test
     * pause and resume the screen.
     */
    private Application app;
    private ActivityController<AboutMyPhoneActivity> controller;
    private AboutMyPhoneActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // StorageHelper keeps its first instance for the whole run; each test reads a fresh one.
        ReflectionHelpers.setStaticField(com.gn.codebase.util.StorageHelper.class, "sInstance", null);
    }

    private void open() {
        // setup() takes the activity through create, start, resume and visible. The idle
        // afterwards runs what those steps posted, including the first pages of the pager.
        controller = Robolectric.buildActivity(AboutMyPhoneActivity.class).setup();
        activity = controller.get();
        shadowOf(activity.getMainLooper()).idle();
    }

    /** Selects the page's tab, as a tap would, and returns the page's fragment. */
    private Fragment showPage(int position) {
        ((TabLayout) activity.findViewById(IdResources.tabs)).getTabAt(position).select();
        // The idle lets the pager attach the selected page. The tag is the one
        // FragmentPagerAdapter gives its pages, made from the pager id and the position.
        shadowOf(activity.getMainLooper()).idle();
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + IdResources.viewpager + ":" + position);
    }

    /** The page's rows once its adapter is set (the one-shot pages load on a thread of their own). */
    static List<String> rows(Fragment page) throws InterruptedException {
        RecyclerView list = (RecyclerView) page.getView().findViewById(IdResources.list);
        // Waits at most 500 × 10 ms, about 5 seconds, for the adapter. Each pass idles the main
        // looper so a result posted by the loading thread can take effect; if none arrives in
        // time, rows(list) fails with "no rows yet".
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(page.getActivity().getMainLooper()).idle();
        }
        return rows(list);
    }

    static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        assertNotNull("no rows yet", adapter);
        List<String> rows = new ArrayList<String>();
        // Each row is bound into a new holder for its own view type, so what comes back reflects
        // the adapter's data at this moment, not any views already on screen.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> texts = new ArrayList<String>();
            collect(holder.itemView, texts);
            // A row with one text is a header, shown as "[title]". Otherwise the first two texts,
            // in tree order, become "name: value" and any further texts are dropped. A row with no
            // text at all would throw here.
            rows.add(texts.size() == 1 ? "[" + texts.get(0) + "]" : texts.get(0) + ": " + texts.get(1));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        // Walks depth-first, children in index order, which is what makes the first text the name
        // and the second the value.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static int lastRequestCode(Activity activity) {
        // FragmentActivity puts the fragment's index in the upper bits of the code.
        return shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff;
    }

    @Test
    public void screenOpensWithOneTabPerSpecPage() {
        open();
        TabLayout tabs = (TabLayout) activity.findViewById(IdResources.tabs);
        // The order of these titles is the position showPage takes: 0 Platform, 1 CPU, 2 Memory, 3
        // Screen, 6 Camera, 7 Network, 8 Sensor.
        String[] titles = {"Platform", "CPU", "Memory", "Screen", "Radio", "Wireless", "Camera", "Network", "Sensor"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        assertEquals("Phone specs", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void platformPageShowsTheBuildValues() throws Exception {
        open();
        List<String> rows = rows(showPage(0));
        // The page has 11 rows. The manufacturer is shown in upper case, while the other values
        // checked appear exactly as Build holds them.
        assertEquals(11, rows.size());
        assertTrue(rows.contains("Model: " + Build.MODEL));
        assertTrue(rows.contains("Manufacturer: " + Build.MANUFACTURER.toUpperCase()));
        assertTrue(rows.contains("Board: " + Build.BOARD));
        assertTrue(rows.contains("Hardware: " + Build.HARDWARE));
        assertTrue(rows.contains("Build number: " + Build.DISPLAY));
        // The page asks for READ_PHONE_STATE under its own code.
        assertEquals(101, lastRequestCode(activity));
    }

    @Test
    public void memoryPageShowsStorageSizesOnceStorageMayBeRead() throws Exception {
        // The storage is set up before open() so the page reads these figures: 1000 blocks in
        // total, 400 free, 300 available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 300);
        open();
        Fragment page = showPage(2);
        List<String> rows = rows(page);
        // Without the permission the storage rows say so, and the page asks for it.
        assertEquals("[Internal storage]", rows.get(3));
        // Row 3 is the internal storage header. Before the grant its Total row carries the notice
        // in place of a size.
        assertEquals("Total: Permission needed", rows.get(4));
        assertEquals(102, lastRequestCode(activity));

        // A grant loads the page again, with the sizes of the primary storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView list = (RecyclerView) page.getView().findViewById(IdResources.list);
        RecyclerView.Adapter before = list.getAdapter();
        // The test grants the permission through the shadow and then delivers the result under the
        // page's own code 102 itself, since the activity would not pass it on by itself in this
        // test.
        page.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The reload runs on a thread of its own, as the first load does.
        for (int i = 0; i < 500 && list.getAdapter() == before; i++) {
            Thread.sleep(10);
            shadowOf(activity.getMainLooper()).idle();
        }
        assertNotSame(before, list.getAdapter());
        rows = rows(list);
        assertEquals("Total: " + FileSizeFormatter.formatSizeOneDecimal(1000L * ShadowStatFs.BLOCK_SIZE), rows.get(4));
        // The Available row equals the 400 blocks registered as free, not the 300 registered as
        // available. The SD card section that follows has no size to show.
        assertEquals("Available: " + FileSizeFormatter.formatSizeOneDecimal(400L * ShadowStatFs.BLOCK_SIZE), rows.get(5));
        assertEquals("[SD card]", rows.get(6));
        assertEquals("Total: Not available", rows.get(7));
    }

    @Test
    public void aDeniedPermissionShowsTheRationaleAndOnlyOnItsOwnPage() throws Exception {
        // The rationale flag has to be set before the page requests the camera permission, because
        // it decides whether a denial brings up the explanation dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        open();
        NormalSpecFragment camera = (NormalSpecFragment) showPage(6);
        // Waiting for the rows also waits for the load, and it is during the load that the page
        // makes its permission request under code 103.
        rows(camera);
        assertEquals(103, lastRequestCode(activity));

        // A result under another page's code is ignored.
        camera.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // No dialog exists yet in this test, so null shows that a result under code 102 produced
        // none.
        assertNull(ShadowDialog.getLatestDialog());

        camera.onRequestPermissionsResult(103, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = new ArrayList<String>();
        collect(dialog.getWindow().getDecorView(), texts);
        // The text is trimmed before the comparison, so whitespace around the string resource does
        // not matter. The assertion message lists every text found in the dialog.
        assertTrue(texts.toString(), texts.toString().contains(app.getString(AppResources.StringResources.permission_explanation_camera).trim()));
    }

    @Test
    public void cpuPageRefreshesItsClockRowEveryTwoSecondsWhileResumed() throws Exception {
        open();
        Fragment page = showPage(1);
        List<String> rows = rows(page);
        // There are 8 rows: rows 6 and 7 are the live clock and temperature, and the rest are
        // fixed values.
        assertEquals(8, rows.size());
        assertTrue(rows.get(6), rows.get(6).startsWith("Current clock: CPU0: "));
        assertTrue(rows.get(7), rows.get(7).startsWith("Temperature: "));

        // The provider hands its own list to the adapter: a changed row shows until the next pass.
        PausableSpecProvider provider = ReflectionHelpers.getField(page, "provider");
        // Writing into the provider's own row map changes what the adapter shows, because
        // rows(list) binds again from that same map.
        provider.getSpecs(activity).get(6).put("value", "stale");
        RecyclerView list = (RecyclerView) page.getView().findViewById(IdResources.list);
        assertEquals("Current clock: stale", rows(list).get(6));
        // A 2000 ms advance is exactly one refresh period, and that refresh writes a fresh CPU0
        // clock over "stale".
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(rows(list).get(6).startsWith("Current clock: CPU0: "));

        // Paused with the screen, it stops; resumed, it refreshes again.
        controller.pause();
        provider.getSpecs(activity).get(6).put("value", "stale");
        // 4000 ms would cover two periods, yet the stale value stays: a paused page schedules no
        // refresh.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals("Current clock: stale", rows(list).get(6));
        controller.resume();
        // On resume the refresh comes back with no time advance, because a plain idle runs it.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(rows(list).get(6).startsWith("Current clock: CPU0: "));
    }

    @Test
    public void sensorPageListsTheRegisteredSensors() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setName("Test accelerometer");
        shadowOf(accelerometer).setMaximumRange(19.6f);
        shadowOf(accelerometer).setMinDelay(10000);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(light).setName("Test light");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(light);

        open();
        List<String> rows = rows(showPage(8));
        // Each sensor gives a header and five rows: rows 0 to 5 for the accelerometer, 6 to 11 for
        // the light sensor. The range is shown with an m/s² unit. A minimum delay left at its
        // default shows "On change" instead of a number of µS.
        assertEquals(12, rows.size());
        assertEquals("[Test accelerometer]", rows.get(0));
        assertEquals("Maximum range: 19.6 m/s²", rows.get(2));
        assertEquals("Minimum delay: 10000 µS", rows.get(5));
        assertEquals("[Test light]", rows.get(6));
        assertEquals("Minimum delay: On change", rows.get(11));
    }

    @Test
    public void networkPageShowsTheActiveNetworkAndFollowsItsChanges() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity is set before open(), so the page's first load already sees Wi-Fi as
        // connected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        open();
        Fragment page = showPage(7);
        List<String> rows = rows(page);
        assertEquals("Network type: WIFI", rows.get(0));
        assertEquals("Data connection: Connected", rows.get(1));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
        // The page reads the active network again after 2000 ms. rows(page) then binds from the
        // page's current adapter, so the new state shows up in it.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2000));
        rows = rows(page);
        assertEquals("Network type: MOBILE", rows.get(0));
        assertEquals("Data connection: Connecting", rows.get(1));

        // With no active network, the type falls back to Unknown and the connection reads
        // Disconnected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2000));
        rows = rows(page);
        assertEquals("Network type: Unknown", rows.get(0));
        assertEquals("Data connection: Disconnected", rows.get(1));
    }

    @Test
    public void cameraPageShowsEachCameraTheDeviceHas() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Back is registered as camera 0 and front as camera 1, and the rows keep that order: six
        // rows each, back from row 0 and front from row 6.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        open();
        List<String> rows = rows(showPage(6));
        assertEquals(12, rows.size());
        assertEquals("[Back camera]", rows.get(0));
        // Robolectric's cameras take pictures up to 800×600 and film at their preview sizes.
        assertEquals("Megapixels: 0.5 MP", rows.get(1));
        assertEquals("Picture sizes: 320×240\n640×480\n800×600", rows.get(2));
        assertEquals("Video sizes: 320×240\n640×480", rows.get(3));
        assertEquals("Focus modes: auto", rows.get(4));
        assertEquals("Video stabilization: Disabled", rows.get(5));
        assertEquals("[Front camera]", rows.get(6));
    }

    @Test
    public void screenPageShowsItsRowsOnceTheGlSurfaceIsCreated() throws Exception {
        open();
        Fragment page = showPage(3);
        ViewGroup root = (ViewGroup) page.getView();
        View wheel = root.findViewById(IdResources.progress_wheel);
        // The GL view is expected to be the root's last child, and its renderer is taken from the
        // GLSurfaceView field mRenderer.
        GLSurfaceView glView = (GLSurfaceView) root.getChildAt(root.getChildCount() - 1);
        // Robolectric never creates the GL surface, so nothing shows until the renderer is called
        // as the GL thread would, here with a GL stand-in that names its GPU.
        assertNull(((RecyclerView) root.findViewById(IdResources.list)).getAdapter());
        assertEquals(View.VISIBLE, wheel.getVisibility());

        // The proxy answers each call by its first argument, which must be an Integer: the
        // GL_VENDOR, GL_RENDERER and GL_VERSION names get their own strings, and any other name
        // gets a space-separated list of two extensions.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        switch ((Integer) args[0]) {
                            case GL10.GL_VENDOR: return "Test vendor";
                            case GL10.GL_RENDERER: return "Test renderer";
                            case GL10.GL_VERSION: return "OpenGL ES 3.2";
                            default: return "GL_OES_a GL_OES_b";
                        }
                    }
                });
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(glView, "mRenderer");
        // The renderer is called on the test thread, and the idle afterwards runs what it posted
        // to the UI. After that the wheel is hidden and the list has its rows.
        renderer.onSurfaceCreated(gl, null);
        shadowOf(activity.getMainLooper()).idle();

        List<String> rows = rows(page);
        assertEquals(View.GONE, wheel.getVisibility());
        // There are 15 rows: the Display section starts at row 0 and the GPU section at row 7.
        // Resolution puts the height first, so a screen 480 wide and 800 high reads "800×480".
        // Extensions are split at spaces, one per line.
        assertEquals(15, rows.size());
        assertEquals("[Display]", rows.get(0));
        android.graphics.Point size = com.gn.codebase.util.DisplayUtils.getScreenSize(activity);
        assertEquals("Resolution: " + size.y + "×" + size.x, rows.get(2));
        assertEquals("Density: " + activity.getResources().getDisplayMetrics().densityDpi + " dip", rows.get(3));
        assertEquals("[GPU]", rows.get(7));
        assertEquals("Vendor: Test vendor", rows.get(8));
        assertEquals("Renderer: Test renderer", rows.get(9));
        assertTrue(rows.get(11).startsWith("Max clock: "));
        assertEquals("Extensions: GL_OES_a\nGL_OES_b", rows.get(14));
        assertFalse(rows.get(1).isEmpty());
    }
}
