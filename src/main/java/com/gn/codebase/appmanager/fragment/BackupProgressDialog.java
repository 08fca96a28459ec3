/*
 * Shows a non-cancelable progress dialog while the APK files of a given set of packages are copied
 * into a MyAppBackup folder on primary storage. The AsyncTask starts from onCreateDialog only when
 * packages were passed to the constructor, copies each APK in chunks on a background thread and
 * publishes one progress step per app. When the dialog is dismissed, by the Cancel button or when
 * the task finishes, the target fragment's listener receives the cancel flag and the packages that
 * were copied.
 */
package com.gn.codebase.appmanager.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.io.IOUtils;

import com.gn.codebase.appmanager.AppResources.AppIds;
import com.gn.codebase.appmanager.AppResources.AppLayouts;
import com.gn.codebase.appmanager.AppResources.AppStrings;
import com.gn.codebase.appmanager.AppResources.AppStyles;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.util.StorageHelper;
import com.gn.file.codebase.view.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class BackupProgressDialog extends DialogFragment {

	public interface OnBackupListener{
		public void onBackupDone(boolean canceled, ArrayList<String> packages);
	}
	/**
	 * Set from the target fragment; with no target fragment the cast of null succeeds, listener
	 * stays null and no result is reported.
	 */
	OnBackupListener listener;
	// Attach!
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = ((OnBackupListener)getTargetFragment());
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnBackupListener");
		}
	}
	
	// Detach!
	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}
	
	private NumberProgressBar progressBar;
	private SparseArray<String> packages;
	private TextView statusText;
    @SuppressLint("ValidFragment")
	public BackupProgressDialog(SparseArray<String> packages) {
        super();
        this.packages = packages;
	}
    public BackupProgressDialog() {
        super();
 	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), AppStyles.AppCompatAppManagerAlertDialogStyle);
    	final View v = LayoutInflater.from(getActivity()).inflate(AppLayouts.layout_backup, null);
    	progressBar = (NumberProgressBar)v.findViewById(AppIds.backup_progress);
    	statusText = (TextView)v.findViewById(AppIds.current_backed_up);
    	final AlertDialog d = builder.setTitle(AppStrings.backup_dialog_title)
    			   .setView(v)
    			   .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling with interrupt stops the loop and the chunked copy at their
						// next isCancelled check; onDismiss then reports canceled as true.
						backupTask.cancel(true);
						dismiss();
					}
				})
    			   .create();
    	d.setCanceledOnTouchOutside(false);
    	d.setCancelable(false);
    	// Back is swallowed so that Cancel is the only way the user can stop the backup.
    	d.setOnKeyListener(new Dialog.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
			}
    	});
    	
    	// Execution must follow the view lookups above, because onPreExecute uses progressBar at
    	// once.
    	if(packages != null){ backupTask.execute(); }
    	
        return d;
    }
	
    @Override
	public void onDestroy() {
	
    	backupTask.cancel(true);
		
    	super.onDestroy();
	}
    
	@Override
	public void onDismiss(DialogInterface dialog) {
		// If the task never ran, backedUpPackages is still null and isCancelled is false, so the
		// listener gets false with a null list.
		if(listener != null){ listener.onBackupDone(backupTask.isCancelled(), backedUpPackages); }
		super.onDismiss(dialog);
	}

	private ArrayList<String> backedUpPackages;
	private AsyncTask<Void, String, Void> backupTask = new AsyncTask<Void, String, Void>() {

		private int processedCount;
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work; the bar's maximum is the number of
			// packages, whether or not each one is later skipped.
			processedCount = 0;
			progressBar.setMax(packages.size());
			progressBar.setProgress(0);
			backedUpPackages = new ArrayList<String>();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			//创建APP备份目录对象
            backupDir = new File(StorageHelper.getInstance(getActivity().getApplicationContext()).getPrimaryPath(), "MyAppBackup");
            // If the folder cannot be created the task ends at once, so the dialog dismisses with
            // an empty list.
            if(!backupDir.exists() && !backupDir.mkdir()){ return null; }
            //读取APP信息
            final PackageManager pm = getActivity().getPackageManager();
            // 遍历需备份的APP列表
			for (int i = 0, size = packages.size(); i < size ; i++) {
				if(isCancelled()){ break; }
				
				final String packageName = packages.valueAt(i);
				PackageInfo pi;
				try {
					pi = pm.getPackageInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					// Packages that are not installed or have no provider row still count toward
					// progress, but the bar only shows the jump on the next published step.
					processedCount++;
					continue;
				}
			
				final String[] columns =  new String[]{
						"_id",
					    "app_name",
					    "install_location"
					};
				Cursor cursor = getActivity().getContentResolver().query(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_APP")), columns,
						"package=?",
						new String[] { packageName }, null, null);
				// The app name for the file and status text comes from the provider; a package
				// with no row is skipped, not backed up.
				if (cursor.getCount() == 0) {
					cursor.close();
					processedCount++;
					continue;
				}
				cursor.moveToFirst();
				final String appName = cursor.getString(cursor.getColumnIndex("app_name"));
				cursor.close();
			
				final String sourcePath = pi.applicationInfo.publicSourceDir;
				
				// Publishing increments processedCount on the UI thread, so a package counts as
				// processed even if its copy later fails.
				publishProgress(appName);
				
				// 创建备份文件
	            final File backupFile = new File(backupDir, appName + "_" + packageName + "_" + pi.versionCode
	                    + (pi.versionName == null ? "" : "_v" + pi.versionName) + ".apk");
				
	            // The file is appName_package_versionCode, plus _vversionName when that is set,
	            // e.g. Notes_org.demo.notes_12_v1.2.apk; a failed or interrupted copy skips the
	            // package without recording it.
	            try{copyFile(new File(sourcePath), backupFile);}
	            catch(IOException e){continue;} // 发生异常
   
	            backedUpPackages.add(packageName);
			}
			return null;
		}
		private File backupDir;
		// Copies through file channels in chunks and confirms by length, so a copy stopped by
		// cancellation throws and its package is not recorded.
		private void copyFile(File sourceFile, File destFile) throws IOException {
		    if (destFile.exists() && destFile.isDirectory()) {
		        throw new IOException("Destination '" + destFile + "' exists but is a directory");
		    }
		    final int bufferSize = 2*1024*1024;
		    FileInputStream fis = null;   
		    FileOutputStream fos = null;
		    FileChannel input = null;
		    FileChannel output = null;
		    try {
		        fis = new FileInputStream(sourceFile);
		        fos = new FileOutputStream(destFile);
		        input  = fis.getChannel();
		        output = fos.getChannel();
		        long size = input.size(); long pos = 0; long count = 0;
		        while (pos < size) {
		            if(isCancelled()){ break; }
		            
		        	// Example: a 5 MiB APK is copied in chunks of 2, 2 and 1 MiB.
		        	count = size - pos > bufferSize ? bufferSize : size - pos;
		            // pos advances by the bytes actually transferred, so a short transfer is
		            // retried from the right offset rather than assumed complete.
		            pos += output.transferFrom(input, pos, count);
		        }
		    } finally {
		        IOUtils.closeQuietly(output);    
		        IOUtils.closeQuietly(fos); 
		        IOUtils.closeQuietly(input);    
		        IOUtils.closeQuietly(fis);
		    }

		    // A cancelled or short copy leaves a destination smaller than the source, which this
		    // check turns into an IOException.
		    if (sourceFile.length() != destFile.length()) {
		        throw new IOException("Failed to copy full contents from '" + sourceFile + "' to '" + destFile + "'");
		    }
		}
		protected void onBackupProgress(String... values) {
			// The step is shown before the copy runs, so the bar reaches its maximum only when
			// every package has been counted.
			progressBar.setProgress((++processedCount) );
			
			final String appName = values[0];
			
			statusText.setText(getString(AppStrings.backing_up) + appName);
		}
		protected void onBackupFinished(Void result) {
			
			// dismissAllowingStateLoss is used because the task may finish after the activity has
			// saved its state; the isAdded check skips dialogs already gone.
			if(BackupProgressDialog.this.isAdded()){ BackupProgressDialog.this.dismissAllowingStateLoss(); }
			
		}
		@Override
		protected void onProgressUpdate(String... values) {
			onBackupProgress( values);
		}
		@Override
		protected void onPostExecute(Void result) {
			onBackupFinished(result);
		}
	};
}
