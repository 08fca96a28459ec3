/*
 * Callback contract for reporting scan progress for each task, and then that task's list of junk
 * items.
 */
package com.gn.codebase.trashcleaner.service;

import com.gn.codebase.trashcleaner.junk.JunkItem;

import java.util.ArrayList;

public interface AnalysisListener {
	
	public void onScanProgress(String taskName, String currentCount, String scannedPackage);
	
	public void onScanResult(String taskName, ArrayList<JunkItem> junks);
}
