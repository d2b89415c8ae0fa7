/*
 * Byte transport contract: write a buffer, read into a buffer slice, release.
 */
package com.yt.uart;

import java.io.IOException;

public interface TmpsICommunicator {

    void writeData(byte[] data) throws IOException;

    int readData(byte[] readCache, int arrayOffset, int length) throws IOException;

    void release();
}
