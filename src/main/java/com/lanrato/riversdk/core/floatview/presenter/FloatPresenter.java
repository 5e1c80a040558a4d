/*
 * Declares what the float menu's UI asks of its logic. That covers fetching the config through a
 * callback, opening the menu and an entry for an activity, telling whether any entry carries a red
 * point, and reporting a click with its return code, name and type.
 */
package com.lanrato.riversdk.core.floatview.presenter;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;

/**
 * The float menu's actions: loading its config, opening it and its entries, red points and click reports.
 */
public interface FloatPresenter {

    void getFunctionList(Context context, Callback<FunctionInfo> callback);

    boolean onMenuItemClick(Activity activity, FunctionInfo functionInfo, MenuFunctionInfo selectedMenuInfo);

    boolean showMenu(Activity activity, FunctionInfo functionInfo);

    boolean hasRedPoint(FunctionInfo functionInfo);

    void statisticClick(Activity activity, String returnCode, String functionName, String functionType);
}
