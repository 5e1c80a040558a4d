/*
 * Asks the user to confirm that they refuse the privacy terms, in a dimmed dialog that outside
 * touches and back cannot close. Each button click is tracked, then forwarded to the
 * PermissionCallback (cancel calls onCancel, confirm calls onConfirm), and then the dialog
 * dismisses itself. A null listener still lets either button close the dialog.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.PermissionCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class RefusePrivacyDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = RefusePrivacyDialog.class.getSimpleName();

    private Activity activity;
    private Button cancelButton;
    private Button confirmButton;

    private PermissionCallback listener;

    public RefusePrivacyDialog(Activity context, PermissionCallback listener) {
        // Uses the base dialog's default style, unlike the full-screen privacy dialog.
        super(context);
        this.activity = context;
        this.listener = listener;
        initView();
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // dimAmount 0.4 darkens the content behind the dialog by 40 percent, and FLAG_DIM_BEHIND
        // makes the window apply that dim.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.4f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_refuse_privacy_layout"), null);

        cancelButton = contentView.findViewById(ResourceUtils.getResourceId(getContext(), "btn_cancel"));
        confirmButton = contentView.findViewById(ResourceUtils.getResourceId(getContext(), "btn_confirm"));
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        setContentView(contentView);
    }

    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        if (view.equals(cancelButton)) {
            if(listener != null) {
                listener.onCancel();
            }
            // The listener runs before dismiss, so it is called while the dialog is still showing.
            dismiss();
        } else if (view.equals(confirmButton)) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
    }
}
