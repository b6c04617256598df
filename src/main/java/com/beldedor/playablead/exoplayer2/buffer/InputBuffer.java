package com.beldedor.playablead.exoplayer2.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A {@link BaseBuffer} holding its data in a {@link ByteBuffer}.
 */
public class InputBuffer extends BaseBuffer {

    /**
     * Creates a new instance for which no data buffer can be allocated.
     */
    public static InputBuffer create() {
        // Mode 0: ensureSpaceForWrite throws IllegalStateException instead of allocating.
        return new InputBuffer(0);
    }

    /**
     * The input buffer's data, or null if data has not yet been obtained.
     */
    public ByteBuffer data;

    public long timeUs;

    private final int bufferMode;

    /**
     * @param bufferMode 1 to allocate the data buffer on the heap, 2 to allocate it directly, any
     *                   other value to allocate none.
     */
    public InputBuffer(int bufferMode) {
        this.bufferMode = bufferMode;
    }

    /**
     * Ensures that {@link #data} has room for at least {@code capacity} more bytes after its
     * position, keeping the data written so far.
     *
     * @param capacity The number of bytes to be written.
     */
    public void ensureSpaceForWrite(int capacity) {
        if (data == null) {
            data = createBuffer(capacity);
        } else {
            // Check whether the current buffer is sufficient.
            int currentCapacity = data.capacity();
            int position = data.position();
            // Grows to exactly the required size. For example, with position 100, capacity 50 and
            // a current capacity of 120, the new buffer holds 150 bytes and the first 100 are
            // copied.
            int requiredCapacity = position + capacity;
            if (currentCapacity < requiredCapacity) {
                ByteBuffer newData = createBuffer(requiredCapacity);
                if (position > 0) {
                    // Copy data written so far.
                    ((Buffer) data).position(0);
                    ((Buffer) data).limit(position);
                    newData.put(data);
                }
                data = newData;
            }
        }
    }

    /**
     * Returns whether there is no data buffer and none can be allocated.
     */
    public final boolean isEmpty() {
        // False whenever data exists or mode 1 or 2 could allocate it.
        return data == null && bufferMode == 0;
    }

    /**
     * Requires data to be present.
     */
    public final void flip() {
        ((Buffer) data).flip();
    }

    /**
     * Clears the buffer and, if present, the {@link #data} buffer.
     */
    @Override
    public void clear() {
        super.clear();
        if (data != null) {
            ((Buffer) data).clear();
        }
    }

    /**
     * Any mode other than 1 or 2 throws, reporting the current capacity against the requested one.
     */
    private ByteBuffer createBuffer(int capacity) {
        if (bufferMode == 1) {
            return ByteBuffer.allocate(capacity);
        } else if (bufferMode == 2) {
            return ByteBuffer.allocateDirect(capacity);
        } else {
            int currentCapacity = data == null ? 0 : data.capacity();
            throw new IllegalStateException("Buffer too small (" + currentCapacity + " < "
                    + capacity + ")");
        }
    }

}
