/*
 * Holds the global build's constant values: its log tag, the fully qualified class names of views
 * and the JS method object, and paths under external storage.
 */
package com.lanrato.riversdk.global.constant;

import android.os.Environment;

import com.lanrato.riversdk.core.constant.BaseConstants;

/**
 * Extends BaseConstants, so the base constants are also reachable through this class name.
 */
public class GlobalConstants extends BaseConstants {

    // log 相关
    public static final String SDK_TAG = "RiverSDK_GLOBAL"; // 日志输出标签

    /**
     * These names equal the strings ClassFactory compares against. A class renamed in one place
     * but not the other makes creation by that name return null.
     */
    public static final String LOGIN_VIEW_CLASS = "com.lanrato.riversdk.global.login.view.GlobalLoginContentView"; // 登录界面

    public static final String PURCHASE_VIEW_CLASS = "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView"; // 游戏内购界面

    public static final String JS_METHOD_CLASS = "com.lanrato.riversdk.global.webview.model.GlobalJSMethod"; // js方法

    public static final String WV_ACTIVITY_PRESENTER_CLASS = "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter"; //展示webView的activity 的Presenter

    public static final String WEB_CONTENT_VIEW_CLASS = "com.lanrato.riversdk.global.webview.view.GlobalWebContentView";

    // 存储根路径
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    // 存储的主目录
    public static final String GAME_DATA_DIR = EXTERNAL_STORAGE_PATH + "/Android/data/global37";

    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    public static final String SDK_CTRL_NAME = "sdkCtrl";


}
