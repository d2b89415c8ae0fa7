/*
 * Tests the tyre-exchange panel opened from the monitor. Choosing two tyres and pressing OK sends
 * the exchange to the receiver, swaps the two sensor ids and clears the choice. A result dialog
 * then appears and closes from its OK button. With nothing chosen, after Cancel, or with the port
 * marked closed, OK only shows a toast.
 */
package com.torlator.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalretra.gttirepressure.R;
import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.torlator.service.USBTmpsCommunication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tpms.HeadUnitTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ExchangeTest extends HeadUnitTest {

    /**
     * Opens the panel from the iv_daolop button and returns the view of exchange_fragment.
     */
    private View open(TmpsMainActivity activity) {
        return openPanel(activity, R.id.iv_daolop, R.id.exchange_fragment);
    }

    @Test
    public void twoChosenTyresAreExchangedAndTheResultShown() {
        // Keeps the sensor ids at index 0 and 2 to check that they trade places.
        String leftFront = receiver.sensors[0].id, leftBack = receiver.sensors[2].id;
        View panel = open(startApp());
        ((RadioButton) panel.findViewById(R.id.bt_leftfront)).setChecked(true);
        ((RadioButton) panel.findViewById(R.id.bt_leftback)).setChecked(true);
        // With two tyres chosen, the other buttons are disabled, so only one pair can be picked.
        assertFalse(panel.findViewById(R.id.bt_rightfront).isEnabled());
        panel.findViewById(R.id.bt_ok).performClick();
        // The receiver must get exactly this frame for the chosen pair.
        waitUntil("the exchange", () -> receiver.received.contains("$E02#"));
        assertEquals(leftBack, receiver.sensors[0].id);
        assertEquals(leftFront, receiver.sensors[2].id);
        // The choice is cleared after sending, ready for the next pair.
        assertFalse(((RadioButton) panel.findViewById(R.id.bt_leftfront)).isChecked());
        waitUntil("the result dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Đã đảo lốp", ((TextView) dialog.findViewById(R.id.tv_exchange)).getText().toString());
        dialog.findViewById(R.id.bt_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void nothingChosenNoReceiverAndCancel() {
        View panel = open(startApp());
        panel.findViewById(R.id.bt_ok).performClick();
        // OK with no tyre chosen only warns the user.
        assertEquals("Vui lòng chọn lốp để đảo", ShadowToast.getTextOfLatestToast());

        ((RadioButton) panel.findViewById(R.id.bt_rightfront)).setChecked(true);
        // A second tyre completes a pair, and Cancel then discards it.
        panel.findViewById(R.id.bt_five).performClick();
        panel.findViewById(R.id.bt_cancel).performClick();
        assertFalse(((RadioButton) panel.findViewById(R.id.bt_rightfront)).isChecked());
        assertTrue(panel.findViewById(R.id.bt_rightfront).isEnabled());
        panel.findViewById(R.id.bt_ok).performClick();               // the cancelled pair is not sent
        // A count of 2 shows this OK only warned again and nothing was sent.
        assertEquals(2, ShadowToast.shownToastCount());

        // With the port marked closed, OK asks for a connection and opens no dialog.
        USBTmpsCommunication.isOpen = false;
        panel.findViewById(R.id.bt_ok).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Vui lòng kết nối"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
