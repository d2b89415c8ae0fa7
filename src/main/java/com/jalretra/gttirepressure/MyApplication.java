/*
 * The application; keeps itself so that PreferenceUtil can reach the one preference store from
 * any caller through getMyApplicationContext().
 */
package com.jalretra.gttirepressure;

import android.content.Context;

import cn.zenmerel.ch34xuartdriver.MyApp;

public class MyApplication extends MyApp {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getMyApplicationContext() {
        return instance.getApplicationContext();
    }
}
