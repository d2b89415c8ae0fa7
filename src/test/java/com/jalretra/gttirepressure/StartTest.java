/*
 * Starts the whole app with the receiver plugged in. It checks that the service runs in the
 * foreground, that the second monitor screen shows the readings and a low-pressure alert, and that
 * the floating bubble shows the same value. A second test checks that the unknown-device screen
 * closes from its close button.
 */
package com.jalretra.gttirepressure;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.jalretra.gttirepressure.activity.UnknownDevice;
import com.torlator.fragment.Monitor2Fragment;
import com.torlator.service.TmpsService;

import org.junit.Test;

import tpms.HeadUnitTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends HeadUnitTest {

    @Test
    public void startShowsTheReceiversReadingsOnMonitorAndBubble() {
        // Index 2 is the left back tyre; 210 shows as 1.4 Bar and raises the low-pressure alert.
        receiver.sensors[2].pressure = 210;
        TmpsMainActivity activity = startApp();

        assertTrue(app instanceof MyApplication);
        // A recorded foreground notification shows the service was started in the foreground.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.right_frame_layout);
        assertTrue(shown instanceof Monitor2Fragment);
        View screen = shown.getView();
        // The test waits because the readings arrive after the screen is first shown.
        waitUntil("readings", () -> text(screen, R.id.tv_left_back_pressure).equals("1.4"));
        // Tyres left unchanged show the receiver's default reading, 2.2 Bar and 30 degrees.
        assertEquals("2.2", text(screen, R.id.tv_left_front_pressure));
        assertEquals("Bar", text(screen, R.id.tv_left_front_pressure_unit));
        assertEquals("30", text(screen, R.id.tv_left_front_temperature));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_left_back_low_pressure).getVisibility());
        assertEquals(app.getString(R.string.alart_info_low_pressure), text(screen, R.id.tv_left_back_low_pressure));
        // The bubble is a static view of TmpsService and gets the same left back value.
        waitUntil("bubble", () -> text(TmpsService.chatheadView, R.id.tvLeftBack).equals("1.4"));
        assertEquals(View.VISIBLE, TmpsService.chatheadView.getVisibility());
    }

    @Test
    public void unknownDeviceScreenShowsAndCloses() {
        UnknownDevice screen = launch(UnknownDevice.class, new Intent(app, UnknownDevice.class));
        screen.findViewById(R.id.tvClose).performClick();
        assertTrue(screen.isFinishing());
    }
}
