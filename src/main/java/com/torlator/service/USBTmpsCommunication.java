/*
 * Owns the USB serial link to the tire-pressure controller through one of two CH9326 driver
 * objects, exposed as a TmpsICommunicator singleton. getUsbTmpsInstance builds the instance, whose
 * constructor registers a receiver for USB attach and detach and calls initDevice to open
 * whichever driver finds a device. Writes are queued by writeData and sent by a background thread
 * to every non-null driver, while readData polls the drivers in order and updates the static
 * link-state fields. Attach events rebuild the driver for the matching product ID, detach events
 * close the hardware and end the process, and release tears the object down.
 */
package com.torlator.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zenmerel.ch34xuartdriver.CH9326UARTDriver;
import cn.zenmerel.ch34xuartdriver.Gl608CH9326UARTDriver;

import com.jalretra.gttirepressure.activity.TmpsMainActivity;
import com.yt.uart.TmpsICommunicator;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class USBTmpsCommunication implements TmpsICommunicator {// 这个是和单片机打交道的类

    private static final String ACTION_USB_PERMISSION = "cn.zenmerel.wchusbdriver.USB_PERMISSION";
    private Context mContext;
    public BroadcastReceiver mAuthenticateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {

        }
    };

    private boolean mAuthenticateState = false;

    public static final String EVENT_AUTHENTICATE_SUCCESS = "event_authenticate_success";
    private static final byte MSG_AUTHENTICATE_SUCCESSFULLY = 1;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTHENTICATE_SUCCESSFULLY:
                    break;
            }
        }
    };

    public static volatile USBTmpsCommunication instance = null;
    /**
     * linkState is -1 while a driver reports a connection and 2 otherwise. linkLossState goes from
     * -1 to 1 on the first connected poll and from 1 to 2 on the first disconnected poll after
     * that, with no path back in this class, so 2 means the link was seen and then lost.
     */
    public static int linkState = -1;
    public static int linkLossState = -1;
    /**
     * Acts only on devices whose product ID is in one of two groups: 29987, 21795 and 57360 get a
     * Gl608CH9326UARTDriver in mDriver, and 41233 gets a CH9326UARTDriver in mDriverOld. Other IDs
     * and intents without a device are ignored.
     */
    private BroadcastReceiver mInitDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("123123123", "action=" + action);
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            UsbManager mUsbManager = (UsbManager) mContext
                    .getSystemService(Context.USB_SERVICE);
            if (device != null) {
                int pid = device.getProductId();
                Log.e("1231233123", "productid=" + pid);
                if (pid == 29987 || pid == 21795 || pid == 57360) {
                    if (UsbManager.ACTION_USB_DEVICE_ATTACHED
                            .equals(action)) {
                        if (TmpsMainActivity.me != null) {
                            TmpsMainActivity.me.moveTaskToBack(true);
                        }
                        // Both driver fields are cleared first, so the writer thread and readData
                        // use only the driver built below.
                        mDriver = null;
                        mDriverOld = null;
                        mDriver = new Gl608CH9326UARTDriver(
                                (UsbManager) mContext
                                        .getSystemService(Context.USB_SERVICE),
                                mContext, ACTION_USB_PERMISSION);

                        if (mDriver == null) {
                            return;
                        }

                        // USB_CONNECTED is sent before ResumeUsbList is known to succeed; on
                        // failure USB_DISCONNECTED follows.
                        context.sendBroadcast(new Intent("USB_CONNECTED"));

                        if (mDriver.ResumeUsbList()) {

                            try {

                                if (mDriver != null) {
                                    isOpen = true;

                                    try {
                                        if (mDriver != null) {
                                            mDriver.SetConfig(8, 4, 1, 4);
                                        }
                                        // A new queue drops any frames still waiting in the old
                                        // one, and a new writer thread is started for it.
                                        mWriteBlock = null;
                                        mWriteBlock = new ArrayBlockingQueue<byte[]>(
                                                10, true);
                                        initWrittingThread();
                                        if (mUsbManager.hasPermission(device)) {

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            context.sendBroadcast(new Intent("USB_DISCONNECTED"));
                            mDriver.CloseDevice();
                        }

                    } else if (UsbManager.ACTION_USB_DEVICE_DETACHED
                            .equals(action)) {

                        context.sendBroadcast(new Intent("USB_DISCONNECTED"));
                        closeTmpsHw();
                        // Closes both drivers and then terminates the process, so nothing after a
                        // detach runs.
                        System.exit(0);

                    }
                } else if (pid == 41233) {
                    if (UsbManager.ACTION_USB_DEVICE_ATTACHED
                            .equals(action)) {
                        if (TmpsMainActivity.me != null) {
                            TmpsMainActivity.me.moveTaskToBack(true);
                        }

                        // Same sequence as the branch above, with the older driver stored in
                        // mDriverOld.
                        mDriver = null;
                        mDriverOld = null;
                        mDriverOld = new CH9326UARTDriver(
                                (UsbManager) mContext
                                        .getSystemService(Context.USB_SERVICE),
                                mContext, ACTION_USB_PERMISSION);

                        if (mDriverOld == null) {
                            return;
                        }

                        context.sendBroadcast(new Intent("USB_CONNECTED"));

                        if (mDriverOld.ResumeUsbList()) {

                            try {

                                if (mDriverOld != null) {
                                    isOpen = true;

                                    try {
                                        if (mDriverOld != null) {
                                            mDriverOld.SetConfig(8, 4, 1, 4);
                                        }
                                        mWriteBlock = null;
                                        mWriteBlock = new ArrayBlockingQueue<byte[]>(
                                                10, true);
                                        initWrittingThread();
                                        if (mUsbManager.hasPermission(device)) {

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            context.sendBroadcast(new Intent("USB_DISCONNECTED"));
                            mDriverOld.CloseDevice();
                        }

                    } else if (UsbManager.ACTION_USB_DEVICE_DETACHED
                            .equals(action)) {
                        context.sendBroadcast(new Intent("USB_DISCONNECTED"));
                        closeTmpsHw();
                        System.exit(0);
                    }
                }
            }
        }

    };
    public CH9326UARTDriver mDriverOld;
    public Gl608CH9326UARTDriver mDriver;
    private boolean mIsRunningFlag = true;
    /**
     * Fair queue of capacity 10 between writeData and the writer thread; put blocks the caller
     * while ten frames wait. It is null until a device opens, and writeData drops frames while it
     * is null.
     */
    private BlockingQueue<byte[]> mWriteBlock;
    /**
     * Runs until mIsRunningFlag is false, but the flag is checked only after take returns, so a
     * thread waiting on an empty queue keeps waiting. Each frame goes to mDriver and then to
     * mDriverOld when both exist. The locks are on this Runnable, which every writer thread
     * shares.
     */
    private Runnable mWrittingRunnable = new Runnable() {
        @Override
        public void run() {
            while (mIsRunningFlag) {
                try {
                    byte[] take = mWriteBlock.take();
                    if (mDriver != null) {
                        synchronized (this) {
                            mDriver.WriteData(take, take.length);
                        }
                    }

                    if (mDriverOld != null) {
                        synchronized (this) {
                            mDriverOld.WriteData(take, take.length);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Set when a driver opens and cleared by closeTmpsHw; initDevice clears it instead of opening
     * when it is already true.
     */
    public static boolean isOpen = false;

    /**
     * Private, so instances come only from getUsbTmpsInstance. Registration failures are ignored,
     * and initDevice runs regardless.
     */
    private USBTmpsCommunication(Context context) {
        mContext = context;
        try {
            final IntentFilter filter = new IntentFilter();

            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction("ACTION_USB_PERMISSION");
            mContext.registerReceiver(mInitDeviceReceiver, filter);
        } catch (Exception e) {
        }
        initDevice();
    }

    /**
     * Offset and count are not used: each driver reads into the whole buffer. mDriver is tried
     * first and mDriverOld only when it returns nothing. The result is 0 when no data arrived,
     * when both drivers are null, or when a driver throws.
     */
    @Override
    public synchronized int readData(byte[] buffer, int offset,
                                     int count) throws IOException {

        try {// 根据usb连接状态更新linkState和linkLossState
            if ((mDriver != null && mDriver.isConnected())
                    || mDriverOld != null && mDriverOld.isConnected()) {
                linkState = -1;
                if (linkLossState == -1) {
                    linkLossState = 1;
                }
            } else {
                linkState = 2;

                if (linkLossState == 1) {
                    linkLossState = 2;
                }

            }
            if (mDriver != null) {

                int length = mDriver.ReadData(buffer, buffer.length);
                if (length > 0) {
                    return length;
                }
            } else {
                Log.i("test","mDriver.is.Null");
            }

            if (mDriverOld != null) {

                int length = mDriverOld.ReadData(buffer, buffer.length);
                if (length > 0) {
                    return length;
                }
            } else {
                Log.i("test","mDriverOld.is.Null");
            }
            return 0;
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * Always builds fresh driver objects, replacing any existing ones. If isOpen is already true
     * it is only cleared, without opening a device, but the queue and writer thread are still set
     * up. Otherwise the Gl608 driver is tried first, then the older one; when neither finds a
     * device it returns before any queue exists.
     */
    public void initDevice() {
        mDriver = new Gl608CH9326UARTDriver(
                (UsbManager) mContext.getSystemService(Context.USB_SERVICE),
                mContext, ACTION_USB_PERMISSION);
        mDriverOld = new CH9326UARTDriver(
                (UsbManager) mContext.getSystemService(Context.USB_SERVICE),
                mContext, ACTION_USB_PERMISSION);

        Log.i("test", "isOpen=" + isOpen);
        if (isOpen) {
            isOpen = false;

        } else {
            if (mDriver.ResumeUsbList()) {// ResumeUsbList方法用于枚举CH34X设备以及打开相关设备
                isOpen = true;
                if (mDriver != null) {
                    mDriver.SetConfig(8, 4, 1, 4);
                }

            } else {
                if (mDriverOld.ResumeUsbList()) {
                    isOpen = true;
                    if (mDriverOld != null) {
                        mDriverOld.SetConfig(8, 4, 1, 4);
                    }

                } else {
                    return;
                }

            }
        }

        mWriteBlock = null;
        mWriteBlock = new ArrayBlockingQueue<byte[]>(
                10, true);
        initWrittingThread();
    }

    /**
     * Assumes both drivers are non-null; after closeTmpsHw they are null.
     */
    public void realseDevice() {

        mDriver.CloseDevice();
        mDriverOld.CloseDevice();

    }

    /**
     * Double-checked creation; volatile makes the published instance visible to other threads.
     */
    public static USBTmpsCommunication getUsbTmpsInstance(Context context) {
        if (instance == null) {
            synchronized (USBTmpsCommunication.class) {
                if (instance == null) {
                    instance = new USBTmpsCommunication(context);
                }
            }
        }
        return instance;
    }

    public static boolean isOpen() {
        return isOpen;
    }

    /**
     * Each call starts another thread on the same Runnable, so repeated opens leave several
     * writers sharing one flag.
     */
    public void initWrittingThread() {
        // 启动写线程
        new Thread(mWrittingRunnable).start();
    }

    /**
     * Only queues the frame; the writer thread sends it later. With no queue the frame is silently
     * dropped. An interrupt while the queue is full is printed, and that frame is lost.
     */
    @Override
    public void writeData(byte[] buffer) throws IOException {

        try {
            if (mWriteBlock != null) {
                mWriteBlock.put(buffer);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the receiver, stops the writer flag, clears the singleton and empties the queue,
     * then closes the drivers and drops the context. Afterwards writeData drops frames and
     * mContext is null, so the object must not be reused.
     */
    @Override
    public void release() {
        try {

            if (mInitDeviceReceiver != null) {

                mContext.unregisterReceiver(mInitDeviceReceiver);
            }
        } catch (Exception e) {
        }
        mInitDeviceReceiver = null;

        mAuthenticateReceiver = null;

        mIsRunningFlag = false;
        instance = null;
        if (mWriteBlock != null) {

            mWriteBlock.clear();
            mWriteBlock = null;
        }
        closeTmpsHw();
        mContext = null;
    }

    /**
     * Closes and nulls each driver that exists and clears isOpen; after that readData returns 0
     * and the writer sends nothing.
     */
    public void closeTmpsHw() {
        if (mDriver != null) {
            isOpen = false;
            mDriver.CloseDevice();
            mDriver = null;
        }
        if (mDriverOld != null) {
            isOpen = false;
            mDriverOld.CloseDevice();
            mDriverOld = null;
        }

    }
}
