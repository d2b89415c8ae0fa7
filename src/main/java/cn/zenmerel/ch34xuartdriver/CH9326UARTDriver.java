/*
 * Drives a USB HID serial adapter through Android's USB host API. ResumeUsbList (or
 * EnumerateDevice followed by OpenDevice) finds the device with a fixed vendor and product ID,
 * asks for permission if needed, and reaches setupConnection, which claims the HID interface,
 * picks the endpoints and starts a ReadThread. SetConfig then sets the line parameters with one
 * control transfer. ReadThread fills a 64 KiB ring buffer that ReadData drains, and WriteData
 * sends length-prefixed bulk packets. CloseDevice releases everything and stops the reader.
 */
package cn.zenmerel.ch34xuartdriver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;

public class CH9326UARTDriver {
    private UsbManager usbManager;// USB管理器
    private PendingIntent permissionIntent; // 延迟意图
    private UsbDevice usbDevice; // USB设备
    private UsbDeviceConnection usbConnection; // USB设备连接
    private UsbInterface usbInterface;
    private UsbEndpoint writeEndpoint, readEndpoint; // 读写端点
    private String permissionAction; // 权限动作
    private Context mContext; // 上下文对象
    /**
     * Records whether usbReceiver is registered, so CloseDevice unregisters it only after
     * EnumerateDevice or ResumeUsbList has registered it.
     */
    private boolean receiverRegistered = false;
    /**
     * ReadThread keeps polling only while this is true; setupConnection and CloseDevice clear it,
     * and the thread checks it again before each pass.
     */
    public volatile boolean READ_ENABLE = false;
    /**
     * Guards only the two counters WriteData sets up at its start, not the bulk transfers
     * themselves.
     */
    private Object writeLock = new Object();
    /**
     * Held by ReadThread for a whole poll pass and by the permission branch of the receiver, so a
     * connection set up from a permission broadcast waits until the current pass ends.
     */
    private Object readLock = new Object();
    /**
     * Ring buffer of 65536 bytes: ReadThread writes at writeIndex, ReadData consumes at readIndex,
     * and readAvailable counts the unread bytes between them.
     */
    private byte[] readBuffer = new byte[64 * 1024];
    /**
     * Holds one raw 32-byte packet from the read endpoint before its payload is copied into
     * readBuffer.
     */
    private byte[] readPacket = new byte[1024];
    private int writeIndex = 0;
    private int readIndex = 0;
    private int readLength;
    private volatile int readAvailable;
    /**
     * Set in setupConnection while it scans the endpoints; WriteData uses it to size each outgoing
     * packet.
     */
    private int maxPacketSize;
    private int controlTimeout = 300;

    public static final String TAG = "CH9326UARTDriver";

    /**
     * CH9326UARTDriver 类的构造方法
     *
     * @param usbManager
     * @param context
     */
    public CH9326UARTDriver(UsbManager usbManager, Context context, String permissionAction) {
        this.usbManager = usbManager;
        this.mContext = context;
        this.permissionAction = permissionAction;
    }

    // WriteTimeOutMillis是写超时；ReadTimeOutMillis是读超时
    public int WriteTimeOutMillis = 10000;
    /**
     * Bounds each bulk poll in ReadThread, so when no data arrives the loop returns to its exit
     * check after about this many milliseconds.
     */
    public int ReadTimeOutMillis = 100;

    /**
     * New values apply to the next transfer, because ReadThread and WriteData read these fields on
     * every call.
     */
    public void SetTimeOut(int writeTimeOutMillis, int readTimeOutMillis) {
        WriteTimeOutMillis = writeTimeOutMillis;
        ReadTimeOutMillis = readTimeOutMillis;
    }


    // 2. 创建广播接收器
    private final BroadcastReceiver usbReceiver = new UsbEventReceiver();

    private class UsbEventReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            UsbDevice uDevice;
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                return;
            } else if (permissionAction.equals(action)) {
                synchronized (readLock) {
                    uDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        setupConnection(uDevice);
                    } else {
                        Log.d(TAG, "permission denied");
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // 设备拔出时不做处理
            } else {
                Log.d(TAG, "......");
            }
        }
    }

    /**
     * 初始化 USB 接口
     *
     * @param usbDevice
     */

    public void setupConnection(UsbDevice usbDevice) {
        // A null device leaves any existing connection untouched.
        if(usbDevice != null) {
            UsbInterface usbIf = null;
            // An earlier connection is released and closed before a new one is opened, so only one
            // interface is held at a time.
            if(usbConnection != null) {
                if(usbInterface != null){
                    usbConnection.releaseInterface(usbInterface);
                    usbInterface = null;
                }
                usbConnection.close();
                this.usbDevice = null;
                this.usbInterface = null;
                READ_ENABLE = false; // the reader of the closed connection ends; a new one starts below
            }
            if(usbDevice != null) {
                // Takes the first interface with HID class and subclass 0; if none exists, usbIf
                // stays null and nothing more happens.
                for(int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                    UsbInterface intf = usbDevice.getInterface(i);
                    if(intf.getInterfaceClass() == UsbConstants.USB_CLASS_HID
                            && intf.getInterfaceSubclass() == 0
                    ) { // 0x03  0x00
                        usbIf = intf;
                        break;
                    }
                }
            }
            if(usbDevice != null && usbIf != null) {
                boolean rc = false;
                UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
                if(connection != null) {
                    // openDevice can return null; claimInterface is called with force set to true,
                    // so a kernel driver bound to the interface is detached if necessary.
                    rc = connection.claimInterface(usbIf, true);
                }
                if(rc) {
                    this.usbDevice = usbDevice;
                    this.usbConnection = connection;
                    this.usbInterface = usbIf;
                    if (usbInterface != null) {
                        // Endpoints are matched by fixed addresses, and the read endpoint also
                        // needs a 32-byte max packet size; if no endpoint matches, the field keeps
                        // its previous value (initially null), so WriteData returns -1 and
                        // ReadThread skips its transfers.
                        for (int idx = 0; idx < usbInterface.getEndpointCount(); idx++) {
                            UsbEndpoint ep = usbInterface.getEndpoint(idx);
                            if (ep.getAddress() == 0x82 && ep.getMaxPacketSize() == 32){
                                readEndpoint = ep;
                            }
                            else if (ep.getAddress() == 0x02)
                                writeEndpoint = ep;
                            // This runs for every endpoint, so maxPacketSize ends up as the size
                            // of the last endpoint in the list, not necessarily the write
                            // endpoint.
                            maxPacketSize = ep.getMaxPacketSize();
                        }
                    }
                    // On a reconnect the block above has already cleared READ_ENABLE, so a new
                    // reader starts; the old one exits because readThread no longer refers to it.
                    if(READ_ENABLE == false) {
                        READ_ENABLE = true;
                        readThread = new ReadThread(readEndpoint, usbConnection);
                        readThread.start();
                    }
                } else if (connection != null) {
                    connection.close();
                }
            }
        }
    }

    // 3. 打开 USB 设备
    public void OpenDevice(UsbDevice usbDevice) {
        // The manager is fetched again because CloseDevice sets the field to null.
        usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        permissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(permissionAction), 0);
        if (usbManager.hasPermission(usbDevice)) {
            setupConnection(usbDevice);
        } else {
            // The result comes later as a broadcast to usbReceiver, which must already be
            // registered by EnumerateDevice or ResumeUsbList for setupConnection to run.
            synchronized (usbReceiver) {
                usbManager.requestPermission(usbDevice, permissionIntent);
            }
        }
    }

    // 4. 关闭 USB 设备
    public synchronized void CloseDevice() {
        // The interface is released before the connection is closed; clearing READ_ENABLE below
        // ends ReadThread after its current pass, which can take up to ReadTimeOutMillis.
        if (usbConnection != null) {
            if (usbInterface != null) {
                usbConnection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            usbConnection.close();
        }
        if (usbDevice != null) {
            usbDevice = null;
        }
        if (usbManager != null) {
            usbManager = null;
        }
        if(READ_ENABLE == true) {
            READ_ENABLE = false;
        }
        if (receiverRegistered) {
            mContext.unregisterReceiver(usbReceiver);
            receiverRegistered = false;
        }
    }

    // 判断是否支持 USB host 模式
    public boolean UsbFeatureSupported() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    // 1. 恢复 USB 列表
    public synchronized boolean ResumeUsbList() {
        usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        // An empty device list shows a toast and returns false before any receiver is registered.
        if (deviceList.isEmpty()) {
            Toast.makeText(mContext, "No Device Or Device Not Match", Toast.LENGTH_LONG).show();
            return false;
        } else {
            for (UsbDevice device : deviceList.values()) {
                // Only the first device with this vendor and product ID is handled; the receiver
                // listens for the permission action and for detach events.
                if ((device.getVendorId() == 0x3C45) && (device.getProductId() == 0xA111)) {
                    Log.d(TAG, "device found");

                    IntentFilter filter = new IntentFilter(permissionAction);
                    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                    mContext.registerReceiver(usbReceiver, filter);
                    receiverRegistered = true;

                    if (usbManager.hasPermission(device)) {
                        setupConnection(device);
                    } else {
                        permissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(permissionAction), 0);
                        synchronized (usbReceiver) {
                            usbManager.requestPermission(device, permissionIntent);
                        }
                    }
                    // True means the device was found; when permission is still pending, the
                    // connection is set up later by the receiver.
                    return true;
                }
            }
        }
        return false;
    }

    // 枚举设备
    public synchronized UsbDevice EnumerateDevice() {
        // Registers the receiver like ResumeUsbList but requests no permission; the caller passes
        // the returned device to OpenDevice, and null means no match.
        usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList.isEmpty()) {
            Toast.makeText(mContext, "No Device Or Device Not Match", Toast.LENGTH_LONG).show();
        } else {
            for (UsbDevice device : deviceList.values()) {
                if ((device.getVendorId() == 0x3C45) && (device.getProductId() == 0xA111)) {
                    Log.d(TAG, "device found");
                    IntentFilter filter = new IntentFilter(permissionAction);
                    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                    mContext.registerReceiver(usbReceiver, filter);
                    receiverRegistered = true;
                    return device;
                }
            }
        }
        return null;
    }

    // 判断是否已连接
    public boolean isConnected() {
        // Connected means setupConnection claimed an interface and CloseDevice has not run since.
        if (usbDevice != null && usbInterface != null && usbConnection != null) {
            return true;
        } else {
            return false;
        }
    }

    protected UsbDevice getUsbDevice() {
        return usbDevice;
    }

    /**
     * Needs a live connection from setupConnection. Each argument is a 1-based index, not a raw
     * value.
     */
    public synchronized boolean SetConfig(int baudRate, int dataBit, int stopBit, int parity) {
        byte[] buffer = new byte[32];
        byte[] config = new byte[5];
        int result;
        // Accepted ranges are baudRate 1 to 13, parity 1 to 4, stopBit 1 to 2 and dataBit 1 to 4
        // (5 to 8 data bits); anything else returns false before the device is touched.
        if ((baudRate <= 0) || (baudRate > 13)
                || (parity <= 0) || (parity > 4)
                || (stopBit <= 0) || (stopBit > 2)
                || (dataBit <= 0) || (dataBit > 4))
            return false;
        // Each baud index selects fixed values for config bytes 2 to 4.
        if (baudRate == 1) {
            config[2] = (byte) 0x80;
            config[3] = (byte) 0xd9;
            config[4] = (byte) 0x10;
            config[0] = (byte) (config[0] | 0x01);
        }
        else if (baudRate == 2) {
            config[2] = (byte) 0x81;
            config[3] = (byte) 0x64;
            config[4] = (byte) 0x10;
            config[0] = (byte) (config[0] | 0x01);
        }
        else if (baudRate == 3) {
            config[2] = (byte) 0x81;
            config[3] = (byte) 0xB2;
            config[4] = (byte) 0x10;
            config[0] = (byte) (config[0] | 0x01);
        }
        else if (baudRate == 4) {
            config[2] = (byte) 0x81;
            config[3] = (byte) 0xd9;
            config[4] = (byte) 0x10;
            config[0] = (byte) (config[0] | 0x01);
        }
        else if (baudRate == 5) {
            config[2] = (byte) 0x82;
            config[3] = (byte) 0x64;
            config[4] = (byte) 0x10;
            config[0] = (byte) (config[0] | 0x01);
        }
        else if (baudRate == 6) {
            config[2] = (byte) 0x82;
            config[3] = (byte) 0xB2;
            config[4] = (byte) 0x10;
            config[0] = (byte) (config[0] | 0x01);
        }
        else if (baudRate == 7) {
            config[2] = (byte) 0x82;
            config[3] = (byte) 0xcc;
            config[4] = (byte) 0x10;
            config[0] = (byte) (config[0] | 0x01);
        }
        else if (baudRate == 8) {
            config[2] = (byte) 0x82;
            config[3] = (byte) 0xd9;
            config[4] = (byte) 0x10;
            config[0] = (byte) (config[0] | 0x01);
        }
        else if (baudRate == 9) {
            config[2] = (byte) 0x83;
            config[3] = (byte) 0x30;
            config[4] = (byte) 0x10;
            config[0] = (byte) (config[0] | 0x01);
        }
        else if (baudRate == 10) {
            config[2] = (byte) 0x83;
            config[3] = (byte) 0x64;
            config[4] = (byte) 0x10;
            config[0] = (byte) (config[0] | 0x01);
        }
        else if (baudRate == 11) {
            config[2] = (byte) 0x83;
            config[3] = (byte) 0x98;
            config[4] = (byte) 0x10;
            config[0] = (byte) (config[0] | 0x01);
        }
        else if (baudRate == 12) {
            config[2] = (byte) 0x83;
            config[3] = (byte) 0xB2;
            config[4] = (byte) 0x10;
            config[0] = (byte) (config[0] | 0x01);
        }
        else if (baudRate == 13) {
            config[2] = (byte) 0x83;
            config[3] = (byte) 0xcc;
            config[4] = (byte) 0x10;
            config[0] = (byte) (config[0] | 0x01);
        }

        // Odd check
        if (parity == 1) {
            // config[1] starts at zero, so on each call its value comes from the OR masks in these
            // parity, stop and data branches.
            config[1] = (byte) (config[1] & 0xcf);
            config[1] = (byte) (config[1] | 0x08);
        }
        // Even check
        else if (parity == 2) {
            config[1] = (byte) (config[1] & 0xef);
            config[1] = (byte) (config[1] | 0x18);
        }
        // Mark check
        else if (parity == 3) {
            config[1] = (byte) (config[1] | 0x38);
        }
        // Space check
        else if (parity == 4) {
            config[1] = (byte) (config[1] & 0xf7);
        }

        // 1 stop bit
        if (stopBit == 1) {
            config[1] = (byte) (config[1] | 0x04);
        }
        // 2 stop bit
        else if (stopBit == 2) {
            config[1] = (byte) (config[1] & 0xfb);
        }

        // 5 data bit
        if (dataBit == 1) {
            config[1] = (byte) (config[1] & 0xfc);
        }
        // 6 data bit
        else if (dataBit == 2) {
            config[1] = (byte) (config[1] & 0xfc);
            config[1] = (byte) (config[1] | 0x01);
        }
        // 7 data bit
        else if (dataBit == 3) {
            config[1] = (byte) (config[1] & 0xfc);
            config[1] = (byte) (config[1] | 0x02);
        }
        // 8 data bit
        else if (dataBit == 4) {
            config[1] = (byte) (config[1] | 0x03);
        }

        // Byte 0 is sent as 0xff for every baud choice, and bits 0xC0 are added to byte 1.
        // Example: even parity, 1 stop bit and 8 data bits give 0x18, then 0x1C, then 0x1F, and
        // finally 0xDF.
        config[0] = (byte)0xff;
        config[1] = (byte)(config[1] | 0xC0);
        buffer[0] = config[0];
        buffer[1] = config[1];
        buffer[2] = config[2];
        buffer[3] = config[3];
        buffer[4] = config[4];
        // The five config bytes lead a 32-byte buffer padded with zeros; any positive transfer
        // length counts as success.
        result = usbConnection.controlTransfer(0x20, 0x09, 0x200, 0, buffer, 32, controlTimeout);
        if (result > 0) {
            Log.i(TAG, "control transfer len=" + result);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Volatile so a replaced reader sees at once that it is no longer the current thread and
     * leaves its loop.
     */
    public volatile ReadThread readThread;

    public final class ReadThread extends Thread {

        private UsbEndpoint endpoint;

        private UsbDeviceConnection usbConnection;

        ReadThread(UsbEndpoint endpoint, UsbDeviceConnection usbConnection) {
            this.endpoint = endpoint;
            this.usbConnection = usbConnection;
            this.setPriority(Thread.MAX_PRIORITY);
        }

        public final void run() {
            while (READ_ENABLE == true && readThread == this) {
                synchronized (readLock) {
                    // Back-pressure: once more than 65280 bytes are unread, the reader sleeps in 5
                    // ms steps until ReadData drains the buffer, and it keeps readLock the whole
                    // time.
                    while (readAvailable > (64 * 1024) - 256) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if(endpoint != null) {
                        // Requests up to 32 bytes; a timeout gives a non-positive length, so
                        // nothing is copied on that pass.
                        readLength = usbConnection.bulkTransfer(endpoint, readPacket, 32, ReadTimeOutMillis);
                    }
                    if (readLength > 0) {
                        // 第一个字节是本包的数据长度
                        readLength = readPacket[0];
                        for (int i = 1; i <= readLength; i++) {
                            readBuffer[writeIndex] = readPacket[i];
                            writeIndex++;
                            writeIndex %= (64 * 1024);
                        }
                        // The driver's monitor is the same lock that ReadData holds, so the count
                        // cannot change while a read is in progress. Example: writeIndex 10 and
                        // readIndex 65530 give 65536 - 65530 + 10 = 16 bytes.
                        synchronized (CH9326UARTDriver.this) {
                            if (writeIndex >= readIndex)
                                readAvailable = writeIndex - readIndex;
                            else
                                readAvailable = (64 * 1024) - readIndex + writeIndex;
                        }
                    }
                }
            }
        }
    }

    /**
     * Never blocks: it returns 0 when nothing is buffered and copies at most 256 bytes per call.
     * Example: with 300 available and len 1000, it returns 256 and leaves 44.
     */
    public synchronized int ReadData(byte[] inBuffer, int len) {
        if (len <= 0)
            return 0;
        if (readAvailable == 0)
            return 0;
        if (len > 256)
            len = 256;
        if (len > readAvailable)
            len = readAvailable;
        readAvailable = readAvailable - len;
        for (int i = 0; i < len; i++) {
            inBuffer[i] = readBuffer[readIndex];
            readIndex++;
            readIndex %= (64 * 1024);
        }
        return len;
    }

    public int WriteData(byte[] buffer, int length) {
        // Uses WriteTimeOutMillis, which defaults to 10000 ms, for each packet.
        return this.WriteData(buffer, length,
                this.WriteTimeOutMillis);
    }

    public int WriteData(byte[] buffer, int length,
                         int timeout) {
        byte[] tmpBuf;
        int count = 0;
        // Returns -1 when setupConnection found no write endpoint; a length of 0 returns 0 without
        // sending anything.
        if(writeEndpoint == null)
            return -1;
        int Transferlength;
        int remainingLength;
        int payloadLength;
        synchronized (writeLock) {
            remainingLength = length;
            Transferlength = 0;
        }
        while (Transferlength < length) {
            // 每包第一个字节是数据长度
            payloadLength = Math.min(remainingLength, (maxPacketSize - 1));
            tmpBuf = new byte[payloadLength + 1];
            tmpBuf[0] = (byte)payloadLength;
            if(Transferlength == 0)
                System.arraycopy(buffer, 0, tmpBuf, 1, tmpBuf.length - 1);
            else
                System.arraycopy(buffer, Transferlength, tmpBuf, 1, tmpBuf.length - 1);
            // One is subtracted so count covers payload bytes only; a transfer that returns 0 or
            // fails gives -1 at once, and packets already sent are not reported.
            count = usbConnection.bulkTransfer(writeEndpoint, tmpBuf,
                    tmpBuf.length, timeout) - 1;
            if(count < 0)
                return -1;
            // The next packet starts at the number of bytes the device accepted, so a short
            // transfer resends the rest in the next loop.
            Transferlength += count;
            remainingLength -= count;
        }
        return Transferlength;
    }
};
