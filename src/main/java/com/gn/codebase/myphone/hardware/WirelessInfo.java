package com.gn.codebase.myphone.hardware;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Handler;

import com.gn.codebase.myphone.AppResources.StringResources;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Builds name/value rows for Wi-Fi, Bluetooth, NFC and IR. A row whose name is "header" is a
 * section title, and its value holds the title text.
 */
public class WirelessInfo extends PausableSpecProvider {
	/**
	 * Index 0 is the unknown label; 1 to 4 run from poor to great.
	 */
	public final static int signalLabels[] = {
		com.gn.codebase.myphone.AppResources.StringResources.info_unknown,
		com.gn.codebase.myphone.AppResources.StringResources.radio_signal_poor,
		com.gn.codebase.myphone.AppResources.StringResources.radio_signal_moderate,
		com.gn.codebase.myphone.AppResources.StringResources.radio_signal_good,
		com.gn.codebase.myphone.AppResources.StringResources.radio_signal_greate,
	};
	
	private Context context;
	private Handler handler;
	private ArrayList<HashMap<String, String>> rows;

	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();
	
	private String ipv4Address = "N/A";
	private String ipv6Address = "N/A";
	
	/**
	 * Reschedules itself every 2000 ms. Each pass rebuilds rows and sends them as message what=0.
	 * It stops only when pause clears the handler queue.
	 */
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if(rows != null && handler != null)
			{
				refreshRows();
				// The same rows list is sent every time and is cleared and refilled on the next
				// pass.
				handler.obtainMessage(0, rows).sendToTarget();
				handler.postDelayed(this, 2000);
			}
		}
	};
	
	public WirelessInfo(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
		
		rows = new ArrayList<HashMap<String, String>>();
	}
	
	private void addWifiInfo()
	{
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		
		if(wifiInfo != null)
		{
			// ssid
			String ssid = wifiInfo.getSSID();
			names.add(context.getString(StringResources.wireless_wifi_ssid));
			values.add(ssid);
			
			// mac address
			String macAddress = context.getString(StringResources.wireless_mac_address_restricted);
	        // From API 23 the platform no longer reports the real Wi-Fi MAC through WifiInfo, so
	        // the address is read from sysfs instead.
	        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
	        	macAddress = wifiInfo.getMacAddress();
	        else
	        	macAddress = readWlanMacAddress();
	        
	        names.add(context.getString(StringResources.wireless_wifi_mac));
			values.add(macAddress);
			
			// ip address, both v4 and v6
			loadIpAddresses();
			
			names.add(context.getString(StringResources.wireless_wifi_ipv4));
			values.add(ipv4Address);
			
			names.add(context.getString(StringResources.wireless_wifi_ipv6));
			values.add(ipv6Address);
			
			// speed
			String speed = wifiInfo.getLinkSpeed() + " " + "Mbps";
			names.add(context.getString(StringResources.wireless_wifi_speed));
			values.add(speed);
			
			// signal level
			String signal;
			// RSSI below -102 dBm is shown as no signal. For example, -105 gives the no-signal
			// text and -70 gives "-70 dBm".
			if(wifiInfo.getRssi() < -102)
				signal = context.getString(StringResources.wireless_wifi_no_signal);
			else
				signal = wifiInfo.getRssi() + " " + "dBm";
			
			names.add(context.getString(StringResources.radio_signal));
			values.add(signal);
		}
	}
	
	/**
	 * Returns false when the service or the Wi-Fi NetworkInfo is missing, since any exception is
	 * caught.
	 */
	private boolean isWifiConnected()
	{
		ConnectivityManager manager = null;
		NetworkInfo wifiNetwork = null;
		
		boolean connected = false;
		
		try{
			manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			wifiNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			if (wifiNetwork.isConnected()) {
				connected = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return connected;
	}
	
	/**
	 * Scans every interface, not only Wi-Fi. A later address overwrites an earlier one, so the
	 * last non-loopback address of each family wins. If none is found or an exception is thrown,
	 * the value from the previous refresh is kept; the first one is "N/A".
	 */
	private void loadIpAddresses()
	{
		//find ipv6 and ipv4 address
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						if(addr instanceof Inet4Address)
						{
							this.ipv4Address = addr.getHostAddress().toString();
						}
						
						if(addr instanceof Inet6Address)
						{
							this.ipv6Address = addr.getHostAddress().toString();
						}
					}
				}
			}
		} catch (Exception ex) { } // for now eat exceptions	
	}
	
	private void addBluetoothInfo()
	{
		names.add("header");
		values.add(context.getString(StringResources.wireless_bt));
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			if (btAdapter != null) {
				// A null name, including one left by a caught exception, is shown as Bluetooth
				// off.
				String btName = null;
				try {
					btName = btAdapter.getName();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (btName != null) {
					names.add(context.getString(StringResources.wireless_bt_name));
					values.add(btName);

					String btAddress = context.getString(StringResources.wireless_mac_address_restricted);
					// Below API 23 the adapter reports the real address. From 23 on, the
					// restricted-address text is shown.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
					{
			        	btAddress = btAdapter.getAddress();
					}
					
					names.add(context.getString(StringResources.wireless_bt_address));
					values.add(btAddress);
				} else {
					names.add(context.getString(StringResources.wireless_bt_off));
					values.add("");
				}
			} else {
				names.add(context.getString(StringResources.wireless_bt_no));
				values.add("");
			}
	}
	
	private void addNfcAndIrInfo()
	{
		names.add("header");
		values.add(context.getString(StringResources.wireless_other));
		// NFC
		names.add(context.getString(StringResources.wireless_other_nfx));
		
		if (NfcAdapter.getDefaultAdapter(context) == null)
		{
			values.add(context.getString(StringResources.support_no));
		}
		else
		{
			values.add(context.getString(StringResources.support_yes));
		}
		
		// IR
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			names.add(context.getString(StringResources.wireless_other_ir));
	        ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
	        if (irManager != null && irManager.hasIrEmitter())
	        {
	        	values.add(context.getString(StringResources.support_yes));
	        	
	        	ConsumerIrManager.CarrierFrequencyRange[] freqs = irManager.getCarrierFrequencies();
	        	if (freqs != null && freqs.length > 0)
	        	{
	        		String range = "";
	        		for (ConsumerIrManager.CarrierFrequencyRange r : freqs)
	        		{
	        			int minFreq = r.getMinFrequency();
	        			int maxFreq = r.getMaxFrequency();
	        			// One line per range. Equal bounds print once ("38000 Hz"), others as
	        			// "30000 - 60000 Hz". The trim afterwards drops the trailing newline.
	        			range = range + (minFreq == maxFreq ? minFreq : (minFreq + " - " +maxFreq)) + " Hz\n";
	        		}
	        		range = range.trim();
	        		names.add(context.getString(StringResources.wireless_other_ir_range));
	        		values.add(range);
	        	}
	        }
	        else
	        {
	        	values.add(context.getString(StringResources.support_no));
	        }
		}
	}
	
	/**
	 * Fills names and values in step, then copies them pair by pair into rows. Both lists must
	 * stay the same length so that index i pairs them.
	 */
	private void refreshRows()
	{
		names.clear();
		values.clear();
		
		// wifi info
		names.add("header");
		values.add(context.getString(StringResources.wireless_wifi));
		
		// When Wi-Fi is not connected, the section holds only one placeholder row with an empty
		// value.
		if(isWifiConnected())
		{
			addWifiInfo();
		}
		else
		{
			names.add(context.getString(StringResources.wireless_wifi_off));
			values.add("");
		}
		
		// BT info
		addBluetoothInfo();
		
		// add other information
		addNfcAndIrInfo();
		
		// rebuild the rows
		rows.clear();
		
		for(int i = 0; i< values.size(); i++)
		{
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("name", names.get(i));
			row.put("value", values.get(i));
			rows.add(row);
		}
	}
	
	@Override
	public ArrayList<HashMap<String, String>> getSpecs(Context context) {
		return rows;
	}

	@Override
	public void resume() {
		handler.post(refreshTask);
	}

	@Override
	public void pause() {
		// Removes every pending callback and message on this handler, not only refreshTask.
		handler.removeCallbacksAndMessages(null);
	}
	
	//Workaround to get Mac Address
	public String readWlanMacAddress() {
	   RandomAccessFile input = null;
	   String line = "";
	   try
	   {
		 // read standard file /sys/class/net/wlan0/address
		 input = new RandomAccessFile("/sys/class/net/wlan0/address", "r");
		 line = input.readLine();
	   }
	   catch(Exception e)
	   {
		// fall back to an empty address
	   }
	   finally
	   {
		if(input != null)
		{
		  try
		  {
		    input.close();
		  }
		  catch(IOException e)
		  {
		  }	
		}	
	   }
	   
	   return line;
	 }

}
