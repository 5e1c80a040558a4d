/*
 * Base64 text through Android's Base64; NO_WRAP keeps the output free of line breaks.
 */
package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

/**
 * Byte encoding helpers.
 */
public class EncryptUtils {

    /**
     * Encodes bytes as one line of Base64 text.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
