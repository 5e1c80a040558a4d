/*
 * Shows a modal privacy consent dialog and records that it was shown. Accept and close both
 * dismiss it and report to the PermissionCallback, with onConfirm and onCancel respectively. The
 * terms and privacy buttons open web pages while the dialog stays up. Back presses and outside
 * touches cannot cancel it, so the user can leave only through those two buttons.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.PermissionCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.global.util.LocaleUtils;
import com.lanrato.riversdk.global.webview.utils.WebUrlUtils;
import com.lanrato.riversdk.global.webview.launcher.WebViewLauncher;

public class GlobalPrivacyDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = GlobalPrivacyDialog.class.getSimpleName();

    private PermissionCallback listener;
    private ImageView closeButton;
    private TextView agreementTipsView;
    private TextView acceptButton;
    private TextView termsButton;
    private TextView privacyButton;
    private boolean agreed = false;
    /**
     * A separate Activity reference is kept because WebViewLauncher is given an Activity, while
     * getContext only returns a Context.
     */
    private Activity activity;

    public GlobalPrivacyDialog(Activity context, final PermissionCallback listener) {
        super(context);
        this.activity = context;
        this.listener = listener;
        initView();
        // With both turned off, only the accept and close buttons can close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initView() {
        RiverDataMonitor.getInstance().trackShowPrivacy();
        View contentView =
                LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_privacy_layout")
                        , null);
        closeButton = contentView.findViewById(ResourceUtils.getResourceId(getContext(), "iv_close_btn"));
        agreementTipsView =
                contentView.findViewById(ResourceUtils.getResourceId(getContext(), "tv_agreements_tips"));
        acceptButton =
                contentView.findViewById(ResourceUtils.getResourceId(getContext(), "btn_accept"));
        termsButton =
                contentView.findViewById(ResourceUtils.getResourceId(getContext(), "btn_terms"));
        privacyButton =
                contentView.findViewById(ResourceUtils.getResourceId(getContext(), "btn_privacy"));

        closeButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        termsButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);

        setContentView(contentView);

        String brand = ResourceUtils.getString(getContext(), "g1_sdk_brand");
        // The brand name is passed as the format argument for the tips string.
        String tips = ResourceUtils.getString(getContext(),
                "g1_sdk_agreements_tips", brand);
        // With the brand hidden, the tips string without the brand placeholder is used.
        if (LocaleUtils.shouldHideBrand()) {
            tips = ResourceUtils.getString(getContext(), "g1_sdk_agreements_tips_no_brand");
        }
        agreementTipsView.setText(tips);
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(acceptButton)) {
            // The dialog closes before the listener runs. With a null listener it just closes and
            // nobody is told.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (v.equals(closeButton)) {
            agreed = false;
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v.equals(termsButton)) {
            // Both web pages open without dismissing the dialog, so the user returns to it to
            // decide.
            WebViewLauncher.openUrl(activity, WebUrlUtils.getTermsUrl());
        } else if (v.equals(privacyButton)) {
            WebViewLauncher.openUrl(activity, WebUrlUtils.getPrivacyUrl());
        }
    }
}
