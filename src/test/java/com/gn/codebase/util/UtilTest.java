/*
 * Robolectric tests for the shared helpers, each checking sample inputs against fixed outputs.
 * They cover size formatting in binary units, splitting a size into value and unit, and duration
 * formatting with hours, minutes and seconds. They also check the storage helper's paths and
 * SD-card queries, its saved document-tree uri, and recursive folder sizes.
 */
package com.gn.codebase.util;

import android.content.Context;
import android.os.Environment;

import com.gn.codebase.core.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs under Robolectric because the duration and storage checks need a Context and the emulated
 * environment.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void sizesAreFormattedInBinaryUnits() {
        assertEquals("0", FileSizeFormatter.formatSizeTruncated(0));
        assertEquals("1023 B", FileSizeFormatter.formatSizeTruncated(1023));
        // Units step at 1024, so 1024 bytes is "1 KB". The truncated form drops the fraction of
        // 1572864 (1.5 MiB) and shows "1 MB", but 1610612736 (1.5 GiB) keeps "1.5 GB".
        assertEquals("1 KB", FileSizeFormatter.formatSizeTruncated(1024));
        assertEquals("1 MB", FileSizeFormatter.formatSizeTruncated(1572864));
        assertEquals("1.5 GB", FileSizeFormatter.formatSizeTruncated(1610612736L));
        // 1126 / 1024 = 1.0996, which becomes 1.1 with one decimal.
        assertEquals("1.1 KB", FileSizeFormatter.formatSizeOneDecimal(1126));
        assertEquals("0 B", FileSizeFormatter.formatSizeTwoDecimals(0));
        assertEquals("MB", FileSizeFormatter.getSizeUnit(1048576));
        FileSizeFormatter.FormattedSize split = FileSizeFormatter.splitSize(1610612736L);
        assertEquals("1.5", split.value);
        assertEquals("GB", split.unit);
    }

    @Test
    public void durationsUseTheLargestUnitThatApplies() {
        Context context = RuntimeEnvironment.getApplication();
        // 3725 seconds is 3600 + 120 + 5, giving 1h 2m 5s. Smaller values drop the leading hour or
        // minute, but exact values such as 3600 keep their zero parts.
        assertEquals("1h 2m 5s", TimeUtils.formatDuration(context, 3725));
        assertEquals("2m 5s", TimeUtils.formatDuration(context, 125));
        assertEquals("59s", TimeUtils.formatDuration(context, 59));
        assertEquals("1h 0m 0s", TimeUtils.formatDuration(context, 3600));
        assertEquals("1m 0s", TimeUtils.formatDuration(context, 60));
    }

    @Test
    public void storageHelperPathsAndSdGrant() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The helper keeps the first caller's paths for the process: start from a fresh one.
        ReflectionHelpers.setStaticField(StorageHelper.class, "sInstance", null);
        StorageHelper helper = StorageHelper.getInstance(context);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), helper.getPrimaryPath());
        // No secondary volume under Robolectric: no card, so nothing is in it and no tree grant.
        assertNull(helper.resolveSdCardPath());
        assertFalse(helper.isInSdCard(helper.getPrimaryPath() + "/a.txt"));
        assertFalse(helper.isDocumentTreeSupported());

        // With no stored SD uri, loading reports false; once a document-tree uri is stored, it
        // reports true.
        ServiceLocator.instance.getPreferenceStore().putString("SD_URI", null);
        assertFalse(helper.loadSdUri());
        ServiceLocator.instance.getPreferenceStore().putString("SD_URI", "content://com.android.externalstorage.documents/tree/1234-5678%3A");
        assertTrue(helper.loadSdUri());

        File dir = new File(context.getCacheDir(), "sized");
        new File(dir, "sub").mkdirs();
        write(new File(dir, "a"), 10);
        write(new File(dir, "sub/b"), 5);
        // The size is summed recursively: 10 bytes in the folder plus 5 in its subfolder gives 15.
        assertEquals(15, StorageHelper.getDirectorySize(dir));
        try {
            // A plain file is rejected with IllegalArgumentException instead of returning its
            // length.
            StorageHelper.getDirectorySize(new File(dir, "a"));
            fail("a plain file is not a directory");
        } catch (IllegalArgumentException expected) {
        }
    }

    private static void write(File file, int length) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
    }
}
