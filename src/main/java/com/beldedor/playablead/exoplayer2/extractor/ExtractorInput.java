/*
 * Interface for reading an input in order, with a separate look-ahead position. Every operation
 * may throw the data source's read failure, an EOFException or an InterruptedException.
 */
package com.beldedor.playablead.exoplayer2.extractor;

import com.beldedor.playablead.exoplayer2.source.RemoteDataSource.DataSourceException;

import java.io.EOFException;

/**
 * Provides data to be consumed by an extractor: reads and skips move the read position, peeks
 * look ahead of it without consuming.
 */
public interface ExtractorInput {

    int read(byte[] target, int offset, int length)
            throws DataSourceException, EOFException, InterruptedException;

    boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws DataSourceException, EOFException, InterruptedException;

    void readFully(byte[] target, int offset, int length)
            throws DataSourceException, EOFException, InterruptedException;

    int skip(int length) throws DataSourceException, EOFException, InterruptedException;

    void skipFully(int length) throws DataSourceException, EOFException, InterruptedException;

    /**
     * Peeking and advancing the peek position consume nothing, so a later read still starts at
     * getPosition.
     */
    void peekFully(byte[] target, int offset, int length)
            throws DataSourceException, EOFException, InterruptedException;

    void advancePeekPosition(int length) throws DataSourceException, EOFException, InterruptedException;

    void resetPeekPosition();

    long getPosition();

    long getLength();

}
