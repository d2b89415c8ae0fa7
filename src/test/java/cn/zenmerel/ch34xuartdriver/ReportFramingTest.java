/*
 * Runs both USB UART drivers against the receiver. A 42-byte frame must arrive intact in each
 * direction, however many reads it takes. After ResumeUsbList is called again, the old reader
 * thread must end and the new connection must still carry frames. A closed device must open again
 * through OpenDevice. The second test starts without USB permission and checks that each driver
 * connects once the permission it asked for is granted.
 */
package cn.zenmerel.ch34xuartdriver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;

import tpms.HeadUnitTest;
import tpms.standin.TpmsReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportFramingTest extends HeadUnitTest {

    /**
     * 42 ASCII bytes from '$' to '#', used unchanged in both directions.
     */
    private static final String LONG = "$IABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abc#";

    /**
     * write must report all 42 bytes, and the receiver must record the frame. The receiver then
     * sends the frame back, and read is polled into a growing string until that string equals
     * LONG.
     */
    private void exchangeLongFrames(BiFunction<byte[], Integer, Integer> write, BiFunction<byte[], Integer, Integer> read) {
        receiver.received.clear();
        byte[] out = LONG.getBytes(StandardCharsets.US_ASCII);
        assertEquals(Integer.valueOf(out.length), write.apply(out, out.length));
        waitUntil("the frame at the receiver", () -> receiver.received.contains(LONG));

        receiver.send(LONG);
        StringBuilder in = new StringBuilder();
        byte[] buffer = new byte[256];
        waitUntil("the frame at the driver", () -> {
            // A frame may come back over several reads, and a negative count is treated as zero
            // bytes appended.
            int n = read.apply(buffer, buffer.length);
            in.append(new String(buffer, 0, Math.max(n, 0), StandardCharsets.US_ASCII));
            return in.toString().equals(LONG);
        });
    }

    /**
     * Both drivers go through the same sequence: open, configure, exchange, reopen, exchange,
     * close, open the device directly, exchange.
     */
    @Test
    public void bothDriversSplitAndJoinReportsByTheirLengthByte() {
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        receiver.plugIn(app, TpmsReceiver.GL608_VENDOR, TpmsReceiver.GL608_PRODUCT);
        Gl608CH9326UARTDriver gl608 = new Gl608CH9326UARTDriver(usb, app, "permission");
        assertTrue(gl608.ResumeUsbList());
        assertTrue(gl608.SetConfig(8, 4, 1, 4));
        assertFalse(gl608.SetConfig(14, 4, 1, 4));   // no rate bytes for 14
        assertFalse(gl608.SetConfig(15, 4, 1, 4));
        exchangeLongFrames(gl608::WriteData, gl608::ReadData);
        // Keeps the first reader so the test can later check that reopening ends it.
        Thread gl608Reader = gl608.readThread;
        assertTrue(gl608.ResumeUsbList());   // reopened: the reader follows the new connection
        exchangeLongFrames(gl608::WriteData, gl608::ReadData);
        waitUntil("the first reader's end", () -> !gl608Reader.isAlive());
        gl608.CloseDevice();
        gl608.OpenDevice(receiver.getDevice());
        exchangeLongFrames(gl608::WriteData, gl608::ReadData);
        gl608.READ_ENABLE = false;
        receiver.unplug(app);

        // A fresh receiver with the CH9326 vendor and product ids replaces the unplugged one.
        receiver = new TpmsReceiver();
        receiver.plugIn(app, TpmsReceiver.CH9326_VENDOR, TpmsReceiver.CH9326_PRODUCT);
        CH9326UARTDriver ch9326 = new CH9326UARTDriver(usb, app, "permission");
        // The other driver class must not find this receiver, so each driver matches only the ids
        // it is built for.
        assertFalse(new Gl608CH9326UARTDriver(usb, app, "permission").ResumeUsbList());
        assertTrue(ch9326.ResumeUsbList());
        assertTrue(ch9326.SetConfig(8, 4, 1, 4));
        exchangeLongFrames(ch9326::WriteData, ch9326::ReadData);
        Thread ch9326Reader = ch9326.readThread;
        assertTrue(ch9326.ResumeUsbList());
        exchangeLongFrames(ch9326::WriteData, ch9326::ReadData);
        waitUntil("the first reader's end", () -> !ch9326Reader.isAlive());
        ch9326.CloseDevice();
        ch9326.OpenDevice(receiver.getDevice());
        exchangeLongFrames(ch9326::WriteData, ch9326::ReadData);
        ch9326.READ_ENABLE = false;
    }

    /** The receiver plugged in without permission: the driver asks, the user grants, the driver opens. */
    private void grantAskedPermission(UsbManager usb, UsbDevice device, String action) throws Exception {
        // Lists the device as permitted, as the system would after the user allows it.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        // FLAG_NO_CREATE returns only an existing PendingIntent, so a non-null result proves the
        // driver made one for this action with request code 0.
        PendingIntent asked = PendingIntent.getBroadcast(app, 0, new Intent(action), PendingIntent.FLAG_NO_CREATE);
        assertNotNull("the driver asked for permission without an intent to answer", asked);
        // Answers as the permission dialog would, with the device and EXTRA_PERMISSION_GRANTED set
        // to true; idle then delivers it to the driver.
        asked.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle();
    }

    /**
     * Permission is revoked before each driver starts, so ResumeUsbList has to ask for it, and the
     * connection is checked only after the grant.
     */
    @Test
    public void bothDriversOpenOnceThePermissionTheyAskForIsGranted() throws Exception {
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = receiver.plugIn(app, TpmsReceiver.GL608_VENDOR, TpmsReceiver.GL608_PRODUCT);
        shadowOf(usb).revokePermission(device, app.getPackageName());
        Gl608CH9326UARTDriver gl608 = new Gl608CH9326UARTDriver(usb, app, "permission");
        assertTrue(gl608.ResumeUsbList());
        grantAskedPermission(usb, device, "permission");
        assertTrue(gl608.isConnected());
        exchangeLongFrames(gl608::WriteData, gl608::ReadData);
        gl608.READ_ENABLE = false;
        receiver.unplug(app);

        receiver = new TpmsReceiver();
        device = receiver.plugIn(app, TpmsReceiver.CH9326_VENDOR, TpmsReceiver.CH9326_PRODUCT);
        shadowOf(usb).revokePermission(device, app.getPackageName());
        // A different action name makes grantAskedPermission find the intent this driver made, not
        // the first driver's.
        CH9326UARTDriver ch9326 = new CH9326UARTDriver(usb, app, "ch9326 permission");
        assertTrue(ch9326.ResumeUsbList());
        grantAskedPermission(usb, device, "ch9326 permission");
        assertTrue(ch9326.isConnected());
        exchangeLongFrames(ch9326::WriteData, ch9326::ReadData);
        ch9326.READ_ENABLE = false;
    }
}
