/*
 * The serial-port receiver: the port's device file is read for incoming bytes and appended to for
 * outgoing ones. The line settings of a real port are left as the system set them.
 */
package com.yt.uart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class TmpsUartCommunication implements TmpsICommunicator {

    private static TmpsUartCommunication instance;

    private FileInputStream mInput;
    private FileOutputStream mOutput;

    private TmpsUartCommunication(String port) throws IOException {
        File file = new File(port);
        mInput = new FileInputStream(file);
        mOutput = new FileOutputStream(file, true);
    }

    /** Returns null when the port cannot be opened. */
    public static synchronized TmpsUartCommunication getInstance(String port, int baudRate, int flags) {
        if (instance == null) {
            try {
                instance = new TmpsUartCommunication(port);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    @Override
    public void writeData(byte[] data) throws IOException {
        mOutput.write(data);
        mOutput.flush();
    }

    @Override
    public int readData(byte[] readCache, int arrayOffset, int length) throws IOException {
        return mInput.read(readCache, arrayOffset, length);
    }

    @Override
    public synchronized void release() {
        try {
            mInput.close();
            mOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        synchronized (TmpsUartCommunication.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
