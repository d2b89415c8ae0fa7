/*
 * Starts TmpsService on any broadcast it receives, but only when ActivityManager does not list it
 * among running services, so repeated broadcasts do not start it again while it runs.
 */
package com.jalretra.gttirepressure.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torlator.service.TmpsService;

public class Restarter extends BroadcastReceiver {

    private Context mContext;


    @Override
    public void onReceive(Context context, Intent intent) {
        // isMyServiceRunning reads mContext, so it must be assigned before that call.
        mContext=context;
        Intent intentTmpsService = new Intent(context, TmpsService.class);
        if (!isMyServiceRunning(TmpsService.class)) {
            Log.e("123123123", "onRestart TmpsService");
            context.startService(intentTmpsService);
        } else {
            Log.e("123123123", "onRestart TmpsService Faild");
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the full list rather than a capped count; services are
        // matched by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
