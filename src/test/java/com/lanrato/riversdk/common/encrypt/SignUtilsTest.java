/*
 * Pins SignUtils.sign to fixed lowercase MD5 hex digests, for a short string and for the empty
 * string.
 */
package com.lanrato.riversdk.common.encrypt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * sign is the lowercase MD5 hex that the server recomputes.
 */
public class SignUtilsTest {

    @Test
    public void signIsLowercaseMd5Hex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtils.sign("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SignUtils.sign(""));
    }
}
