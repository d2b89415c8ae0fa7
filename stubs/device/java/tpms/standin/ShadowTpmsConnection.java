/*
 * Stand-in for the USB wire to the receiver: Robolectric's UsbDeviceConnection writes every bulk
 * transfer into one outgoing pipe, so this shadow hands OUT reports to the TpmsReceiver that was
 * plugged in when the connection claimed its interface and fills IN transfers from it. A closed
 * connection transfers nothing.
 */
package tpms.standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class ShadowTpmsConnection extends ShadowUsbDeviceConnection {

    private TpmsReceiver receiver;
    private volatile boolean closed;

    @Implementation
    protected void close() {
        closed = true;
    }

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        receiver = TpmsReceiver.attached;
        return receiver != null;
    }

    @Implementation
    @Override
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                                  int length, int timeout) {
        return closed || receiver == null || receiver.isClosed() ? -1 : length;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (closed || receiver == null || receiver.isClosed()) {
            try {
                Thread.sleep(Math.min(timeout, 100));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            return receiver.toHost(buffer, length, timeout);
        }
        return receiver.fromHost(buffer, length);
    }
}
