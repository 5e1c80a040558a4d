/*
 * Hosts the login and register screens inside one frame and shows one at a time. Each screen is
 * created on first request, found by its tag, and pushed onto a back stack whenever it is shown.
 * The LoginPresenter is built with this view, so presenter navigation calls come back to
 * showLoginView, showRegisterView and onBackPressed. Back pops the current screen and shows the
 * one below it, and finishes the activity once the stack is empty. Activity lifecycle calls go
 * only to the screen that is currently showing.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.global.login.presenter.LoginPresenter;
import com.lanrato.riversdk.global.logo.model.ImageInfo;
import com.lanrato.riversdk.global.model.UserInfoCache;

import java.util.Stack;

/**
 * 登录和注册内容界面的公共父容器
 */

public class GlobalLoginContentView extends IView {
    public static final String TAG = "GlobalLoginContentView";

    private FrameLayout flContentView;
    private ImageView ivSdkIcon;
    private ImageView ivSdkLogo;
    /**
     * Each screen appears in the stack at most once, and after showView the top of the stack is
     * the screen that is showing.
     */
    private Stack<IView> viewStack = new Stack<>();
    private IView showingView;
    private ViewFactory viewFactory = new ViewFactory();
    private LoginPresenter presenter;

    public GlobalLoginContentView(Activity activity) {
        super(activity);
        // The presenter must exist before initView, because addDefaultView builds the login screen
        // through ViewFactory, which passes the presenter in.
        presenter = new LoginPresenter(this);
        initView();
    }

    public GlobalLoginContentView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        presenter = new LoginPresenter(this);
        initView();
    }

    private void initView() {
        FrameLayout.LayoutParams contentVp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        contentVp.gravity = Gravity.CENTER;
        this.setLayoutParams(contentVp);
        // #80000000 is black at about half opacity, which dims whatever lies behind the container.
        this.setBackgroundColor(Color.parseColor("#80000000"));

        inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_content_view_layout"), this);
        ivSdkIcon = findViewById(ResourceUtils.getResourceId(getContext(), "iv_sdk_icon"));
        ivSdkLogo = findViewById(ResourceUtils.getResourceId(getContext(), "iv_sdk_logo"));
        flContentView = findViewById(ResourceUtils.getResourceId(getContext(), "fl_content_view"));

        modifySDKRes();

        // The flag defaults to false. Only the icon is hidden, and INVISIBLE keeps its space in
        // the layout.
        boolean isHide = ConfigManager.getInstance().getSdkConfig().getBoolData("RiverSDK.HideSDKLogo", false);
        if (isHide) {
            ivSdkIcon.setVisibility(View.INVISIBLE);
        }

        setTag(TAG);

        addDefaultView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void addDefaultView() {
        showLoginView();
    }

    /**
     * 添加对应的登录布局到小窗口主容器
     */
    public void showLoginView() {
        // A screen is created only when no child has this tag yet, so repeated calls reuse the
        // same instance.
        if (findChild("GlobalLoginView") == null) {
            addChild(viewFactory.createLoginView("GlobalLoginView"));
        }

        showView("GlobalLoginView");
    }

    public void showRegisterView() {
        if (findChild("GlobalRegisterView") == null) {
            addChild(viewFactory.createLoginView("GlobalRegisterView"));
        }

        showView("GlobalRegisterView");
    }

    public void showView(String tag) {
        View view = findChild(tag);
        // Asking for the screen already showing, or for a tag with no child, leaves the visibility
        // and the stack unchanged.
        if (view != null && !view.equals(showingView)) {
            if (showingView != null) {
                showingView.setVisibility(View.GONE);
            }
            view.setVisibility(View.VISIBLE);
            showingView = (IView) view;
            putView2Stack(showingView);
        }
    }

    /**
     * IView 压入堆栈存储起来
     */
    public void putView2Stack(IView view) {
        //如果已存在，则移除
        if (viewStack.contains(view)) {
            viewStack.remove(view);
        }

        viewStack.add(view);
    }

    /**
     * pop 出来后，直接移除
     */
    public IView popViewFromStack() {
        IView view = null;
        // An empty stack returns null instead of throwing EmptyStackException.
        if (!viewStack.empty()) {
            view = viewStack.pop();
        }
        return view;
    }

    /**
     * 获取栈顶元素
     */
    public IView peekViewFromStack() {
        IView view = null;
        if (!viewStack.empty()) {
            view = viewStack.peek();
        }
        return view;
    }

    public void addChild(IView view) {
        if (view != null) {
            flContentView.addView(view);
        }
    }

    public void addChild(IView view, FrameLayout.LayoutParams layoutParams) {
        if (view != null && layoutParams != null) {
            flContentView.addView(view, layoutParams);
        }
    }

    public void removeChild(View view) {
        if (view != null) {
            flContentView.removeView(view);
        }
    }

    public View findChild(String tag) {
        // An empty tag returns null without searching the frame.
        if (StringUtils.isNotEmpty(tag)) {
            return flContentView.findViewWithTag(tag);
        } else {
            return null;
        }
    }

    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (presenter != null) {

        }
    }

    @Override
    public void onCreate(Activity activity) {
        // Each lifecycle callback below reaches only showingView; hidden screens get none of them.
        if (showingView != null) {
            showingView.onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (showingView != null) {
            showingView.onStart(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (showingView != null) {
            showingView.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (showingView != null) {
            showingView.onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (showingView != null) {
            showingView.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (showingView != null) {
            showingView.onDestroy(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (showingView != null) {
            showingView.onRestart(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (showingView != null) {
            showingView.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //每次返回时，移除当前栈顶元素，访问其下一个
        popViewFromStack();

        IView peekView = peekViewFromStack();
        if (peekView != null) {
            // The peeked screen is shown again by its tag. For example, [Login, Register] pops
            // Register, peeks Login and shows it, and the next back empties the stack and finishes
            // the activity.
            String tag = peekView.getTag().toString();
            showView(tag);
        } else {
            //此时所有元素已经全部清空
            if (presenter != null) {
                presenter.finishActivity(getActivity());
            }
        }
    }

    private class ViewFactory {
        public IView createLoginView(String tag) {
            IView view = null;
            // Any other tag gives null; addChild ignores null, so showView then finds nothing to
            // show.
            if ("GlobalLoginView".equals(tag)) {
                view = GlobalLoginView.newInstance(getActivity(), presenter);
            } else if ("GlobalRegisterView".equals(tag)) {
                view = GlobalRegisterView.newInstance(getActivity(), presenter);
            }

            return view;
        }
    }


    private void modifySDKRes(){
        // The strategy store supplies drawable names, not ids; each name is turned into an id by
        // ResourceUtils before it is set on the image.
        ImageInfo imageInfo = UserInfoCache.getInstance().getStrategyStore().getImageInfo();

        if (ivSdkIcon != null) {
            int sdkIconId = ResourceUtils.getDrawableId(getActivity(), imageInfo.getSdkIcon());
            ivSdkIcon.setImageResource(sdkIconId);
        }

        if (ivSdkLogo != null) {
            int sdkLogoId = ResourceUtils.getDrawableId(getActivity(), imageInfo.getDefaultSdkLogo());
            ivSdkLogo.setImageResource(sdkLogoId);
        }
    }
}
