/*
 * Collects eleven labelled system facts into name/value rows: model, OS release with a code name,
 * uptime, VM kind, kernel release, root guess and others. getSpecs first calls loadBuildInfo to
 * fill the four fields, then pairs a localized label array with a value array by index. Root
 * detection runs four checks in order and stops at the first positive one. getSpecs reads files
 * and starts a process, and NormalSpecFragment calls it on a worker thread.
 */
package com.gn.codebase.myphone.hardware;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.gn.codebase.myphone.AppResources.StringResources;
import com.gn.codebase.util.TimeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class SystemInfoProvider extends SpecProvider {

    /**
     * Set by loadBuildInfo on each getSpecs call and read right after; on a fresh instance
     * kernelRelease stays null if the read fails.
     */
    private String osVersion;
    private String vmName;
    private String kernelRelease;
    private String rootStatus;

    private boolean isRooted() {
        // The OR short-circuits, so the process launch in hasSuBinaryViaWhich happens only when
        // the tag and file checks are all negative.
        return hasTestKeys() || hasSuperuserApk() || hasSuBinary() || hasSuBinaryViaWhich();
    }

    private void loadBuildInfo(Context context) {
        // Picks a code name for the API level; levels not listed fall to the default and get the
        // localized unknown text.
        switch (Build.VERSION.SDK_INT) {
            case 3:
                osVersion = "Cupcake";
                break;
            case 4:
                osVersion = "Donut";
                break;
            case 5:
            case 7:
                osVersion = "Eclair";
                break;
            case 8:
                osVersion = "Froyo";
                break;
            case 9:
            case 10:
                osVersion = "Gingerbread";
                break;
            case 11:
            case 12:
            case 13:
                osVersion = "Honeycomb";
                break;
            case 14:
            case 15:
                osVersion = "Ice Cream Sandwich";
                break;
            case 16:
            case 17:
            case 18:
                osVersion = "Jelly Bean";
                break;
            case 19:
                osVersion = "Kitkat";
                break;
            case 20:
                osVersion = "Kitkat WEAR";
                break;
            case 21:
            case 22:
                osVersion = "Lollipop";
                break;
            case 23:
                osVersion = "Marshmallow";
                break;
            case 24:
                osVersion = "Nougat";
                break;
            default:
                osVersion = context.getString(StringResources.info_unknown);
                break;
        }
        // The Build release string comes first, then a space and the code name or unknown text.
        osVersion = Build.VERSION.RELEASE + " " + osVersion;

        // A missing java.vm.version property yields the unknown text instead of a VM name.
        String vmVersion = System.getProperty("java.vm.version");
        if (vmVersion != null) {
            if (vmVersion.startsWith("2")) {
                // a VM version starting with 2 is reported as ART
                vmName = "ART";
            } else {
                vmName = "Dalvik";
            }
        } else {
            vmName = context.getString(StringResources.info_unknown);
        }

        try {
            // The first line of this file is the kernel release; any failure, such as a missing
            // file, leaves kernelRelease unset and that row's value null.
            RandomAccessFile file = new RandomAccessFile("/proc/sys/kernel/osrelease", "r");
            kernelRelease = file.readLine();
            file.close();
        } catch (Exception e) {
            // ignore
        }

        rootStatus = isRooted() ? context.getString(StringResources.yes) : context.getString(StringResources.no);

    }

    private boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        // True only when the build tags contain "test-keys"; null tags count as negative.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private boolean hasSuperuserApk() {
        return new File("/system/app/Superuser.apk").exists();
    }

    private boolean hasSuBinary() {
        // Each listed su location is probed with File.exists, and the first hit returns true.
        String paths[] = {
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su"
        };
        for (String path : paths) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }

    private boolean hasSuBinaryViaWhich() {
        Process process = null;
        try {
            // Runs which with su as its argument; any output line counts as su found. No output,
            // or any throwable such as a missing binary or an I/O error, gives false.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            // The process is destroyed on every path, including the early return with a result.
            if (process != null) process.destroy();
        }
    }

    @Override
    public ArrayList<HashMap<String, String>> getSpecs(Context context) {

        loadBuildInfo(context);

        // keys and values must keep the same order and length, because the loop pairs them by
        // index.
        String keys[] = {
                context.getString(StringResources.system_model),
                context.getString(StringResources.manufacturer),
                context.getString(StringResources.system_os),
                context.getString(StringResources.system_up_time),
                context.getString(StringResources.system_board),
                context.getString(StringResources.system_hardware),
                context.getString(StringResources.system_bootloader),
                context.getString(StringResources.system_dalvik),
                context.getString(StringResources.system_build_number),
                context.getString(StringResources.system_kernel),
                context.getString(StringResources.system_root)
        };

        // Uptime is uptimeMillis, which excludes deep sleep, cut to whole seconds before
        // formatting; e.g. 90500 ms becomes 90. The manufacturer is upper-cased, and kernelRelease
        // may be null.
        String values[] = {
                Build.MODEL,
                Build.MANUFACTURER.toUpperCase(),
                osVersion,
                TimeUtils.formatDuration(context, SystemClock.uptimeMillis() / 1000),
                Build.BOARD,
                Build.HARDWARE,
                Build.BOOTLOADER,
                vmName,
                Build.DISPLAY,
                kernelRelease,
                rootStatus
        };

        // A new list is built on every call, so each caller owns its result.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < keys.length; i++) {
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("name", keys[i]);
            row.put("value", values[i]);
            rows.add(row);
        }

        return rows;
    }

}
