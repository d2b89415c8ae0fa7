/*
 * A byte ring buffer between the reading thread and the analysing thread: a writer waits while it
 * is full and a reader while it is empty, until release() wakes both.
 */
package com.yt.uart;

public class TmpsBuff {

    private final byte[] mBuffer;
    private int mReadIndex;
    private int mCount;
    private boolean mReleased;

    public TmpsBuff(int size) {
        mBuffer = new byte[size];
    }

    public synchronized void writeDataWithBlock(byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            while (mCount == mBuffer.length && !mReleased) {
                waitQuietly();
            }
            if (mReleased) {
                return;
            }
            mBuffer[(mReadIndex + mCount) % mBuffer.length] = data[offset + i];
            mCount++;
            notifyAll();
        }
    }

    /** Returns 0 once the buffer is released. */
    public synchronized byte readDataWithBlock() {
        while (mCount == 0 && !mReleased) {
            waitQuietly();
        }
        if (mReleased) {
            return 0;
        }
        byte data = mBuffer[mReadIndex];
        mReadIndex = (mReadIndex + 1) % mBuffer.length;
        mCount--;
        notifyAll();
        return data;
    }

    public synchronized void release() {
        mReleased = true;
        notifyAll();
    }

    private void waitQuietly() {
        try {
            wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            mReleased = true;
        }
    }
}
