/*
 * Checks whether an asset exists by opening it. Any IOException, including not found, yields
 * false, and a stream that does open is closed at once.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * File and asset helpers.
 */
public class FileUtils {

    /**
     * True when the app's assets hold a file at this path.
     */
    public static boolean assetExists(Context context, String assetPath) {
        try {
            InputStream in = context.getAssets().open(assetPath);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
