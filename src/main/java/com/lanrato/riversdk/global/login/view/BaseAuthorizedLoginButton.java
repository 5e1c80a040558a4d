/*
 * Base layout for a third-party login button. The constructor stores the context, presenter and
 * callback, then inflates a shared row layout into itself and fills the icon and label from
 * abstract hooks. Those hooks run inside the superclass constructor, before any subclass field is
 * set, so they may rely only on the fields this class assigns first. A click on the row is logged
 * with RiverDataMonitor and then calls the subclass login with the stored callback.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.login.presenter.LoginPresenter;

import java.util.Map;

/**
 * 显示登录授权按钮抽象类
 */

public abstract class BaseAuthorizedLoginButton extends RelativeLayout {
    protected Context mContext;
    protected LoginPresenter mPresenter;
    protected Callback mCallback;
    protected View contentView;
    protected RelativeLayout rlLogin;
    protected ImageView ivAppIcon; // icon由子类提供
    protected TextView tvAppName;  // appName由子类提供

    public BaseAuthorizedLoginButton(Context context, LoginPresenter loginPresenter, Callback<Map<String, String>> callback) {
        super(context);

        mContext = context;
        mPresenter = loginPresenter;
        mCallback = callback;
        // initView must come after the three assignments above, because the subclass hooks it
        // calls read mContext.
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        //用layoutInflater来加载布局文件
        contentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "g1_sdk_login_button_layout"), this);
        rlLogin = contentView.findViewById(ResourceUtils.getResourceId(mContext, "rl_login"));
        ivAppIcon = contentView.findViewById(ResourceUtils.getResourceId(mContext, "iv_login_app_icon"));
        tvAppName = contentView.findViewById(ResourceUtils.getResourceId(mContext, "tv_login_app_name"));
        //设置icon
        ivAppIcon.setImageResource(getAuthorizedAppIconResId());
        //设置appName
        tvAppName.setText(getContext().getApplicationContext().getString(getAuthorizedAppNameId()));
        rlLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                // The cast means the button must be built with an Activity as its context, or a
                // click throws ClassCastException.
                login((Activity) mContext, mCallback);
            }
        });
    }

    public abstract void login(Activity activity, Callback<Map<String, String>> callback); //登录抽象方法
    public abstract UserType getLoginType(); //获取登录类型，子类实现
    public abstract int getAuthorizedAppIconResId(); //获取第三方授权提供商的icon
    public abstract int getAuthorizedAppNameId(); //获取第三方认证提供商的名字(id值, 返回自身的string.xml中获得)
}
