package com.gn.codebase.memorybooster.tasks;

import android.app.ActivityManager;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.RemoteException;

import com.gn.codebase.core.PackageBaseService;
import com.gn.codebase.core.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * Records the private dirty memory of running, non-whitelisted packages
 * in the app usage database.
 *
 * @see ProcessLister
 */
public class MemoryCleaner extends PackageBaseService
{
    private static MemoryCleaner instance;

    private CleanTask cleanTask;
    private Context context;
    private ActivityManager activityManager;
    private String usageUri;

    /**
     * Task for clean actions in IO-Thread
     */
    private class CleanTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * No-op
         */
        @Override
        protected void onPreExecute()
        {
        }

        /**
         * Runs a cleaning pass unless the task was cancelled
         *
         * @param params task arguments
         * @return null used as void
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            // A task cancelled before its body runs clears the busy flag instead of running a
            // pass.
            if (isCancelled())
            {
                enabled = false;
            }
            else
            {
                cleanIfIdle();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            onCleanFinished(result);
        }

        /**
         * Callback on finish, no-op
         * @param arg null used as void
         */
        @SuppressWarnings("EmptyMethod")
        protected void onCleanFinished(Void arg)
        {
        }
    }

    /**
     * Constructs a new memory cleaner <p>
     *
     * Call {@link #getInstance(Context)} to obtain a persistent and singleton
     * instance of {@link MemoryCleaner}
     * @param context Context
     */
    public MemoryCleaner(Context context)
    {
        super(context);
        this.context = context;
        this.packageManager = this.context.getPackageManager();
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        usageUri = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP_USAGE");
    }

    /**
     * Get Process Memory Info directly from system image<p>
     *
     * @param pid process id
     * @return memory bytes in private dirty
     */
    private long getPrivateDirtyBytes(int[] pid)
    {
        Debug.MemoryInfo[] mi = activityManager.getProcessMemoryInfo(pid);
        // getTotalPrivateDirty reports kilobytes, and the long cast happens before the multiply so
        // the product cannot overflow int: 2048 kB becomes 2,097,152 bytes. Only the first result
        // entry is read, so pass exactly one pid.
        return (long) mi[0].getTotalPrivateDirty() * 1024;
    }

    /**
     * Updates the memory usage of running packages in the database.
     * Calling this method will also dispatch a broadcast
     */
    private void updateMemoryUsage()
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        HashMap<String, Integer> packagePids;

        // From Android Nougat on, the list is built from running services instead of ps

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            packagePids = ProcessLister.listUserProcesses();
        }
        else
        {
            packagePids = getRunningPackagePids();
        }

        for (Map.Entry<String, Integer> item : packagePids.entrySet())
        {
            String p = item.getKey();
            // Whitelisted packages get no update queued for them in this pass.
            if (isInWhiteList(p))
                continue;

            int pid = item.getValue();
            long mem = getPrivateDirtyBytes(new int[]{pid});

            // Rows are matched by package name. An update only changes rows that already exist and
            // never inserts one for a package missing from the table.
            ContentProviderOperation op = ContentProviderOperation.newUpdate(Uri.parse(usageUri))
                    .withValue("memory", mem)
                    .withValue("pid", pid)
                    .withSelection("package=?", new String[]{p})
                    .build();
            operations.add(op);
        }

        // When the map is empty or every package was whitelisted, nothing is reset or written, but
        // the broadcast below is still sent.
        if (operations.size() > 0)
        {
            // The reset runs before the batch, so the only rows left with a nonzero memory value
            // are those for packages measured in this pass.
            resetMemoryUsage();
            try
            {
                // A failed batch is only logged, and the broadcast is still sent afterwards.
                context.getContentResolver().
                        applyBatch(Uri.parse(usageUri).getAuthority(), operations);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            catch (OperationApplicationException e)
            {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent("com.gn.memory.singleupdate");
        broadcast(intent);
    }

    /**
     * Add all running packages into a dictionary
     * @return dictionary of package and pids
     */
    private HashMap<String, Integer> getRunningPackagePids()
    {
        // The map is keyed by package, so a package with several running services keeps the pid of
        // the last service listed.
        HashMap<String, Integer> data = new HashMap<>();
        ActivityManager manager =
                (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> infoList =
                manager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo info : infoList)
        {
            String n = info.service.getPackageName();

            // System UI and telecom are left out here, before any whitelist lookup, so they are
            // never measured.
            if (!n.equals("com.android.systemui") && !n.equals("com.android.server.telecom"))
            {
                data.put(info.service.getPackageName(), info.pid);
            }
        }
        return data;
    }

    /**
     * Reset all memory usage data to zero in the database
     */
    private void resetMemoryUsage()
    {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String[] projection = {"_id", "package",};

        // Only rows whose memory is already nonzero are counted. When there are none, no operation
        // is built and nothing is written.
        Cursor cursor = context.getContentResolver().query(Uri.parse(usageUri), projection,
                "memory!=0", null, null);

        if (cursor != null)
        {
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                ContentValues values = new ContentValues();
                values.put("memory", 0);

                ContentProviderOperation op = ContentProviderOperation.newUpdate(Uri.parse(usageUri))
                        .withValue("memory", 0)
                        .build();
                operations.add(op);
                cursor.moveToNext();
            }
            cursor.close();
        }

        if (operations.size() > 0)
        {
            try
            {
                context.getContentResolver().
                        applyBatch(Uri.parse(usageUri).getAuthority(), operations);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            catch (OperationApplicationException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the private dirty bytes of the pid stored for the package. Long.MAX_VALUE is
     * returned when no row exists or the stored pid is 0.
     */
    public long getMemoryUsage(String str)
    {
        int pid = 0;
        
        Cursor c = context.getContentResolver()
                .query(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP_USAGE")),
                        new String[]{"_id", "pid"},
                        "package=?",
                        new String[]{str},
                        null);

        if (c != null)
        {
            if (c.getCount() > 0)
            {
                c.moveToFirst();
                // Only the first matching row is used.
                pid = c.getInt(c.getColumnIndex("pid"));
            }
            c.close();
        }

        if (pid !=0 )
        {
            return getPrivateDirtyBytes(new int[] { pid });
        }

        return Long.MAX_VALUE;
    }

    /**
     * Obtain a singleton instance of {@link MemoryCleaner}
     * @param context Context
     * @return a singleton instance of {@link MemoryCleaner}
     */
    public static synchronized MemoryCleaner getInstance(Context context)
    {
        // Synchronized so that concurrent first calls create a single instance. The context from
        // the first call is kept from then on.
        if (instance == null)
        {
            instance = new MemoryCleaner(context);
        }
        return instance;
    }

    /**
     * Inquiry the database package whitelist to see if the designated
     * package name is exempt from automatic cleaning by the app or not
     *
     * @param str package name
     * @return {@code true} if the package is exempt, {@code false} if not
     */
    private boolean isInWhiteList(String str)
    {
        boolean result = false;

        String[] projection = {"_id", "package",};

        Cursor cursor = context.getContentResolver().query(
                Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_WHITE_LIST"))
                , projection
                , "package=?"
                , new String[]{str}
                , null);

        if (cursor != null)
        {
            // Any matching row marks the package as exempt. A null cursor counts as not
            // whitelisted.
            result = cursor.getCount() != 0;
            cursor.close();
        }
        return result;
    }

    /**
     * Updates the memory usage unless a pass is already running
     */
    public void cleanIfIdle()
    {
        // enabled works as a busy flag: a pass requested while another is running is dropped, not
        // queued.
        boolean run;
        synchronized (this)
        {
            run = !enabled;
            enabled = true;
        }
        if (run)
        {
            updateMemoryUsage();
            synchronized (this)
            {
                enabled = false;
            }
        }
    }

    /**
     * Start async cleaning
     */
    public void startCleaning()
    {
        // Each call creates a new task, and stopCleaning can only cancel the most recent one. A
        // launch rejected by the pool or failing with OutOfMemoryError is silently dropped.
        cleanTask = new CleanTask();
        try
        {
            cleanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (OutOfMemoryError | RejectedExecutionException ignored)
        {
        }
    }

    /**
     * Stop async cleaning
     */
    public void stopCleaning()
    {
        if (cleanTask != null)
        {
            cleanTask.cancel(true);
        }
    }
}
