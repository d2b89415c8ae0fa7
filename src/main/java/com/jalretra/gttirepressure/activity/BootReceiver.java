/*
 * Receives broadcasts and, whatever the intent's action, opens StartServiceActivity as the root of
 * a fresh task.
 */
package com.jalretra.gttirepressure.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalretra.gttirepressure.view.activity.StartServiceActivity;

public class BootReceiver extends BroadcastReceiver {

    final static String ACTION = "android.intent.action.BOOT_COMPLETED";
    final static String ACTION_USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    final static String ACTION_USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";


    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, StartServiceActivity.class);
        // A receiver has no activity task of its own, so NEW_TASK is required to start an activity
        // from it; CLEAR_TASK drops any activities already in that task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.startActivity(i);
    }


}
