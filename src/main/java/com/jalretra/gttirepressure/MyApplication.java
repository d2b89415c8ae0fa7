/*
 * The application; keeps itself so that PreferenceUtil can reach the one preference store from
 * any caller through getMyApplicationContext(), and applies the stored language at start.
 */
package com.jalretra.gttirepressure;

import android.content.Context;

import com.jalretra.gttirepressure.common.LocaleHelper;

import cn.zenmerel.ch34xuartdriver.MyApp;

public class MyApplication extends MyApp {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LocaleHelper.setLocale(this, LocaleHelper.getLanguageLocal(this), false);
    }

    public static Context getMyApplicationContext() {
        return instance.getApplicationContext();
    }
}
