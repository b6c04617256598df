/*
 * Checks how InputBuffer grows and allocates. A write-space request past capacity enlarges data to
 * the current position plus the request and keeps the bytes already written. Mode 2 gives a direct
 * buffer and mode 1 a heap buffer, and flip and clear move position and limit. create() starts
 * empty and refuses any later request with an IllegalStateException.
 */
package com.beldedor.playablead.exoplayer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.beldedor.playablead.exoplayer2.buffer.InputBuffer;

import org.junit.Test;

public class InputBufferTest {

    @Test
    public void growingKeepsWhatWasWritten() {
        for (int mode = 1; mode <= 2; mode++) {
            InputBuffer buffer = new InputBuffer(mode);
            buffer.ensureSpaceForWrite(3);
            buffer.data.put(new byte[] {1, 2, 3});
            // Three bytes are already written, so asking for ten more grows capacity to 3 + 10 =
            // 13.
            buffer.ensureSpaceForWrite(10);
            assertEquals(13, buffer.data.capacity());
            assertEquals(mode == 2, buffer.data.isDirect());
            buffer.data.put((byte) 4);
            buffer.flip();
            assertEquals(4, buffer.data.remaining());
            for (int i = 1; i <= 4; i++) {
                assertEquals(i, buffer.data.get());
            }
            // clear resets position and limit but keeps the 13-byte capacity, so the buffer still
            // counts as non-empty.
            buffer.clear();
            assertEquals(0, buffer.data.position());
            assertEquals(13, buffer.data.limit());
            assertFalse(buffer.isEmpty());
        }
    }

    @Test
    public void modeZeroAllocatesNothing() {
        InputBuffer buffer = InputBuffer.create();
        assertTrue(buffer.isEmpty());
        IllegalStateException error =
                assertThrows(IllegalStateException.class, () -> buffer.ensureSpaceForWrite(8));
        // The message reports capacity first, then the requested size.
        assertEquals("Buffer too small (0 < 8)", error.getMessage());
    }
}
