package com.beldedor.playablead.exoplayer2.extractor;

import com.beldedor.playablead.exoplayer2.source.DataSource;
import com.beldedor.playablead.exoplayer2.source.RemoteDataSource.DataSourceException;
import com.beldedor.playablead.exoplayer2.util.Util;

import java.io.EOFException;
import java.util.Arrays;

/**
 * An {@link ExtractorInput} that wraps a {@link DataSource}.
 */
public final class BufferedExtractorInput implements ExtractorInput {

    /**
     * A discard target shared by all instances for skipped bytes; its contents are never read
     * back.
     */
    private static final byte[] SCRATCH_SPACE = new byte[4096];

    private final DataSource dataSource;
    private final long length;

    private long position;
    private byte[] buffer;
    private int bufferPosition;
    private int bufferLength;

    /**
     * @param dataSource The wrapped {@link DataSource}.
     * @param position    The initial position in the stream.
     * @param length      The length of the stream.
     */
    public BufferedExtractorInput(DataSource dataSource, long position, long length) {
        this.dataSource = dataSource;
        this.position = position;
        this.length = length;
        // buffer holds bytes fetched by peeks but not yet consumed, starting at the read position.
        // bufferPosition is the peek offset within it and bufferLength the bytes it holds.
        buffer = new byte[65536];
    }

    @Override
    public int read(byte[] target, int offset, int length)
            throws DataSourceException, EOFException, InterruptedException {
        // Buffered bytes are served first, and the source is read only when the buffer is empty.
        // One call therefore returns data from only one of them.
        int bytesRead = readFromBuffer(target, offset, length);
        if (bytesRead == 0) {
            bytesRead = readFromDataSource(target, offset, length, 0, true);
        }
        commitBytesRead(bytesRead);
        return bytesRead;
    }

    @Override
    public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws DataSourceException, EOFException, InterruptedException {
        int remaining = length;
        int bytesRead = readFromBuffer(target, offset, length);
        // bytesRead is the running total. -1 can only come when nothing has been read yet and
        // allowEndOfInput is true.
        while (bytesRead < remaining && bytesRead != -1) {
            bytesRead = readFromDataSource(target, offset, remaining, bytesRead, allowEndOfInput);
        }
        commitBytesRead(bytesRead);
        // False only when input ends before any byte; an end after a partial read throws
        // EOFException.
        return bytesRead != -1;
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws DataSourceException, EOFException,
            InterruptedException {
        readFully(target, offset, length, false);
    }

    @Override
    public int skip(int length) throws DataSourceException, EOFException, InterruptedException {
        int bytesSkipped = skipFromBuffer(length);
        if (bytesSkipped == 0) {
            bytesSkipped = readFromDataSource(SCRATCH_SPACE, 0, Math.min(length, SCRATCH_SPACE.length),
                    0, true);
        }
        commitBytesRead(bytesSkipped);
        return bytesSkipped;
    }

    public boolean skipFully(int length, boolean allowEndOfInput)
            throws DataSourceException, EOFException, InterruptedException {
        int remaining = length;
        int bytesSkipped = skipFromBuffer(remaining);
        while (bytesSkipped < remaining && bytesSkipped != -1) {
            // Each pass reads at most 4096 bytes into SCRATCH_SPACE. Passing the offset as
            // -bytesSkipped cancels the bytesAlreadyRead added in readFromDataSource, so every
            // write starts at index 0. For example, with length 10000 the targets are 4096, 8192
            // and then 10000.
            int minSkipLength = Math.min(length, bytesSkipped + SCRATCH_SPACE.length);
            bytesSkipped = readFromDataSource(SCRATCH_SPACE, -bytesSkipped, minSkipLength, bytesSkipped,
                    allowEndOfInput);
        }
        commitBytesRead(bytesSkipped);
        return bytesSkipped != -1;
    }

    @Override
    public void skipFully(int length) throws DataSourceException, EOFException, InterruptedException {
        skipFully(length, false);
    }

    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws DataSourceException, EOFException, InterruptedException {
        if (!advancePeekPositionFully(length, allowEndOfInput)) {
            return false;
        }
        // After the advance, the peeked bytes end at bufferPosition, so they start at
        // bufferPosition - length.
        System.arraycopy(buffer, bufferPosition - length, target, offset, length);
        return true;
    }

    @Override
    public void peekFully(byte[] target, int offset, int length) throws DataSourceException, EOFException,
            InterruptedException {
        peekFully(target, offset, length, false);
    }

    public boolean advancePeekPositionFully(int length, boolean allowEndOfInput)
            throws DataSourceException, EOFException, InterruptedException {
        ensureBufferCapacity(length);
        // Bytes already buffered past the peek offset count toward the peek. New data is appended
        // at bufferLength.
        int bytesPeeked = Math.min(bufferLength - bufferPosition, length);
        while (bytesPeeked < length) {
            bytesPeeked = readFromDataSource(buffer, bufferPosition, length, bytesPeeked, allowEndOfInput);
            if (bytesPeeked == -1) {
                // An end of input before any new byte returns false and leaves the peek offset
                // unmoved.
                return false;
            }
        }
        bufferPosition += length;
        // bufferLength only grows here, so peeking again after a reset reuses the bytes already
        // fetched.
        bufferLength = Math.max(bufferLength, bufferPosition);
        return true;
    }

    @Override
    public void advancePeekPosition(int length) throws DataSourceException, EOFException, InterruptedException {
        advancePeekPositionFully(length, false);
    }

    @Override
    public void resetPeekPosition() {
        // The peek restarts at the read position, and the buffered bytes stay for later reads and
        // peeks.
        bufferPosition = 0;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getLength() {
        return length;
    }

    /**
     * Ensures that at least {@code length} bytes are available from {@link #bufferPosition}, extending
     * the capacity if necessary.
     */
    private void ensureBufferCapacity(int length) {
        int requiredLength = bufferPosition + length;
        if (requiredLength > buffer.length) {
            // The new size is the least of double, required + 64 KiB and required + 512 KiB, but
            // never less than required. For example, a 65536-byte buffer needing 70000 becomes
            // min(131072, 135536, 594288) = 131072, and one needing 150000 becomes 150000.
            int newLength = Math.max(requiredLength, Util.min(
                    buffer.length * 2, 65536 + requiredLength, requiredLength + 524288));
            buffer = Arrays.copyOf(buffer, newLength);
        }
    }

    /**
     * Reads up to {@code length} bytes from {@link #buffer}.
     *
     * @return The number of bytes read, or 0 if the buffer is empty.
     */
    private int readFromBuffer(byte[] target, int offset, int length) {
        if (bufferLength == 0) {
            return 0;
        }
        int bytesRead = Math.min(bufferLength, length);
        // Copies from index 0, the read position, whatever the peek offset is.
        System.arraycopy(buffer, 0, target, offset, bytesRead);
        discardBuffer(bytesRead);
        return bytesRead;
    }

    /**
     * Skips up to {@code length} bytes from {@link #buffer}.
     *
     * @return The number of bytes skipped, or 0 if the buffer is empty.
     */
    private int skipFromBuffer(int length) {
        // Returns 0 when nothing is buffered.
        int bytesSkipped = Math.min(bufferLength, length);
        discardBuffer(bytesSkipped);
        return bytesSkipped;
    }

    /**
     * Discards {@code length} bytes from {@link #buffer}, adjusting {@link #bufferLength} and {@link
     * #bufferPosition} as necessary, and trimming the buffer if appropriate.
     */
    private void discardBuffer(int length) {
        bufferLength -= length;
        // Any read or skip resets the peek offset to the read position.
        bufferPosition = 0;
        byte[] oldBuffer = buffer;
        // Shrinks to bufferLength + 64 KiB when more than 512 KiB would sit unused. For example, a
        // 1 MiB buffer with 100 bytes left becomes 65636 bytes.
        buffer = bufferLength < oldBuffer.length - 524288
                ? new byte[bufferLength + 65536] : oldBuffer;
        // The unconsumed bytes move to the front, into either the old array or the new one.
        System.arraycopy(oldBuffer, length, buffer, 0, bufferLength);
    }

    /**
     * Reads up to {@code length} bytes from {@link #dataSource}.
     *
     * @param allowEndOfInput True if encountering the end of the input having read no data is
     *                        allowed, and should result in -1 being returned. False if
     *                        it should be considered an error, causing an {@link EOFException} to be thrown.
     * @return The number of bytes read, or -1 if the input has ended.
     */
    private int readFromDataSource(byte[] target, int offset, int length, int bytesAlreadyRead,
                                   boolean allowEndOfInput) throws DataSourceException, EOFException,
            InterruptedException {
        // Thread.interrupted() also clears the thread's interrupt flag.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        int bytesRead = dataSource.read(target, offset + bytesAlreadyRead, length - bytesAlreadyRead);
        if (bytesRead == -1) {
            if (bytesAlreadyRead == 0 && allowEndOfInput) {
                return -1;
            }
            throw new EOFException();
        }
        return bytesAlreadyRead + bytesRead;
    }

    /**
     * Updates {@link #position} according to {@code bytesRead}.
     */
    private void commitBytesRead(int bytesRead) {
        // A -1 end-of-input result leaves position unchanged.
        if (bytesRead != -1) {
            position += bytesRead;
        }
    }

}
