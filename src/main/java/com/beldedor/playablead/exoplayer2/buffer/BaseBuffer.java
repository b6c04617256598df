package com.beldedor.playablead.exoplayer2.buffer;

/**
 * Base class for buffers that are cleared and reused.
 */
public abstract class BaseBuffer {

    /**
     * Clears the buffer so that it can be reused.
     */
    public void clear() {
    }

}
