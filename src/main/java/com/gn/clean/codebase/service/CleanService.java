package com.gn.clean.codebase.service;

import android.app.Service;

/**
 * Base of the app's cleaning services; each subclass runs its own job.
 */
public abstract class CleanService extends Service {
}
