/*
 * Converts UTF-8 text to and from standard Base64.
 */
package com.zennenor.android.redx.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 of UTF-8 text.
 */
public final class REncryptor {
    private REncryptor() {
    }

    public static String encodeBase64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decodeBase64(String text) {
        // Trimming lets surrounding whitespace such as a trailing newline through; any other
        // invalid character makes decode throw IllegalArgumentException.
        return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
    }
}
