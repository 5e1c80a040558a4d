/*
 * Receives the watched view with its new width and height in pixels.
 */
package com.lanrato.riversdk.core.floatview.watcher;

import android.view.View;

/**
 * Told when a watched view changes its size.
 */
public interface ViewSizeListener {

    void onViewSizeChanged(View view, int newWidth, int newHeight);
}
