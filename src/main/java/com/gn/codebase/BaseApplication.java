package com.gn.codebase;

import android.app.Application;

/**
 * The application base of every app built on the code base; subclasses set up their services in
 * onCreate.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
