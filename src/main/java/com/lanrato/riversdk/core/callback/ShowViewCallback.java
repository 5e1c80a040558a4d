package com.lanrato.riversdk.core.callback;

/**
 * The game's listener for an SDK web page it opened.
 */
public interface ShowViewCallback extends GameCallback {
}
