/*
 * Builds its layout in code: a vertical column holding a bold title, padded content, and a row of
 * two buttons that start hidden. setTitle and setContent can change the text at any time.
 * setPositiveButton and setNegativeButton set a button's text and listener and make it visible, so
 * a dialog with neither set shows no buttons.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with a title and up to two buttons; a button shows once it is set.
 */
public class TipDialog extends BaseDialog {

    private final TextView titleView;
    private final TextView contentView;
    private final Button negativeButton;
    private final Button positiveButton;

    public TipDialog(Activity activity) {
        super(activity);
        // 16 dp in pixels, for example 32 px at density 2.0; it is used around the column and
        // above and below the content.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(activity);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        contentView = new TextView(activity);
        contentView.setPadding(0, padding, 0, padding);
        LinearLayout buttons = new LinearLayout(activity);
        // The negative button is added first, so it sits to the left of the positive one.
        negativeButton = newButton(activity, buttons);
        positiveButton = newButton(activity, buttons);
        root.addView(titleView);
        root.addView(contentView);
        root.addView(buttons);
        setContentView(root);
    }

    private static Button newButton(Activity activity, LinearLayout parent) {
        Button button = new Button(activity);
        button.setVisibility(View.GONE);
        // Width 0 with weight 1 makes the visible buttons share the row equally. A GONE button
        // takes no space, so a single visible button fills the row.
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
    }

    private static void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
