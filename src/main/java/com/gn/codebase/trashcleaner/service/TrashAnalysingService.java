/*
 * Bound service that runs a package-cache scanner and a trash scanner and forwards both scanners'
 * callbacks to a single client listener. A client binds, gets the instance through LocalBinder,
 * calls setListener and then startScanners; without a listener, startScanners does nothing.
 * onDestroy clears the listener before stopping the scanners.
 */
package com.gn.codebase.trashcleaner.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gn.codebase.trashcleaner.junk.JunkItem;
import com.gn.codebase.trashcleaner.scan.PackageCacheScanner;
import com.gn.codebase.trashcleaner.scan.TrashScanner;

import java.util.ArrayList;

/**
 * Scan junks in system
 */
public class TrashAnalysingService extends Service implements AnalysisListener {

	private AnalysisListener listener;
	
	private PackageCacheScanner appScanner;
	
	private TrashScanner junkScanner;
	
	// Binder given to clients
    private final IBinder binder = new LocalBinder();

	/**
	 * Each scanner is created at most once per service instance, because the fields are cleared
	 * only in onDestroy, so repeated calls do not restart a running scan.
	 */
	public void startScanners() {
		// start scanners
		if (listener != null) {
			if (appScanner == null) {
				appScanner = new PackageCacheScanner(getApplicationContext());
				appScanner.start(this);
			}
			if (junkScanner == null) {
				junkScanner = new TrashScanner(getApplicationContext());
				junkScanner.startWithListener(this);
			}
		}
	}

	public void setListener(AnalysisListener listener) {
		this.listener = listener;
	}
	
    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
    	
        @NonNull
        public TrashAnalysingService getService() {
            // Return this instance so clients can call public methods
            return TrashAnalysingService.this;
        }
    }

	@Override
	public void onScanProgress(String name, String path, String scannedFile) {
		// The listener is copied to a local so that onDestroy setting the field to null between
		// the check and the call cannot cause a null dereference. Synchronizing on the listener
		// makes callbacks from the two scanners run one at a time.
		AnalysisListener current = listener;
		if (current != null) {
			synchronized (current) {
				current.onScanProgress(name, path, scannedFile);
			}
		}
	}

	@Override
	public void onScanResult(String path, ArrayList<JunkItem> junks) {
		AnalysisListener current = listener;
		if (current != null) {
			synchronized (current) {
				current.onScanResult(path, junks);
			}
		}
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	@CallSuper
	public void onCreate() {
		super.onCreate();
	}

	@Override
	@CallSuper
	public void onDestroy() {
		// The listener is cleared before the scanners are stopped, so callbacks that arrive during
		// shutdown are dropped instead of reaching the client.
		listener = null;
		if (appScanner != null) {
			appScanner.cancel();
			appScanner = null;
		}
		if (junkScanner != null) {
			junkScanner.stop();
			junkScanner = null;
		}
		super.onDestroy();
	}


}
