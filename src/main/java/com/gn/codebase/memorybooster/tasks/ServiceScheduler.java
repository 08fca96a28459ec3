package com.gn.codebase.memorybooster.tasks;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.gn.codebase.memorybooster.service.MemoryBoosterService;

/**
 * Trigger in-background execution for the specified service by the interval.<p>
 *
 * @see #alarmManager
 */
public class ServiceScheduler
{
    private Context                    context;
    private AlarmManager               alarmManager;

    /**
     * Creates an instance of scheduler.<p>
     *
     * @param context Context
     */
    public ServiceScheduler(Context context)
    {
        this.context = context;
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Schedule the service with an interval of 15 minutes.
     * <p>Before KitKat the alarm repeats; from KitKat on a single exact alarm is set.
     */
    public void schedule()
    {
        // Any scheduling failure is swallowed, which leaves no alarm set.
        try
        {
            Intent serviceIntent = new Intent(context, MemoryBoosterService.class);
            // The same intent and request code 0 are used in cancelSchedule, so both calls resolve
            // to the same PendingIntent and the cancel matches this alarm.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, 0);

            // 900000 ms is 15 minutes. Before KitKat the first alarm fires at once and then
            // repeats. From KitKat on, setExact fires only once, so schedule() must be called
            // again for each later run.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                alarmManager.setRepeating(
                        AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime(),
                        900000,
                        pendingIntent);
            }
            else
            {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + 900000,
                        pendingIntent);
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Cancel existing schedule
     */
    public void cancelSchedule()
    {
        try
        {
            Intent serviceIntent = new Intent(context, MemoryBoosterService.class);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, 0);

            alarmManager.cancel(pendingIntent);
        }
        catch (Exception ignored)
        {
        }
    }
}
