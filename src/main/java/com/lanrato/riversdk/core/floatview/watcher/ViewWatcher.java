/*
 * Attaches itself as a layout listener to one view between start and dispose, and passes on only
 * layouts that change the width or height. Dispose also drops the listener, so a late layout
 * reaches nobody.
 */
package com.lanrato.riversdk.core.floatview.watcher;

import android.view.View;
import android.view.ViewGroup;

/**
 * Watches a view's layout and tells its listener when the size changes.
 */
public class ViewWatcher implements View.OnLayoutChangeListener {

    private final ViewGroup view;

    private ViewSizeListener listener;

    public ViewWatcher(ViewGroup view) {
        this.view = view;
    }

    public void setListener(ViewSizeListener listener) {
        this.listener = listener;
    }

    public void start() {
        view.addOnLayoutChangeListener(this);
    }

    public void dispose() {
        view.removeOnLayoutChangeListener(this);
        listener = null;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        int height = bottom - top;
        // Example: a move from 0..100 to 10..110 keeps width 100 and is not reported, while a
        // change from 0..720 to 0..1080 is reported.
        if (listener != null && (width != oldRight - oldLeft || height != oldBottom - oldTop)) {
            listener.onViewSizeChanged(v, width, height);
        }
    }
}
