/*
 * Computes request signatures as a lowercase hex MD5 of the UTF-8 bytes, so any side that hashes
 * the same string the same way gets the same 32 characters.
 */
package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing: the server recomputes the same digest from the same string.
 */
public class SignUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Returns the lowercase MD5 hex (32 chars) of the UTF-8 bytes of {@code source}.
     */
    public static String sign(String source) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        byte[] digest = md5.digest(source.getBytes(StandardCharsets.UTF_8));
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // High nibble first, then low; the & 0xf removes the sign extension of a negative
            // byte, so byte 0xA3 gives 'a' then '3'.
            out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[digest[i] & 0xf];
        }
        return new String(out);
    }
}
