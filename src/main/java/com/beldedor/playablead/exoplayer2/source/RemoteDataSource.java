/*
 * Namespace for the data source's read failure. It cannot be instantiated.
 */
package com.beldedor.playablead.exoplayer2.source;

import java.io.IOException;

/**
 * A {@link DataSource} read from a remote location.
 */
public final class RemoteDataSource {

    /**
     * Thrown when a {@link DataSource} fails to read.
     */
    public static final class DataSourceException extends IOException {

        /**
         * Because it is an IOException, any IOException handler also catches it.
         */
        public DataSourceException(String message) {
            super(message);
        }

    }

    private RemoteDataSource() {
    }

}
