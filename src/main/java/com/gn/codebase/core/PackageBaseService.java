/*
 * Broadcasting base that adds a PackageManager field, which subclasses must assign because this
 * constructor does not.
 */
package com.gn.codebase.core;

import android.content.Context;
import android.content.pm.PackageManager;

public abstract class PackageBaseService extends BroadcastBase {
    protected PackageManager packageManager;

    public PackageBaseService(Context context) {
        super(context);
    }
}
