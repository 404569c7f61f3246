package com.nortevia.xecure;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for classes that have none of their own (CoreWrapper's static
 * initializer among them).
 */
public class XApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
