/*
 * Three worker threads form a pipeline: a reader moves bytes from the communicator into a shared
 * TmpsBuff, an analyser feeds them one at a time to the protocol checker until it reports a
 * complete frame, and a distributor takes finished frames from a queue and passes each to the
 * listener. isRunningFlag acts as a generation counter: each thread captures its value at start
 * and loops until stopCommunicate changes it. release stops the workers, then releases and nulls
 * the cache, queue, communicator and protocol.
 */
package com.yt.uart;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class TmpsUart {

    /**
     * Sizes both the shared reading cache and the analyser's frame buffer.
     */
    private static final int MCU_BUFFER_SIZE = 10240;
    public static final PrintLog LOG = new PrintLog("TmpsUart", false, 3);
    private OnStartDistributeDataListener mDistributeListener;
    private TmpsIUartProtocal mUartProtocal;
    private TmpsBuff mReadingCache = new TmpsBuff(MCU_BUFFER_SIZE);
    /**
     * Volatile so every worker sees the increment made by stopCommunicate.
     */
    private volatile int isRunningFlag;
    private Thread mAnalyseThread, mDistributionThread;
    private TmpsICommunicator mCommunication;
    /**
     * Capacity ten: when the listener falls behind, put blocks the analyser, which then stops
     * draining the byte cache.
     */
    private BlockingQueue<byte[]> mBlockQueue = new ArrayBlockingQueue<byte[]>(10);

    @Deprecated
    public TmpsUart(String port, int baudRate, int flags,
                    TmpsIUartProtocal uartProtocal) {
        mCommunication = TmpsUartCommunication.getInstance(port, baudRate, flags);
        mUartProtocal = uartProtocal;
    }

    public TmpsUart(TmpsICommunicator communication,
                    TmpsIUartProtocal uartProtocal) {
        mCommunication = communication;
        mUartProtocal = uartProtocal;
    }

    /**
     * The reader thread is not stored, so stopCommunicate cannot interrupt it; it ends only when
     * its current read or sleep returns and the loop re-checks the flag.
     */
    private void initWrokingThread() {
        new Thread(mReadRunnable).start();
        (mAnalyseThread = new Thread(mAnalyseRunnable)).start();
        (mDistributionThread = new Thread(mDistributionRunnable)).start();
    }

    public TmpsICommunicator getCommunicator(){
        return mCommunication;
    }

    @Deprecated
    public TmpsUartCommunication getWriter() {
        return (TmpsUartCommunication) mCommunication;
    }

    public void release() {
        stopCommunicate();
        if (mReadingCache != null) {
            mReadingCache.release();
            mReadingCache = null;
        }
        mReadRunnable = null;
        mAnalyseRunnable = null;
        if (mBlockQueue != null) {
            mBlockQueue.clear();
            mBlockQueue = null;
        }
        mDistributionRunnable = null;
        if (mCommunication != null) {
            mCommunication.release();
            mCommunication = null;
        }
        mUartProtocal = null;
    }

    public void setProtocalDistributeListener(
            OnStartDistributeDataListener listener) {
        mDistributeListener = listener;
    }

    public void startCommunicate() {
        initWrokingThread();
    }

    // Changing the flag ends the loops of the currently running worker threads; the interrupts
    // wake the two that wait for data
    public void stopCommunicate() {
        // Incrementing means threads from any earlier start never match again, while a later start
        // captures the new value.
        isRunningFlag++;
        // Both thread fields are assigned together, so checking one covers the other; they are
        // null only before the first start.
        if (mAnalyseThread != null) {
            mAnalyseThread.interrupt();
            mDistributionThread.interrupt();
        }
    }

    private Runnable mReadRunnable = new Runnable() {
        @Override
        public void run() {
            byte[] readCache = new byte[4096];
            int flag = isRunningFlag;
            while (isRunningFlag == flag) {
                int readCount = 0;
                if (mCommunication != null) {
                    try {
                        readCount = mCommunication.readData(readCache, 0, readCache.length);
                        if (readCount > 0) {
                            mReadingCache.writeDataWithBlock(readCache, 0, readCount);
                        } else {
                            // A count of zero or less means nothing arrived; the sleep keeps the
                            // loop from spinning.
                            Thread.sleep(50);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private Runnable mAnalyseRunnable = new Runnable() {
        @Override
        public void run() {
            byte[] protocal = new byte[MCU_BUFFER_SIZE];
            int flag = isRunningFlag;
            // Length of the current candidate frame in protocal; reset after each finished or
            // discarded frame.
            int pos = 0;
            while (isRunningFlag == flag) {
                int ret = TmpsIUartProtocal.CHECK_UNCOMPLETE;
                while (isRunningFlag == flag) {
                    if (ret == TmpsIUartProtocal.CHECK_COMPLETE) {
                        break;
                    }

                    byte data = mReadingCache.readDataWithBlock();
                    // On overflow the full buffer is logged and dropped, and this byte starts a
                    // new frame at index 0.
                    if (pos >= protocal.length) {
                        LOG.print(protocal, 0, pos);
                        pos = 0;
                    }
                    protocal[pos++] = data;
                    if (mUartProtocal == null) {
                        return;
                    }
                    if (pos > 874) {
                        LOG.print(protocal);
                    }
                    // The checker sees the whole prefix from index 0 each time, e.g. after three
                    // bytes it is called with byteCount 3.
                    ret = mUartProtocal.checkCompleteProtocal(protocal, 0, pos);
                    if (ret == TmpsIUartProtocal.CHECK_BAD_PROTOCAL) {
                        LOG.print(protocal, 0, pos);
                        pos = 0;
                        continue;
                    } else if (ret == TmpsIUartProtocal.CHECK_INGORE) {
                        // Removes only the byte just appended, leaving the earlier prefix
                        // unchanged.
                        pos--;
                        continue;
                    }
                }
                // Each queued frame gets its own array so protocal can be reused for the next one.
                byte[] protocalCache = new byte[pos];
                System.arraycopy(protocal, 0, protocalCache, 0, protocalCache.length);
                pos = 0;
                try {
                    // Blocks while ten frames are waiting; an interrupt from stopCommunicate ends
                    // the wait and this frame is not queued.
                    mBlockQueue.put(protocalCache);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Runnable mDistributionRunnable = new Runnable() {
        @Override
        public void run() {
            int flag = isRunningFlag;
            while (isRunningFlag == flag) {
                try {
                    // Blocks until a frame arrives; the interrupt from stopCommunicate lands here,
                    // and the loop then sees the changed flag.
                    byte[] protocal = mBlockQueue.take();
                    // The listener is read per frame, so it may be set after starting; frames
                    // taken without one are dropped.
                    if (mDistributeListener != null) {
                        mDistributeListener.onStartDataDistribution(protocal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public interface OnStartDistributeDataListener {
        void onStartDataDistribution(byte[] data);
    }
}
