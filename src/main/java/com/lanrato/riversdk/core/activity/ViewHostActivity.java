/*
 * Turns an activity into a shell for one page: onCreate reads the page's class name from the
 * launching intent, asks the subclass to build the page and shows it. Every later lifecycle call,
 * activity result and back press then goes on to that page. Start-type callbacks call super first
 * and then the page, while pause, stop and destroy let the page go first and call super last, so
 * the page always runs inside a live activity. When no page is built, the activity finishes at
 * once and the null checks keep the other callbacks away from it.
 */
package com.lanrato.riversdk.core.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.view.IView;

/**
 * Hosts the page named by the extra {@link #IVIEW_CLASS_PATH}, built by the subclass, and forwards
 * its lifecycle, back key and activity results to the page.
 */
public abstract class ViewHostActivity extends BaseActivity {

    /** Extra holding the page's class name. */
    public static final String IVIEW_CLASS_PATH = "IVIEW_CLASS_PATH";

    /**
     * Null until onCreate builds the page, and stays null when the subclass builds none, so every
     * forwarding method checks it first.
     */
    private IView contentView;

    /**
     * Builds the page of the given class from the intent's extras; null when there is none.
     */
    protected abstract IView createContentView(String className, Bundle extras);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without extras gets an empty bundle, so the lookup below yields null instead
        // of failing and the subclass is asked with a null class name.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String className = extras.getString(IVIEW_CLASS_PATH);
        contentView = createContentView(className, extras);
        if (contentView == null) {
            LogHelper.e(getClass().getSimpleName(), "no view for " + className);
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
        // When a page exists, super is never called, so closing the activity on back is left
        // entirely to the page.
        if (contentView != null) {
            contentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
