/*
 * Computes the size of the directory named by the intent's KEY_PATH extra on the IntentService
 * worker thread. It saves the size in the preference store under the path itself as the key, then
 * posts a NameSize event with the same path and size on the message bus. A directory whose size
 * lookup throws IllegalArgumentException is recorded and posted as 0.
 */
package com.gn.codebase.droidfiles.service;

import android.app.IntentService;
import android.content.Intent;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidfiles.event.NameSize;
import com.gn.codebase.util.StorageHelper;

import java.io.File;

public class StorageSizeService extends IntentService
{
	// -----------------------------------------------------
	// Constructors
	// -----------------------------------------------------

	public StorageSizeService()
	{
		super("StorageSizeService");
	}

	// -----------------------------------------------------
	// Life cycle
	// -----------------------------------------------------

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// The extra must be present, since new File(null) throws NullPointerException and only
		// IllegalArgumentException is caught below.
		String path = intent.getStringExtra("KEY_PATH");

		long storageSize = 0;
		try
		{
			storageSize = StorageHelper.getDirectorySize(new File(path));
		}
		catch (IllegalArgumentException e)
		{
			// size stays 0
		}

		// store result
		ServiceLocator.instance.getPreferenceStore().putLong(path, storageSize);

		// post result event
		ServiceLocator.instance.getMessageBus().post(new NameSize(path, storageSize));
	}
}
