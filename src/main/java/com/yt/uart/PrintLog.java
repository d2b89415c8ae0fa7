/*
 * Logs byte arrays in hex under one tag when switched on.
 */
package com.yt.uart;

import android.util.Log;

public class PrintLog {

    private final String mTag;
    private final boolean mOn;
    private final int mLevel;

    public PrintLog(String tag, boolean on, int level) {
        mTag = tag;
        mOn = on;
        mLevel = level;
    }

    /**
     * Dumps the whole array; a null array fails here on data.length.
     */
    public void print(byte[] data) {
        print(data, 0, data.length);
    }

    /**
     * Each byte becomes two upper-case hex digits and a space, so {0x0A, (byte) 0xFF} logs "0A FF"
     * after trim; offset and length must lie inside data.
     */
    public void print(byte[] data, int offset, int length) {
        if (!mOn) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02X ", data[i]));
        }
        // mLevel is passed as the Log priority, so it must be one of the Log constants such as
        // Log.DEBUG.
        Log.println(mLevel, mTag, sb.toString().trim());
    }
}
