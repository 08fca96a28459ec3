/*
 * Builds a fixed description of every sensor the device reports, six rows per sensor, when
 * constructed. It then sends the list once to the given Handler as message 0, with the list as
 * obj. getUnit supplies the unit suffix for range and resolution values. getSpecs returns the same
 * list, and pause and resume do nothing.
 */
package com.gn.codebase.myphone.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.gn.codebase.myphone.AppResources.StringResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SensorSpecProvider extends PausableSpecProvider {
    private Context context;
    private Handler handler;
    private SensorManager sensorManager;
    private List<Sensor> sensors;
    private HashMap<Integer, SensorEvent> sensorEvents;
    /**
     * Filled once in the constructor; the same list object is both sent to the handler and
     * returned by getSpecs.
     */
    private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
    private List<SensorEventListener> listeners = new ArrayList<SensorEventListener>();

    public SensorSpecProvider(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ALL lists every sensor; on a device with none, no rows are added and an empty list
        // is still sent.
        sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        sensorEvents = new HashMap<Integer, SensorEvent>();

        for (Sensor sensor : sensors) {

            HashMap<String, String> row;

            row = new HashMap<String, String>();
            // Each sensor's group starts with a row named "header" whose value is the sensor name;
            // the other five rows use localized labels.
            row.put("name", "header");
            row.put("value", sensor.getName());
            rows.add(row);

            row = new HashMap<String, String>();
            row.put("name", context.getString(StringResources.vendor));
            row.put("value", sensor.getVendor());
            rows.add(row);

            String unit = getUnit(sensor.getType());

            row = new HashMap<String, String>();
            row.put("name", context.getString(StringResources.sensor_range));
            // The float is joined with the unit, e.g. a proximity range of 5.0 becomes "5.0 cm".
            row.put("value", sensor.getMaximumRange() + unit);
            rows.add(row);

            row = new HashMap<String, String>();
            row.put("name", context.getString(StringResources.resolution));
            row.put("value", sensor.getResolution() + unit);
            rows.add(row);

            row = new HashMap<String, String>();
            row.put("name", context.getString(StringResources.sensor_power));
            row.put("value", sensor.getPower() + " mA");
            rows.add(row);

            row = new HashMap<String, String>();
            row.put("name", context.getString(StringResources.sensor_delay));
            // A min delay of zero or less means no fixed sampling interval, so a localized text
            // replaces the number; a min delay of 10000 gives "10000 µS".
            row.put("value", sensor.getMinDelay() <= 0 ? context.getString(StringResources.sensor_change)
                    : sensor.getMinDelay() + " µS");
            rows.add(row);

        }

        // The rows are queued to the handler before the constructor returns; with a UI-thread
        // handler they are shown on a later loop pass, after the caller has stored the provider.
        this.handler.obtainMessage(0, rows).sendToTarget();

    }

    /**
     * Returns the unit with a leading space, for example " µT". Orientation returns "°" with no
     * space. An unlisted type returns no unit, so type 99 gives " ".
     */
    public String getUnit(int type) {
        String unit;
        // Types that share a unit fall through to one case. Listed types with no physical unit map
        // to an empty string, which still gets the leading space at the end.
        switch (type) {
            case Sensor.TYPE_ACCELEROMETER:
            case Sensor.TYPE_GRAVITY:
            case Sensor.TYPE_LINEAR_ACCELERATION:
                unit = "m/s²";
                break;

            case Sensor.TYPE_GYROSCOPE:
            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                unit = "rad/s";
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                unit = "";
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
            case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                unit = "µT";
                break;

            case Sensor.TYPE_GAME_ROTATION_VECTOR:
                unit = "";
                break;

            case Sensor.TYPE_ORIENTATION:
                // degrees are shown without a separating space
                return "°";

            case Sensor.TYPE_PROXIMITY:
                unit = "cm";
                break;

            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                unit = "°C";
                break;

            case Sensor.TYPE_LIGHT:
                unit = "lx";
                break;

            case Sensor.TYPE_PRESSURE:
                unit = "hPa";
                break;

            case Sensor.TYPE_RELATIVE_HUMIDITY:
                unit = "%";
                break;

            case Sensor.TYPE_SIGNIFICANT_MOTION:
            case Sensor.TYPE_STEP_COUNTER:
            case Sensor.TYPE_STEP_DETECTOR:
            case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                unit = "";
                break;

            default:
                unit = "";
        }

        // Example: TYPE_LIGHT gives " lx".
        return " " + unit;
    }

    /**
     * Nothing to stop or restart, because the rows are built once and never refreshed.
     */
    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public ArrayList<HashMap<String, String>> getSpecs(Context context) {
        // Ignores the context argument and returns the list built with the constructor's context.
        return rows;
    }

}
