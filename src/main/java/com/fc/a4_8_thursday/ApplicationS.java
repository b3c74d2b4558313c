/*
 * Keeps the application context in a public static field, set as soon as the application is
 * created.
 */
package com.fc.a4_8_thursday;

import android.app.Application;
import android.content.Context;

public class ApplicationS extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
