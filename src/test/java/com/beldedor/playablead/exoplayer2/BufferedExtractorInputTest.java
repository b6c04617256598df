/*
 * Tests BufferedExtractorInput over a source that serves at most 1000 bytes per read. The checks
 * cover reads, skips, peeks and their positions, end-of-input reported as false or thrown as
 * EOFException, and peeks larger than the buffer.
 */
package com.beldedor.playablead.exoplayer2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.beldedor.playablead.exoplayer2.extractor.BufferedExtractorInput;
import com.beldedor.playablead.exoplayer2.source.DataSource;

import java.io.EOFException;
import java.util.Arrays;

import org.junit.Test;

public class BufferedExtractorInputTest {

    /** Bytes 0, 1, 2, ... served at most 1000 at a time, as a network source would. */
    private static byte[] bytes(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each byte is its index cut to 8 bits, so any misplaced range shows up in
            // assertArrayEquals.
            data[i] = (byte) i;
        }
        return data;
    }

    private static BufferedExtractorInput input(byte[] data) {
        DataSource source = new DataSource() {
            // The source's read position, advanced by each read. At the end of the data, read
            // returns -1.
            int position;

            @Override
            public int read(byte[] buffer, int offset, int readLength) {
                if (position == data.length) {
                    return -1;
                }
                // At most 1000 bytes per call, and fewer near the end. For example, 5000 bytes
                // asked for at position 9500 yields 500.
                int count = Math.min(Math.min(readLength, 1000), data.length - position);
                System.arraycopy(data, position, buffer, offset, count);
                position += count;
                return count;
            }
        };
        // The input starts at position 0 with a length of data.length, which getLength returns
        // below.
        return new BufferedExtractorInput(source, 0, data.length);
    }

    @Test
    public void readsSkipsAndPeeksInOrder() throws Exception {
        byte[] data = bytes(10000);
        BufferedExtractorInput input = input(data);
        byte[] target = new byte[10];
        assertEquals(10, input.read(target, 0, 10));
        assertArrayEquals(Arrays.copyOfRange(data, 0, 10), target);

        byte[] peeked = new byte[100];
        input.peekFully(peeked, 0, 100);
        // Peeks do not move the read position, so after the reset a read returns the same 100
        // bytes, and the position becomes 110.
        input.resetPeekPosition();
        byte[] read = new byte[100];
        input.readFully(read, 0, 100);
        assertArrayEquals(peeked, read);
        assertArrayEquals(Arrays.copyOfRange(data, 10, 110), read);
        assertEquals(110, input.getPosition());

        // The position goes from 110 through 5110 to 6110. The 5 peeked bytes are only peeked, so
        // the read below still starts at 6110.
        input.skipFully(5000);
        assertEquals(1000, input.skip(1000));
        input.advancePeekPosition(5);
        input.readFully(target, 0, 10);
        assertArrayEquals(Arrays.copyOfRange(data, 6110, 6120), target);
        assertEquals(6120, input.getPosition());
        assertEquals(10000, input.getLength());
    }

    @Test
    public void endOfInputIsReportedOrThrown() throws Exception {
        BufferedExtractorInput input = input(bytes(20));
        byte[] target = new byte[30];
        input.skipFully(20);
        // With allowEndOfInput set, an operation that starts exactly at the end returns false
        // instead of throwing, and the position stays at 20.
        assertFalse(input.readFully(target, 0, 10, true));
        assertEquals(-1, input.read(target, 0, 10));
        assertFalse(input.peekFully(target, 0, 10, true));
        assertFalse(input.skipFully(10, true));
        assertEquals(20, input.getPosition());
        // Without the flag, the same read at the end throws.
        assertThrows(EOFException.class, () -> input.readFully(target, 0, 10));

        BufferedExtractorInput partial = input(bytes(20));
        // Only 20 of the 30 bytes exist, so the end is reached mid-read and throws even with the
        // flag set.
        assertThrows(EOFException.class, () -> partial.readFully(target, 0, 30, true));
        assertThrows(EOFException.class, () -> input(bytes(20)).peekFully(target, 0, 30));
    }

    @Test
    public void peeksPastTheBufferGrowIt() throws Exception {
        byte[] data = bytes(200000);
        BufferedExtractorInput input = input(data);
        byte[] peeked = new byte[150000];
        // Peeks 150000 bytes ahead, more than the buffer holds, without moving the read position.
        input.peekFully(peeked, 0, 150000);
        assertArrayEquals(Arrays.copyOf(data, 150000), peeked);
        assertEquals(0, input.getPosition());

        byte[] read = new byte[200000];
        // The later read returns the peeked bytes followed by the rest of the data, so nothing is
        // lost or repeated.
        input.readFully(read, 0, 200000);
        assertArrayEquals(data, read);
    }
}
