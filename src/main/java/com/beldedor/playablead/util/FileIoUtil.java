/*
 * Reads and writes whole text files as UTF-8, turning I/O failures into a null or false result
 * instead of an exception.
 */
package com.beldedor.playablead.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileIoUtil {

    private FileIoUtil() {
    }

    /**
     * @return the file's text, or null when it cannot be read.
     */
    public static String read(String path) {
        // The whole file is read at once. Bytes that are not valid UTF-8 become replacement
        // characters rather than an error.
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the text, creating the folders it needs.
     */
    public static boolean write(String content, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            // With no options, Files.write creates the file or truncates an existing one, so the
            // text replaces any old content.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
