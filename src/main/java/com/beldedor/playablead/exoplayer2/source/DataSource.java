package com.beldedor.playablead.exoplayer2.source;

import com.beldedor.playablead.exoplayer2.source.RemoteDataSource.DataSourceException;

/**
 * A source of bytes, read in order.
 */
public interface DataSource {

    /**
     * Reads up to {@code readLength} bytes into {@code buffer} at {@code offset}.
     *
     * @return The number of bytes read, or -1 at the end of the input.
     */
    int read(byte[] buffer, int offset, int readLength) throws DataSourceException;

}
