/*
 * Dialog base for SDK screens. The no-title feature is requested in the constructor, before any
 * subclass sets its content, and each show is reported to RiverDataMonitor after the window is
 * displayed.
 */
package com.lanrato.riversdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * Base of the SDK's dialogs: no title bar, their own content view; each showing is reported.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show() {
        super.show();
        RiverDataMonitor.getInstance().trackUIShow(this);
    }

    /**
     * Lets the window fill the screen.
     */
    protected void fullScreen() {
        // Stretches the window to match its parent in both directions; subclasses call it when
        // they want to fill the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
