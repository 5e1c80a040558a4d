/*
 * Derives a device UUID from ANDROID_ID. A non-empty ID always maps to the same name-based
 * (version 3) UUID, so it stays stable across calls. A missing or empty ID gives a new random UUID
 * on every call.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Gives a per-device UUID, derived from ANDROID_ID, or random when the device has none.
 */
public class DeviceIdHelper {

    private final Context context;

    public DeviceIdHelper(Context context) {
        // The application context is kept, so no Activity passed in is held by this object.
        this.context = context.getApplicationContext();
    }

    public UUID getDeviceUuid() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return UUID.randomUUID();
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
    }
}
