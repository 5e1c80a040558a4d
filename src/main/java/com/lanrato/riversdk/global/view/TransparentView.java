/*
 * A non-cancelable dialog with an empty, transparent, undimmed content view that covers the
 * screen. The first touch-down becomes a call to the listener, which receives the dialog so it can
 * dismiss it. Other touch actions, and every touch when the listener is null, fall through to the
 * default Dialog handling.
 */
package com.lanrato.riversdk.global.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * An invisible full-screen dialog over the game left by a user who closed the complete-info tip:
 * the next touch goes to the listener (which shows the tip again) instead of the game.
 */
public class TransparentView extends BaseDialog {

    /**
     * Told of a touch on the view; the dialog is handed over so the listener can dismiss it.
     */
    public interface OnTouchListener {
        void onTouch(Dialog dialog);
    }

    private final OnTouchListener listener;

    public TransparentView(Activity activity, OnTouchListener listener) {
        super(activity);
        this.listener = listener;
        // Back does not remove the overlay; only a dismiss from the listener does.
        setCancelable(false);
        setContentView(new View(activity));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setDimAmount(0f);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so fullScreen acts on the window as it is shown.
        fullScreen();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onTouch(this);
            // Returns true so the touch counts as handled here.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
