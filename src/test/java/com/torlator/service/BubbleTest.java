/*
 * Tests the service's floating bubble: pressure text and alarm colours per wheel, dragging and
 * taps that store its position, toggle sound and open the main activity, a long press that keeps
 * it hidden, and giving way to a launcher widget. Touches are dispatched straight to
 * TmpsService.chatheadView, which exists once the service is running. The last test stops the app,
 * writes a marker file on external storage and starts the app again, then deletes the file and the
 * directories it walked up to.
 */
package com.torlator.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.jalretra.gttirepressure.activity.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tpms.HeadUnitTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BubbleTest extends HeadUnitTest {

    /**
     * The down time and event time are both the current uptime; the last argument is the meta
     * state.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        TmpsService.chatheadView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_UP, 10, 10);
    }

    /**
     * Reads the current colour of one bubble text view, for checking alarm colours.
     */
    private int color(int id) {
        return ((TextView) TmpsService.chatheadView.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void bubbleShowsPressuresInAlarmColoursMovesAndAnswersTaps() throws Exception {
        // Sensor 1 high and sensor 2 low get one alarm colour each; sensor 0 keeps the default
        // reading.
        receiver.sensors[1].pressure = 500;
        receiver.sensors[2].pressure = 200;
        startApp();
        waitUntil("the bubble", () -> "1.4".equals(
                ((TextView) TmpsService.chatheadView.findViewById(R.id.tvLeftBack)).getText().toString()));
        assertEquals("2.2", ((TextView) TmpsService.chatheadView.findViewById(R.id.tvLeftFront)).getText().toString());
        // Low pressure shows in blue, high pressure in the alarm colour and a normal wheel in the
        // plain widget colour.
        assertEquals(app.getResources().getColor(R.color.tmps_all_text_blue_blue), color(R.id.tvLeftBack));
        assertEquals(app.getResources().getColor(R.color.widget_text_color_alarm), color(R.id.tvRightFront));
        assertEquals(app.getResources().getColor(R.color.widget_text_color), color(R.id.tvLeftFront));

        // A drag of 50 right and 30 down stores x 50 and y 130, so the stored y started from 100.
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 60, 40);
        touch(MotionEvent.ACTION_UP, 60, 40);
        assertEquals(50, PreferenceUtil.getPreference(app, "vitrix", 0));
        assertEquals(130, PreferenceUtil.getPreference(app, "vitriy", 0));

        // Wall-clock pauses separate each tap from the previous gesture; advance() moves only the
        // looper clock.
        Thread.sleep(250);
        // This tap puts the bubble back at x 0, y 100.
        tap();
        advance(300);
        assertEquals(100, PreferenceUtil.getPreference(app, "vitriy", 0));
        assertEquals(0, PreferenceUtil.getPreference(app, "vitrix", -1));
        shadowOf(app).clearNextStartedActivities();
        Thread.sleep(250);
        // The next tap sets sound to 1 and starts the main activity; earlier started activities
        // were cleared first so this is the one read back.
        tap();
        advance(300);
        assertEquals(1, PreferenceUtil.getPreference(app, "tmps_sound_key", 0));
        assertEquals(new ComponentName(app, TmpsMainActivity.class), shadowOf(app).getNextStartedActivity().getComponent());

        Thread.sleep(250);
        // Two taps 100 ms apart also open the main activity and set TmpsManager.isClick.
        tap();
        advance(100);
        tap();
        advance(300);
        assertEquals(new ComponentName(app, TmpsMainActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(TmpsManager.isClick);
    }

    /** Passes of the service's bubble handler that reached the shown or the hidden bubble. */
    private static long bubblePasses() {
        // Counts log lines under the checkWidget tag whose message is exactly " 2" or " 4".
        return ShadowLog.getLogsForTag("checkWidget").stream().filter(l -> l.msg.equals(" 2") || l.msg.equals(" 4")).count();
    }

    @Test
    public void aLongPressHidesTheBubbleForTheNextReadings() {
        startApp();
        // Waits until the manager's getmFivePressure reads 320, the receiver's default, so
        // readings are flowing and the bubble exists.
        waitUntil("readings", () -> ((TmpsManager) service.get().onBind(null)).getmTmpsBean().getmFivePressure() == 320);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Holding for 600 ms before release acts as a long press and hides the bubble.
        advance(600);
        touch(MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.GONE, TmpsService.chatheadView.getVisibility());

        // Taking the count before the reading lets the wait below detect a handler pass that ran
        // after it; that pass leaves the bubble hidden.
        long passes = bubblePasses();
        receiver.send(receiver.reading(0));
        waitUntil("the next reading", () -> bubblePasses() > passes);
        assertEquals(View.GONE, TmpsService.chatheadView.getVisibility());
    }

    @Test
    public void bubbleHidesWhenUncheckedAndGivesWayToAKnownLauncherWidget() throws Exception {
        // isNotCheck true keeps the bubble hidden even though readings arrive.
        PreferenceUtil.setPreferenceBoolean(app, "isNotCheck", true);
        startApp();
        waitUntil("readings", () -> ((TmpsManager) service.get().onBind(null)).getmTmpsBean().getmFivePressure() == 320);
        advance(100);
        assertEquals(View.GONE, TmpsService.chatheadView.getVisibility());
        stopApp();

        // made walks up from the file's directory to the first directory whose parent already
        // exists; cleanup deletes from the file up to and including made.
        File widgetFile = new File("/storage/emulated/0/MyData/data.txt");
        File made = widgetFile.getParentFile();
        while (!made.getParentFile().exists()) {
            made = made.getParentFile();
        }
        widgetFile.getParentFile().mkdirs();
        // The file holds TmpsService.ON_WIDGET when the app starts again.
        Files.write(widgetFile.toPath(), TmpsService.ON_WIDGET.getBytes(StandardCharsets.UTF_8));
        try {
            // Sets the head unit up afresh after stopApp, before starting again.
            prepareHeadUnit();
            PreferenceUtil.setPreferenceBoolean(app, "isNotCheck", false);
            PackageInfo launcher = new PackageInfo();
            launcher.packageName = "com.android.launcher3";
            // A launcher3 package with version code 30 is installed; the broadcast below is
            // addressed to its QuickstepLauncher component.
            launcher.versionCode = 30;
            launcher.applicationInfo = new ApplicationInfo();
            launcher.applicationInfo.packageName = launcher.packageName;
            shadowOf(app.getPackageManager()).installPackage(launcher);
            startApp();
            waitUntil("the launcher broadcast", () -> shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> "2.2".equals(i.getStringExtra("EXTRA_TIRE_PRESSURE_TOP_LEFT"))));
            // The broadcast carries the left-front 2.2, the unit Bar and warning 0, and the bubble
            // stays hidden even though isNotCheck is now false.
            Intent info = shadowOf(app).getBroadcastIntents().stream()
                    .filter(i -> "2.2".equals(i.getStringExtra("EXTRA_TIRE_PRESSURE_TOP_LEFT"))).findFirst().get();
            assertEquals("NOTIFY_UI_TIRE_PRESSURE_CHANGE", info.getAction());
            assertEquals(new ComponentName("com.android.launcher3", "com.android.launcher3.uioverrides.QuickstepLauncher"),
                    info.getComponent());
            assertEquals("Bar", info.getStringExtra("EXTRA_TIRE_PRESSURE_UNIT"));
            assertEquals(0, info.getIntExtra("EXTRA_TIRE_PRESSURE_TOP_LEFT_WARNING", -1));
            assertEquals(View.GONE, TmpsService.chatheadView.getVisibility());
        } finally {
            // Deletes the file, then each directory up to and including made; a directory that is
            // not empty is left in place by File.delete.
            for (File f = widgetFile; !f.equals(made.getParentFile()); f = f.getParentFile()) {
                f.delete();
            }
        }
    }
}
