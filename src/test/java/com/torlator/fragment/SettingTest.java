/*
 * Drives the settings panel of the main activity against the simulated receiver: the alarm-limit
 * seek bars, factory restore, pressure and temperature units, and the floating bubble's checkbox
 * and transparency. Limit bars send only on release, through onStopTrackingTouch. With a connected
 * service the labels follow the receiver's echo; the second test shows them moving locally when no
 * service is bound. Each test starts the app first and then opens the panel through its toolbar
 * icon, so `activity` is set before open() or release() use it.
 */
package com.torlator.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.jalretra.gttirepressure.activity.utils.PreferenceUtil;
import com.torlator.service.TmpsService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import tpms.HeadUnitTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingTest extends HeadUnitTest {

    private TmpsMainActivity activity;

    /**
     * Taps the settings icon and returns the panel view once the setting fragment is in place;
     * activity must already come from startApp.
     */
    private View open() {
        return openPanel(activity, R.id.iv_setting, R.id.setting_fragment);
    }

    /**
     * Sets the bar's progress and then calls the fragment's onStopTrackingTouch directly, because
     * setProgress alone does not simulate a finger lifting and the send happens on release.
     */
    private void release(View panel, int bar, int progress) {
        SeekBar seekBar = panel.findViewById(bar);
        seekBar.setProgress(progress);
        SettingFragment fragment = (SettingFragment) activity.getFragmentManager().findFragmentById(R.id.setting_fragment);
        fragment.onStopTrackingTouch(seekBar);
    }

    @Test
    public void limitBarsSendOnReleaseAndTheEchoSetsTheLimit() {
        // The receiver starts with an upper limit of 50 psi, which the panel shows as 3.4 Bar and
        // as upper-bar progress 21, so progress sits 29 below the psi value.
        receiver.upperPsi = 50;
        activity = startApp();
        View panel = open();
        waitUntil("the limits", () -> text(panel, R.id.tv_pressure_alarm_upper_value).equals("3.4 Bar"));
        // $T5# is the limits request the panel issues on opening; the labels fill once its answer
        // arrives.
        assertTrue(receiver.received.contains("$T5#"));
        assertEquals(21, ((SeekBar) panel.findViewById(R.id.seek_pressure_alarm_upper)).getProgress());
        assertEquals("1.8 Bar", text(panel, R.id.tv_ressure_alarm_low_value));
        assertEquals("70℃", text(panel, R.id.tv_temperaure_alart_value));

        // Progress 17, 14 and 25 come back as AU2E, AL1E and AT4B: 0x2E is 46 psi (17 plus 29),
        // 0x1E is 30 (14 plus 16) and 0x4B is 75 degrees (25 plus 50).
        release(panel, R.id.seek_pressure_alarm_upper, 17);
        release(panel, R.id.seek_pressure_alarm_low, 14);
        release(panel, R.id.seek_temperature_alarm, 25);
        waitUntil("the echoes", () -> receiver.received.contains("$AT4B#"));
        assertTrue(receiver.received.contains("$AU2E#"));
        assertTrue(receiver.received.contains("$AL1E#"));
        assertEquals(46, receiver.upperPsi);
        // Waiting for the echoed values checks the full round trip to the receiver, not just the
        // local bar.
        waitUntil("the echoed limits", () -> text(panel, R.id.tv_temperaure_alart_value).equals("75℃")
                && text(panel, R.id.tv_pressure_alarm_upper_value).equals("3.2 Bar"));
        assertEquals("2.1 Bar", text(panel, R.id.tv_ressure_alarm_low_value));

        // Factory restore sends $R#; the low bar returns to progress 10, which is 26 psi on the
        // receiver, the same offset of 16.
        panel.findViewById(R.id.bt_setting_restore_factory).performClick();
        waitUntil("the restore", () -> receiver.received.contains("$R#"));
        assertEquals(10, ((SeekBar) panel.findViewById(R.id.seek_pressure_alarm_low)).getProgress());
        assertEquals(26, receiver.lowPsi);
    }

    @Test
    public void barsAndRestoreBeforeTheLimitsCameIn() {
        ShadowSettings.setCanDrawOverlays(false);    // overlay not granted yet: no service connection
        activity = startApp();
        View panel = open();
        ((SeekBar) panel.findViewById(R.id.seek_temperature_alarm)).setProgress(25);
        // With no service connection, the temperature label still follows the bar at once:
        // progress 25 reads 75℃.
        assertEquals("75℃", text(panel, R.id.tv_temperaure_alart_value));
        // A release with no service still updates the upper label locally to 3.2 Bar.
        release(panel, R.id.seek_pressure_alarm_upper, 17);
        assertEquals("3.2 Bar", text(panel, R.id.tv_pressure_alarm_upper_value));

        ShadowSettings.setCanDrawOverlays(true);     // granted; back in the app, the service connects
        // Pausing and resuming the activity is what lets it bind to the service once overlays are
        // allowed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        activity.getFragmentManager().executePendingTransactions();   // as performResume does
        // Lets the bind and the limits exchange settle before the restore button is pressed.
        idle();
        panel.findViewById(R.id.bt_setting_restore_factory).performClick();
        waitUntil("the restore", () -> receiver.received.contains("$R#"));
        // The restore reaches the receiver and resets the low bar even though no limits had
        // arrived before the connection.
        assertEquals(10, ((SeekBar) panel.findViewById(R.id.seek_pressure_alarm_low)).getProgress());
    }

    @Test
    public void unitsPersistAndChangeTheMonitorAndTheBubbleSettingsApply() {
        // Stored before start, so the panel has to read the alpha from preferences rather than use
        // a default.
        PreferenceUtil.setPreference(app, "tmps_bubble_alpha", 40); // chosen in an earlier run
        activity = startApp();
        View panel = open();
        assertEquals(40, ((SeekBar) panel.findViewById(R.id.seekBubbleAlpha)).getProgress());
        assertEquals("40", text(panel, R.id.tvBubbleAlphaValue));
        // The psi button stores pressure unit 0 and the temperature button stores unit 1, as the
        // asserts below read back.
        panel.findViewById(R.id.bt_setting_pressure_psi).performClick();
        idle();
        panel.findViewById(R.id.bt_setting_temp_sheshiduf).performClick();
        idle();
        assertEquals(0, PreferenceUtil.getPreference(app, "tmps_pressure_key", 1));
        assertEquals(1, PreferenceUtil.getPreference(app, "tmps_temperature_key", 0));
        // The monitor shows the receiver's default reading converted: 32 psi and 86.0℉, which is
        // 30℃.
        View screen = shown(activity, R.id.right_frame_layout);
        assertEquals("Psi", text(screen, R.id.tv_left_front_pressure_unit));
        waitUntil("psi and °F", () -> text(screen, R.id.tv_left_front_pressure).equals("32")
                && text(screen, R.id.tv_left_front_temperature).equals("86.0"));
        // The bubble owned by the service follows the unit change too and shows the same 32.
        waitUntil("psi on the bubble", () -> text(TmpsService.chatheadView, R.id.tvLeftFront).equals("32"));

        // Unchecking hides the bubble at once and stores isNotCheck true; checking it again shows
        // the bubble and stores false.
        CheckBox bubble = panel.findViewById(R.id.checkbox);
        assertTrue(bubble.isChecked());
        bubble.performClick();
        assertEquals(View.GONE, TmpsService.chatheadView.getVisibility());
        assertTrue(PreferenceUtil.getPreferenceBoolean(app, "isNotCheck", false));
        bubble.performClick();
        assertEquals(View.VISIBLE, TmpsService.chatheadView.getVisibility());
        assertFalse(PreferenceUtil.getPreferenceBoolean(app, "isNotCheck", true));

        ((SeekBar) panel.findViewById(R.id.seekBubbleAlpha)).setProgress(60);
        // The alpha is saved as soon as the bar moves; the test then sends a reading and waits for
        // the bubble's alpha to reach 0.6.
        assertEquals(60, PreferenceUtil.getPreference(app, "tmps_bubble_alpha", 0));
        assertEquals("60", text(panel, R.id.tvBubbleAlphaValue));
        receiver.send(receiver.reading(0));
        waitUntil("the bubble at 60%", () -> Math.abs(TmpsService.chatheadView.getAlpha() - 0.6f) < 1e-6);

        // The close button removes the setting fragment from its container.
        panel.findViewById(R.id.bt_thugon).performClick();
        idle();
        assertFalse(activity.getFragmentManager().findFragmentById(R.id.setting_fragment) instanceof SettingFragment);
    }
}
