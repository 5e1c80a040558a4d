package com.lanrato.riversdk.core.callback;

/**
 * The callback the game hands to the SDK's public calls.
 */
public interface SDKCallback extends GameCallback {
}
