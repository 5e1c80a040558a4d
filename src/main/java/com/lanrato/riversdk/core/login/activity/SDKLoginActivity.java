package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.factory.ClassFactory;

/**
 * Hosts the SDK page named by the extra {@link #IVIEW_CLASS_PATH} (the login screens, the purchase
 * page), built through ClassFactory with (Activity, the intent's extras). It forwards its lifecycle,
 * back key and activity results to the page. A result the page sets (e.g. 222 when the user must
 * complete his info) goes back to the game's activity when this one finishes.
 */
public class SDKLoginActivity extends BaseActivity {
    public static final String TAG = "SDKLoginActivity";

    /** Extra holding the page's class name. */
    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";

    private IView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String className = extras.getString(IVIEW_CLASS_PATH);
        contentView = (IView) ClassFactory.createViewByName(className,
                new Class<?>[]{Activity.class, Bundle.class}, new Object[]{this, extras});
        if (contentView == null) {
            LogHelper.e(TAG, "no view for " + className);
            finish();
            return;
        }
        setContentView(contentView);
        contentView.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (contentView != null) {
            contentView.onStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (contentView != null) {
            contentView.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentView != null) {
            contentView.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        if (contentView != null) {
            contentView.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (contentView != null) {
            contentView.onStop(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (contentView != null) {
            contentView.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (contentView != null) {
            contentView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * The page decides: the login screens go back a page and close this activity from the first.
     */
    @Override
    public void onBackPressed() {
        if (contentView != null) {
            contentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
