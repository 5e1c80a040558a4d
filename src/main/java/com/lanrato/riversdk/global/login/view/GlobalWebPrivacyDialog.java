/*
 * Shows the privacy terms in a full-screen, non-cancelable dialog that hosts a web view, and
 * reports the user's choice through a PermissionCallback. The constructor builds the layout,
 * registers a JavaScript bridge named "sdkCtrl" and loads the page. Decline calls onCancel at
 * once. Accept only calls into the page; confirmation comes when the page calls viewProtocolFinish
 * through the bridge, which dismisses the dialog and calls onConfirm. The protocolFinished flag,
 * shared by the dialog and the bridge, keeps that confirmation from running twice.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.PermissionCallback;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.logo.model.ImageInfo;
import com.lanrato.riversdk.global.model.UserInfoCache;
import com.lanrato.riversdk.global.webview.utils.WebUrlUtils;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;

public class GlobalWebPrivacyDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;
    public static final String TAG = "GlobalWebPrivacyDialog";

    private Button declineButton;
    private Button acceptButton;
    private SDKWebView webView;
    private FrameLayout contentContainer;
    private ProgressBar progressBar;
    private ImageView iconView;

    private PermissionCallback listener;
    /**
     * Only loadPage sets this, and it is empty on the first load, so the privacy URL from
     * WebUrlUtils is used.
     */
    private String url;
    /**
     * Set by the first viewProtocolFinish so that repeated bridge calls return early; decline sets
     * it back to false, which lets a later finish confirm again.
     */
    private boolean protocolFinished = false;

    public GlobalWebPrivacyDialog(Activity context, PermissionCallback listener) {
        super(context, ResourceUtils.getStyleId(context, "g1_dialog_style"));
        this.activity = context;
        this.listener = listener;
        initView();
        fullScreen();
        // Neither an outside touch nor back closes the dialog, and decline does not dismiss it
        // here either; only viewProtocolFinish calls dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        if (view.equals(declineButton)) {
            protocolFinished = false;
            if(listener != null) {
                listener.onCancel();
            }

        } else if (view.equals(acceptButton)) {
            StringBuilder sb = new StringBuilder();
            // Builds the argument text "showNextProtocol","" : the quoted method name, a comma,
            // then an empty quoted string.
            sb.append("\"").append(PrivacyJSMethod.SHOWNEXTPROTOCOL).append("\"").append(",")
                    .append("\"").append("\"");
            // Accept does not confirm by itself; the page receives this call, and onConfirm waits
            // for its viewProtocolFinish callback.
            webView.invokeJSMethod(PrivacyJSMethod.JS_METHOD, sb.toString());
        }
    }

    private void initView() {
        //用户统计 ,埋点数据
        RiverDataMonitor.getInstance().trackShowPrivacy();
        View contentView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_webview_privacy_layout"), null);

        declineButton = contentView.findViewById(ResourceUtils.getResourceId(getContext(), "btn_decline"));
        acceptButton = contentView.findViewById(ResourceUtils.getResourceId(getContext(), "btn_accept"));
        declineButton.setText(ResourceUtils.getString(getContext(), "g1_sdk_dialog_decline_btn_text"));
        acceptButton.setText(ResourceUtils.getString(getContext(), "g1_sdk_dialog_accept_btn_text"));
        declineButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);

        contentContainer = contentView.findViewById(ResourceUtils.getResourceId(getContext(), "fl_content_view"));

        progressBar = contentView.findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));

        iconView = contentView.findViewById(ResourceUtils.getResourceId(getContext(),"iv_sdk_icon"));
        updateIcon();

        // Must run after progressBar is found, because the web view is built with it, and before
        // addView, which needs the web view.
        initWebView();

        // INVISIBLE keeps the icon's space in the layout, as on the login and web pages.
        if (ConfigManager.getInstance().getSDKConfig().getBoolData("RiverSDK.HideSDKLogo", false)) {
            iconView.setVisibility(View.INVISIBLE);
        }

        contentContainer.addView(webView);

        setContentView(contentView);

        // Loads last, once the web view is attached and the content view is set.
        loadPage();
    }

    private void initWebView() {
        webView = new SDKWebView(activity, progressBar);
        SDKJSMethod jsListener = new PrivacyJSMethod();
        jsListener.setActivity(activity);
        jsListener.setWebView(webView);
        // Injects PrivacyJSMethod into the page's scripts under the name "sdkCtrl", so the page
        // can reach viewProtocolFinish.
        webView.addJavascriptInterface(jsListener, "sdkCtrl");
    }

    private void updateIcon() {
        ImageInfo imageInfo = UserInfoCache.getInstance().getStrategyStore().getImageInfo();

        if (iconView != null) {

            // getSdkIcon gives a drawable name, which is resolved to an id through the application
            // context.
            iconView.setImageResource(ResourceUtils.getDrawableId(activity.getApplicationContext(), imageInfo.getSdkIcon()));

        }
    }

    private void loadPage() {

        if (StringUtils.isEmpty(url)) {
            url = WebUrlUtils.getPrivacyUrl();
        }

        webView.loadUrl(url);
    }

    /**
     * Inner (non-static) class so the bridge can read and set the dialog's protocolFinished flag
     * and reach its listener.
     */
    private class PrivacyJSMethod extends GlobalJSMethod {
        private static final String TAG = "PrivacyJSMethod";
        public static final String JS_METHOD = "callJavascriptMethod";
        public static final String SHOWNEXTPROTOCOL = "showNextProtocol";

        /**
         * Sets the flag first, then dismisses, then calls onConfirm, so a second call arriving
         * before decline finds the flag set and does nothing.
         */
        public void viewProtocolFinish(String param) {
            if (GlobalWebPrivacyDialog.this.protocolFinished) return;
            GlobalWebPrivacyDialog.this.protocolFinished = true;

            LogHelper.i(TAG, "viewProtocolFinish params = " + param);
            GlobalWebPrivacyDialog.this.dismiss();
            if (GlobalWebPrivacyDialog.this.listener != null) {
                GlobalWebPrivacyDialog.this.listener.onConfirm();
            }
        }


    }

}
