/*
 * Forwards calls from a web page to the SDK. Each method logs its raw parameter string and then
 * hands it to a shared GlobalJSPresenter, or for tracking calls to the monitoring singletons.
 * Calls that must answer the page pass a JSCallback, which forwards the reply method name and JSON
 * string to invokeJSMethod. The PurchaseInfo held in a field is set from outside through
 * setPurchaseInfo, and startPayPage and trackSelectThird read it. Work that closes or finishes the
 * activity is posted to the UI thread.
 */
package com.lanrato.riversdk.global.webview.model;

import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.presenter.BasePresenter;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.webview.presenter.GlobalJSPresenter;

import java.util.Map;

/**
 * Description:实现JS方法
 */

public class GlobalJSMethod extends SDKJSMethod {
    /**
     * Result code that improveUserInfoSuccess sets on the host activity just before finishing it,
     * so the screen that started it can tell that user info was completed.
     */
    public static final String TAG = "GlobalJSMethod";
    public static final int RESULT_FINISH_USER_INFO = 100;

    /**
     * One presenter per bridge instance, and every page call that needs SDK work goes through it.
     */
    protected GlobalJSPresenter presenter = new GlobalJSPresenter();
    /**
     * Null until setPurchaseInfo is called; startPayPage and trackSelectThird pass on whatever is
     * here, including null.
     */
    protected PurchaseInfo purchaseInfo;

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    /**
     * 关闭H5页面
     */
    @JavascriptInterface
    public void closeWebview() {
        // With no activity there is nothing to close, so the call is silently dropped.
        if (getActivity() == null) {
            return;
        }

        // JavascriptInterface methods are called on a WebView background thread, so the close is
        // posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.closeWebview(getActivity());
            }
        });
    }

    /**
     * 使用外部浏览器打开指定网页
     * @param params 方法调用参数
     */
    public void openBrowser(String params) {
        LogHelper.i(TAG, "openBrowser params = " + params);
        presenter.openBrowser(getActivity(), params);
    }

    /**
     * 请求绑定第三方平台账户
     * @param params 方法调用参数
     */
    public void bindAccount(String params) {
        LogHelper.i(TAG, "bindAccount params = " + params);
        presenter.bindAccount(getActivity(), params, new BasePresenter.JSCallback() {
            @Override
            public void onFinished(String method, String jsonParams) {
                invokeJSMethod(method, jsonParams);
            }
        });
    }

    /**
     * 到服务器请求用户登陆
     *
     * @param params 方法调用参数
     */
    public void switchAccount(String params) {
        LogHelper.i(TAG, "switchAccount");
        presenter.switchAccount(getActivity(), params, new BasePresenter.JSCallback() {
            @Override
            public void onFinished(String method, String jsonParams) {
                invokeJSMethod(method, jsonParams);
            }
        });
    }

    /**
     * 切换账号
     *
     * @param params 方法调用参数
     */
    public void logout(String params) {
        LogHelper.i(TAG, "logout");
        presenter.logout(getActivity());
    }

    /**
     * 关闭网页
     * @param params 方法调用参数
     */
    public void closeWebview(String params) {
        // The parameter string is ignored; this behaves exactly like closeWebview().
        closeWebview();
    }

    /**
     * 打开支付页
     * @param params 方法调用参数
     */
    public void startPayPage(String params) {
        // The page only chooses the pay way inside params; the purchase itself always comes from
        // the field set by setPurchaseInfo.
        presenter.openRecharge(getActivity(), params, purchaseInfo);
    }

    /**
     * 复制文本到剪切板
     * @param text 文本内容
     */
    public void copyText(String text) {
        presenter.copyText(getActivity(), text);
    }


    /**
     * 初始化页面信息
     * @param params 方法调用参数
     */
    public void initPageInfo(String params) {
        LogHelper.i(TAG, "initPageInfo params = " + params);
        presenter.initPageInfo(getActivity(), params, new BasePresenter.JSCallback() {
            @Override
            public void onFinished(String method, String jsonParams) {
                invokeJSMethod(method, jsonParams);
            }
        });
    }

    /** 注入Track 加载时间的漏斗打点
     * @param params 方法调用参数
     */
    public void trackLoadTime(String params) {
        LogHelper.i(TAG, "trackLoadTime params = " + params);
        try {
            Map eventMap = JsonUtils.getInstance().fromJson(params, Map.class);
            // A url sent by the page is kept, and the current WebView URL is filled in only when
            // the key is absent. Any exception from parsing or the lookup is caught below and only
            // printed, so the page never sees a failure here.
            if (eventMap.get("url") == null)
                eventMap.put("url", mWebViewWF.get().getUrl()); //补充当前页面的URL
            RiverDataMonitor.getInstance().trackWebLoadTime(eventMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户信息补齐成功，通知游戏更新
     * @param params 方法调用参数
     */
    public void improveUserInfoSuccess(String params) {
        LogHelper.i(TAG, "improveUserInfoSuccess");
        // The result code is set before finish so it is delivered together with the activity
        // result.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //通知游戏回调更新
                getActivity().setResult(RESULT_FINISH_USER_INFO);
                getActivity().finish();
            }
        });
    }

    /**
     * 压入页面操作栈
     * @param params 方法调用参数
     */
    public void pushOpStack(String params) {
        LogHelper.i(TAG, "pushOpStack=" + params);
        // The raw string is stored as it is; nothing is parsed here.
        WebOperationTrackManager.getInstance().addOperation(params);
    }

    /**
     * 上报第三方支付结果
     * @param params 方法调用参数
     */
    public void changeStoreStatus(String params) {
        LogHelper.i(TAG, "changeStoreStatus=" + params);
        WebOperationTrackManager.getInstance().reportThirdPartPayResult(params);

    }

    /**
     * 支付流程中，用户点击选择第三方充值的打点
     * @param params 方法调用参数
     */
    public void trackSelectThird(String params) {
        LogHelper.i(TAG, "trackSelectThird");
        // params is ignored; the purchase recorded is the field set by setPurchaseInfo, tagged as
        // a third-party choice.
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part");
    }
}
