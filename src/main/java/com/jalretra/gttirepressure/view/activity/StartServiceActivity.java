/*
 * Starts TmpsService if it is not already running, broadcasts the finish_activity action, and
 * closes itself at once without ever setting a layout.
 */
package com.jalretra.gttirepressure.view.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torlator.service.TmpsService;

public class StartServiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("123123123", "StartServiceActivity");
        Intent serviceIntent = new Intent(this, TmpsService.class);
        if (!isMyServiceRunning(TmpsService.class)) {
            // When a start is needed, the finish broadcast goes out here and again below, so
            // receivers get it twice in that case.
            sendBroadcast(new Intent("finish_activity"));
            startService(serviceIntent);
        }
        sendBroadcast(new Intent("finish_activity"));
        finish();
    }


    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the service's fully qualified class name among the running services that
        // ActivityManager reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
