/*
 * Exercises the sensor-learning panel. Starting a learn for one wheel position shows a 120-second
 * countdown, sends a learn request and blocks other positions until it ends. The receiver's
 * learnResult decides whether a success or a failure dialog appears. In each of the four endings
 * tested (success, failure, time-out and close), the cancel frame $LX# follows one second later
 * and the position's row is hidden.
 */
package com.torlator.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.TmpsMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tpms.HeadUnitTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class StudyTest extends HeadUnitTest {

    private TmpsMainActivity activity;

    /**
     * Opens the panel through the learning icon; activity must be set first.
     */
    private View open() {
        return openPanel(activity, R.id.iv_khoplop, R.id.study_fragment);
    }

    /**
     * Returns the text of the latest dialog, or null when none has been created or it is no longer
     * showing, so the waits can compare against the expected string without a null check.
     */
    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.tv_exchange)).getText().toString();
    }

    @Test
    public void learningSucceedsAndTheNewIdIsShown() {
        activity = startApp();
        View panel = open();
        waitUntil("the ids", () -> text(panel, R.id.tv_left_front).equals("1000"));
        // A null learnResult leaves the receiver silent after the learn request, so the test
        // decides when to answer.
        receiver.learnResult = null;
        panel.findViewById(R.id.bt_study_leftfront).performClick();
        // The countdown starts at 120S on the click, before any frame has been answered.
        assertEquals("120S", text(panel, R.id.tv_time_leftfront));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_study_leftfront).getVisibility());
        waitUntil("the learn request", () -> receiver.received.contains("$L0#"));
        panel.findViewById(R.id.bt_study_five).performClick();       // no second learning while one counts
        advance(1000);
        assertEquals("119S", text(panel, R.id.tv_time_leftfront));
        // One second later it is still counting, so the five position stays blocked and its row
        // stays hidden.
        panel.findViewById(R.id.bt_study_five).performClick();
        assertEquals(View.GONE, panel.findViewById(R.id.rl_study_five).getVisibility());

        // $L0S# reports success for position 0, which brings up the success dialog and a new id
        // request, $T4#.
        receiver.send("$L0S#");
        waitUntil("the success dialog", () -> app.getString(R.string.zh_temp_pair_success).equals(dialogText()));
        waitUntil("the id request", () -> receiver.received.contains("$T4#"));
        // The cancel follows one second after the result.
        advance(1000);
        waitUntil("the cancel", () -> receiver.received.contains("$LX#"));
        assertEquals(View.GONE, panel.findViewById(R.id.rl_study_leftfront).getVisibility());

        panel.findViewById(R.id.bt_thugon).performClick();
        idle();
        // Reopening the panel reloads the ids, now showing the receiver's current id for the first
        // sensor.
        View again = open();
        waitUntil("the ids again", () -> text(again, R.id.tv_left_front).equals(receiver.sensors[0].id));
    }

    @Test
    public void learningFailsTimesOutOrIsClosed() {
        activity = startApp();
        View panel = open();
        // 'E' makes the receiver answer the learn request with a failure.
        receiver.learnResult = 'E';
        panel.findViewById(R.id.bt_study_rightback).performClick();
        waitUntil("the failure dialog", () -> app.getString(R.string.zh_temp_pair_failed).equals(dialogText()));
        // Dismissing the failure dialog with OK leads to the cancel a second later.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        advance(1000);
        waitUntil("the cancel after the failure", () -> receiver.received.contains("$LX#"));

        receiver.learnResult = null;
        // Cleared so the later waits see only frames sent after this point.
        receiver.received.clear();
        panel.findViewById(R.id.bt_study_five).performClick();
        assertEquals("120S", text(panel, R.id.tv_time_five));
        // 121 one-second steps bring the countdown from 120S to 0S without yet sending a cancel;
        // the next second sends it.
        for (int i = 0; i < 121; i++) {
            advance(1000);
        }
        assertEquals("0S", text(panel, R.id.tv_time_five));
        assertFalse(receiver.received.contains("$LX#"));
        advance(1000);
        waitUntil("the time-out cancel", () -> receiver.received.contains("$LX#"));
        assertEquals(View.GONE, panel.findViewById(R.id.rl_study_five).getVisibility());

        receiver.received.clear();
        panel.findViewById(R.id.bt_study_leftback).performClick();
        // Closing the row during a learn also sends the cancel after a second.
        panel.findViewById(R.id.bt_close_leftback).performClick();
        advance(1000);
        waitUntil("the close cancel", () -> receiver.received.contains("$LX#"));
        assertEquals(View.GONE, panel.findViewById(R.id.rl_study_leftback).getVisibility());
    }
}
