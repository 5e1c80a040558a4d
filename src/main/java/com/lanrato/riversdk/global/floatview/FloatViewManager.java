/*
 * Keeps one process-wide manager that decides whether the floating ball may appear over an
 * activity, and builds, shows, hides and tears down its view. init reads the enabled setting from
 * config and the locally stored function configuration. show and onResume act only when a user id
 * is present, and the first such call only initializes without showing anything.
 * requestFunctionInfo fetches a fresh configuration through the shared presenter and then calls
 * show; downloadResources fetches resources for the current configuration and can call show when
 * it ends. View work is posted to the activity's UI thread, and destroy clears the view and
 * configuration so the next call initializes again.
 */
package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.PermissionCallback;
import com.lanrato.riversdk.core.floatview.BaseFloatManager;
import com.lanrato.riversdk.core.floatview.FloatWindowHelper;
import com.lanrato.riversdk.core.floatview.download.DownloadManager;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.presenter.FloatPresenter;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.floatview.presenter.FloatMenuPresenter;
import com.lanrato.riversdk.global.floatview.view.GlobalApplyPermissionDialog;
import com.lanrato.riversdk.global.floatview.view.GlobalFloatView;
import com.lanrato.riversdk.global.login.config.LoginConfigManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 悬浮窗管理类
 */
public class FloatViewManager extends BaseFloatManager {
    public static final String TAG = "FloatViewManager";

    /**
     * 单例模式
     */
    private static volatile FloatViewManager instance;
    /**
     * 悬浮窗显示View
     */
    private GlobalFloatView floatView;
    /**
     * 是否开启悬浮球开关
     */
    private AtomicBoolean showFloatViewEnabled = new AtomicBoolean(true);
    /**
     * 是否隐藏悬浮球
     */
    private AtomicBoolean floatHidden = new AtomicBoolean(false);

    /**
     * 用户配置信息
     */
    private FunctionInfo functionInfo;

    /**
     * 浮层 presenter
     */
    private static FloatPresenter presenter = new FloatMenuPresenter();
    /**
     * 是否初始化
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * 是否正在申请权限
     */
    private boolean permissionRequesting = false;

    /**
     * 是否已经上报过显示悬浮球
     */
    private boolean shownReported;

    /**
     * Built in init from the application context; the permission dialog's confirm button hands off
     * to it.
     */
    private FloatWindowHelper floatWindowHelper;


    private FloatViewManager() {

    }

    /**
     * Double-checked locking: the volatile instance field lets the unlocked first check see a
     * fully built object, and the locked second check stops two threads each creating one.
     */
    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }


    /**
     * SDK 初始化
     */
    public void init(Context context) {
        LogHelper.i(TAG, "init");
        this.floatWindowHelper = new FloatWindowHelper(context.getApplicationContext());

        // 获取是否显示悬浮窗配置
        boolean isShow = ConfigManager.getInstance().getSettings().getBoolData("RiverSDK.ShowFloatView", true);
        // Missing settings fall back to true, so the ball is enabled unless config turns it off.
        // Any later setShowFloatViewEnabled value is overwritten on the next init.
        showFloatViewEnabled.set(isShow);

        // 获取本地浮层配置
        this.functionInfo = LoginConfigManager.getInstance().getLocalFunctionInfo(context.getApplicationContext());

        //已经初始化
        initialized.set(true);
    }

    public void show(final Activity activity) {
        LogHelper.i(TAG, "show");
        // An empty user id makes this a no-op, so nothing appears before login.
        if (!TextUtils.isEmpty(GameInfoManager.getInstance().getUserId())) {
            // On this path the ball is not shown; only a later show or onResume call displays it.
            if (!isInitialized()) {
                initialized.set(true);
                init(activity.getApplicationContext());
            } else {
                showFloatView(activity, true);
            }
        }
    }

    private void showFloatView(final Activity activity, final boolean shouldShowMessage) {
        // Checked on the caller's thread before posting, so flags changed between this check and
        // the posted run are not seen.
        boolean isShow = canShowFloatView();
        LogHelper.w(TAG, "showFloatView isShow = " + isShow);
        if (isShow) {
            if (ActivityUtils.isActivityAlive(activity)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The view is built only once while floatView is null. Later calls reuse
                        // it, even from another activity, and only receive the newest functionInfo
                        // through setFunctionInfo.
                        createFloatView(activity);
                        floatView.setFunctionInfo(functionInfo);
                        floatView.show();
                        floatView.setShowing(true);
                        // The show statistic is sent at most once per process. destroy does not
                        // reset shownReported, so a rebuilt ball is not reported again.
                        if (!shownReported) {
                            presenter.statisticClick(activity, "1", "\u663e\u793a\u6d6e\u5c42", "show_window");
                            shownReported = true;
                        }
                    }
                });
            }
        }
    }

    /**
     * 申请权限
     */
    private void requestPermission(final Activity activity) {
        // The flag is cleared by the dialog's confirm or cancel button.
        permissionRequesting = true;
        showPermissionDialog(activity);
    }

    /**
     * 申请权限弹窗
     */
    private void showPermissionDialog(final Activity activity) {
        GlobalApplyPermissionDialog permissionDialog = new GlobalApplyPermissionDialog(activity, new PermissionCallback() {
            @Override
            public void onConfirm() {
                permissionRequesting = false;
                floatWindowHelper.requestPermission(activity);
            }

            @Override
            public void onCancel() {
                permissionRequesting = false;
            }

            // Stores the never-show choice through LoginConfigManager; permissionRequesting is
            // left as it was.
            @Override
            public void onNeverShow() {
                //不再提示
                LoginConfigManager.getInstance().setPermissionNeverShow(activity.getApplicationContext(), true);
            }
        });
        permissionDialog.show();
    }

    /**
     * 创建悬浮球窗口
     */
    private void createFloatView(final Activity activity) {
        if (ActivityUtils.isActivityAlive(activity)) {
            // With no functionInfo nothing is built and floatView stays null.
            if (this.floatView == null && functionInfo != null) {
                // 创建悬浮球 View
                this.floatView = new GlobalFloatView(activity, functionInfo);
                // Tracked only when a new view is actually created, not on every show.
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "floatview", "");
            }
        }
    }

    /**
     * 请求浮层信息
     */
    public void requestFunctionInfo(final Activity activity) {
        // On success, the new config replaces the stored one and show(activity) runs. On failure or error,
        // the previous config is kept. An uninitialized manager (e.g. destroyed meanwhile) is
        // initialized first, so init does not replace the new config and show(activity) shows the ball.
        if (presenter != null) {
            // 请求浮层功能列表
            presenter.getFunctionList(activity.getApplicationContext(), new Callback<FunctionInfo>() {
                @Override
                public void onSuccess(int resultCode, FunctionInfo functionInfo) {
                    if (!isInitialized()) {
                        init(activity.getApplicationContext());
                    }
                    FloatViewManager.this.functionInfo = functionInfo;
                    FloatViewManager.this.show(activity);
                }

                @Override
                public void onFailure(int resultCode, String msg) {
                    // Failure and error are only logged; no retry happens here.
                    LogHelper.w(TAG, "getFunctionList onFailure statusCode = " + resultCode + " msg = " + msg);
                }

                @Override
                public void onError(int statusCode, String msg) {
                    LogHelper.e(TAG, "getFunctionList onError msg = " + msg);
                }
            });
        }
    }

    /**
     * 是否可以显示悬浮球
     */
    private boolean canShowFloatView() {
        // Every condition must hold. For example, sdk_state "0" gives false, and so does a
        // non-null but empty function list; a missing functionInfo is caught before its fields are
        // read.
        return isShowFloatViewEnabled()
                && !isFloatHidden()
                && functionInfo != null
                && !"0".equals(functionInfo.getSdk_state())
                && functionInfo.getFunction_lists() != null
                && functionInfo.getFunction_lists().size() != 0;
    }


    public void hide(final Activity activity) {
        LogHelper.i(TAG, "hide");
        // Without a built view or a live activity nothing is posted and the ball stays as it is.
        if (floatView != null && ActivityUtils.isActivityAlive(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 悬浮球不显示
                    floatView.hide();
                    floatView.setShowing(false);
                }
            });
        }
    }

    /**
     * 下载悬浮球资源，show 为 true 时下载完成后显示悬浮球
     */
    public void downloadResources(final Activity activity, final boolean show) {
        // Nothing is downloaded while functionInfo is null. show(activity) runs after the download finishes
        // whatever the success flag is, and only when show is true.
        if (functionInfo != null) {
            DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
                @Override
                public void onFinished() {
                    LogHelper.e(TAG, "download onFinished!");
                    LogHelper.e(TAG, "download mSuccessFlag=" + DownloadManager.getInstance().getSuccessFlag());
                    if (show) {
                        FloatViewManager.this.show(activity);
                    }
                }
            };
            // Uses the functionInfo held at call time; a later replacement does not change this
            // download.
            DownloadManager.getInstance().download(activity.getApplicationContext(), functionInfo, downloadListener);
        }
    }

    public boolean isInitialized() {
        // Returns false rather than failing if the flag object is null.
        return this.initialized == null ? false : this.initialized.get();
    }

    /**
     * 在 Activity onResume 时调用，显示悬浮球
     */
    public void onResume(final Activity activity) {
        LogHelper.i(TAG, "onResume");
        // Same gate as show, but passes false for the message flag; the first call after destroy
        // only reinitializes.
        if (!TextUtils.isEmpty(GameInfoManager.getInstance().getUserId())) {
            if (!isInitialized()) {
                initialized.set(true);
                init(activity.getApplicationContext());
            } else {
                FloatViewManager.this.showFloatView(activity, false);
            }
        }
    }

    public void onPause(final Activity activity) {
        // Hiding on pause keeps the ball from staying up over a paused activity.
        hide(activity);
    }

    /**
     * 销毁悬浮球
     */
    public void destroy() {
        // After this, the next show(activity) or onResume runs init again and reloads the config. The
        // enabled and hidden flags and the shown-report flag are left as they are.
        LogHelper.i(TAG, "destroy");
        if (floatView != null) {
            floatView.hide();
            floatView.setShowing(false);
            floatView.destroy();
        }

        // Drops the inherited activity reference so the destroyed screen is not held.
        this.currentActivity = null;
        this.floatView = null;
        this.functionInfo = null;
        this.initialized.set(false);
    }

    /**
     * Gives false instead of failing when the flag object is null.
     */
    public boolean isShowFloatViewEnabled() {
        return showFloatViewEnabled == null
                ? false
                : showFloatViewEnabled.get();
    }

    public void setShowFloatViewEnabled(boolean enabled) {
        if (showFloatViewEnabled != null) {
            showFloatViewEnabled.set(enabled);
        }
    }

    public boolean isFloatHidden() {
        return floatHidden == null ? false : floatHidden.get();
    }

    /**
     * Only sets the flag. A ball already on screen stays until the next hide, and the next
     * showFloatView call refuses to show it.
     */
    public void setFloatHidden(boolean hidden) {
        if (floatHidden != null) {
            floatHidden.set(hidden);
        }
    }

    public FunctionInfo getFunctionInfo() {
        return functionInfo;
    }

    /**
     * Replaces the config without showing anything; the next showFloatView passes it to the view.
     */
    public void setFunctionInfo(FunctionInfo info) {
        this.functionInfo = info;
    }

}
