/*
 * Shows a "welcome back" banner with the account name at the top of the screen, slides it in, and
 * later slides it out and notifies an OnFinishedListener. show(account) opens the dialog and runs
 * HideTask on a background thread. HideTask sleeps delayMillis, then posts hide to the UI thread,
 * and the end of the slide-out dismisses the dialog and calls onFinished. Touches go to the
 * activity, back is ignored, and the dim level can come from config.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.view.BaseDialog;

public class WelcomeDialog extends BaseDialog {

    public static final String TAG = "WelcomeDialog";

    /**
     * Empty, so back does not close the banner.
     */
    public void onBackPressed() {
    }

    public interface OnFinishedListener {
        void onFinished();
    }

    /**
     * Hands touches to the activity, so they reach the screen underneath instead of being taken by
     * the banner.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return activity.dispatchTouchEvent(event);
    }

    private Activity activity;

    private RelativeLayout contentLayout;

    private TextView messageView;

    /**
     * Read when HideTask runs, so setTime must be called before show. With the default 3000 ms
     * plus the 500 ms slide-out, dismissal comes about 3.5 s after show.
     */
    private int delayMillis = 3000;//显示3秒

    private OnFinishedListener listener;

    /**
     * One instance is reused by every show call; each call starts a new background run.
     */
    private HideTask hideTask;

    public WelcomeDialog(Activity activity) {
        this(activity, null);
    }

    public WelcomeDialog(Activity activity, OnFinishedListener listener) {
        super(activity, com.lanrato.riversdk.common.utils.ResourceUtils.getStyleId(activity, "g1_welcome_dialog_style"));
        this.activity = activity;
        this.listener = listener;
        // 初始化透明度
        initAlpha();
        initView();
        fullScreen();
        hideTask = new HideTask();
    }

    private void initView() {
        View welcomeView = LayoutInflater.from(activity).inflate(com.lanrato.riversdk.common.utils.ResourceUtils.getLayoutId(activity, "g1_sdk_layout_welcome"), null);
        setContentView(welcomeView);
        contentLayout = welcomeView.findViewById(com.lanrato.riversdk.common.utils.ResourceUtils.getResourceId(activity, "rl_welcome"));
        messageView = welcomeView.findViewById(com.lanrato.riversdk.common.utils.ResourceUtils.getResourceId(activity, "tv_welcome"));
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Pins the banner to the top, centered horizontally, which is where the slide animation
        // starts and ends.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        window.setAttributes(params);
    }

    private void initAlpha() {
        // Only values from 0 to 1 are applied: "0.5" dims the background by half. "1.5" is
        // ignored, and "abc" is ignored after its parse error is printed, so both keep the style's
        // dim.
        String alphaText = ConfigManager.getInstance().getSDKConfig().getStringData("RiverSDK.WelcomeDialogAlpha");
        if (!TextUtils.isEmpty(alphaText)) {
            try {
                float alpha = Float.parseFloat(alphaText);
                if (alpha >= 0f && alpha <= 1f) {
                    getWindow().setDimAmount(alpha);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public void show(String account) {
        // An empty account or a dead activity skips everything, so no hide is scheduled and
        // onFinished is never called.
        if (StringUtils.isNotEmpty(account) && ActivityUtils.isActivityAlive(activity)) {
            show();
            // The localized prefix is joined directly to the account, so "player01" is shown as
            // the prefix followed by "player01".
            String text = ResourceUtils.getString(activity, "g1_sdk_welcome_back");
            text += account;
            messageView.setText(text);
            if (contentLayout != null) {
                slideAnimation(true);
            }
            if (hideTask != null) {
                TaskExecutor.getInstance().executeInBackground(hideTask);
            }
        }
    }

    private void slideAnimation(final boolean show) {
        TranslateAnimation mAnimation = null;
        if (!show) {
            // Slide-out moves the banner from its place up by one full parent height (0 to -1);
            // slide-in, below, does the reverse (-1 to 0).
            mAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
        } else {
            mAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        }
        mAnimation.setFillAfter(true);// 设置保持动画最后的状态
        mAnimation.setDuration(500); // 设置动画时间
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the end of the slide-out dismisses and notifies; the end of the slide-in
                // does nothing.
                if (!show) {
                    ActivityUtils.dismissDialog(WelcomeDialog.this);
                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            }
        });
        contentLayout.startAnimation(mAnimation);
    }

    public void hide() {
        if (contentLayout != null) {
            slideAnimation(false);
        }
    }

    private class HideTask implements Runnable {

        @Override
        public void run() {
            try {
                // An interrupt prints its trace and still falls through to hide, just sooner.
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            scheduleHide();
        }

    }

    private void scheduleHide() {
        // The animation and dismiss touch views, so hide is posted to the UI thread instead of
        // running on the background thread.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hide();
            }
        });
    }

    /**
     * Time in milliseconds that the banner stays up before sliding out.
     */
    public void setTime(int time) {
        this.delayMillis = time;
    }

}
