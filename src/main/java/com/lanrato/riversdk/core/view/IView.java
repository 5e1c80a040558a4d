/*
 * Base of SDK pages: a FrameLayout built with the host activity, with empty lifecycle, result and
 * back-key hooks that the host calls and pages override as needed. It also implements
 * OnClickListener and TextWatcher with empty bodies. A page can therefore pass itself as the
 * listener of its buttons and fields and override only the methods it needs.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A page of an SDK screen, hosted by an activity that forwards its lifecycle here. It listens to
 * its own clicks and text changes; the hooks do nothing unless a page overrides them.
 */
public abstract class IView extends FrameLayout implements View.OnClickListener, TextWatcher {

    /**
     * The hosting activity; null for a view inflated from XML with another context.
     */
    protected Activity mActivity;

    public IView(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * The bundle is the host's extras; this base does not read it.
     */
    public IView(Activity activity, Bundle bundle) {
        this(activity);
    }

    /**
     * XML inflation constructor. mActivity is set only when the context is itself an Activity, so
     * pages built this way must handle a null activity.
     */
    public IView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Hides what is typed.
     */
    protected void setEditTextPwdInputType(EditText editText) {
        // Text class plus the password variation, which masks the characters; any other input
        // flags already on the field are replaced.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    /**
     * Called with the host's result, so a page that started another activity can read its answer.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Back key of the host; a page with its own history overrides it.
     */
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
