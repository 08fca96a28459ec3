/*
 * Builds the storage rows: system memory from /proc/meminfo, primary and SD-card space from
 * StorageHelper, and the SD card's manufacturer, model and date from MMC device entries in sysfs.
 * getSpecs does all of this work on each call and returns a fresh list of name/value maps in three
 * sections, each opened by a "header" row. readSdCardInfo supplies the last three rows and uses
 * lookupManufacturer to turn the card's manfid text into a name.
 */
package com.gn.codebase.myphone.hardware;

import android.content.Context;
import android.text.TextUtils;

import com.gn.codebase.myphone.AppResources.StringResources;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.StorageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class StorageInfo extends SpecProvider {
	
	/**
	 * Integer.decode accepts the id as hex with a 0x prefix or as decimal. Ids not in the table
	 * return defaultName.
	 */
	private String lookupManufacturer(String mid, String defaultName) {
		int manfid = Integer.decode(mid);
		String manufacturer = defaultName;
		switch(manfid) {
		case 0x00: manufacturer = "Panasonic Corporation"; break;
		case 0x01: manufacturer = "Toshiba Corporation"; break;
		case 0x02: manufacturer = "Sandisk Corporation"; break;
		case 0x06: manufacturer = "Ritek Corporation"; break;
		case 0x09: manufacturer = "ATP Electronics Inc."; break;
		case 0x13: manufacturer = "Kingmax Semiconductor Inc."; break;
		case 0x19: manufacturer = "Dynacard Co., Ltd."; break;
		case 0x1a: manufacturer = "Power Quotient Intl. Co., Ltd"; break;
		case 0x1b: manufacturer = "Samsung Electronics Co., Ltd."; break;
		case 0x1d: manufacturer = "ADATA Technology Co., Ltd."; break;
		case 0x27: manufacturer = "Phison Electronics Corp."; break;
		case 0x28: manufacturer = "Barun Electronics"; break;
		case 0x51: manufacturer = "STEC Inc. / SimpleTech"; break;
		case 0x5D: manufacturer = "SwissBit AG"; break;
		case 0x61: manufacturer = "Netlist, Inc."; break;
		case 0x63: manufacturer = "Cactus Technologies"; break;
		case 0x74: manufacturer = "Jiaelec Corp."; break;
		case 0x82: manufacturer = "Jiang Tay Technical Co., Ltd."; break;
		case 0x83: manufacturer = "Netcom Technology (HK) Ltd."; break;
		case 0x84: manufacturer = "Strontium Technologies Pte Ltd"; break;
		}
		
		return manufacturer;
	}
	
	/**
	 * Returns {manufacturer, model, date}, each left as defaultValue when not found. It walks
	 * every entry under /sys/bus/mmc/devices and uses those whose "type" file reads sd, ignoring
	 * case. If several entries qualify, later ones overwrite earlier fields.
	 */
	private String[] readSdCardInfo(String defaultValue) {
		String[] info = new String[] {defaultValue, defaultValue, defaultValue};
		
		File mmcFiles = new File("/sys/bus/mmc/devices");
		File[] mmcDirs = mmcFiles.listFiles();
		
		// listFiles returns null when the directory is missing or unreadable, and then all three
		// defaults are returned.
		if(mmcDirs != null && mmcDirs.length > 0) {
			for(File mmc : mmcDirs) {
				File[] typeFiles = mmc.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return filename.equalsIgnoreCase("type");
					}
				});
				
				// An entry is used only if exactly one file name matches "type" ignoring case.
				// Entries with none or with more are skipped.
				if(typeFiles != null && typeFiles.length == 1) {
					try {
						// Each file is closed in its own finally. An IOException is printed and
						// skips only the rest of the current device entry, and the loop continues
						// with the next one.
						RandomAccessFile type = new RandomAccessFile(typeFiles[0], "r");
						String typeValue;
						try {
							typeValue = type.readLine();
						} finally {
							type.close();
						}
						
						if(!TextUtils.isEmpty(typeValue)) {
							if(typeValue.equalsIgnoreCase("sd")) {
								File mid = new File(mmc, "manfid");
								if(mid.exists()) {
									RandomAccessFile raMid = new RandomAccessFile(mid, "r");
									String midValue;
									try {
										midValue = raMid.readLine();
									} finally {
										raMid.close();
									}
									if(!TextUtils.isEmpty(midValue)) {
										info[0] = lookupManufacturer(midValue, defaultValue);
									}
								}
								
								File model = new File(mmc, "name");
								if(model.exists()) {
									RandomAccessFile raModel = new RandomAccessFile(model, "r");
									String modelValue;
									try {
										modelValue = raModel.readLine();
									} finally {
										raModel.close();
									}
									if(!TextUtils.isEmpty(modelValue)) {
										info[1] = modelValue;
									}
								}
								
								// The date text is stored as read, unparsed.
								File manufacturingDate = new File(mmc, "date");
								if(manufacturingDate.exists()) {
									RandomAccessFile raDate = new RandomAccessFile(new File(mmc, "date"), "r");
									String dateValue;
									try {
										dateValue = raDate.readLine();
									} finally {
										raDate.close();
									}
									if(!TextUtils.isEmpty(dateValue)) {
										info[2] = dateValue;
									}
								}
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return info;
	}
	
	@Override
	public ArrayList<HashMap<String, String>> getSpecs(Context context) {
		long primaryTotal = StorageHelper.getInstance(context).getPrimaryStat(0),
        primaryAvail = StorageHelper.getInstance(context).getPrimaryStat(2),
        sdTotal = StorageHelper.getInstance(context).getSdCardStat(0),
        sdAvail = StorageHelper.getInstance(context).getSdCardStat(2);
		
		String systemTotal = "";
		String systemAvail = "";
		// Reads MemTotal as the total, and MemFree, Buffers and Cached, whose kB values are summed
		// as available, by name: kernels may list other fields (MemAvailable) between them. For
		// example, 1000 + 200 + 300 kB gives 1,536,000 bytes. Any failure leaves the unfilled
		// strings empty.
		try{
			RandomAccessFile useMem = new RandomAccessFile("/proc/meminfo", "r");
			HashMap<String, String> lines = new HashMap<String, String>();
			try {
				// Lines are keyed by the text before the first colon, so a repeated key keeps its
				// last line.
				for (String line = useMem.readLine(); line != null; line = useMem.readLine())
					lines.put(line.split(":")[0], line);
			} finally {
				useMem.close();
			}
			
			// The number after the label is in kB and is multiplied by 1024L so the product is a
			// long. For example, 2000000 kB formats from 2,048,000,000 bytes.
			systemTotal = FileSizeFormatter.formatSizeOneDecimal(Integer.parseInt(lines.get("MemTotal").split("[ ]+")[1])*1024L);
			String free = lines.get("MemFree");
			String cached = lines.get("Buffers");
			String buff = lines.get("Cached");
			
			String[] dataFree = free.split("[ ]+");
			String[] dataBuffer = cached.split("[ ]+");
			String[] dataCached = buff.split("[ ]+");
			
			int fNum = Integer.parseInt(dataFree[1]);
			int bNum = Integer.parseInt(dataBuffer[1]);
			int cNum = Integer.parseInt(dataCached[1]);
			
			// The three kB counts are added as ints, then multiplied in long arithmetic.
			systemAvail = FileSizeFormatter.formatSizeOneDecimal(1024L*(fNum + bNum + cNum));
		}catch(Exception e){
		}
		
		// The unknown text serves as the default for all three SD fields.
		String[] sdCardInfo = readSdCardInfo(context.getString(StringResources.info_unknown));
		// Three sections of header, total and available, with the SD section adding manufacturer,
		// model and date. headers and items are parallel arrays of twelve.
		String[] headers = new String[] {
			"header",
			context.getString(StringResources.usage_total),
			context.getString(StringResources.usage_available),
			
			"header",
			context.getString(StringResources.usage_total),
			context.getString(StringResources.usage_available),
			
			"header",
			context.getString(StringResources.usage_total),
			context.getString(StringResources.usage_available),
			context.getString(StringResources.manufacturer),
			context.getString(StringResources.sd_model),
			context.getString(StringResources.sd_date)
		};
		// A positive value is formatted, a zero total gives the not-available text, and a negative
		// total gives the need-permission text. The available rows test the total, not themselves,
		// for that choice. For example, sdTotal > 0 with sdAvail = 0 shows need-permission on the
		// available row.
		String[] items = new String[] {
			context.getString(StringResources.usage_system_memory_header),
			systemTotal,
			systemAvail,
			context.getString(StringResources.usage_main_storage_header),
			primaryTotal > 0 ? FileSizeFormatter.formatSizeOneDecimal(primaryTotal) : (primaryTotal == 0 ? context.getString(StringResources.usage_not_available) : context.getString(StringResources.need_permission)),
			primaryAvail > 0 ? FileSizeFormatter.formatSizeOneDecimal(primaryAvail) : (primaryTotal == 0 ? context.getString(StringResources.usage_not_available) : context.getString(StringResources.need_permission)),
			context.getString(StringResources.usage_sd_header),
			sdTotal > 0 ? FileSizeFormatter.formatSizeOneDecimal(sdTotal) : (sdTotal == 0 ? context.getString(StringResources.usage_not_available) : context.getString(StringResources.need_permission)),
			sdAvail > 0 ? FileSizeFormatter.formatSizeOneDecimal(sdAvail) : (sdTotal == 0 ? context.getString(StringResources.usage_not_available) : context.getString(StringResources.need_permission)),
			sdCardInfo[0],
			sdCardInfo[1],
			sdCardInfo[2]
		};
		
		// A new list is built on each call, so callers may keep or change it.
		ArrayList<HashMap<String, String>> infos = new ArrayList<HashMap<String, String>>();
		
		for(int i=0; i < headers.length; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("name", headers[i]);
			item.put("value", items[i]);
			infos.add(item);
		}
		
		return infos;
	}
}
