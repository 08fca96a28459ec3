/*
 * Provides comparators that put junk items in descending size order and app groups in descending
 * order of name count, breaking ties with a case-insensitive string comparison. Instances come
 * only from the factory methods, because both constructors are private.
 */
package com.gn.codebase.trashcleaner.sort;

import com.gn.codebase.trashcleaner.model.ComponentNameList;
import com.gn.codebase.trashcleaner.junk.JunkItem;

import java.util.Comparator;

public class Comparators {
	
	public static ItemComparator createItemComparator() {
		return new ItemComparator();
	}

	public static class ItemComparator implements Comparator<JunkItem> {

		private ItemComparator() {
		}
		
		@Override
		public int compare(JunkItem lhs, JunkItem rhs) {
			
			return compareItems(lhs, rhs); 
		}
		
		private int compareItems(JunkItem lhs, JunkItem rhs) {
			
			int result = -1;
			// The larger size sorts first: sizes 300 and 100 give -1, so the 300 item comes first.
			// Equal sizes fall back to path order ignoring case, so a/x comes before B/y.
			if(lhs.size > rhs.size) {
				result = -1;
			} else if(lhs.size < rhs.size) {
				result = 1;
			} else {
				result = lhs.path.compareToIgnoreCase(rhs.path);
			}
			return result;
		}
	
	}
	
	public static GroupComparator createGroupComparator() {
		return new GroupComparator();
	}
	
	public static class GroupComparator implements Comparator<ComponentNameList> {

		private GroupComparator() {
		}

		@Override
		public int compare(ComponentNameList lhs, ComponentNameList rhs) {
			return compareGroups(lhs, rhs);
		}
		
		private int compareGroups(ComponentNameList lhs, ComponentNameList rhs) {
			int result = -1;
			// Groups with more names come first, and equal counts are ordered by app name ignoring
			// case.
			if(lhs.getNames().size() > rhs.getNames().size()) {
				result = -1;
			} else if(lhs.getNames().size() < rhs.getNames().size()) {
				result = 1;
			} else {
				result = lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
			}
			return result;
		}
	}
}
