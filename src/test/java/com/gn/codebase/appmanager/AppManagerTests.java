package com.gn.codebase.appmanager;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gn.clean.codebase.appinfo.AppIconCache;
import com.gn.clean.codebase.appinfo.AppInfoSyncer;
import com.gn.clean.codebase.appinfo.AppSizeLoader;
import com.gn.codebase.appmanager.model.ApkScanner;
import com.gn.codebase.util.StorageHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app manager tests: packages in Robolectric's package manager, the app's
 * own sync into app_info, fresh singletons (they keep the first test's context) and AsyncTasks run
 * in place so a test reads their result after idling the main looper.
 */
public final class AppManagerTests {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void reset() {
        for (Class<?> type : new Class<?>[] {StorageHelper.class, ApkScanner.class, AppIconCache.class, AppSizeLoader.class}) {
            for (String name : new String[] {"sInstance", "instance"}) {
                try {
                    ReflectionHelpers.setStaticField(type, name, null);
                } catch (RuntimeException ignored) {
                }
            }
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Installs a package whose APK is a real file of the given length under the test's files dir.
     */
    public static PackageInfo install(String packageName, String label, int flags, int versionCode, int installLocation, long apkLength) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.versionName = versionCode + ".0";
        info.installLocation = installLocation;
        info.firstInstallTime = 1000L * versionCode;
        info.lastUpdateTime = 1000L * versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        File apk = new File(app().getFilesDir(), packageName + ".apk");
        write(apk, apkLength);
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        PackageStats stats = new PackageStats(packageName);
        stats.codeSize = apkLength;
        shadowOf(app().getPackageManager()).addPackage(info, stats);
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        return info;
    }

    public static void write(File file, long length) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[(int) length]);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A mounted SD card. Robolectric's context lists no second storage volume, so the card's path
     * is given to StorageHelper as if it had found it there.
     */
    public static File mountSdCard() {
        File sdCard = ShadowEnvironment.addExternalDir("sdcard1");
        ShadowEnvironment.setExternalStorageState(sdCard, Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setField(StorageHelper.getInstance(app()), "sdCardPath", sdCard.getAbsolutePath());
        return sdCard;
    }

    public static void sync() {
        new AppInfoSyncer(app()).startSync();
        idle();
    }

    /** Idles the main looper until the condition holds, for work that a receiver does on its own thread. */
    public static void await(java.util.concurrent.Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1000 && !condition.call(); i++) {
                Thread.sleep(10);
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Lays the list out on a phone-sized area so its rows are bound. */
    public static RecyclerView list(View root) {
        RecyclerView list = (RecyclerView) root.findViewById(android.R.id.list);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of view id in each row, null for rows without it (section headers). */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            result.add(row(list, i).findViewById(id) == null ? null : text(row(list, i), id));
        }
        return result;
    }
}
