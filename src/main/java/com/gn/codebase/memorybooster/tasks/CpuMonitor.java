/*
 * Samples CPU load, the cpu0 clock and thermal-zone readings from kernel files and broadcasts all
 * three in one intent. One lazily created instance keeps the previous /proc/stat counters, so each
 * usage figure covers only the time since the last sample. Updates go through refreshIfIdle,
 * either directly via refresh and refreshNow or on the AsyncTask thread pool via startRefresh. The
 * inherited enabled flag marks a send in progress, so a call arriving during one is skipped rather
 * than queued.
 */
package com.gn.codebase.memorybooster.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.gn.codebase.core.BroadcastBase;
import com.gn.codebase.util.FileSizeFormatter;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the "/proc/stat" virtual file to calculate the CPU usage rate, together with the
 * CPU clock and temperature. Values are broadcast for acquisition by other dependents.<p>
 *
 * The usage is the change of busy time divided by the change of total time since the
 * previous reading.
 */

public class CpuMonitor extends BroadcastBase
{
    private static CpuMonitor       instance;
    /** The file readCpuUsage reads; tests point it at a reading of their own. */
    static String                   statPath = "/proc/stat";

    private long                    lastUserTime;
    private long                    lastSystemTime;
    private long                    lastIdle;
    private long                    lastIoTime;
    /**
     * Cumulative counters from the previous sample; both start at 0, so the first usage figure is
     * the ratio since the counters began rather than a recent interval.
     */
    private long                    lastTotal;
    private long                    lastWork;
    private Runnable                refreshTask;

    public static String readCpuFrequency()
    {
        String freq = "";
        try
        {
            // Any failure here, such as a missing file or a non-numeric line, is caught and leaves
            // the empty string as the result.
            RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "r");
            String line = reader.readLine();
            reader.close();
            freq = FileSizeFormatter.formatFrequency(Long.valueOf(line));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return freq;
    }

    /**
     * Returns the lower of the two thermal zone temperatures, or 24 if none could be read
     */
    public static int readTemperature()
    {
        RandomAccessFile reader = null;
        String line;
        String line1;
        int t1;
        int t2;

        // Stays 0 if either zone cannot be read or parsed, so a single missing zone also gives the
        // 24 fallback.
        int t = 0;
        try
        {
            reader = new RandomAccessFile("/sys/class/thermal/thermal_zone0/temp", "r");
            t1 = 0;

            line = reader.readLine();
            reader.close();
            reader = new RandomAccessFile("/sys/class/thermal/thermal_zone1/temp", "r");

            line1 = reader.readLine();

            t1 = normalizeTemp(Integer.parseInt(line));
            t2 = normalizeTemp(Integer.parseInt(line1));
            // The lower of the two normalized zones is kept, for example zone0 41 and zone1 38
            // gives 38.
            t = (t1 < t2) ? t1 : t2;
        }
        catch (Exception ex)
        {
            /* no-op */
        }
        finally
        {
            if (reader != null)
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    /* no-op */
                }
        }

        // A reading that normalizes to 0 is also replaced by 24.
        return (t == 0) ? 24 : t;
    }

    /**
     * Scales a raw reading down to whole degrees by its size: 45000 gives 45, 4500 gives 45, 450
     * gives 45, and 45 is kept.
     */
    private static int normalizeTemp(int t)
    {
        if (t > 10000)
        {
            t = t/1000;
        }
        else if (t > 1000)
        {
            t = t/100;
        }
        else if (t > 100)
        {
            t = t/10;
        }

        return t;
    }

    private CpuMonitor(Context context)
    {
        super(context);
        refreshTask = new Runnable()
        {
            @Override
            public void run()
            {
                refresh();
            }
        };
    }

    public static synchronized CpuMonitor getInstance(Context context)
    {
        if (instance == null)
        {
            // Created once; the context passed on later calls is ignored.
            instance = new CpuMonitor(context);
        }
        return instance;
    }

    private void sendCpuUpdate()
    {
        Intent intent = new Intent("com.gn.cpuupdate");
        // Usage is read first, and reading it advances the stored counters used by the next
        // sample.
        intent.putExtra("cpu_usage", readCpuUsage());
        intent.putExtra("cpu_clock", readCpuFrequency());
        intent.putExtra("cpu_temperature", readTemperature());
        broadcast(intent);
    }

    /**
     * Returns the current CPU usage while the app is running
     * @return value of the current CPU usage
     */
    private int readCpuUsage()
    {
        int res = 0;
        try
        {
            RandomAccessFile reader = new RandomAccessFile(statPath, "r");
            String line = reader.readLine();
            reader.close();

            // Token 0 is the "cpu" label, so the numeric counters start at index 1.
            String[] toks = line.split("[ ]+");

            long user = Long.parseLong(toks[4]);
            long user_nice = Long.parseLong(toks[1]) + Long.parseLong(toks[2]);
            long system = Long.parseLong(toks[3]);
            long iowait = Long.parseLong(toks[5]) + Long.parseLong(toks[6]);
            long ioTotal = Long.parseLong(toks[7]) + iowait;
            // work is the sum of counters 1, 2, 3, 5, 6 and 7, and total adds counter 4 to it.
            long work = user_nice + system + ioTotal;
            long total = work + user;

            long latestTotal = total - lastTotal;

            // Example: previous total 1000 and work 300, now 1200 and 380, gives 80 * 100 / 200 =
            // 40. If total has not moved, the division by zero is caught, the stored counters stay
            // unchanged and 0 is returned.
            res = (int) ((work - lastWork) * 100L / latestTotal);

            lastTotal = total;
            lastWork = work;
            lastIdle = user;
            lastUserTime = user_nice;
            lastSystemTime = system;
            lastIoTime = ioTotal;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // The result is clamped to the range 0 to 100.
        if (res > 100)
        {
            res = 100;
        }
        else if (res < 0)
        {
            res = 0;
        }

        return res;
    }

    //region Private Classes

    private class CpuTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Void doInBackground(Void... args)
        {
            if (isCancelled())
            {
                // A task cancelled before it ran clears the in-progress flag and sends nothing.
                enabled = false;
            }
            else
            {
                refreshIfIdle();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            onRefreshFinished(result);
        }

        @SuppressWarnings("EmptyMethod")
        protected void onRefreshFinished(Void args)
        {
            /* no-op */
        }
    }
    //endregion Private Classes

    //region Public Methods
    
    /**
     * Sends a CPU update unless one is already in progress
     * @see #refreshIfIdle()
     * @see #startRefresh()
     */
    public void refresh()
    {
        // refresh, refreshNow and refreshIfIdle all end in the same guarded send on the calling
        // thread.
        refreshNow();
    }

    public void refreshNow()
    {
        refreshIfIdle();
    }

    public void refreshIfIdle()
    {
        // enabled doubles as a busy flag: it is set for the duration of one send, and while it is
        // set, calls return without sending.
        if (!enabled)
        {
            enabled = true;
            sendCpuUpdate();
            enabled = false;
        }
    }

    public void startRefresh()
    {
        // Each call starts a fresh task on the shared pool, so several can run at once, and each
        // goes through refreshIfIdle.
        CpuTask cpuTask = new CpuTask();
        cpuTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //endregion Public Methods
}
