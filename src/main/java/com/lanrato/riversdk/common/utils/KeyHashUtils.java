/*
 * Computes the app's key hash. It reads the app's own package info with signatures, hashes only
 * the first signature's bytes with SHA-1, and Base64-encodes the 20-byte digest without line
 * breaks, giving 28 characters. A missing package, algorithm or signature gives "", so callers
 * should treat "" as unknown.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's signing key hash: Base64 of the SHA-1 of its first signature.
 */
public class KeyHashUtils {

    private static final String TAG = "KeyHashUtils";

    /**
     * Returns the key hash, or "" when the app has no readable signature.
     */
    @SuppressWarnings("deprecation")
    public static String getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // "SHA" is the standard Java algorithm name for SHA-1.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            LogHelper.e(TAG, "getKeyHash error: " + e.getMessage());
            return "";
        }
    }
}
