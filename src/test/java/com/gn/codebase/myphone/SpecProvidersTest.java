/*
 * Robolectric tests that call the spec providers directly, with no screen involved. Each radio or
 * wireless provider is given a Rows handler on the main looper; it keeps the last list of rows it
 * was sent and looks up a value by the row's name. Time is advanced in 2000 ms steps to trigger
 * refreshes and to show that pause stops them. StorageInfo's memory figures are checked against
 * the host's /proc/meminfo, read just before and just after the provider. CameraSpecProvider is
 * checked with no cameras registered.
 */
package com.gn.codebase.myphone;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.gn.codebase.myphone.hardware.CameraSpecProvider;
import com.gn.codebase.myphone.hardware.RadioInfo;
import com.gn.codebase.myphone.hardware.StorageInfo;
import com.gn.codebase.myphone.hardware.WirelessInfo;
import com.gn.codebase.util.FileSizeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the spec pages rest on, read from the providers' rows as their pages receive them.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecProvidersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Keeps the rows of the last message, as RefreshSpecFragment's handler hands them on. */
    static class Rows extends Handler {
        /**
         * Each new message replaces it, so only the latest refresh can be checked. It stays null
         * until the first message arrives.
         */
        ArrayList<HashMap<String, String>> last;

        Rows() {
            // It is bound to the main looper, so messages arrive only when the test idles that
            // looper.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            last = (ArrayList<HashMap<String, String>>) msg.obj;
        }

        String value(String name) {
            // Returns the value of the first row whose name matches. If none matches, it fails
            // with the full list of rows; if no message has arrived yet, it fails on the null
            // list.
            for (HashMap<String, String> row : last) {
                if (name.equals(row.get("name"))) return row.get("value");
            }
            throw new AssertionError("no row " + name + " in " + last);
        }
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs whatever becomes due. idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<CellSignalStrength> gsmSignal(int dbm) {
        return Collections.<CellSignalStrength>singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(dbm).build());
    }

    @Test
    public void radioRowsFollowTheTelephonyStateAndTheLocationGrant() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Test\nOperator");
        shadowOf(telephony).setNetworkCountryIso("de");
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);

        Rows rows = new Rows();
        // The telephony values are set before resume() so that its first report uses them. The
        // operator's newline comes out as a space, and the country comes out in upper case.
        RadioInfo radio = new RadioInfo(context, rows);
        radio.resume();
        idle(0);
        assertEquals("Test Operator", rows.value("Operator"));
        assertEquals("DE", rows.value("Country"));
        assertEquals("LTE", rows.value("Network type"));
        assertEquals("GSM", rows.value("Phone type"));
        // Without the location grant, the serial number and both signal rows show the permission
        // notice.
        assertEquals("Permission needed", rows.value("SIM serial number"));
        assertEquals("Permission needed", rows.value("Signal strength"));
        assertEquals("Permission needed", rows.value("Signal level"));

        // With the location grant, the first GSM, CDMA or LTE cell gives the signal rows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(telephony).setAllCellInfo(Arrays.<CellInfo>asList(
                CellInfoGsmBuilder.newBuilder().setCellSignalStrength(
                        CellSignalStrengthGsmBuilder.newBuilder().setRssi(-95).build()).build()));
        // After one 2000 ms refresh, the GSM cell at -95 dBm supplies the signal rows, and -95
        // rates as Good.
        idle(2000);
        assertEquals("-95 dbm", rows.value("Signal strength"));
        assertEquals("Good", rows.value("Signal level"));

        radio.pause();
        // last is cleared after pause(), so any message that arrives would show. Over 4000 ms, two
        // refresh periods, none arrives.
        rows.last = null;
        idle(4000);
        assertEquals(null, rows.last);
    }

    @Test
    public void beforeApi17TheListenerReadsTheSignalItIsGiven() {
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 16 makes the provider take its pre-17 path. The finally block
        // restores the real level even if an assertion fails, so later code runs on the level it
        // was configured with.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Rows rows = new Rows();
            RadioInfo radio = new RadioInfo(context, rows);
            radio.resume();
            idle(0);
            // At that level, the first report has no signal to show until the listener is called.
            assertEquals("N/A", rows.value("Signal strength"));

            // The shadow hands back the listener the provider registered, and the test calls it
            // directly with a GSM signal of -95 dBm. It gets the same "-95 dbm" and Good as the
            // cell path.
            PhoneStateListener listener = shadowOf(telephony).getListener();
            listener.onSignalStrengthsChanged(SignalStrengthBuilder.newBuilder()
                    .setCellSignalStrengths(gsmSignal(-95)).build());
            assertEquals("-95 dbm", rows.value("Signal strength"));
            assertEquals("Good", rows.value("Signal level"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void wirelessRowsShowTheConnectedWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("TestNet");
        shadowOf(wifi).setLinkSpeed(72);
        shadowOf(wifi).setRssi(-70);
        // Both the connected Wi-Fi network info and the connection info are in place before
        // resume(), so the first report lists the network.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        Rows rows = new Rows();
        new WirelessInfo(context, rows).resume();
        idle(0);
        // Row 0 is the Wi-Fi header. The SSID is shown inside double quotes, the link speed in
        // Mbps and the signal in dBm.
        assertEquals("Wi-Fi", rows.last.get(0).get("value"));
        assertEquals("\"TestNet\"", rows.value("SSID"));
        assertEquals("72 Mbps", rows.value("Link speed"));
        assertEquals("-70 dBm", rows.value("Signal strength"));

        // Below -102 dBm the signal counts as none; a lost connection leaves one placeholder row.
        shadowOf(wifi).setRssi(-105);
        // -105 dBm is below -102, so after one refresh the signal row reads "No signal".
        idle(2000);
        assertEquals("No signal", rows.value("Signal strength"));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        idle(2000);
        // Once Wi-Fi is disconnected, a single placeholder row with an empty value takes the place
        // of the Wi-Fi details, so the Bluetooth header follows at row 2.
        assertEquals("", rows.value("Wi-Fi is not connected"));
        assertEquals("Bluetooth", rows.last.get(2).get("value"));
    }

    private static HashMap<String, Long> meminfo() throws Exception {
        HashMap<String, Long> fields = new HashMap<String, Long>();
        BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            // The key is the text before the first colon, and the value is the second run of
            // characters between spaces. For example, "MemTotal:    8000000 kB" gives MemTotal =
            // 8000000, in kB.
            fields.put(line.split(":")[0], Long.parseLong(line.split("[ ]+")[1]));
        }
        reader.close();
        return fields;
    }

    @Test
    public void systemMemoryIsReadFromMeminfoByName() throws Exception {
        HashMap<String, Long> before = meminfo();
        // The host's memory is read just before and just after the provider runs, so its reading
        // falls between these two.
        ArrayList<HashMap<String, String>> rows = new StorageInfo().getSpecs(context);
        HashMap<String, Long> after = meminfo();

        assertEquals("System memory", rows.get(0).get("value"));
        // Row 0's value is the section title. Row 1 is MemTotal in kB times 1024, formatted to one
        // decimal.
        assertEquals(FileSizeFormatter.formatSizeOneDecimal(before.get("MemTotal") * 1024L), rows.get(1).get("value"));
        // Free memory moves while the test reads it: the page's figure must match one reading.
        String available = rows.get(2).get("value");
        List<String> expected = new ArrayList<String>();
        for (HashMap<String, Long> fields : Arrays.asList(before, after)) {
            // Available is free plus buffers plus cached, the same fields that MemoryMonitor's
            // used figure subtracts from the total. It passes if it matches the figure from either
            // reading.
            expected.add(FileSizeFormatter.formatSizeOneDecimal(
                    1024L * (fields.get("MemFree") + fields.get("Buffers") + fields.get("Cached"))));
        }
        assertTrue(available + " not in " + expected, expected.contains(available));
    }

    @Test
    public void aDeviceWithoutCamerasSaysSo() {
        // With no camera registered, the provider returns a single row named "No camera" and
        // nothing else.
        ShadowCamera.clearCameraInfo();
        ArrayList<HashMap<String, String>> rows = new CameraSpecProvider().getSpecs(context);
        assertEquals(1, rows.size());
        assertEquals("No camera", rows.get(0).get("name"));
    }
}
