/*
 * Encodes text for the recommend protocol by delegating to UpDecode; a null text gives null.
 */
package com.beldedor.playablead.util;

import com.sm.up.decode.UpDecode;

public final class StringEncoder {

    private StringEncoder() {
    }

    /** Base64 of the text's UTF-8 bytes, the recommend protocol's encoding. */
    public static String encode(String text) {
        return UpDecode.encodeTextForString(text, null);
    }
}
