/*
 * Builds every file location the playable ads use. Configs, per-ad configs and unpacked games go
 * under filesDir/playablead, and scratch space goes under cacheDir/playablead.
 */
package com.beldedor.playablead.business;

import android.content.Context;

import java.io.File;

/**
 * Where the playable ads keep their files, under the app's own storage.
 */
public final class FilePathHelper {

    public static final String SDK_VERSION = "1.0.0";

    private FilePathHelper() {
    }

    /** The cached recommend configs. */
    public static String getConfigPath(Context context, String name) {
        // E.g. the name "zone1" gives <filesDir>/playablead/config/zone1.
        return path(context.getFilesDir(), "config", name);
    }

    /** The cached per-ad configs. */
    public static String getAdConfigPath(Context context, String name) {
        return path(context.getFilesDir(), "adconfig", name);
    }

    /** The unpacked games, and their downloads under "temp". */
    public static String getResourcePath(Context context, String name) {
        return path(context.getFilesDir(), "res", name);
    }

    /** Scratch space for unpacking. */
    public static String getCachePath(Context context) {
        // The system may clear the cache directory, so this space only holds data needed while
        // unpacking.
        return new File(context.getCacheDir(), "playablead").getPath();
    }

    /**
     * Only builds the path. No folder is created here, so code that writes must make the parents.
     */
    private static String path(File root, String folder, String name) {
        return new File(new File(new File(root, "playablead"), folder), name).getPath();
    }
}
