package com.beldedor.playablead.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class StringEncoder {

    private StringEncoder() {
    }

    /** Base64 of the text's UTF-8 bytes. */
    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
