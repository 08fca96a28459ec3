/*
 * Gathers CPU facts once in the constructor from sysfs, /proc/cpuinfo, /proc/stat, the Build ABI
 * fields and thermal zones, and stores them as eight name/value maps in items. getSpecs returns
 * that same list. The row labelled clockLabel starts empty. resume posts refreshTask, which
 * rewrites that row with each core's current frequency, sends the list to the handler as message 0
 * and reposts itself every 2000 ms until pause clears the handler queue.
 */
package com.gn.codebase.myphone.hardware;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.gn.codebase.myphone.AppResources.StringResources;
import com.gn.codebase.util.FileSizeFormatter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class CpuInfo extends PausableSpecProvider {
	private Handler handler;
	private String cpuName = "Unknown",
			 maxFreq = "Unknown",
			 minFreq = "Unknown", 
			 features, 
			 coreDescription, 
			 clockLabel;
	/**
	 * Always 1, 2, 4 or 8, as countCores returns. It picks the core description and how many CPUn
	 * lines describeCores builds.
	 */
	private int coreCount;
	/**
	 * Eight rows in header order, each map holding "name" and "value". refreshTask mutates the
	 * clock row in place, so holders of the list returned by getSpecs see the updates.
	 */
	private ArrayList<HashMap<String, String>> items;
	
	public CpuInfo(Context context, Handler handler) {
		items = new ArrayList<HashMap<String, String>>();
		
		this.handler = handler;
		coreCount = countCores();
		switch (coreCount) {
		case 1:
			coreDescription = context.getString(StringResources.cpu_single_core);
			break;
		case 2:
			coreDescription = context.getString(StringResources.cpu_dual_core);
			break;
		case 4:
			coreDescription = context.getString(StringResources.cpu_quad_core);
			break;
		case 8:
			coreDescription = context.getString(StringResources.cpu_octa_core);
			break;
		default:
			coreDescription = context.getString(StringResources.cpu_no_core);
			break;
		}
		
		RandomAccessFile maxFile = null, minFile = null, cpuFile = null;
		try {
			// A failure while opening or parsing jumps to the empty catch. Values not yet set keep
			// "Unknown", and features stays null.
			maxFile = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
			minFile = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq", "r");
			cpuFile = new RandomAccessFile("/proc/cpuinfo", "r");
			
			maxFreq = FileSizeFormatter.formatFrequency(Long.parseLong(maxFile.readLine()));
			minFreq = FileSizeFormatter.formatFrequency(Long.parseLong(minFile.readLine()));
			
			// The name is the text after ": " on the first line. When that text is "0", the first
			// line held the processor index, so the name is on the next line and one more line is
			// skipped. Otherwise twelve lines are skipped before the features line.
			cpuName = cpuFile.readLine().split(": ")[1];
			// Skip ahead to the features line
			if(cpuName.equals("0")) {
				cpuName = cpuFile.readLine().split(": ")[1];
				cpuFile.readLine();
			} else {
				for(int i=0; i < 12; i++) {
					cpuFile.readLine();
				}
			}
			features = cpuFile.readLine().split(": ")[1];
			
			maxFile.close();
			minFile.close();
			cpuFile.close();
		} catch(Exception e) {
		} finally {
			// Closes whichever files were opened when an exception skipped the explicit closes
			// above.
			closeQuietly(maxFile);
			closeQuietly(minFile);
			closeQuietly(cpuFile);
		}
		
		clockLabel = context.getString(StringResources.cpu_clock);
		
		String[] headers = new String[] {
			context.getString(StringResources.cpu_cpu),
			context.getString(StringResources.cpu_instruction),
			context.getString(StringResources.cpu_feature),
			context.getString(StringResources.cpu_clock_max),
			context.getString(StringResources.cpu_clock_min),
			context.getString(StringResources.cpu_core),
			clockLabel,
			context.getString(StringResources.cpu_temperature)
		};
		String abis = "";

		// Before API 21 the two legacy ABI fields are joined with a space. From 21 on, every
		// supported ABI is appended followed by a space.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			//当SDK版本小于21时,使用Build.CPU_ABI and Build.CPU_ABI2
			abis = Build.CPU_ABI + " " + Build.CPU_ABI2;
		} else {
			//当SDK版本大于等于21时,使用Build.SUPPORTED_ABIS
			for (String abi : Build.SUPPORTED_ABIS) {
				abis = abis + abi + " ";
			}
		}

		// The clock row starts as an empty string and is filled only by refreshTask. The
		// temperature is read once here and is never refreshed.
		String[] data = new String[] {
			cpuName,
			abis,
			features,
			maxFreq,
			minFreq,
			coreDescription,
			"",
			readTemperature() + "℃"
		};

		// headers and data are parallel arrays of eight, so row i pairs headers[i] with data[i].
		for(int i=0; i < headers.length; i++) {
		    HashMap<String, String> item = new HashMap<String, String>();
			item.put("name", headers[i]);
			item.put("value", data[i]);
			items.add(item);
		}
	}
	
	// Refreshes the per-core clock row every 2 seconds
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// The row is rewritten before sending, so each message carries current frequencies.
			// The self-repost keeps the 2000 ms cycle running until pause removes it.
			if(items != null && handler != null) {
				updateTemperatureRow();
				handler.obtainMessage(0, items).sendToTarget();
				handler.postDelayed(refreshTask, 2000);
			}
		}
	};
	
	@Override
	public ArrayList<HashMap<String, String>> getSpecs(Context context) {
		return items;
	}
	
	@Override
	public void resume() {
		handler.post(refreshTask);
	}
	
	@Override
	public void pause() {
		// Passing null removes every pending callback and message on this handler, including the
		// queued refreshTask. resume restarts the cycle with an immediate post.
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Reads scaling_cur_freq for the given core and formats it. If the file is absent or
	 * unparsable, the result stays "idle".
	 */
	private String readCurrentFreq(int cpu) {
		String freq = "idle";
		RandomAccessFile fileFreq = null;
		try {
			fileFreq = new RandomAccessFile("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/scaling_cur_freq", "r");
			freq = FileSizeFormatter.formatFrequency(Long.valueOf(fileFreq.readLine()));
			fileFreq.close();
		} catch(Exception e) {
		} finally {
			if(fileFreq != null) {
				try {
					fileFreq.close();
				} catch (IOException e) {
				}
			}
		}
		
		return freq;
	}
	
	private static void closeQuietly(RandomAccessFile file) {
		if(file != null) {
			try {
				file.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Divides by a power of ten chosen by magnitude. For example, 45000/1000, 4500/100 and 450/10
	 * all give 45, and values of 100 or less pass through unchanged.
	 */
	private int normalizeFreq(int value) {
		return value > 10000 ? value/1000 : (value > 1000 ? value/100 : (value > 100 ? value/10 : value));
	}
	
	/**
	 * Reads thermal zones 0 and 1, normalizes each and returns the smaller. If a read or parse
	 * fails, or the minimum is 0, it returns 24.
	 */
	private int readTemperature() {
		int temp = 0;
		RandomAccessFile fileTemp = null;
		try {
			fileTemp = new RandomAccessFile("/sys/class/thermal/thermal_zone0/temp", "r");
			String temp0 = fileTemp.readLine();
			fileTemp.close();
			// fileTemp is reused for zone 1, so finally closes whichever file it last referred to.
			fileTemp = new RandomAccessFile("/sys/class/thermal/thermal_zone1/temp", "r");
			String temp1 = fileTemp.readLine();
			
			int temp0Int = normalizeFreq(Integer.parseInt(temp0));
			int temp1Int = normalizeFreq(Integer.parseInt(temp1));
			
			temp = Math.min(temp0Int, temp1Int);
		} catch(Exception e) {
		} finally {
			if(fileTemp != null) {
				try {
					fileTemp.close();
				} catch (IOException e) {
				}
			}
		}
		
		return temp == 0 ? 24 : temp;
	}
	
	// Counts the per-core lines in /proc/stat (1, 2, 4 or 8)
	private int countCores() {
		RandomAccessFile fileCpu = null;
		int count = 1;
		try {
			fileCpu = new RandomAccessFile("/proc/stat", "r");
			// The first two lines are skipped, which on the usual layout are the aggregate cpu
			// line and cpu0. A cpu entry on the third line means at least two cores.
			fileCpu.readLine();
			fileCpu.readLine();
			if(fileCpu.readLine().split("[ ]+")[0].contains("cpu")) {
				count = 2;
				if(fileCpu.readLine().split("[ ]+")[0].contains("cpu")) {
					count = 4;
					// With four found, the fifth line is passed over unchecked, and only the sixth
					// is tested before settling on 8. If the file ends early, readLine returns
					// null, the split throws, and the count found so far is kept.
					fileCpu.readLine();
					if(fileCpu.readLine().split("[ ]+")[0].contains("cpu")) {
						count = 8;
					}
				}
			} else {
				count = 1;
			}
			
			fileCpu.close();
		} catch(Exception e) {
		} finally {
			if(fileCpu != null) {
				try {
					fileCpu.close();
				} catch (IOException e) {
				}
			}
		}
		
		return count;
	}
	
	private void updateTemperatureRow() {
		// The clock row is second to last of the eight, so size() - 2 targets it. The label is
		// rewritten along with the value.
		HashMap<String, String> item = items.get(items.size() - 2);
		item.put("name", clockLabel);
		item.put("value", describeCores());
	}
	
	/**
	 * Builds one "CPUn: freq" line per core for coreCount 1, 2, 4 or 8, joined by newlines. Every
	 * call reads each core's file again.
	 */
	public String describeCores() {
		String result = "CPU0: " + readCurrentFreq(0);
		if(coreCount > 1) {
			result += "\nCPU1: " + readCurrentFreq(1);
			if(coreCount > 2) {
				result += "\nCPU2: " + readCurrentFreq(2);
				result += "\nCPU3: " + readCurrentFreq(3);
				
				if(coreCount > 4) {
					result += "\nCPU4: " + readCurrentFreq(4);
					result += "\nCPU5: " + readCurrentFreq(5);
					result += "\nCPU6: " + readCurrentFreq(6);
					result += "\nCPU7: " + readCurrentFreq(7);
				}
			}
		}
		
		return result;
	}
}
