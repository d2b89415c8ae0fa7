/*
 * Drives a USB HID-class UART bridge with vendor 0x1a86 and product 0xe010 through Android's USB
 * host API. EnumerateDevice or ResumeUsbList finds the device and registers mUsbReceiver for the
 * permission action and detach. Once permission exists, OpenUsbDevice claims the HID interface,
 * picks endpoints and starts a reader thread. The reader copies each input report's payload into a
 * 65536-byte ring buffer that ReadData drains. WriteData splits outgoing bytes into reports whose
 * first byte is the payload length, and SetConfig and UartInit need an open connection first.
 */
package cn.zenmerel.ch34xuartdriver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

public class Gl608CH9326UARTDriver {

	public final static String TAG = "CH9326UARTDriver";

	/**
	 * Both timeouts default to 10000 ms. OpenDevice, ResumeUsbList and EnumerateDevice replace the
	 * usbManager given here with a fresh system-service lookup.
	 */
	public Gl608CH9326UARTDriver(UsbManager usbManager, Context context, String ACTION_USB_PERMISSION) {
		this.mUsbmanager = usbManager;
		this.mContext = context;
		this.mPermissionAction = ACTION_USB_PERMISSION;
		this.WriteTimeOutMillis = 10000;
		this.ReadTimeOutMillis = 10000;
	}

	/**
	 * Values are milliseconds. The reader thread reads ReadTimeOutMillis on every bulk transfer,
	 * so a change applies from its next read; the write value is the default for two-argument
	 * WriteData.
	 */
	public void SetTimeOut(int writeTimeOut, int readTimeOut) {
		this.WriteTimeOutMillis = writeTimeOut;
		this.ReadTimeOutMillis = readTimeOut;
	}
	/**
	 * Set once mUsbReceiver is registered, so CloseDevice knows it must unregister it.
	 */
	private boolean BroadcastFlag = false;
	private UsbDeviceConnection mDeviceConnection;
	private UsbDevice mUsbDevice;
	private UsbInterface mInterface;
	private UsbEndpoint mBulkInPoint;
	private UsbEndpoint mBulkOutPoint;
	/**
	 * Holds the max packet size of the last endpoint enumerated; WriteData fits one length byte
	 * plus up to this size minus one payload bytes per report.
	 */
	private int mBulkPacketSize;
	private UsbManager mUsbmanager;
	private Context mContext;
	private PendingIntent mPendingIntent;
	private String mPermissionAction;
	public int ReadTimeOutMillis;
	public int WriteTimeOutMillis;

	private final class UsbType {
		public static final int USB_TYPE_CLASS = (0x01 << 5);
		public static final int USB_RECIP_DEVICE = 0x00;
		public static final int USB_DIR_OUT = 0;
		public static final int USB_DIR_IN = 0x80;
	}

	/**
	 * A granted permission opens the device while holding ReadLock, the lock the reader thread
	 * holds around each transfer. Detaching a matching device closes it and then ends the process
	 * with System.exit(0).
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

			} else if (mPermissionAction.equals(action)) {
				synchronized (ReadLock) {
					UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						OpenUsbDevice(device);
					} else {
						Log.d(TAG, "permission denied");
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				Log.e(TAG, "Step1!\n");
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				Log.e(TAG, device.getDeviceName());
				int tempPID = device.getProductId();
				int tempVID = device.getVendorId();
				// %04x gives lowercase, zero-padded hex, so vendor 0x1a86 and product 0xe010
				// become "1a86:e010", the pair the enumeration methods match.
				String str = String.format("%04x:%04x", tempVID, tempPID);
				if (str.equals("1a86:e010")) {
					Log.e(TAG, "Step2!\n");
					CloseDevice();
					System.exit(0);
				}
			} else {
				Log.d(TAG, "......");
			}
		}
	};

	/**
	 * getUsbInterface first tears down any existing connection and clears READ_ENABLE. Fields are
	 * set only after the forced claim succeeds; if the claim fails the new connection is closed
	 * and isConnected stays false.
	 */
	private void OpenUsbDevice(UsbDevice device) {
		if (device == null) {
			return;
		}

		UsbInterface usbIf = getUsbInterface(device);
		if ((device == null) || (usbIf == null)) {
			return;
		}

		UsbDeviceConnection connection = mUsbmanager.openDevice(device);
		if (connection == null) {
			return;
		}

		if (connection.claimInterface(usbIf, true)) {
			mUsbDevice = device;
			mDeviceConnection = connection;
			mInterface = usbIf;
			enumerateEndPoint(usbIf);
			// Because replacing a connection cleared READ_ENABLE, a fresh reader starts here; the
			// previous thread sees readThread != this and leaves its loop.
			if (!READ_ENABLE) {
				READ_ENABLE = true;
				readThread = new read_thread(mBulkInPoint, mDeviceConnection);
				readThread.start();
			}
		} else {
			connection.close();
		}
	}

	/**
	 * With permission the device opens at once; otherwise it opens later in mUsbReceiver when the
	 * grant broadcast arrives. That receiver is registered only by EnumerateDevice or
	 * ResumeUsbList, so one of them must run first.
	 */
	public void OpenDevice(UsbDevice device) {
		mUsbmanager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(mPermissionAction), 0);
		if (mUsbmanager.hasPermission(device)) {
			OpenUsbDevice(device);
		} else {
			synchronized (mUsbReceiver) {
				mUsbmanager.requestPermission(device, mPendingIntent);
			}
		}
	}

	/**
	 * The interface is released before the connection closes. mUsbmanager is nulled, so later
	 * calls re-fetch it. Clearing READ_ENABLE ends the reader after its current transfer, and the
	 * ring buffer indices and totalBytes are kept.
	 */
	public synchronized void CloseDevice() {
		if (mDeviceConnection != null) {
			if (mInterface != null) {
				mDeviceConnection.releaseInterface(mInterface);
				mInterface = null;
			}
			mDeviceConnection.close();
		}
		if (mUsbDevice != null) {
			mUsbDevice = null;
		}
		if (mUsbmanager != null) {
			mUsbmanager = null;
		}
		if (READ_ENABLE) {
			READ_ENABLE = false;
		}
		if (BroadcastFlag) {
			mContext.unregisterReceiver(mUsbReceiver);
			BroadcastFlag = false;
		}
	}

	public boolean UsbFeatureSupported() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
	}

	/**
	 * Returns true as soon as a matching device is found, even when permission is still pending.
	 * The device is opened here only if permission is already held.
	 */
	public synchronized boolean ResumeUsbList()// ResumeUsbList方法
	{
		mUsbmanager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

		HashMap<String, UsbDevice> deviceList = mUsbmanager.getDeviceList();
		if (deviceList.isEmpty())
		{
			return false;
		}

		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator(); // 建立迭代器
		UsbDevice device;
		while (deviceIterator.hasNext())// hasNext()检查序列中是否还有元素
		{
			device = deviceIterator.next();
			if ((device.getVendorId() == 0x1a86) && (device.getProductId() == 0xe010)) {
				Log.d(TAG, "device found");
				IntentFilter usbFilter = new IntentFilter(mPermissionAction);
				usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
				mContext.registerReceiver(mUsbReceiver, usbFilter);
				BroadcastFlag = true;
				if (!mUsbmanager.hasPermission(device)) {
					mPendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(mPermissionAction), 0);
					synchronized (mUsbReceiver) {
						try {
							mUsbmanager.requestPermission(device, mPendingIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					OpenUsbDevice(device);
				}

				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first matching device without opening it; pass it to OpenDevice. Returns null on
	 * an empty list or no match.
	 */
	public synchronized UsbDevice EnumerateDevice() {
		mUsbmanager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

		HashMap<String, UsbDevice> deviceList = mUsbmanager.getDeviceList();
		if (deviceList.isEmpty())
		{
			return null;
		}

		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator(); // 建立迭代器
		UsbDevice device;
		while (deviceIterator.hasNext())// hasNext()检查序列中是否还有元素
		{
			device = deviceIterator.next();
			if ((device.getVendorId() == 0x1a86) && (device.getProductId() == 0xe010)) {
				Log.d(TAG, "device found");
				IntentFilter usbFilter = new IntentFilter(mPermissionAction);
				usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
				mContext.registerReceiver(mUsbReceiver, usbFilter);
				BroadcastFlag = true;

				return device;
			}

		}
		return null;
	}

	/**
	 * True only between a successful claim in OpenUsbDevice and CloseDevice or getUsbInterface,
	 * both of which null mInterface and mUsbDevice.
	 */
	public boolean isConnected() {
		if (mUsbDevice != null && mInterface != null && mDeviceConnection != null) {
			return true;
		}
		return false;
	}

	protected UsbDevice getUsbDevice() {
		return mUsbDevice;
	}

	private final class HID_Constants {
		public static final int HID_REPORT_SET = 0x09;
		public static final int HID_REPORT_GET = 0x01;
		public static final int HID_RT_OUTPUT = 0x02;
		public static final int HID_RT_INPUT = 0x01;
	}

	/**
	 * Request type 0x00 is a standard, host-to-device request to the device with no data stage.
	 * Returns -1 without a connection, otherwise the controlTransfer result, which is negative on
	 * failure.
	 */
	private int Uart_Control_Out_Std(int boRequestType, int boValue, int wIndex) {
		if (mDeviceConnection == null) {
			return -1;
		}
		return mDeviceConnection.controlTransfer(0x00, boRequestType, boValue, wIndex, null, 0,
				DEFAULT_TIMEOUT);
	}

	/**
	 * With a standard request type, request 0x09 is SET_CONFIGURATION, so this selects
	 * configuration 1. Any non-negative result counts as success.
	 */
	public boolean UartInit()
	{
		return Uart_Control_Out_Std(HID_Constants.HID_REPORT_SET, 0x01, 0x00) >= 0;
	}

	/**
	 * Arguments are 1-based codes, not raw rates or bit counts: baudRate 1..13, parity 1..4,
	 * stopBit 1..2, dataBit 1..4. Anything out of range returns false before any transfer. Byte 1
	 * packs parity in bits 3-5, stop in bit 2 and data in bits 0-1; bytes 2-4 come from the baud
	 * code. Without a connection, the exception from controlTransfer is caught and false is
	 * returned.
	 */
	public synchronized boolean SetConfig(int baudRate, int dataBit, int stopBit, int parity) {
		if ((baudRate < 1 || baudRate > 13)|| (parity < 1 || parity > 4) || (stopBit < 1 || stopBit > 2) || (dataBit < 1 || dataBit > 4))
			return false;
		byte[] reqbuf = new byte[32];
		byte[] mUartConfigBuf = new byte[5];
		if (baudRate == 1) {
			mUartConfigBuf[2] = (byte) 0x80;
			mUartConfigBuf[3] = (byte) 0xd9;
			mUartConfigBuf[4] = (byte) 0x10;
			mUartConfigBuf[0] |= 1;
		} else if (baudRate == 2) {
			mUartConfigBuf[2] = (byte) 0x81;
			mUartConfigBuf[3] = (byte) 0x64;
			mUartConfigBuf[4] = (byte) 0x10;
			mUartConfigBuf[0] |= 1;
		} else if (baudRate == 3) {
			mUartConfigBuf[2] = (byte) 0x81;
			mUartConfigBuf[3] = (byte) 0xB2;
			mUartConfigBuf[4] = (byte) 0x10;
			mUartConfigBuf[0] |= 1;
		} else if (baudRate == 4) {
			mUartConfigBuf[2] = (byte) 0x81;
			mUartConfigBuf[3] = (byte) 0xd9;
			mUartConfigBuf[4] = (byte) 0x10;
			mUartConfigBuf[0] |= 1;
		} else if (baudRate == 5) {
			mUartConfigBuf[2] = (byte) 0x82;
			mUartConfigBuf[3] = (byte) 0x64;
			mUartConfigBuf[4] = (byte) 0x10;
			mUartConfigBuf[0] |= 1;
		}

		else if (baudRate == 6) {
			mUartConfigBuf[2] = (byte) 0x82;
			mUartConfigBuf[3] = (byte) 0xB2;
			mUartConfigBuf[4] = (byte) 0x10;
			mUartConfigBuf[0] |= 1;
		} else if (baudRate == 7) {
			mUartConfigBuf[2] = (byte) 0x82;
			mUartConfigBuf[3] = (byte) 0xCC;
			mUartConfigBuf[4] = (byte) 0x10;
			mUartConfigBuf[0] |= 1;
		} else if (baudRate == 8) {
			mUartConfigBuf[2] = (byte) 0x82;
			mUartConfigBuf[3] = (byte) 0xd9;
			mUartConfigBuf[4] = (byte) 0x10;
			mUartConfigBuf[0] |= 1;
		} else if (baudRate == 9) {
			mUartConfigBuf[2] = (byte) 0x83;
			mUartConfigBuf[3] = (byte) 0x30;
			mUartConfigBuf[4] = (byte) 0x10;
			mUartConfigBuf[0] |= 1;
		} else if (baudRate == 10) {
			mUartConfigBuf[2] = (byte) 0x83;
			mUartConfigBuf[3] = (byte) 0x64;
			mUartConfigBuf[4] = (byte) 0x10;
			mUartConfigBuf[0] |= 1;
		} else if (baudRate == 11) {
			mUartConfigBuf[2] = (byte) 0x83;
			mUartConfigBuf[3] = (byte) 0x98;
			mUartConfigBuf[4] = (byte) 0x10;
			mUartConfigBuf[0] |= 1;
		} else if (baudRate == 12) {
			mUartConfigBuf[2] = (byte) 0x83;
			mUartConfigBuf[3] = (byte) 0xB2;
			mUartConfigBuf[4] = (byte) 0x10;
			mUartConfigBuf[0] |= 1;
		} else if (baudRate == 13) {
			mUartConfigBuf[2] = (byte) 0x83;
			mUartConfigBuf[3] = (byte) 0xCC;
			mUartConfigBuf[4] = (byte) 0x10;
			mUartConfigBuf[0] |= 1;
		}

		// Byte 1 starts at zero. Example: parity 2 gives 0x18, stopBit 1 makes it 0x1c, dataBit 4
		// makes it 0x1f, and the final OR with 0xc0 gives 0xdf.
		if (parity == 1)// 奇校验
		{
			mUartConfigBuf[1] &= ~0x30;
			mUartConfigBuf[1] |= 0x08;
		} else if (parity == 2)// 偶校验
		{
			mUartConfigBuf[1] &= ~0x10;
			mUartConfigBuf[1] |= 0x18;
		} else if (parity == 3)
		// 标志校验
		{
			mUartConfigBuf[1] |= 0x38;
		} else if (parity == 4)
		// 空格校验
		{
			mUartConfigBuf[1] &= ~0x08;
		}

		if (stopBit == 1)// 1位停止位
		{
			mUartConfigBuf[1] |= 0x04;
		} else if (stopBit == 2)// 2位停止位
		{
			mUartConfigBuf[1] &= ~0x04;
		}

		if (dataBit == 1) {
			mUartConfigBuf[1] &= ~0x03;
		} else if (dataBit == 2) {
			mUartConfigBuf[1] &= ~0x03;
			mUartConfigBuf[1] |= 0x01;
		} else if (dataBit == 3) {
			mUartConfigBuf[1] &= ~0x03;
			mUartConfigBuf[1] |= 0x02;
		} else if (dataBit == 4) {
			mUartConfigBuf[1] |= 0x03;
		}

		// Byte 0 is forced to 0xff whatever the baud branch set, and the top two bits of byte 1
		// are always set.
		mUartConfigBuf[0] = (byte) 0xff;
		mUartConfigBuf[1] |= 0xc0;
		int result;
		reqbuf[0] = mUartConfigBuf[0];
		reqbuf[1] = mUartConfigBuf[1];
		reqbuf[2] = mUartConfigBuf[2];
		reqbuf[3] = mUartConfigBuf[3];
		reqbuf[4] = mUartConfigBuf[4];
		try {
			// 0x20 is a class request, host-to-device, to the device; 0x09 with wValue 0x200 is
			// HID SET_REPORT for output report id 0. All 32 bytes are sent, with 27 of them zero.
			result = mDeviceConnection.controlTransfer(0x20, 0x09, 0x200, 0, reqbuf, 0x20, DEFAULT_TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (result <= 0) {
			return false;
		} else {
			Log.i(TAG, "control transfer len=" + result);
			return true;
		}
	}

	/**
	 * Runs at maximum priority and holds ReadLock for each transfer-and-copy cycle.
	 */
	private class read_thread extends Thread {
		UsbEndpoint endpoint;
		UsbDeviceConnection mConn;

		read_thread(UsbEndpoint ep, UsbDeviceConnection con) {
			endpoint = ep;
			mConn = con;
			setPriority(MAX_PRIORITY);
		}

		public void run() {

			// Ends when READ_ENABLE is cleared or a newer thread has replaced readThread.
			while (READ_ENABLE && readThread == this) {
				synchronized (ReadLock) {
					// Waits while more than 65280 bytes are unread, which keeps at least 256 of
					// 65536 slots free. ReadData locks the driver, not ReadLock, so it can drain
					// the buffer during this wait.
					while (totalBytes > 65280) {
						try {
							sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (endpoint != null) {
						// Reads one report of up to 32 bytes into usbdata. A timeout or error
						// returns 0 or less and nothing is copied.
						readcount = mConn.bulkTransfer(endpoint, usbdata, 32, ReadTimeOutMillis);// 读到的数据串口数量

						if (readcount > 0) {
							// first byte of each report holds the payload length
							readcount = usbdata[0];
							for (int i = 1; i <= readcount; i++) {
								readBuffer[writeIndex] = usbdata[i];
								writeIndex++;
								writeIndex %= maxnumbytes;

							} // end for

							// Recomputed under the driver's monitor, the lock ReadData holds while
							// it decrements totalBytes. Example: readIndex 65530 and writeIndex 4
							// give 6 + 4 = 10 unread bytes.
							synchronized (Gl608CH9326UARTDriver.this) {
								if (writeIndex >= readIndex) {
									totalBytes = writeIndex - readIndex;
								} else {
									totalBytes = (maxnumbytes - readIndex) + writeIndex;
								}
							}
						} // end if
					} // end if
				} // end sync
			} // end while

		}
	}

	/**
	 * IN is taken only at address 0x82 with 32-byte packets, and OUT only at 0x02. mBulkPacketSize
	 * comes from whichever endpoint is last in the loop.
	 */
	private void enumerateEndPoint(UsbInterface usbIf) {
		if (usbIf == null) {
			return;
		}

		int i;
		// 枚举当前接口下的端点
		for (i = 0; i < usbIf.getEndpointCount(); i++) {
			UsbEndpoint endPoint = usbIf.getEndpoint(i);
			if ((endPoint.getAddress() == 0x82) && (endPoint.getMaxPacketSize() == 32)) {
				mBulkInPoint = endPoint;

			} else if (endPoint.getAddress() == 0x02) {

				mBulkOutPoint = endPoint;
			}
			mBulkPacketSize = endPoint.getMaxPacketSize();
		}
	}

	/**
	 * Used for control transfers only; bulk transfers use the read and write timeouts.
	 */
	private int DEFAULT_TIMEOUT = 300;

	/**
	 * Closes and forgets any current connection before searching. Returns the first interface of
	 * class 3 (HID) with subclass 0, or null.
	 */
	private UsbInterface getUsbInterface(UsbDevice device) {
		int i = 0;

		if (mDeviceConnection != null) {
			if (mInterface != null) {
				mDeviceConnection.releaseInterface(mInterface);
				mInterface = null;
			}
			mDeviceConnection.close();
			mUsbDevice = null;
			mInterface = null;
			READ_ENABLE = false; // the reader of the closed connection ends; a new one starts in OpenUsbDevice
		}
		if (device == null)
			return null;
		// look for the HID interface without subclass
		for (i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface usbIf = device.getInterface(i);
			if ((usbIf.getInterfaceClass() == 3) && (usbIf.getInterfaceSubclass() == 0)) {
				return usbIf;
			}
		}
		return null;
	}

	/**
	 * Only the reader advances writeIndex and only ReadData advances readIndex. totalBytes counts
	 * the bytes between them, so equal indices mean empty.
	 */
	final int maxnumbytes = 65536 * 1;
	private byte[] readBuffer = new byte[maxnumbytes];
	private Object WriteLock = new Object();
	private Object ReadLock = new Object();
	private volatile int totalBytes;
	public volatile boolean READ_ENABLE = false;
	public volatile read_thread readThread;
	private byte[] usbdata = new byte[1024];
	private int writeIndex = 0;
	private int readIndex = 0;
	private int readcount;

	/**
	 * Copies min(a, 256, totalBytes) bytes from readIndex into data_byte from index 0, so
	 * data_byte needs that much room. It never blocks and returns 0 when a < 1 or nothing is
	 * buffered. Example: a=300 with 100 buffered is capped to 256 and then to 100.
	 */
	public synchronized int ReadData(byte[] data_byte, int a) {
		int num = 0;
		int readA;
		if ((a < 1) || (totalBytes == 0))// 从缓冲区读取数据
		{
			return 0;
		} else {
			if (a > 256)// 单次读取最大数不能超过256
			{
				a = 256;
			}
			readA = a;

			if (a > totalBytes) {
				readA = totalBytes;
			}

			totalBytes -= readA;
			for (num = 0; num < readA; num++) {
				data_byte[num] = readBuffer[readIndex];
				readIndex++;
				readIndex %= maxnumbytes;
			}
			return readA;
		}

	}

	/**
	 * Uses the WriteTimeOutMillis field set by the constructor or SetTimeOut.
	 */
	public int WriteData(byte[] buffer, int numberBytes) {
		return WriteData(buffer,numberBytes,this.WriteTimeOutMillis);
	}

	/**
	 * Returns -1 when no OUT endpoint was found. With 32-byte packets, 70 bytes go out as 31, 31
	 * and 8 payload bytes. If any transfer fails it returns -1, even though earlier reports were
	 * already sent.
	 */
	public int WriteData(byte[] buffer, int numberBytes,int WriteTimeOutMillis) {
		int result = 0;
		int datalen;
		if (mBulkOutPoint == null) {
			return -1;
		}
		synchronized (WriteLock) {
			int actual = 0;
			int needWrite = numberBytes;
			while (actual < numberBytes) {
				if (needWrite > mBulkPacketSize - 1) {
					datalen = mBulkPacketSize - 1;
				} else {
					datalen = needWrite;
				}
				// first byte of each report holds the payload length
				byte[] dataBuffer = new byte[datalen + 1];
				dataBuffer[0] = (byte) datalen;
				if (actual == 0)
					System.arraycopy(buffer, 0, dataBuffer, 1, datalen);
				else
					System.arraycopy(buffer, actual, dataBuffer, 1, datalen);
				result = mDeviceConnection.bulkTransfer(mBulkOutPoint, dataBuffer, dataBuffer.length,
						WriteTimeOutMillis);
				// Removes the length byte so only payload counts. A failed transfer's -1 becomes
				// -2 and leads to return -1.
				result -= 1;
				if (result < 0) {
					return -1;
				} else {
					actual += result;
					needWrite = needWrite - result;
				}
			}
			return actual;
		}
	}

}
