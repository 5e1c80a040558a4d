/*
 * Task that brings up the remaining global modules in one pass on a background-priority thread. It
 * covers the login, purchase, float view, web interceptor, privacy, resupply and chunk modules,
 * plus monitor and log upload settings. Most calls take only the context. Resupply is wired to the
 * global purchase presenter, and the error-dialog flag is read from ConfigManager's config, so
 * that config must already be loaded.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.core.log.LogUploader;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.net.chunks.ChunksManager;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.task.Task;
import com.lanrato.riversdk.core.util.PurchaseCallbackWrapper;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.floatview.FloatViewManager;
import com.lanrato.riversdk.global.login.bind.GlobalLoginManager;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.global.purchase.presenter.GlobalPurchasePresenter;
import com.lanrato.riversdk.global.utils.PrivacyManager;
import com.lanrato.riversdk.global.webview.GlobalWebviewInterceptor;

import java.util.HashSet;
import java.util.Set;

public class OtherInitTask extends Task {
    private static final String TASK_NAME = "OtherInitTask";

    private Context context;
    private GlobalSDKApi sdk;

    public OtherInitTask(Context context, GlobalSDKApi sdk) {
        super(TASK_NAME);
        // Background priority keeps this batch of setup work from competing with higher-priority
        // threads.
        setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        this.context = context;
        this.sdk = sdk;
    }

    @Override
    public void execute() {
        GlobalLoginManager.getInstance().init(context);
        PurchaseManager.init(context);
        FloatViewManager.getInstance().init(context);
        // webView初始化
        sdk.initWebInterceptor(context, "global", GlobalWebviewInterceptor.class);
        PrivacyManager.getInstance().init(context);
        // Passes GlobalPurchasePresenter's singleton to resupply, together with the context.
        ResupplyManager.getInstance().init(context, GlobalPurchasePresenter.getInstance());
        // Error dialogs stay enabled unless RiverSDK.HideErrorDialog is true; a missing key gives
        // false.
        PurchaseCallbackWrapper.setHideErrorDialog(ConfigManager.getInstance().getConfig().getBoolData("RiverSDK.HideErrorDialog", false));
        // Builds a one-element set holding WelcomeDialog's fully qualified class name and adds it
        // to the monitor's ignore list for UI shows.
        Set<String> ignoreList = new HashSet<>();
        ignoreList.add(WelcomeDialog.class.getName());
        RiverDataMonitor.getInstance().addIgnoreUIShowList(ignoreList);
        WebOperationTrackManager.getInstance().reportExistedOperations();
        ChunksManager.init(context);
        // Log upload is started last, after every other module in this task has been initialised.
        LogUploader.start();
    }
}
