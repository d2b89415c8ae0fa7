/*
 * Covers both monitor screens. Pressure, temperature and battery states set on the receiver must
 * turn on the matching alert texts and icons. A fresh reading for one sensor clears only the
 * alerts it no longer meets. The USB broadcasts switch the status icon, and closing the hardware
 * resets the readings to zero. The second test repeats the zeroing without the service connection,
 * and the third checks the tyre layout when the launcher package that getMazda looks for is
 * installed.
 */
package com.torlator.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.ImageView;

import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.torlator.service.USBTmpsCommunication;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import tpms.HeadUnitTest;
import tpms.standin.TpmsReceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MonitorTest extends HeadUnitTest {

    /**
     * Returns the resource id the ImageView's drawable came from, so icons can be compared with
     * R.drawable ids.
     */
    private static int image(View screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bothMonitorScreensShowAlarmsAndZerosAfterTheReceiverGoesAway() {
        receiver.sensors[0].pressure = 480;                       // above the 46 psi limit
        // Index 1 is the right front tyre, shown by tv_right_front_pressure and
        // ivTireTopRightBattery.
        receiver.sensors[1].status = TpmsReceiver.LOW_BATTERY;
        receiver.sensors[1].pressure = 200;                       // and below the 26 psi limit
        receiver.sensors[3].temperature = 75;                     // above 70 °C
        receiver.sensors[3].status = TpmsReceiver.LOW_BATTERY;
        // Index 4 drives the tv_five_pressure fields; 200 shows as 1.4 with its low-pressure icon.
        receiver.sensors[4].pressure = 200;
        TmpsMainActivity activity = startApp();
        View screen2 = shown(activity, R.id.right_frame_layout);
        waitUntil("readings", () -> text(screen2, R.id.tv_five_pressure).equals("1.4"));

        // High pressure switches the left front image to the warning drawable, while the left
        // back, with normal values, keeps the plain one.
        assertEquals(R.drawable.ic_top_left_warning, image(screen2, R.id.ivTireTopLeft));
        assertEquals(app.getString(R.string.alart_info_sensor_high_pressure), text(screen2, R.id.tv_left_front_low_pressure));
        assertEquals(View.VISIBLE, screen2.findViewById(R.id.ivTireTopRightBattery).getVisibility());
        // The right back alert names the temperature even though the battery is also low.
        assertEquals(app.getString(R.string.alart_info_sensor_high_temp), text(screen2, R.id.tv_right_back_low_pressure));
        assertEquals(R.drawable.ic_bottom_left, image(screen2, R.id.ivTireBottomLeft));
        assertEquals(View.VISIBLE, screen2.findViewById(R.id.iv_five_low_pressure).getVisibility());
        assertEquals(R.drawable.ic_connected, image(screen2, R.id.ivStatus));
        receiver.sensors[1].pressure = 320;                       // pressure back, the battery still low
        // Only sensor 1's reading is sent again.
        receiver.send(receiver.reading(1));
        waitUntil("the right front pressure", () -> text(screen2, R.id.tv_right_front_pressure).equals("2.2"));
        // The alert row hides once pressure is normal, but the battery icon stays: the two states
        // are tracked apart.
        assertEquals(View.GONE, screen2.findViewById(R.id.linear_right_front_low_pressure).getVisibility());
        assertEquals(View.VISIBLE, screen2.findViewById(R.id.ivTireTopRightBattery).getVisibility());

        // Replaces the second monitor with MonitorFragment in the same container; idle runs the
        // transaction.
        activity.switchToMonitorFragment();
        idle();
        Fragment first = activity.getFragmentManager().findFragmentById(R.id.right_frame_layout);
        assertEquals(MonitorFragment.class, first.getClass());
        View screen = first.getView();
        // 480 shows as 3.3 on this screen as well.
        waitUntil("readings on the first monitor", () -> text(screen, R.id.tv_left_front_pressure).equals("3.3"));
        assertEquals("75", text(screen, R.id.tv_right_back_temperature));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_right_back_low_pressure).getVisibility());
        receiver.sensors[3].status = 0;                           // battery changed, still too hot
        receiver.sensors[3].pressure = 350;
        receiver.send(receiver.reading(3));
        waitUntil("the right back pressure", () -> text(screen, R.id.tv_right_back_pressure).equals("2.4"));
        // The battery icon goes with status 0, but the alert row stays because 75 degrees is still
        // above the limit.
        assertEquals(View.GONE, screen.findViewById(R.id.ivTireBottomRightBattery).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_right_back_low_pressure).getVisibility());

        // Broadcasts with these action names toggle the status icon between disconnected and
        // connected.
        app.sendBroadcast(new Intent("USB_DISCONNECTED"));
        idle();
        assertEquals(R.drawable.ic_disconnect, image(screen, R.id.ivStatus));
        app.sendBroadcast(new Intent("USB_CONNECTED"));
        idle();
        assertEquals(R.drawable.ic_connected, image(screen, R.id.ivStatus));

        USBTmpsCommunication.getUsbTmpsInstance(app).closeTmpsHw();   // the receiver is gone
        // With the hardware closed, the screen shows 0.0 pressure and -40 temperature, hides the
        // alerts and restores the normal tyre image.
        waitUntil("zeros", () -> text(screen, R.id.tv_left_front_pressure).equals("0.0"));
        assertEquals("-40", text(screen, R.id.tv_left_front_temperature));
        assertEquals(View.GONE, screen.findViewById(R.id.linear_right_back_low_pressure).getVisibility());
        assertEquals(R.drawable.ic_top_left, image(screen, R.id.ivTireTopLeft));
    }

    @Test
    public void withoutTheServiceConnectionBothMonitorsShowZerosWhenTheReceiverGoesAway() {
        ShadowSettings.setCanDrawOverlays(false);    // overlay not granted yet: no service connection
        TmpsMainActivity activity = startApp();
        View screen2 = shown(activity, R.id.right_frame_layout);
        // Waits until the receiver has been read, so that closing it afterwards cuts a working
        // link.
        waitUntil("the receiver read", () -> USBTmpsCommunication.linkLossState == 1);
        USBTmpsCommunication.getUsbTmpsInstance(app).closeTmpsHw();
        waitUntil("zeros", () -> text(screen2, R.id.tv_left_front_pressure).equals("0.0"));

        activity.switchToMonitorFragment();
        // The attach broadcast carries the receiver's device, and the app reads it again for the
        // first monitor.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, receiver.getDevice()));
        idle();
        View screen = shown(activity, R.id.right_frame_layout);
        waitUntil("the receiver read again", () -> USBTmpsCommunication.linkLossState == 1);
        USBTmpsCommunication.getUsbTmpsInstance(app).closeTmpsHw();
        waitUntil("zeros on the first monitor", () -> text(screen, R.id.tv_left_front_pressure).equals("0.0"));
    }

    /**
     * Installing a package with the launcher name makes getMazda return true, and the monitor then
     * places guideline8 at 43 percent.
     */
    @Test
    public void theMazdaLauncherMovesTheTyresTogether() {
        android.content.pm.PackageInfo mazda = new android.content.pm.PackageInfo();
        mazda.packageName = "vn.jalretra.launcher.mazda";
        shadowOf(app.getPackageManager()).installPackage(mazda);
        TmpsMainActivity activity = startApp();
        View screen = shown(activity, R.id.right_frame_layout);
        assertEquals(0.43f, ((androidx.constraintlayout.widget.ConstraintLayout.LayoutParams)
                screen.findViewById(R.id.guideline8).getLayoutParams()).guidePercent, 0.001f);
    }
}
