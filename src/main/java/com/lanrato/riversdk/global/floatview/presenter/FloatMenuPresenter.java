/*
 * Fetches the floating-menu configuration from the server, parses it with Gson into a
 * FunctionInfo, stores it through LoginConfigManager and hands it to the caller's callback. When a
 * menu entry is clicked, it first clears that entry's red point. That means reporting the read
 * state to the server and saving the cached configuration again. It then reports the click and
 * opens the entry's link in the system browser or an embedded web view, depending on the entry's
 * open mode. Opening the menu starts GameHelperActivity, and hasRedPoint tells the float view
 * whether any entry still carries an unread marker.
 */
package com.lanrato.riversdk.global.floatview.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.floatview.presenter.FloatPresenter;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.global.api.StatisticsReporter;
import com.lanrato.riversdk.global.login.config.LoginConfigManager;
import com.lanrato.riversdk.global.webview.launcher.WebViewLauncher;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

/**
 * 悬浮菜单控制类
 */

public class FloatMenuPresenter implements FloatPresenter{
    public static final String TAG = FloatMenuPresenter.class.getSimpleName();
    /**
     * Compared with a clicked entry's function type to send an extra user-center tracking event.
     */
    public static final String USER_CENTER_TYPE = "user_center";//用户中心的FUNCTION_TYPE
    @Override
    public void getFunctionList(Context context,Callback<FunctionInfo> callback){
        // The request completes asynchronously, and each of its three outcomes is logged and then
        // forwarded to the caller's callback with the same code and message.
        StatisticsReporter.requestFunctionList(context, new Callback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                LogHelper.i(TAG, "getFunctionList onSuccess statusCode = " + statusCode + " jsonObject = " + StringUtils.toText(jsonObject));
                // A success with no JSON body is turned into onError with code 0, so the caller
                // never sees a null body on the success path.
                if (jsonObject == null) {
                    callback.onError(0, "server error!!!");
                } else {
                    Gson gson = GsonUtils.getGson();
                    FunctionInfo functionInfo;
                    try{
                        // Parsing goes through the JSON string form. Any exception is reported as
                        // onError with code 0, and the method returns without calling onSuccess.
                        functionInfo = gson.fromJson(jsonObject.toString(), FunctionInfo.class);
                    }catch (Exception e){
                        e.printStackTrace();
                        callback.onError(0, e.toString());
                        return;
                    }
                    // Only a non-null result updates the stored SDK URL and the cached
                    // configuration. The success callback below runs with status 1 either way.
                    if (functionInfo != null) {
                        LoginConfigManager.getInstance().setSdkUrl(context,functionInfo.getSdk_url());
                        LoginConfigManager.getInstance().saveFunctionInfo(context, functionInfo);
                    }
                    callback.onSuccess(1, functionInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                LogHelper.w(TAG, "getFunctionList onFailure statusCode = " + statusCode + " error msg = " + error);
                callback.onFailure(statusCode, error);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e(TAG, "getFunctionList onError code=" + code + " msg = " + msg);
                callback.onError(code, msg);
            }
        });
    }

    @Override
    public boolean onMenuItemClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo selectedMenuInfo) {
        // Returns false when either argument is null, and no red point is cleared and no click is
        // reported.
        if (functionInfo == null || selectedMenuInfo == null) {
            return false;
        }
        final String FUNCTION_TYPE = selectedMenuInfo.getFUNCTION_TYPE();
        final String FUNCTION_OPEN = selectedMenuInfo.getFUNCTION_OPEN();
        final String FUNCTION_NAME = selectedMenuInfo.getFUNCTION_NAME();
        final String FORWARD_LINK = selectedMenuInfo.getFORWARD_LINK();
        Bundle bundle = new Bundle();
        // Both open modes below read the link from the "url" key of this bundle.
        bundle.putString("url", FORWARD_LINK);
        // The entry's red point is cleared and the click is reported before any page opens. Every
        // click report sends return code "1".
        clearRedPoint(activity, functionInfo, selectedMenuInfo);
        statisticClick(activity, "1", FUNCTION_NAME, FUNCTION_TYPE);

        // This is sent in addition to the generic click report above, not instead of it.
        if (USER_CENTER_TYPE.equals(selectedMenuInfo.getFUNCTION_TYPE())) {
            RiverDataMonitor.getInstance().trackUserCenter("open");
        }

        // Any other open mode, including null, opens nothing. The red point is still cleared and
        // true is still returned.
        if ("browser".equals(FUNCTION_OPEN)) {
            //直接打开浏览器
            WebViewLauncher.openBrowser(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
        }else if("webview".equals(FUNCTION_OPEN)){
            //内嵌webview加载页面
            WebViewLauncher.openWebView(activity, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
        }
        return true;
    }

    /**
     * 展示画面
     * @param activity
     * @return 是否展示画面
     */
    @Override
    public boolean showMenu(Activity activity,FunctionInfo functionInfo) {
        // The functionInfo argument is not used here. The helper activity is started from the
        // given activity, and the result is always true.
        activity.startActivity(new Intent(activity, GameHelperActivity.class));
        return true;
    }

    @Override
    public boolean hasRedPoint(FunctionInfo functionInfo) {
        // Returns true at the first entry whose HAS_RED_POINT equals "1". For example, flags "0",
        // "1", "0" stop at the second entry. A null info, a null list or an empty list all give
        // false.
        if(functionInfo != null && functionInfo.getFunction_lists() != null &&functionInfo.getFunction_lists().size() != 0){
            List<MenuFunctionInfo> functionLists = functionInfo.getFunction_lists();
            final int size = functionLists.size();
            for(int i=0; i<size; i++){
                MenuFunctionInfo menuFunctionInfo = functionLists.get(i);
                if("1".equals(menuFunctionInfo.getHAS_RED_POINT())){
                    return true;
                }
            }
            return false;
        }else{
            return false;
        }
    }

    @Override
    public void statisticClick(Activity activity, String return_code, String function_name, String function_type) {
        LogHelper.w(TAG,"statisticClick ext=" + return_code + " function_name=" + function_name + " functionType=" + function_type );
        // The click is logged even when the type is empty, but nothing is sent to the server in
        // that case.
        if(StringUtils.isEmpty(function_type))return;
        StatisticsReporter.reportClick(activity,return_code,function_name,function_type);
    }

    /**
     *  将红点弹窗更改为不显示状态
     * @param activity
     * @param functionInfo 配置信息
     */
    private void clearRedPoint(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo selectedMenuInfo){
        //当前点击未读状态：未读———已读
        if (selectedMenuInfo != null && "1".equals(selectedMenuInfo.getHAS_RED_POINT())) {
            // The in-memory flag changes first so that the save below writes the updated state. It
            // only reaches the cache if selectedMenuInfo is one of functionInfo's entries.
            selectedMenuInfo.setHAS_RED_POINT("0");
            //更新服务器状态
            setUnreadState(activity,selectedMenuInfo.getFUNCTION_CONFIG_ID());
            //更新本地缓存
            syncFunctionInfo(activity,functionInfo);
        }
    }

    /**
     * 更新服务端已读状态(动作)
     * @param activity
     * @param configId
     */
    public void setUnreadState(Activity activity, final String configId){
        LogHelper.w(TAG, "setUnreadState configId=" + configId);
        // An empty config id is logged but not reported, so the server keeps the entry unread.
        if(StringUtils.isEmpty(configId)) return;
        StatisticsReporter.reportUnread(activity, configId);
    }

    /**
     * 同步配置项本地信息
     * @param activity
     * @param functionInfo
     */
    private void syncFunctionInfo(Activity activity,FunctionInfo functionInfo){
        // Overwrites the cached configuration with the whole given object, not just the changed
        // entry.
        LoginConfigManager.getInstance().saveFunctionInfo(activity, functionInfo);
    }
}
