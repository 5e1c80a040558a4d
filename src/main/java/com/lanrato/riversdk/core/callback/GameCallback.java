/*
 * Result listener the game implements; every SDK answer is a code plus string pairs.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * The game's listener: a status code and a string map.
 */
public interface GameCallback {

    void onResult(int code, Map<String, String> data);
}
