/*
 * Loads the native library megjb when the application process starts, before any activity runs.
 */
package com.velvalia.hanzihero;

import android.app.Application;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        System.loadLibrary("megjb");
    }
}
