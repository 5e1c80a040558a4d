/*
 * Builds the registration screen: an account field, two password fields, an agreement toggle that
 * starts on, a decline link and an agreement sentence. The sentence has two clickable spans that
 * open the terms or privacy pages through the presenter. Register sends the trimmed fields to
 * presenter.registerAccount only while the toggle is on. On success the screen follows the login
 * view's path: welcome dialog, then the game's login callback. Errors only show a message. The
 * presenter is supplied by newInstance or setLoginPresenter, since the constructors leave it null.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.GameCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.global.login.bind.GlobalBaseLoginManager;
import com.lanrato.riversdk.global.login.bind.GlobalLoginManager;
import com.lanrato.riversdk.global.login.presenter.LoginPresenter;
import com.lanrato.riversdk.global.util.LocaleUtils;

import java.util.Map;

public class GlobalRegisterView extends IView implements Callback<Map<String, String>> {
    public static final String TAG = "GlobalRegisterView";
    /**
     * Tags passed to AgreementSpan to tell its onClick which page to open.
     */
    public static final String SERVICE_TAG = "SERVICE_TAG";
    public static final String PRIVACY_TAG = "PRIVACY_TAG";

    private EditText etAccount;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private ImageView ivAgree;
    private TextView tvAgreement;
    private TextView tvDecline;
    private Button btnRegister;

    private LoginPresenter presenter;

    /**
     * Starts true, so the agreement icon is shown selected and registering is allowed from the
     * start.
     */
    private boolean isAgree = true;

    public GlobalRegisterView(Activity mActivity, Bundle savedInstanceState) {
        super(mActivity, savedInstanceState);
        initView();
    }

    public static GlobalRegisterView newInstance(Activity context, LoginPresenter presenter) {
        GlobalRegisterView registerView = new GlobalRegisterView(context);
        registerView.setTag(TAG);
        registerView.setLoginPresenter(presenter);
        return registerView;
    }

    public GlobalRegisterView(Activity mActivity) {
        super(mActivity);
        initView();
    }

    private void initView() {

        inflate(mActivity,
                ResourceUtils.getLayoutId(mActivity, "g1_sdk_register_view_layout"),
                this);

        etAccount = findViewById(ResourceUtils.getResourceId(this.getContext(), "et_account"));
        etPassword = findViewById(ResourceUtils.getResourceId(this.getContext(), "et_password"));
        setEditTextPwdInputType(etPassword);
        etConfirmPassword = findViewById(ResourceUtils.getResourceId(this.getContext(), "et_confirm_password"));
        setEditTextPwdInputType(etConfirmPassword);
        ivAgree = findViewById(ResourceUtils.getResourceId(this.getContext(), "iv_agree"));
        ivAgree.setSelected(isAgree);
        btnRegister = findViewById(ResourceUtils.getResourceId(this.getContext(), "btn_register"));
        tvDecline = findViewById(ResourceUtils.getResourceId(this.getContext(), "tv_decline"));

        ivAgree.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvDecline.setOnClickListener(this);
        this.setTag(TAG);
        initAgreementTextView();
    }

    private void initAgreementTextView() {
        tvAgreement = findViewById(ResourceUtils.getResourceId(getContext(), "tv_agreement"));
        String brand = ResourceUtils.getString(getContext(), "g1_sdk_brand");
        String text1 = ResourceUtils.getString(getContext(),
                "g1_sdk_register_agree_text1", brand);
        if (LocaleUtils.shouldHideBrand()) {
            text1 = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text1_no_brand");
        }
        String text2 = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text2");
        String serviceText = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_service");
        String privacyText = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_privacy");

        StringBuilder textBuild = new StringBuilder();
        // 用户协议
        textBuild.append(text1 + " ");
        int serviceStartIndex = textBuild.length();

        textBuild.append(serviceText + " ");
        int serviceEndIndex = textBuild.length();

        // 隐私条款
        textBuild.append(text2 + " ");
        int privacyStartIndex = textBuild.length();

        textBuild.append(privacyText);
        int privacyEndIndex = textBuild.length();

        // The Korean suffix is appended after privacyEndIndex, so it lies outside both clickable
        // spans.
        if ("ko-KR".equals(GameInfoManager.getInstance().getLanguage())) {
            textBuild.append(ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text"));
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(textBuild.toString());
        // The EXCLUSIVE_EXCLUSIVE flag keeps each span from growing over text inserted at its
        // edges.
        builder.setSpan(new AgreementSpan(SERVICE_TAG), serviceStartIndex, serviceEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new AgreementSpan(PRIVACY_TAG), privacyStartIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what delivers taps to the ClickableSpans. The transparent
        // highlight hides the tap background.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(Color.TRANSPARENT);
        tvAgreement.setText(builder, TextView.BufferType.SPANNABLE);
    }

    public void setLoginPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        if (view.equals(ivAgree)) {
            // Flips the flag and mirrors it in the icon's selected state, which its drawable can
            // use to show checked or unchecked.
            isAgree = !isAgree;
            ivAgree.setSelected(isAgree);
        } else if (view.equals(btnRegister)) {
            clickRegister();
        } else if (view.equals(tvDecline)) {
            if (presenter != null) {
                presenter.goBack();
            }
        }
    }

    private void clickRegister() {
        // When agreed but the presenter is null, the click does nothing.
        if (isAgree) {
            if (presenter != null) {
                String accountStr = etAccount.getText().toString().trim();
                String pwdStr = etPassword.getText().toString().trim();
                String confirmPwdStr = etConfirmPassword.getText().toString().trim();
                presenter.registerAccount(getActivity(), accountStr, pwdStr, confirmPwdStr, this);
            }
        } else {
            // Shows a toast from the given resource name.
            presenter.showToast(mActivity, "g1_sdk_register_agreement_text");
        }
    }

    @Override
    public void onSuccess(int code, Map<String, String> data) {
        // The same success handling as the login view: only "1" for NEED_COMPLETE sets the
        // activity result.
        if ("1".equals(data.get("NEED_COMPLETE"))) {
            mActivity.setResult(GlobalBaseLoginManager.REQUEST_TRANSPARENT_VIEW);
        }
        //弹出欢迎信息
        presenter.showWelcomeDialog(mActivity);
        GameCallback callback =
                SDKCallbackInstance.getInstance().getGameCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        if (callback != null) {
            GlobalLoginManager.getInstance().callback2Game(data, callback);
        }
    }

    /**
     * Failures go through onError. Unlike the login view, no LoginResultCallback is told; only a
     * toast appears, and only for a non-empty message.
     */
    @Override
    public void onFailure(int code, String msg) {
        onError(code, msg);
    }

    @Override
    public void onError(int code, String msg) {
        if (StringUtils.isNotEmpty(msg)) {
            presenter.showToastMessage(mActivity, msg);
        }
    }

    /**
     * An inner class, so its spans can reach the enclosing view's presenter, context and activity.
     */
    class AgreementSpan extends ClickableSpan {
        private String tag;
        public AgreementSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The superclass sets the default link style first; the color and underline are then
            // overridden.
            super.updateDrawState(ds);
            ds.setColor(ContextCompat.getColor(getContext(),
                    ResourceUtils.getColorId(getContext(), "g1_sdk_register_agree_highlight_color")));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {
            RiverDataMonitor.getInstance().trackViewClick(this, view);
            if (presenter != null) {
                // Any tag other than PRIVACY_TAG opens the user agreement, and nothing opens while
                // the presenter is null.
                if (PRIVACY_TAG.equals(tag)) {
                    presenter.openPrivacyPolicy(getActivity());
                } else {
                    presenter.openUserAgreement(getActivity());
                }
            }
        }
    }

    /**
     * The lifecycle hooks and onActivityResult are all no-ops here.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
