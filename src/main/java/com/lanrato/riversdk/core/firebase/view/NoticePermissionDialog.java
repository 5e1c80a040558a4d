/*
 * Notification consent dialog. The subclass builds the layout and view fields in initContentView;
 * onCreate then fills the texts and button colour when the listener is a Builder. Clicks on the
 * confirm button or close icon dismiss the dialog before telling the listener. A Builder therefore
 * serves both as the text source and as the listener, passing answers on to its
 * PermissionCallback.
 */
package com.lanrato.riversdk.core.firebase.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.core.callback.PermissionCallback;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * Asks the player to turn notifications on: a title, a text and a confirm button. A subclass
 * supplies the layout in {@link #initContentView()}; the texts come from the {@link Builder}.
 */
public abstract class NoticePermissionDialog extends BaseDialog implements View.OnClickListener {

    protected Context context;
    protected Listener listener;

    protected TextView tvContent;
    protected TextView tvTitle;
    protected Button btnCommit;
    protected ImageView ivCloseBtn;
    protected ImageView ivNoticeIcon;

    public NoticePermissionDialog(Context context, Listener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: the lines below use tvTitle, tvContent and btnCommit, which this call
        // has to set.
        initContentView();
        // Any other listener gets no texts from here, so the layout's own texts stay.
        if (listener instanceof Builder) {
            Builder builder = (Builder) listener;
            tvTitle.setText(builder.title);
            tvContent.setText(builder.content);
            btnCommit.setText(builder.buttonText);
            btnCommit.setBackgroundColor(builder.buttonColor);
        }
    }

    /**
     * Sets the content view and fills the view fields.
     */
    protected abstract void initContentView();

    /**
     * Confirm and close both dismiss the dialog and tell the listener.
     */
    @Override
    public void onClick(View v) {
        if (v == btnCommit) {
            // Dismissing first means the dialog is gone before the listener's reaction runs;
            // clicks on any other view do nothing.
            dismiss();
            listener.onConfirm();
        } else if (v == ivCloseBtn) {
            dismiss();
            listener.onCancel();
        }
    }

    /** Told the player's answer. */
    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    /**
     * The dialog's texts and button colour, and the callback of its answer (read at the click, so
     * it may be set after the dialog is made).
     */
    public static class Builder implements Listener {
        public String title;
        public String content;
        public String buttonText;
        public int buttonColor;
        public PermissionCallback callback;

        @Override
        public void onConfirm() {
            callback.onConfirm();
        }

        @Override
        public void onCancel() {
            callback.onCancel();
        }
    }
}
