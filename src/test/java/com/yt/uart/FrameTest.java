/*
 * Feeds TmpsUart a communicator that returns fixed ASCII chunks, one per read, and checks the
 * frames that TmpsNormalProtocal hands to the listener. It also checks that release ends every new
 * thread still running TmpsUart code.
 */
package com.yt.uart;

import com.torlator.service.TmpsNormalProtocal;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class FrameTest {

    /** Hands out the given chunks, one a read. */
    private static TmpsICommunicator reads(String... chunks) {
        // Each readData call takes the next chunk, and once the chunks run out it returns 0.
        Deque<String> left = new ArrayDeque<>(Arrays.asList(chunks));
        return new TmpsICommunicator() {
            @Override
            public void writeData(byte[] data) {
            }

            @Override
            public synchronized int readData(byte[] cache, int offset, int length) {
                if (left.isEmpty()) {
                    return 0;
                }
                byte[] chunk = left.poll().getBytes(StandardCharsets.US_ASCII);
                // The whole chunk is copied whatever length is asked for, so each chunk must fit
                // in cache from offset.
                System.arraycopy(chunk, 0, cache, offset, chunk.length);
                return chunk.length;
            }

            @Override
            public void release() {
            }
        };
    }

    /** Threads started since, still running the uart's code. */
    private static long workersLeft(Set<Thread> before) {
        // Counts threads missing from the snapshot that have a stack frame in TmpsUart; the
        // name-prefix match also catches its nested and anonymous classes.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getClassName().startsWith(TmpsUart.class.getName()))).count();
    }

    @Test
    public void framesAreCompletedAcrossReadsSplitWhenJoinedAndBytesBeforeAHeadAreDropped() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Trace: "xy" before the first '$' is dropped, and "$10" joins "00140465#" to give
        // $1000140465#. "$RS#" is a separate frame in the same chunk, and "#z" before "$P1#" is
        // dropped.
        TmpsUart uart = new TmpsUart(reads("xy$10", "00140465#$RS#", "#z$P1#"), new TmpsNormalProtocal());
        assertEquals(Arrays.asList("$1000140465#", "$RS#", "$P1#"), SerialPortTest.frames(uart, 3));
        uart.release();
        // Polls for up to 200 × 20 ms = 4 s for the workers to stop.
        for (int i = 0; i < 200 && workersLeft(before) > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, workersLeft(before));
    }
}
