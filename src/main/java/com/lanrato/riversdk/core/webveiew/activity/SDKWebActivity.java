package com.lanrato.riversdk.core.webveiew.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.view.IContentView;
import com.lanrato.riversdk.factory.ClassFactory;

/**
 * The in-app web page. It builds the content view named by the extra {@link #IVIEW_CLASS_PATH}
 * through ClassFactory with (Activity, DataBundle of its extras) and forwards its lifecycle to it.
 */
public class SDKWebActivity extends Activity {
    public static final String TAG = "SDKWebActivity";

    /** Extra holding the content view's class name. */
    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";

    private IContentView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String className = extras.getString(IVIEW_CLASS_PATH);
        contentView = (IContentView) ClassFactory.createViewByName(className,
                new Class<?>[]{Activity.class, DataBundle.class},
                new Object[]{this, new DataBundle(extras)});
        if (contentView == null) {
            LogHelper.e(TAG, "no content view for " + className);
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

    @Override
    public void onBackPressed() {
        if (contentView != null) {
            contentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
