package com.lanrato.riversdk.core.callback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.core.callback.SDKCallbackInstance.SDKCallbackType;

import org.junit.Test;

import java.util.Map;

/**
 * Every store and read form addresses the same slot.
 */
public class SDKCallbackInstanceTest {

    private static SDKCallback callback() {
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
            }
        };
    }

    @Test
    public void slotsHoldTheLastCallback() {
        SDKCallbackInstance slots = SDKCallbackInstance.getInstance();
        SDKCallback first = callback();
        SDKCallback second = callback();
        slots.putCallback(SDKCallbackType.SWITCH, first);
        slots.setCallback(SDKCallbackType.SWITCH, second);
        assertSame(second, slots.getCallback(SDKCallbackType.SWITCH));
        assertSame(second, slots.getGameCallback(SDKCallbackType.SWITCH));
        assertSame(second, slots.getSDKCallback(SDKCallbackType.SWITCH));
        assertTrue(slots.hasCallback(SDKCallbackType.SWITCH));

        slots.removeCallback(SDKCallbackType.SWITCH);
        assertFalse(slots.hasCallback(SDKCallbackType.SWITCH));
        assertNull(slots.getCallback(SDKCallbackType.SWITCH));

        slots.putCallback(SDKCallbackType.LOGIN, null);
        assertFalse(slots.hasCallback(SDKCallbackType.LOGIN));
    }
}
