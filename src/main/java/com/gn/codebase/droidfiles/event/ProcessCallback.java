/*
 * Callback contract for a processing run: progress as an index and a long diff, error messages,
 * and a FileProcessService.ConflictInfo for each processed file.
 */
package com.gn.codebase.droidfiles.event;

import com.gn.codebase.droidfiles.service.FileProcessService;

public interface ProcessCallback {
    void onProgress(int currentIndex, long diff);
    void onError(String error);
    void onFileProcessed(FileProcessService.ConflictInfo info);
}
