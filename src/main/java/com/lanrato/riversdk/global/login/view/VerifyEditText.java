/*
 * Compound input field: inflates a layout with an edit text, a pass icon, an input icon and an
 * error label into itself, then applies the configured input type, hint and icon. When the view
 * comes from XML, the attribute constructor reads hintText, inputType and icon, and setup waits
 * for onFinishInflate. The IView lifecycle hooks are empty, and getText returns the trimmed input.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.view.IView;

public class VerifyEditText extends IView {

    public static final String TAG = "VerifyEditText";

    private EditText etInputText;
    private ImageView ivPass;
    private ImageView ivInputIcon;
    private TextView tvError;

    /**
     * -1 means that no resource was given; setHintText and setIcon skip their work for it, as with
     * iconResId.
     */
    private int hintTextResId = -1;
    /**
     * Only "password" changes anything; null, empty or "account" keeps the input type the layout
     * gives.
     */
    private String inputType = null;
    private int iconResId = -1;
    public static final String INPUTTYPE_ACCOUNT = "account";
    public static final String INPUTTYPE_PASSWORD = "password";

    /**
     * Reads no XML attributes, so hint, icon and input type keep their defaults. No XML inflation
     * follows, so the children are set up here.
     */
    public VerifyEditText(Activity activity) {
        super(activity);
        initView();
    }

    public VerifyEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The styleable array and attribute indexes are looked up by name at runtime; recycle
        // releases the TypedArray once the three values are read.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, ResourceUtils.getStyleableArray(getContext(), "Global37VerifyEditText"));
        hintTextResId = ta.getResourceId(ResourceUtils.getStyleableId(getContext(), "Global37VerifyEditText_hintText"), -1);
        inputType = ta.getString(ResourceUtils.getStyleableId(getContext(), "Global37VerifyEditText_inputType"));
        iconResId = ta.getResourceId(ResourceUtils.getStyleableId(getContext(), "Global37VerifyEditText_icon"), -1);
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Setup happens here so it uses the attributes read in the constructor; the Activity
        // constructor does the setup itself because no inflation follows.
        initView();
    }

    private void initView() {
        inflate(getContext(), ResourceUtils.getLayoutId(getContext(),"g1_sdk_login_verify_edittext_layout"), this);
        etInputText = this.findViewById(ResourceUtils.getResourceId(getContext(), "et_input_text"));
        ivPass = this.findViewById(ResourceUtils.getResourceId(getContext(), "iv_pass_icon"));
        ivInputIcon = this.findViewById(ResourceUtils.getResourceId(getContext(), "iv_input_icon"));
        tvError = this.findViewById(ResourceUtils.getResourceId(getContext(), "tv_error"));

        // The view itself is the TextWatcher, so IView's text callbacks see every edit.
        etInputText.addTextChangedListener(this);
        this.setTag(TAG);
        setInputType();

        setHintText();

        setIcon();
    }

    /**
     * Lifecycle hooks required by IView; this view takes no action on any of them.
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

    /**
     * Requires setup to have run, since etInputText is null before; input "  abc " gives "abc",
     * and input of only spaces gives an empty string.
     */
    public String getText(){
        return etInputText.getText().toString().trim();
    }

    private void setInputType() {
        if (StringUtils.isNotEmpty(inputType)) {
            if (INPUTTYPE_PASSWORD.equals(inputType)) {
                setEditTextPwdInputType(etInputText);
            }
        }
    }

    private void setIcon() {
        if (iconResId != -1) {
            ivInputIcon.setImageResource(iconResId);
        }
    }

    private void setHintText() {
        if (hintTextResId != -1) {
            etInputText.setHint(hintTextResId);
        }
    }

}
