/*
 * Builds a package-name-to-pid map by running the shell ps command and parsing its output. Only
 * processes owned by user-0 app accounts count, and only when their names look like package names
 * and are not in a fixed protected list. The map is one static object that is cleared and refilled
 * on every call, so each caller gets the same instance, and a later call changes what an earlier
 * caller holds.
 */
package com.gn.codebase.memorybooster.tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * User app process list
 * <p>
 * Obtain a list of all-user accessible processes by running ps on shell.<p>
 *
 */

public class ProcessLister
{
    /**
     * Matched exactly against the process name after any ":suffix" is removed; a process named
     * here is never returned.
     */
    public static List<String> protectedPackages;
    private static HashMap<String, Integer> pidByPackage = new HashMap<>();
    private static HashMap<String, Set<Integer>> processThreads = new HashMap<>();
    static
    {
        protectedPackages = Arrays.asList(
                "com.android.systemui",
                "android.process.acore",
                "com.sec.android.app.launcher",
                "com.sec.android.soagent",
                "com.sec.android.provider.badge",
                "com.sec.android.cloadagent",
                "com.sonyericsson.home",
                "com.cyanogenmod.trebuchet",
                "com.android.launcher",
                "com.google.android.googlequicksearchbox",
                "com.google.android.gms",
                "com.google.android.launcher",
                "com.google.android.apps.gcs",
                "com.google.android.dialer",
                "com.google.android.apps.messaging",
                "com.s.launcher",
                "com.lge.launcher2",
                "com.lge.launcher2.theme.lptheme"
                );
    }

    /**
     * list of user processes <p>
     *
     * Each process item is keyed by package name, and value is the process ID
     * @return dictionary of processes
     */
    public static HashMap<String, Integer> listUserProcesses()
    {
        // The shared map is emptied first, so entries from a previous run do not carry over.
        pidByPackage.clear();
        try
        {
            Process ps = Runtime.getRuntime().exec("ps");
            BufferedReader br = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            String line;

            while ((line = br.readLine()) != null)
            {
                // Only lines whose owner column starts with u0_, the app accounts of user 0, are
                // kept.
                if (line.startsWith("u0_"))
                {
                    String[] splits = line.split("[ ]+");
                    // The process name is the last column, and the pid is read from index 1.
                    String p = splits[splits.length-1];
                    // Names without a dot, or containing a slash, are skipped as not being package
                    // names.
                    if (p.contains(".") && !p.contains("/"))
                    {
                        if (p.contains(":"))
                        {
                            // "com.example.app:remote" becomes "com.example.app", so several
                            // processes of one package share one key, and the pid from the last
                            // such line wins.
                            p = p.split(":")[0];
                        }
                        
                        if (!protectedPackages.contains(p))
                        {
                            int pid = Integer.parseInt(splits[1]);
                            pidByPackage.put(p, pid);

                        }
                    }
                }
            }
            br.close();
            ps.waitFor();
        }
        catch (IOException e)
        {
            // Failures are rethrown unchecked, so callers get an exception rather than an empty
            // map.
            throw new RuntimeException(e);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
        return pidByPackage;
    }
}
