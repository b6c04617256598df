/*
 * Converts between text and its Base64 form over UTF-8 bytes, and passes null through as null in
 * both directions.
 */
package com.sm.up.decode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The recommend protocol's encoding of request bodies, responses and stored configs: UTF-8 text in
 * Base64.
 */
public final class UpDecode {

    private UpDecode() {
    }

    public static String encodeTextForString(String text, String key) {
        if (text == null) {
            return null;
        }
        // For example, "hi" becomes "aGk=".
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the text, or null when the input is not in this encoding.
     */
    public static String decodeTextForString(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            // Whitespace at either end is trimmed first, but the basic decoder still rejects line
            // breaks or other non-Base64 characters inside the text, and the catch turns that into
            // null.
            return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
