/*
 * Uses a temporary file as the serial port path: TmpsUart reads the frames already in the file,
 * and its writer's bytes end up in the same file. The frames helper is shared with FrameTest.
 */
package com.yt.uart;

import com.torlator.service.TmpsNormalProtocal;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SerialPortTest {

    /**
     * Sets the listener before starting, then waits for up to 200 × 20 ms = 4 s for count frames.
     * Whatever arrived is returned, so a shortfall shows up in the caller's assertEquals.
     */
    static List<String> frames(TmpsUart uart, int count) throws InterruptedException {
        // The listener adds frames from the reading side while this thread checks the size.
        List<String> frames = Collections.synchronizedList(new ArrayList<>());
        uart.setProtocalDistributeListener(data -> frames.add(new String(data, StandardCharsets.US_ASCII)));
        uart.startCommunicate();
        for (int i = 0; i < 200 && frames.size() < count; i++) {
            Thread.sleep(20);
        }
        return frames;
    }

    @Test
    public void framesReadFromThePortReachTheListenerAndWritesGoToThePort() throws Exception {
        File port = File.createTempFile("ttyS", null);
        port.deleteOnExit();
        Files.write(port.toPath(), "$0000140465#$I0001000200030004#".getBytes(StandardCharsets.US_ASCII));
        TmpsUart uart = new TmpsUart(port.getPath(), 19200, 0, new TmpsNormalProtocal());
        assertEquals(Arrays.asList("$0000140465#", "$I0001000200030004#"), frames(uart, 2));

        uart.getWriter().writeData("$TO#".getBytes(StandardCharsets.US_ASCII));
        // The expected text shows that the write lands after the bytes already read, not over
        // them.
        assertEquals("$0000140465#$I0001000200030004#$TO#",
                new String(Files.readAllBytes(port.toPath()), StandardCharsets.US_ASCII));
        uart.release();
    }
}
