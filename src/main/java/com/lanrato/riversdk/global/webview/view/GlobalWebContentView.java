/*
 * Builds the full-screen overlay that hosts the SDK web view: it inflates a layout, wires the
 * back, close and logo buttons, adds an SDKWebView to the content container and hands any purchase
 * info from the DataBundle to the JS bridge. The constructor's order matters, because initView
 * must find flContentView and progressBar before createSDKWebView uses them, and purchase info is
 * applied last. Logo taps are counted so that every fifth tap starts a log upload, guarded by
 * uploadFlag so that only one upload runs at a time. A long press on the logo turns on debug
 * logging, and destroying the view reports the tracked web operations.
 */
package com.lanrato.riversdk.global.webview.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.log.LogUploader;
import com.lanrato.riversdk.core.login.debug.LogSwitch;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.net.chunks.ChunkTask;
import com.lanrato.riversdk.core.net.chunks.ChunkTaskListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.view.IContentView;
import com.lanrato.riversdk.global.constant.GlobalUrlConstants;
import com.lanrato.riversdk.global.logo.model.ImageInfo;
import com.lanrato.riversdk.global.model.UserInfoCache;
import com.lanrato.riversdk.global.webview.GlobalWebView;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;

import java.io.Serializable;

/**
 * 海外SDK网页内容View
 * */
public class GlobalWebContentView extends IContentView {
    public static final String TAG = "GlobalWebContentView";

    /**
     * Key under which the caller's DataBundle may carry a PurchaseInfo; it is read once in
     * initPurchaseInfo.
     */
    public static final String PURCHASE_INFO = "purchase_info";     // 商品信息

    private ImageView ivBack;                                       // 返回按钮
    private ImageView ivClose;                                      // 关闭按钮

    private ImageView ivLogo;                                       // SDK图标
    private FrameLayout flContentView;                              // 内容View容器

    private ProgressBar progressBar;

    /**
     * Counts logo taps; onClick resets it to 0 each time it reaches 5.
     */
    private int clickLogoTime = 0;                                  // log上报点击次数,5次
    /**
     * Set to true just before LogUploader.upload starts, and cleared again in onStop, onError and
     * onFinished; while it is true, a fifth tap only logs a warning.
     */
    private boolean uploadFlag = false;                             // log上传标识，false标识未上传，true标识上传中，上传完之后会置为false。

    public GlobalWebContentView(Activity activity, DataBundle dataBundle){
        super(activity, dataBundle);

        // initView runs first so that the content container and progress bar exist before the web
        // view is built and attached.
        initView();
        createSDKWebView();

        initPurchaseInfo();
    }

    public void createSDKWebView(){
        // progressBar comes from initView; if the layout lacks pb_progress, null is passed here.
        sdkWebView = new SDKWebView(getActivity(), progressBar);
        sdkWebView.setWebviewScroolCallback(this);

        // initJSData runs after the scroll callback is set and before the web view is added to the
        // container.
        initJSData();

        if(flContentView != null){
            flContentView.addView(sdkWebView);
        }

        sdkWebView.setWebViewClient(new GlobalWebView(mActivity));
        // The tracking base URL is the region host and the root domain joined by a dot.
        WebOperationTrackManager.getInstance().setSDKBaseUrl(GlobalUrlConstants.REGION_HOST + "." + GlobalUrlConstants.ROOT_DOMAIN);
    }

    private void initView() {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        setLayoutParams(layoutParams);
        // #80000000 is ARGB with alpha 0x80 (128 of 255), so black at about half opacity shows
        // what lies behind the overlay.
        setBackgroundColor(Color.parseColor("#80000000"));

        // Passing this as the root attaches the inflated layout directly to this view, so the
        // findViewById calls below search it.
        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_webview_content_layout"), this);

        ivBack = findViewById(ResourceUtils.getResourceId(getContext(), "iv_back"));
        ivClose = findViewById(ResourceUtils.getResourceId(getContext(), "iv_close"));
        ivLogo = findViewById(ResourceUtils.getResourceId(getContext(), "iv_sdk_icon"));

        // Called only after ivLogo is looked up, because modifySDKRes sets its image.
        modifySDKRes();

        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivLogo.setOnClickListener(this);
        // 长按SDK图标开启log
        ivLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                LogHelper.setDebugable(true);
                new LogSwitch().enableLog(mActivity, true);
                LogHelper.d(TAG, "成功开启log！");
                // Returning true consumes the long press, so the click listener does not also
                // count it as a tap.
                return true;
            }
        });

        DataBundle dataBundle = ConfigManager.getInstance().getDataBundle();
        boolean hideSdkLogo = dataBundle.getBoolData("RiverSDK.HideSDKLogo", false);
        if (hideSdkLogo) {
            // INVISIBLE hides the logo but keeps its space in the layout; the click listeners stay
            // attached.
            ivLogo.setVisibility(View.INVISIBLE);
        }

        // createSDKWebView adds the web view only if this lookup found the container.
        flContentView = findViewById(ResourceUtils.getResourceId(getContext(), "fl_content_view"));

        progressBar = findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));
        setTag(TAG);
    }

    /**
     * 更新sdk的logo
     * */
    private void modifySDKRes() {
        // The icon is resolved by drawable name taken from the cached strategy store's ImageInfo.
        ImageInfo imageInfo = UserInfoCache.getInstance().getStrategyStore().getImageInfo();

        // 处理Logo
        if (ivLogo != null) {
            // 本地logo
            ivLogo.setImageResource(ResourceUtils.getDrawableId(getActivity(), imageInfo.getSdkIcon()));
        }
    }


    /**
     * 初始化商品信息
     * */
    private void initPurchaseInfo(){
        if(dataBundle != null) {
            Serializable serializable = dataBundle.getSerializableData(PURCHASE_INFO);
            if(serializable != null && serializable instanceof PurchaseInfo){
                PurchaseInfo purchaseInfo = (PurchaseInfo) serializable;
                // If sdkJSMethod is not a GlobalJSMethod, the purchase info is dropped.
                if (sdkJSMethod instanceof GlobalJSMethod) {
                    ((GlobalJSMethod)sdkJSMethod).setPurchaseInfo(purchaseInfo);
                }

            }
        }
    }

    /**
     * 添加Child到内容View中
     * */
    public void addChild(View view){
        // Null views are ignored, and so is every call when the container was not found.
        if(view != null && flContentView != null) {
            flContentView.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        // 埋点
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if(v.equals(ivBack)){
            super.onBackPressed();
        }else if(v.equals(ivClose)){
            if(getActivity() != null){
                getActivity().finish();
            }
        }else if (v.equals(ivLogo)) {
            clickLogoTime +=1;
            // Example: taps one to four only raise the count, the fifth calls salvageLog and the
            // count returns to 0, even when salvageLog returns early because an upload is still
            // running.
            if (clickLogoTime == 5) {
                salvageLog();
                clickLogoTime = 0;
            }
        }
    }

    /**
     * 海外版log上传
     * */
    private void salvageLog() {
        if (uploadFlag) {
            Log.e(TAG, "please wait a moment!!");
            return;
        }

        uploadFlag = true;

        LogUploader.upload(new ChunkTaskListener() {
            @Override
            public void onReady(ChunkTask chunkTask) {
                Log.e(TAG, "salvageLog onReady task=" + chunkTask.getId());
            }

            @Override
            public void onStart(ChunkTask chunkTask) {
                Log.e(TAG, "salvageLog onStart task=" + chunkTask.getId());
            }

            @Override
            public void onStop(ChunkTask chunkTask) {
                // Stopping ends the upload, so a new one may start.
                uploadFlag = false;
                Log.e(TAG, "salvageLog onStop task=" + chunkTask.getId());
            }

            @Override
            public void onError(int ecode, ChunkTask chunkTask, Exception e) {
                // Clearing the flag on error lets the next fifth tap retry.
                uploadFlag = false;
                Log.e(TAG, "salvageLog onError code=" + ecode);
                Log.e(TAG, "salvageLog onError task=" + chunkTask.getId());
                Log.e(TAG, "salvageLog onError Exception=" + e.toString());
            }

            @Override
            public void onProgress(long writeBytes, long total) {
                Log.e(TAG, "salvageLog onProgress completedSize=" + writeBytes + " totalSize=" + total);
            }

            @Override
            public void onFinished(ChunkTask chunkTask) {
                Log.e(TAG, "salvageLog onFinished task=" + chunkTask.getId());
                uploadFlag = false;
                // The finished task's file is passed to the other upload overload, and only then
                // is the task state released.
                LogUploader.upload(chunkTask.getFile());
                chunkTask.getState().release();
            }
        });
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);

        // Operations are reported after the superclass has finished its own teardown.
        WebOperationTrackManager.getInstance().reportOperations();
    }
}
