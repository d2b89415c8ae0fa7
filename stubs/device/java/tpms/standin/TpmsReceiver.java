/*
 * Stand-in for the USB tyre-pressure receiver (a device): it appears in Robolectric's UsbManager
 * as a HID device with one of the two drivers' ids, holds five sensors and the three alarm limits,
 * answers every frame the app writes from that state, and pushes readings and heartbeats by
 * itself. Reports travel as 32-byte HID reports whose first byte is the payload length; the
 * bytes go through ShadowTpmsConnection.
 */
package tpms.standin;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class TpmsReceiver {

    public static final int GL608_VENDOR = 0x1a86, GL608_PRODUCT = 0xe010;
    public static final int CH9326_VENDOR = 0x3c45, CH9326_PRODUCT = 0xa111;

    /** The status digit's bits and the alarm digit's bits of a reading. */
    public static final int LOST = 8, LOW_BATTERY = 4, SLOW_LEAK = 2, FAST_LEAK = 1;
    public static final int HIGH_TEMPERATURE = 8, HIGH_PRESSURE = 4, LOW_PRESSURE = 2;

    private static final int REPORT_SIZE = 32;

    /** The receiver that a connection opened now talks to. */
    static volatile TpmsReceiver attached;

    public static class Sensor {
        public int pressure;     // tenths of psi
        public int temperature;  // °C
        public int status;       // LOST, LOW_BATTERY, SLOW_LEAK, FAST_LEAK
        public String id;

        Sensor(int pressure, int temperature, String id) {
            this.pressure = pressure;
            this.temperature = temperature;
            this.id = id;
        }
    }

    public final Sensor[] sensors = new Sensor[5];
    public int upperPsi = 46, lowPsi = 26, temperatureC = 70;
    public String deviceId = "TPMS0001";
    /** 'S' or 'E' answers a learning request; null leaves it unanswered. */
    public Character learnResult = 'S';
    /** Every frame the app wrote, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private final LinkedBlockingQueue<byte[]> reports = new LinkedBlockingQueue<>();
    private final StringBuilder incoming = new StringBuilder();
    private int nextId = 0xA000;
    private UsbDevice device;
    private volatile boolean closed;

    public TpmsReceiver() {
        for (int i = 0; i < sensors.length; i++) {
            sensors[i] = new Sensor(320, 30, String.format(Locale.US, "%04X", 0x1000 + i));
        }
    }

    /** Plugs the receiver in with the given product id, permission granted. */
    public UsbDevice plugIn(Context context, int vendorId, int productId) {
        UsbEndpoint in = new UsbEndpoint(0x82, 3, REPORT_SIZE, 1);
        UsbEndpoint out = new UsbEndpoint(0x02, 3, REPORT_SIZE, 1);
        UsbInterface hid = new UsbInterface(0, 0, "HID", 3, 0, 0);
        hid.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "TPMS", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{hid});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0,
                "TPMS", "TPMS receiver", "1.0", new UsbConfiguration[]{configuration}, deviceId,
                false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return deviceId;
                    }
                });
        closed = false;
        attached = this;
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    public void unplug(Context context) {
        closed = true;
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
    }

    public UsbDevice getDevice() {
        return device;
    }

    boolean isClosed() {
        return closed;
    }

    /** Pushes a reading of each sensor in turn and, every sixth time, a heartbeat. */
    public void startPushing(final long periodMillis) {
        Thread pusher = new Thread(() -> {
            int tick = 0;
            while (!closed) {
                sleep(periodMillis);
                send(tick % 6 == 5 ? "$P1#" : reading(tick % 6));
                tick++;
            }
        }, "tpms-receiver-push");
        pusher.setDaemon(true);
        pusher.start();
    }

    /** An OUT report from the app: its payload is appended and each whole frame answered. */
    synchronized int fromHost(byte[] report, int length) {
        int payload = Math.min(report[0] & 0xff, length - 1);
        for (int i = 1; i <= payload; i++) {
            char c = (char) report[i];
            if (c == '$') {
                incoming.setLength(0);
            }
            incoming.append(c);
            if (c == '#' && incoming.charAt(0) == '$') {
                String frame = incoming.toString();
                incoming.setLength(0);
                received.add(frame);
                answer(frame.substring(1, frame.length() - 1));
            }
        }
        return length;
    }

    /** An IN transfer: the next report, waiting up to the timeout; -1 when none came. */
    int toHost(byte[] buffer, int length, int timeoutMillis) {
        try {
            byte[] report = reports.poll(Math.max(timeoutMillis, 1), TimeUnit.MILLISECONDS);
            if (report == null) {
                return -1;
            }
            int n = Math.min(length, report.length);
            System.arraycopy(report, 0, buffer, 0, n);
            return n;
        } catch (InterruptedException e) {
            return -1;
        }
    }

    private void answer(String command) {
        if (command.equals("TO")) {
            for (int pos = 0; pos < sensors.length; pos++) {
                send(reading(pos));
            }
        } else if (command.startsWith("W")) {
            send(reading(Integer.parseInt(command.substring(1))));
        } else if (command.equals("T5")) {
            send("$T" + hex(upperPsi) + hex(lowPsi) + hex(temperatureC) + "#");
        } else if (command.equals("T4")) {
            send("$I" + sensors[0].id + sensors[1].id + sensors[2].id + sensors[3].id + "#");
        } else if (command.equals("LX")) {
            send("$LX#");
        } else if (command.startsWith("L")) {
            learn(Integer.parseInt(command.substring(1)));
        } else if (command.startsWith("E")) {
            int a = command.charAt(1) - '0', b = command.charAt(2) - '0';
            Sensor swap = sensors[a];
            sensors[a] = sensors[b];
            sensors[b] = swap;
            send("$E" + a + b + "S#");
        } else if (command.equals("R")) {
            upperPsi = 46;
            lowPsi = 26;
            temperatureC = 70;
            send("$RS#");
        } else if (command.startsWith("A")) {
            int value = Integer.parseInt(command.substring(2), 16);
            char type = command.charAt(1);
            if (type == 'U') {
                upperPsi = value;
            } else if (type == 'L') {
                lowPsi = value;
            } else if (type == 'T') {
                temperatureC = value;
            }
            send("$A" + type + hex(value) + "#");
        } else if (command.equals("ID")) {
            send("$ID" + deviceId + "#");
        }
    }

    private void learn(int pos) {
        if (learnResult == null) {
            return;
        }
        if (learnResult == 'S') {
            sensors[pos].id = String.format(Locale.US, "%04X", nextId++);
        }
        send("$L" + pos + learnResult + "#");
    }

    /** The reading frame of one position, its alarm digit computed against the limits. */
    public String reading(int pos) {
        Sensor s = sensors[pos];
        int alarm = 0;
        if (s.temperature > temperatureC) {
            alarm |= HIGH_TEMPERATURE;
        }
        if (s.pressure > upperPsi * 10) {
            alarm |= HIGH_PRESSURE;
        }
        if (s.pressure < lowPsi * 10) {
            alarm |= LOW_PRESSURE;
        }
        return "$" + pos + Character.toUpperCase(Character.forDigit(s.status, 16))
                + Character.toUpperCase(Character.forDigit(alarm, 16))
                + (s.pressure % 10) + hex(s.pressure / 10) + hex(s.temperature + 40) + "#";
    }

    /** Sends a frame to the app, split into reports. */
    public void send(String frame) {
        byte[] bytes = frame.getBytes();
        for (int off = 0; off < bytes.length; off += REPORT_SIZE - 1) {
            int n = Math.min(REPORT_SIZE - 1, bytes.length - off);
            byte[] report = new byte[REPORT_SIZE];
            report[0] = (byte) n;
            System.arraycopy(bytes, off, report, 1, n);
            reports.add(report);
        }
    }

    private static String hex(int value) {
        return String.format(Locale.US, "%02X", value & 0xff);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
