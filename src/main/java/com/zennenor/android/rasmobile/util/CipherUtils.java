/*
 * Encrypts and decrypts text with AES-GCM, deriving a 256-bit key by hashing the key text with
 * SHA-256. encrypt() draws a fresh random 12-byte IV on every call and puts it before the cipher
 * text and tag. decrypt() splits that prefix off again, so both sides depend on the same
 * IV_LENGTH.
 */
package com.zennenor.android.rasmobile.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM keyed by the SHA-256 of the given key text. The result is Base64 of the random IV
 * followed by the cipher text, so decrypting with another key fails.
 */
public class CipherUtils {
    private static final int IV_LENGTH = 12;

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }

    public static String encrypt(Context context, String key, String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        // GCM appends a 16-byte tag (128 bits, set in cipher()), so 5 bytes of text become 12 + 5
        // + 16 = 33 bytes before Base64.
        byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(Context context, String key, String text) throws Exception {
        byte[] in = Base64.getDecoder().decode(text.trim());
        byte[] iv = Arrays.copyOf(in, IV_LENGTH);
        // With a wrong key or altered data the tag check fails, and doFinal throws rather than
        // returning garbage.
        byte[] body = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(body, StandardCharsets.UTF_8);
    }
}
