/*
 * Checks how TmpsService reacts to USB attach and detach broadcasts with a receiver plugged in
 * under two vendor and product pairs. It looks at which connection broadcasts the app sends,
 * whether USBTmpsCommunication reports open, and whether a reading request reaches the receiver
 * and its answer reaches TmpsManager. Detaching is expected to end with the app calling
 * System.exit(0), which ExitGuard turns into a SecurityException and records.
 */
package com.torlator.service;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.torlator.service.aidl.TmpsFeature;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import tpms.HeadUnitTest;
import tpms.standin.ExitGuard;
import tpms.standin.HeadUnit;
import tpms.standin.TpmsReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UsbReceiverTest extends HeadUnitTest {

    /**
     * Gives the action of every broadcast sent since the last clear, so a check matches any
     * earlier broadcast, not only the latest.
     */
    private List<String> broadcasts() {
        return shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    private void deliver(String action, UsbDevice device) {
        app.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
        // Runs the main looper five times; a SecurityException from one pass is caught so the
        // remaining passes still run.
        for (int i = 0; i < 5; i++) {
            try {
                idle();
            } catch (SecurityException kept) {
                // the app's System.exit, kept from ending the JVM
            }
        }
    }

    @Test
    public void eachDriverOpensItsReceiverWhenPluggedInAndTheAppEndsWhenUnplugged() throws Exception {
        service = HeadUnit.startService(app);
        assertFalse(USBTmpsCommunication.isOpen());
        TmpsFeature feature = TmpsFeature.Stub.asInterface(service.get().onBind(null));

        // The vendor matches GL608_VENDOR but the product is not GL608_PRODUCT, so no driver is
        // expected to open the connection.
        UsbDevice ch340 = receiver.plugIn(app, TpmsReceiver.GL608_VENDOR, 0x7523);
        deliver(UsbManager.ACTION_USB_DEVICE_ATTACHED, ch340);
        assertTrue(broadcasts().contains("USB_DISCONNECTED"));   // the Gl608 driver finds no 1a86:e010
        assertFalse(USBTmpsCommunication.isOpen());
        // Unplug comes first because plugIn replaces the receiver's device and the attached
        // receiver that new connections talk to.
        receiver.unplug(app);

        UsbDevice ch9326 = receiver.plugIn(app, TpmsReceiver.CH9326_VENDOR, TpmsReceiver.CH9326_PRODUCT);
        deliver(UsbManager.ACTION_USB_DEVICE_ATTACHED, ch9326);
        assertTrue(broadcasts().contains("USB_CONNECTED"));
        assertTrue(USBTmpsCommunication.isOpen());
        assertTrue(USBTmpsCommunication.getUsbTmpsInstance(app).mDriverOld.isConnected());
        feature.getCurrentTempsInfo();
        // TpmsReceiver records each whole frame the app writes; "$TO#" makes it answer with a
        // reading for each of its five sensors.
        waitUntil("the reading request", () -> receiver.received.contains("$TO#"));
        TmpsManager manager = (TmpsManager) service.get().onBind(null);
        // Sensors start at pressure 320, so the spare position reaching 320 shows that the answer
        // to $TO# was parsed into the bean.
        waitUntil("the readings", () -> manager.getmTmpsBean().getmFivePressure() == 320);

        // Clearing the broadcasts keeps the USB_DISCONNECTED sent after the first plug-in from
        // satisfying the check after detach.
        shadowOf(app).clearBroadcastIntents();
        receiver.unplug(app);
        deliver(UsbManager.ACTION_USB_DEVICE_DETACHED, ch9326);
        assertTrue(broadcasts().contains("USB_DISCONNECTED"));
        assertEquals(Integer.valueOf(0), ExitGuard.lastStatus);
        assertFalse(USBTmpsCommunication.isOpen());
    }
}
