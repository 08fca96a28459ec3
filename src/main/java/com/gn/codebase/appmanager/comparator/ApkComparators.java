/*
 * Sorts lists of scanned APK archives (ApkInfo) and app records (AppRecord) through factory-made
 * comparators. Each comparator pairs a typed compareItems with a raw compare that casts both
 * arguments, so handing it an object of the other type throws ClassCastException. The ApkInfo
 * comparators can first split archives by installed status and then compare label or size. The
 * AppRecord comparators first group records by whether flags (or, for the flag comparator, state)
 * match a value, then break ties on one key in descending order.
 */
package com.gn.codebase.appmanager.comparator;

import com.gn.clean.codebase.backup.AppRecord;
import com.gn.codebase.appmanager.model.ApkScanner.ApkInfo;

import java.util.Comparator;

/**
 * APK 与应用记录比较器，用于列表排序
 *
 */
public class ApkComparators {
	
	/**
	 * The flag makes archives that are not installed sort ahead of installed ones before labels
	 * are compared.
	 */
	public static LabelComparator createLabelComparator(boolean foldersFirst) {
		return new LabelComparator(foldersFirst);
	}

	public static CleanNameComparator createNameComparator() {
		return new CleanNameComparator();
	}

	public static SizeComparator createSizeComparator(boolean foldersFirst) {
		return new SizeComparator(foldersFirst);
	}
	
	public static CleanSizeComparator createCleanSizeComparator() {
		return new CleanSizeComparator();
	}
	
	public static CleanTimeComparator createCleanTimeComparator() {
		return new CleanTimeComparator();
	}
	
	public static CleanKeyComparator createCleanKeyComparator() {
		return new CleanKeyComparator();
	}
	
	public static CleanFlagComparator createCleanFlagComparator() {
		return new CleanFlagComparator();
	}
	
	/**
	 * 名称升序比较器
	 */
	public static class LabelComparator implements Comparator{
		private boolean foldersFirst = false;
		
		LabelComparator(boolean foldersFirst) {
			this.foldersFirst = foldersFirst;
		}
		
		public int compareItems(ApkInfo file1, ApkInfo file2) {
			// With foldersFirst set, a not-installed archive precedes an installed one whatever
			// its label; two archives with the same status fall through to the next comparison.
			if (foldersFirst) {
				if (file1.isInstalled() && !file2.isInstalled()) {
					return 1;
				} else if (!file1.isInstalled() && file2.isInstalled()) {
					return -1;
				}
			}

			// Ascending and case-insensitive, so "alpha" precedes "Beta"; a null label on either
			// side throws NullPointerException.
			return file1.getLabel().compareToIgnoreCase(file2.getLabel());
		}
		
		@Override
		public int compare(Object o1, Object o2) {
			return compareItems((ApkInfo) o1, (ApkInfo) o2);
		}
	}
	
	/**
	 * 大小降序比较器
	 */
	public static class SizeComparator implements Comparator {
		private boolean foldersFirst = false;
		
		SizeComparator(boolean foldersFirst) {
			this.foldersFirst = foldersFirst;
		}
		
		public int compareItems(ApkInfo file1, ApkInfo file2) {
			if (foldersFirst) {
				if (file1.isInstalled() && !file2.isInstalled()) {
					return 1;
				} else if (!file1.isInstalled() && file2.isInstalled()) {
					return -1;
				}
			}
			
			// The larger size returns -1, so sizes run descending: 5 MB comes before 2 MB, and
			// equal sizes give 0.
			int v = 0;
			if (file1.getSize() > file2.getSize()) {
				v = -1;
			} else if (file1.getSize() < file2.getSize()) {
				v = 1;
			}
			return v;
		}
		
		@Override
		public int compare(Object o1, Object o2) {
			return compareItems((ApkInfo) o1, (ApkInfo) o2);
		}
	}
	
	public static class CleanNameComparator implements Comparator {
		
		CleanNameComparator() {
		}
		
		public int compareItems(AppRecord item1, AppRecord item2) {
			// Records whose flags are 0 come before any record with nonzero flags; within each
			// group, package names compare case-insensitively in ascending order.
			if (item1.getFlags() == 0 && item2.getFlags() != 0) {
				return -1;
			} else if (item1.getFlags() != 0 && item2.getFlags() == 0) {
				return 1;
			}
			
			return item1.getPackageName().compareToIgnoreCase(item2.getPackageName());
		}
		
		@Override
		public int compare(Object o1, Object o2) {
			return compareItems((AppRecord) o1, (AppRecord) o2);
		}
	}
	
	public static class CleanSizeComparator implements Comparator {
		
		CleanSizeComparator() {
		}
		
		/**
		 * After the same flags grouping, the key here is usage time rather than size, descending:
		 * 300 sorts before 120.
		 */
		public int compareItems(AppRecord item1, AppRecord item2) {
			if (item1.getFlags() == 0 && item2.getFlags() != 0) {
				return -1;
			} else if (item1.getFlags() != 0 && item2.getFlags() == 0) {
				return 1;
			}
			
			int v = 0;
			if (item1.getUsageTime() > item2.getUsageTime()) {
				v = -1;
			} else if (item1.getUsageTime() < item2.getUsageTime()) {
				v = 1;
			}
			return v;
		}
		
		@Override
		public int compare(Object o1, Object o2) {
			return compareItems((AppRecord) o1, (AppRecord) o2);
		}
	}
	
	public static class CleanTimeComparator implements Comparator {
		
		CleanTimeComparator() {
		}
		
		public int compareItems(AppRecord item1, AppRecord item2) {
			if (item1.getFlags() == 0 && item2.getFlags() != 0) {
				return -1;
			} else if (item1.getFlags() != 0 && item2.getFlags() == 0) {
				return 1;
			}
			
			// Most recent last time first, since a larger value returns -1.
			int v = 0;
			if (item1.getLastTime() > item2.getLastTime()) {
				v = -1;
			} else if (item1.getLastTime() < item2.getLastTime()) {
				v = 1;
			}
			return v;
		}
		
		@Override
		public int compare(Object o1, Object o2) {
			return compareItems((AppRecord) o1, (AppRecord) o2);
		}
	}
	
	public static class CleanKeyComparator implements Comparator {
		
		CleanKeyComparator() {
		}
		
		public int compareItems(AppRecord item1, AppRecord item2) {
			if (item1.getFlags() == 0 && item2.getFlags() != 0) {
				return -1;
			} else if (item1.getFlags() != 0 && item2.getFlags() == 0) {
				return 1;
			}
			
			int v = 0;
			// Reads the public recordId field directly; a higher id sorts first.
			if (item1.recordId > item2.recordId) {
				v = -1;
			} else if (item1.recordId < item2.recordId) {
				v = 1;
			}
			return v;
		}
		
		@Override
		public int compare(Object o1, Object o2) {
			return compareItems((AppRecord) o1, (AppRecord) o2);
		}
	}
	
	public static class CleanFlagComparator implements Comparator {
		
		CleanFlagComparator() {
		}
		
		public int compareItems(AppRecord item1, AppRecord item2) {
			// Records in state 1 lead and all other states follow; within each group, usage time
			// decides, highest first.
			if (item1.getState() == 1 && item2.getState() != 1) {
				return -1;
			} else if (item1.getState() != 1 && item2.getState() == 1) {
				return 1;
			}
			
			int v = 0;
			if (item1.getUsageTime() > item2.getUsageTime()) {
				v = -1;
			} else if (item1.getUsageTime() < item2.getUsageTime()) {
				v = 1;
			}
			return v;
		}
		
		@Override
		public int compare(Object o1, Object o2) {
			return compareItems((AppRecord) o1, (AppRecord) o2);
		}
	}
}
