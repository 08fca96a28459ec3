package com.gn.codebase.memorybooster.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.gn.codebase.core.BroadcastBase;
import com.gn.codebase.core.ServiceLocator;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.RejectedExecutionException;

/**
 * Service to poll system memory status<p>
 *
 * The memory info is obtained from /proc/meminfo and broadcast as total and used memory.
 * <p>
 * <ol>
 * <li>An instance of {@link MemoryMonitor} should be obtained by method
 * {@link #getInstance(Context)} first</li>
 * <li>Issue method {@link #start()} to read and broadcast the memory status</li>
 * <li>Issue method {@link #stop()} at anytime to cancel a pending read</li>
 * </ol>
 */

public class MemoryMonitor extends BroadcastBase
{
    private static MemoryMonitor instance;
    /** The file collectMemoryInfo reads; tests point it at a reading of their own. */
    static String meminfoPath = "/proc/meminfo";

    private MeminfoTask meminfoTask;
    private Context context;

    /** Background task to fetch memory info <p>*/
    private class MeminfoTask extends AsyncTask<Void, Void, Void>
    {
        /** initiate before monitoring begins <p> No-op */
        @Override
        protected void onPreExecute()
        {
        }

        /** Execute monitor operation async, unless the task was cancelled
         * @param args task arguments
         * @return null cast as void
         */
        @Override
        protected Void doInBackground(Void... args)
        {
            if (isCancelled())
            {
                enabled = false;
            }
            else
            {
                collectMemoryInfo();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            onCollectFinished(result);
        }

        /** Method invoked when the async operation completes its task, no-op */
        @SuppressWarnings("EmptyMethod")
        protected void onCollectFinished(Void args)
        {
        }
    }

    /**
     * Constructs an instance of {@link MemoryMonitor}
     * @param context Context
     */
    private MemoryMonitor(Context context)
    {
        super(context);
        this.context = context;
    }

    /**
     * Query the /proc/meminfo system file then build values for intent
     * @see #broadcast(Intent)
     */
    private void collectMemoryInfo()
    {
        // enabled works as a busy flag, so a read requested while another is in progress is
        // skipped.
        if (!enabled)
        {
            enabled = true;

            RandomAccessFile reader = null;
            try
            {
                reader = new RandomAccessFile(meminfoPath, "r");
                String MemTotal = null, MemFree = null, Buffers = null, Cached = null, line;

                // Lines are taken by name: kernels differ in what stands between MemTotal, MemFree,
                // Buffers and Cached (newer ones list MemAvailable third).
                while ((line = reader.readLine()) != null)
                {
                    if (line.startsWith("MemTotal:")) MemTotal = line;
                    else if (line.startsWith("MemFree:")) MemFree = line;
                    else if (line.startsWith("Buffers:")) Buffers = line;
                    else if (line.startsWith("Cached:")) Cached = line;
                }

                // A line such as "MemTotal:     2048000 kB" splits on runs of spaces with the
                // number at index 1.
                String[] memTotalParts = MemTotal.split("[ ]+");
                String[] memFreeParts = MemFree.split("[ ]+");
                String[] buffersParts = Buffers.split("[ ]+");
                String[] cachedParts = Cached.split("[ ]+");

                // Converts kB to bytes. The 1024L operand makes the multiply long: 2,048,000 kB
                // becomes 2,097,152,000 bytes. Integer.parseInt limits each field to int range.
                long memTotal = Integer.parseInt(memTotalParts[1]) * 1024L;
                // Used memory is total minus free, buffers and cached.
                long memUsed = memTotal - Integer.parseInt(memFreeParts[1]) * 1024L
                        - Integer.parseInt(buffersParts[1]) * 1024L
                        - Integer.parseInt(cachedParts[1]) * 1024L;

                Intent intent = new Intent("com.gn.memory.totalupdate");

                // report 95% of the used memory within a minute of the last clean
                long cleanTimestamp = ServiceLocator.instance.getPreferenceStore().getLong("KEY_CLEAN_TIMESTAMP", 0L);
                // Within 60,000 ms of the stored clean time, 95% of the used figure is reported.
                // When no timestamp is stored, the default of 0 keeps the figure unscaled.
                memUsed = (System.currentTimeMillis() - cleanTimestamp < 60000L) ? (long)(memUsed * 0.95f) : memUsed;

                intent.putExtra("mem_used", memUsed);
                intent.putExtra("mem_total", memTotal);
                broadcast(intent);
            }
            catch (Exception e)
            {
                // Any read or parse failure skips the broadcast, and the flag is still cleared
                // below.
                e.printStackTrace();
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException ignored)
                    {
                    }
                }
            }
            enabled = false;
        }
    }

    /**
     * Obtain a singleton instance of {@link MemoryMonitor}
     * @param context Context
     * @return a singleton instance of {@link MemoryMonitor}
     */
    public static synchronized MemoryMonitor getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new MemoryMonitor(context);
        }
        return instance;
    }

    /**
     * Call to start memory monitoring.<p>
     * @see MeminfoTask
     */
    public void start()
    {
        meminfoTask = new MeminfoTask();
        try
        {
            meminfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (OutOfMemoryError | RejectedExecutionException ignored)
        {
        }
    }

    /**
     * Call to stop memory monitoring.<p>
     */
    public void stop()
    {
        if (meminfoTask != null)
        {
            meminfoTask.cancel(true);
        }
    }
}
