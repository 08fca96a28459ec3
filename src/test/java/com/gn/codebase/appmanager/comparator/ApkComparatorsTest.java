package com.gn.codebase.appmanager.comparator;

import com.gn.clean.codebase.backup.AppRecord;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The app lists' orders, on records filled the way the screens fill them: label in packageName,
 * app_type in flags, size in usageTime, install time in lastTime, last use in recordId, storage in
 * state.
 */
public class ApkComparatorsTest {

    private static AppRecord record(String label, int flags, long size, long installed, long lastUsed, int state) {
        AppRecord record = new AppRecord();
        record.setPackageName(label);
        record.setAppName("com.example." + label.toLowerCase());
        record.setFlags(flags);
        record.setUsageTime(size);
        record.setLastTime(installed);
        record.recordId = lastUsed;
        record.setState(state);
        return record;
    }

    private static final List<AppRecord> RECORDS = Arrays.asList(
            record("beta", 0, 300, 20, 5, 2),
            record("Alpha", 0, 100, 30, -1, 1),
            record("Zed", 1, 900, 40, 50, 1),
            record("gamma", 0, 200, 10, 7, 1));

    private static String order(Comparator comparator) {
        List<AppRecord> records = new ArrayList<>(RECORDS);
        Collections.sort(records, comparator);
        StringBuilder labels = new StringBuilder();
        for (AppRecord record : records) {
            labels.append(record.getPackageName()).append(' ');
        }
        return labels.toString().trim();
    }

    @Test
    public void userAppsComeFirstThenTheChosenOrder() {
        assertEquals("Alpha beta gamma Zed", order(ApkComparators.createNameComparator()));
        assertEquals("beta gamma Alpha Zed", order(ApkComparators.createCleanSizeComparator()));
        assertEquals("Alpha beta gamma Zed", order(ApkComparators.createCleanTimeComparator()));
        // Most recently used first; never used (-1) last among the user apps.
        assertEquals("gamma beta Alpha Zed", order(ApkComparators.createCleanKeyComparator()));
    }

    @Test
    public void theMoveListPutsPhoneStorageFirstThenLargerApps() {
        assertEquals("Zed gamma Alpha beta", order(ApkComparators.createCleanFlagComparator()));
    }
}
