package com.sm.up.decode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The recommend protocol's encoding of request bodies, responses and stored configs: the UTF-8
 * bytes, each XORed with the key's bytes in turn when a key is given, in Base64.
 */
public final class UpDecode {

    private UpDecode() {
    }

    public static String encodeTextForString(String text, String key) {
        if (text == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(mask(text.getBytes(StandardCharsets.UTF_8), key));
    }

    /**
     * @return the text, or null when the input is not in this encoding.
     */
    public static String decodeTextForString(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            return new String(mask(Base64.getDecoder().decode(text.trim()), key), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] mask(byte[] data, String key) {
        if (key != null && !key.isEmpty()) {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < data.length; i++) {
                data[i] ^= keyBytes[i % keyBytes.length];
            }
        }
        return data;
    }
}
