/*
 * Covers the service's link to the receiver and its lifecycle: the device id query and its stored
 * answer, the three heartbeat answers, a boot start through StartServiceActivity, and the restart
 * alarm scheduled when the service is destroyed. The boot test checks that a service already
 * listed as running is not started again, then clears that list before plugging the receiver in.
 */
package com.torlator.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalretra.gttirepressure.activity.BootReceiver;
import com.jalretra.gttirepressure.activity.Restarter;
import com.jalretra.gttirepressure.activity.utils.PreferenceUtil;
import com.jalretra.gttirepressure.view.activity.StartServiceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import tpms.HeadUnitTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceTest extends HeadUnitTest {

    /**
     * Counts exact matches only, streaming while holding the list's monitor.
     */
    private long count(String frame) {
        synchronized (receiver.received) {
            return receiver.received.stream().filter(frame::equals).count();
        }
    }

    @Test
    public void heartbeatIsAnsweredThreeTimesASecondApartAndTheDeviceIdIsStored() {
        startApp();
        // The answer to $ID# is stored whole under imei_current.
        waitUntil("the device id", () -> PreferenceUtil.getPreferenceString(app, "imei_current", "").equals("$IDTPMS0001#"));
        assertTrue(receiver.received.contains("$ID#"));

        // One $P1# gets $PS# three times: once straight away, then once after each simulated
        // second.
        receiver.send("$P1#");
        waitUntil("the first answer", () -> count("$PS#") == 1);
        advance(1000);
        waitUntil("the second answer", () -> count("$PS#") == 2);
        advance(1000);
        waitUntil("the third answer", () -> count("$PS#") == 3);
    }

    @Test
    public void bootStartsTheServiceUnlessRunningAndItsEndSchedulesARestart() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The boot broadcast starts StartServiceActivity rather than the service itself.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, StartServiceActivity.class), started.getComponent());

        StartServiceActivity activity = launch(StartServiceActivity.class, started);
        // The activity finishes straight away after starting TmpsService.
        assertTrue(activity.isFinishing());
        assertEquals(new ComponentName(app, TmpsService.class), shadowOf(app).getNextStartedService().getComponent());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TmpsService.class);
        // With the service listed as running, a second boot leads to no service start.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        launch(StartServiceActivity.class, shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());

        // The receiver is plugged in with the GL608 vendor and product ids before the service is
        // started directly.
        receiver.plugIn(app, tpms.standin.TpmsReceiver.GL608_VENDOR, tpms.standin.TpmsReceiver.GL608_PRODUCT);
        service = tpms.standin.HeadUnit.startService(app);
        long before = System.currentTimeMillis();
        service.destroy();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The restart is scheduled about 5 seconds ahead, within a second either way.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 5000) < 1000);
        PendingIntent restart = alarm.operation;
        assertEquals(new ComponentName(app, Restarter.class), shadowOf(restart).getSavedIntent().getComponent());
        // The Restarter receiver starts the service again.
        new Restarter().onReceive(app, shadowOf(restart).getSavedIntent());
        assertEquals(new ComponentName(app, TmpsService.class), shadowOf(app).getNextStartedService().getComponent());
    }
}
