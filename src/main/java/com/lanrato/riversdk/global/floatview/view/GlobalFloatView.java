/*
 * Draws a draggable floating logo inside a container frame that sits over the activity's decor
 * view, plus a hidden bar that appears while the logo is dragged. Touches move the logo by
 * changing its layout margins and clamp it to the measured screen size. On release, the logo is
 * hidden if it is dropped over the bar's hide area. Otherwise it snaps to the nearer side, and a
 * short tap opens the menu through FloatMenuPresenter. A static Handler runs a five-second timer
 * after which the logo clings to its edge; show, hide, touches, rotation and content-size changes
 * restart or cancel that timer. The position lives only in mFloatViewParams, so every move path
 * writes margins there and then calls setLayoutParams.
 */
package com.lanrato.riversdk.global.floatview.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.presenter.FloatPresenter;
import com.lanrato.riversdk.core.floatview.watcher.ViewSizeListener;
import com.lanrato.riversdk.core.floatview.watcher.ViewWatcher;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.view.FloatLogo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.floatview.FloatViewManager;
import com.lanrato.riversdk.global.floatview.presenter.FloatMenuPresenter;
import com.lanrato.riversdk.global.model.UserInfoCache;

/**
 * 悬浮球view
 */

public class GlobalFloatView extends FrameLayout implements ViewSizeListener{
    public static final String TAG = GlobalFloatView.class.getSimpleName();

    private Activity mActivity;
    private FrameLayout.LayoutParams mFloatViewParams;
    private GlobalHiddenBar mHiddenBar;//悬浮栏
    private FloatLogo mFloatLogo;//悬浮球
    private FunctionInfo mFunctionInfo;//配置项

    //----------------------------动画control-------------------------------------
    private static Handler handler = new Handler();
    /**
     * Delay in milliseconds before the logo clings to its edge. It restarts after every snap and
     * every show.
     */
    private static final int TIME = 5000;
    private static final int LONG_TIME = 10000;
    private static final int MOVE_DISTANCE = 20;//touch事件的move滑动最小距离，大于该值时才表示发生了move事件
    private static final int UP_DISTANCE = 10;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * mNowX and mNowY hold raw screen coordinates. The Y value has the status bar height
     * subtracted, because the container is offset by that height as its top margin.
     */
    private float mNowX;
    private float mNowY;
    /**
     * The touch offset inside the view at ACTION_DOWN. It is subtracted from the finger's raw
     * position so the logo keeps the point where it was grabbed under the finger.
     */
    private float mTouchStartX = -1;
    private float mTouchStartY;

    /**
     * A value of -1 means no restore is pending. moveLogo sets both values, show animates back
     * from the end to the start, and a drag resets them so the restore is dropped.
     */
    private int mMoveStartY = -1;//移动的起点
    private int mMoveEndY = -1;//移动的终点

    private boolean mIsMove = false;
    /**
     * Set once the timer has made the logo cling, and cleared by show, snapping, taps and the
     * final frame of moveLogo.
     */
    private boolean mIsCling = false;
    private boolean mIsShowing = false;//整个浮动按钮是否可见	(true:被显示，false:被隐藏)

    private FloatPresenter mPresenter;
    //-----------------------------内容区域大小监听---------------------------------------------
    private ViewWatcher mWatcher;

    private ViewGroup mActivityContentView;

    private int mPosition = 1;//1:左侧   2:右侧

    public static float RADIUS = 100f;

    /**
     * Leaves every field at its default and adds nothing to the window. Only the two-argument
     * constructor builds the presenter, the layout params and the logo.
     */
    public GlobalFloatView(Activity activity) {
        super(activity);
    }

    public GlobalFloatView(Activity activity, FunctionInfo functionInfo) {
        super(activity);
        LogHelper.e(TAG, "GlobalFloatView functionInfo=" + StringUtils.toText(functionInfo));

        this.mActivity = activity;
        this.mFunctionInfo = functionInfo;
        // Converts 110 dp to pixels for this display, for example 330 px at density 3. It assigns
        // the static field, so the value is shared by all instances.
        RADIUS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110f, getResources().getDisplayMetrics());

        mPresenter = new FloatMenuPresenter();
        // The view starts GONE and the screen size is measured before the views are added.
        // initLogo reads mFunctionInfo, so that field must be set before this point.
        initView();
        getScreenSize();
        addAllViews();
    }

    private void initView(){
        setVisibility(GONE);
    }

    /**
     * 获取手机屏幕的宽高
     */
    private void getScreenSize() {
        try{
            // The content view is also kept for the size watcher. Width and height are its current
            // layout size.
            mActivityContentView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            int width = mActivityContentView.getWidth();
            int height = mActivityContentView.getHeight();
            boolean isPortrait = DeviceUtils.isPortraitDevice(mActivity);
            // When DeviceUtils reports the device as not portrait but the content is taller than
            // it is wide, the two values are swapped. For example, 1080x2160 gives a width of 2160
            // and a height of 1080. The portrait case swaps the other way.
            if (isPortrait == false && width < height) {
                //不是竖屏的设备但是宽度却小于高度，那么宽高调换
                mScreenWidth = height;
                mScreenHeight = width;
            } else if (isPortrait == true && width > height) {
                //是竖屏的设备但是宽度却大于高度，那么宽高调换
                mScreenWidth = height;
                mScreenHeight = width;
            } else {
                mScreenWidth = width;
                mScreenHeight = height;
            }
        }catch (Exception e){
            e.printStackTrace();
            LogHelper.e(TAG, "getScreenSize error:" + e.getMessage());
            // Any failure falls back to the size reported by DeviceUtils, with index 0 as width
            // and index 1 as height.
            int screenSize[] = DeviceUtils.getScreenSize(mActivity);//0:width 1:height
            mScreenWidth = screenSize[0];
            mScreenHeight = screenSize[1];
        }
    }

    private FrameLayout mRootView;
    /**
     * 将悬浮球以及相关view添加到decorview
     */
    private void addAllViews() {
        // The container is reused if it already exists, so every float view in one activity shares
        // it.
        mRootView = getFloatViewContentView((FrameLayout) mActivity.getWindow().getDecorView());
        initHiddenBar();
        mFloatViewParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRootView.addView(this, mFloatViewParams);
        initLogo();
    }

    /**
     * 获取悬浮球的容器view
     * @param decorView
     */
    private FrameLayout getFloatViewContentView(FrameLayout decorView) {
        FrameLayout contentView = decorView.findViewById(ResourceUtils.getResourceId(mActivity, "g1_floatview_contentview_id"));
        if(contentView != null){
            return contentView;
        }
        contentView = new FrameLayout(mActivity);
        contentView.setId(ResourceUtils.getResourceId(mActivity,"g1_floatview_contentview_id"));

        FrameLayout.LayoutParams contentViewParams =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        final boolean bHaveStatusBar = DeviceUtils.hasStatusBar(mActivity);
        // The margins keep the container clear of the status bar and of a visible navigation bar.
        // Positions inside it are therefore measured from just below the status bar.
        if(bHaveStatusBar){
            contentViewParams.topMargin = DeviceUtils.getStatusBarHeight(mActivity);
        }
        final boolean bHaveNavigationBar = DeviceUtils.hasNavigationBar(mActivity);
        if(bHaveNavigationBar){
            boolean bNavigationBarShow = DeviceUtils.isNavigationBarShown(mActivity);
            if(bNavigationBarShow){
                contentViewParams.bottomMargin = DeviceUtils.getNavigationBarHeight(mActivity);
            }
        }

        contentView.setLayoutParams(contentViewParams);

        // Added last to the decor view, so the container is drawn above the activity's content.
        decorView.addView(contentView);
        return contentView;
    }


    /**
     * 初始化背景
     */
    private void initHiddenBar() {
        mHiddenBar = new GlobalHiddenBar(mActivity);
        FrameLayout.LayoutParams hiddenParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The bar spans the full width and is added before the logo view, so the logo is drawn on
        // top of it.
        mRootView.addView(mHiddenBar,hiddenParams);

        mHiddenBar.setVisibility(GONE);
    }

    /**
     * 判断当前的位置是否在隐藏区域内，如在则隐藏悬浮球
     * @return 是(true)，否(false)
     */
    private boolean isHideLogo() {
        boolean isHide = false;
        // The logo is hidden when its left margin lies within half the hide-area width of the
        // screen's centre, and its top margin lies between 0 and the hide-area height. For
        // example, with a 1080 px screen and a 200 px area, a left margin from 440 to 640 counts.
        if(mFloatViewParams.leftMargin>=(mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2) &&
                mFloatViewParams.leftMargin<=(mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() / 2)){//判断是否在中间_水平
        if (mFloatViewParams.topMargin >= 0 && mFloatViewParams.topMargin <= mHiddenBar.getHiddenAreaHeight()) {//判断是否在中间_垂直
            hide();
            // Recording the hidden state in FloatViewManager keeps onConfigurationChanged from
            // showing the logo again.
            FloatViewManager.getInstance().setFloatHidden(true);
            if(mPresenter!= null){
                mPresenter.statisticClick(mActivity, "1", "隐藏图标", "hide_window");
            }
            isHide = true;
        }
        }
        return isHide;
    }

    /**
     * 显示悬浮球底部的横条形界面
     */
    private void showBar() {
        if(mHiddenBar !=null){
            mHiddenBar.setVisibility(VISIBLE);

            // Uses the same area test as isHideLogo, so the highlighted background warns during a
            // drag that releasing here will hide the logo.
            if (mFloatViewParams.leftMargin >= (mScreenWidth / 2 - mHiddenBar.getHiddenAreaWidth() / 2) &&
                    mFloatViewParams.leftMargin <= (mScreenWidth / 2 + mHiddenBar.getHiddenAreaWidth() / 2)) {//判断是否在中间_水平
                if(mFloatViewParams.topMargin>=0 && mFloatViewParams.topMargin<=mHiddenBar.getHiddenAreaHeight()){//判断是否在中间_垂直
                    mHiddenBar.showBackground();
                }else{
                    mHiddenBar.hideBackground();
                }
            }else{
                mHiddenBar.hideBackground();
            }
        }
    }


    /**
     * 隐藏底部的横条形布局
     */
    private void hideBar() {
        if (mHiddenBar != null) {
            mHiddenBar.setVisibility(GONE);
        }
    }

    /**
     * 添加悬浮球(GlobalFloatView)
     */
    private void initLogo() {
        // The logo image name comes from the cached strategy store and the icon URL from
        // mFunctionInfo, so both must already be loaded when the view is built.
        mFloatLogo = new FloatLogo.Builder()
                .setLogoResName(UserInfoCache.getInstance().getStrategyStore().getImageInfo().getFloatViewLogo())
                .setLogoParams(50)
                .setHideLeftLogoResName("g1_sdk_floatview_logo_hide_left")
                .setHideRightLogoResName("g1_sdk_floatview_logo_hide_right")
                .setRedPointPicResName("g1_sdk_floatview_redpoint")
                .setRedPointMargin(5)
                .setRedPointParams(7)
                .setLogoImgUrl(mFunctionInfo.getSdk_icon())
                .build(mActivity);
        this.addView(mFloatLogo);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mNowX = event.getRawX();
        mNowY = event.getRawY() - DeviceUtils.getStatusBarHeight(mActivity);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels the cling timer so it cannot fire during the gesture.
                removeRunnable();
                mIsMove = false;
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses view-local coordinates from getX and getY. A drag starts once either axis
                // moves more than 20 px from the down point.
                if ((mTouchStartY - event.getY() > MOVE_DISTANCE ||
                        mTouchStartY - event.getY() < -MOVE_DISTANCE) ||
                        (mTouchStartX - event.getX() > MOVE_DISTANCE ||
                                mTouchStartX - event.getX() < -MOVE_DISTANCE)) {
                    // A manual drag drops any pending moveLogo restore.
                    mMoveStartY = -1;
                    mMoveEndY = -1;
                    showBar();
                    // Puts the logo in state 1, the same state used whenever clinging ends.
                    mFloatLogo.setState(1);
                    mIsMove = true;
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //重新修正floatLogo位置
                judgeLogoPosition();
                //判断当前位置是否要隐藏悬浮球，如要则隐藏悬浮球
                if(isHideLogo()){
                    // hide has already hidden the bar, cancelled the timer and reset mIsMove, so
                    // snapping and tap detection are skipped.
                    break;
                }
                //贴边处理
                suspendMoveEnd();
                //隐藏悬浮栏
                hideBar();
                // A release within 10 px of the press on both axes counts as a tap, unless the touch
                // dragged the logo (which then followed the finger). Travel between 10 and 20 px
                // neither drags nor taps. It only resets the stored touch start to 0.
                if (mTouchStartY - event.getY() >= UP_DISTANCE || mTouchStartY - event.getY() <= -UP_DISTANCE ||
                        mTouchStartX - event.getX() >= UP_DISTANCE || mTouchStartX - event.getX() <= -UP_DISTANCE) {
                    mTouchStartY = 0;
                    mTouchStartX = 0;
                } else if (!mIsMove) {
                    handleLogoClick();
                }
                mIsMove = false;
                break;
        }
        return true;
    }


    /**
     * handle logo click事件处理
     */
    public void handleLogoClick(){
        // On the touch path, suspendMoveEnd has already cleared mIsCling before this runs, so a
        // tap there always opens the menu. The clinging branch applies to other callers of this
        // public method.
        if (mIsCling) { //未贴边时点击和贴边时点击是不一样的处理
            mIsCling = false;
            mFloatLogo.setState(1);
        } else {
            if (mPresenter != null) {
                // The float view itself is tracked as the clicked view.
                RiverDataMonitor.getInstance().trackViewClick(this, this);
                mPresenter.showMenu(mActivity,mFunctionInfo);
            }
        }
    }

    /**
     * 根据新手指的坐标，更新 mFloatViewParams
     */
    private void updateViewPosition() {
        // The margin is the finger's raw position minus the grab offset. For example, raw (500,
        // 800), a status bar of 60 and a grab point of (30, 40) give a left margin of 470 and a
        // top margin of 700.
        mFloatViewParams.leftMargin = (int) (mNowX - mTouchStartX);
        mFloatViewParams.topMargin = (int) (mNowY - mTouchStartY);
        viewMoveRestrict();
        setLayoutParams(mFloatViewParams);
    }

    /**
     * move 过程中的限制条件 (不能移出屏幕区域)
     */
    private void  viewMoveRestrict(){
        // Keeps the left margin within 0 and width minus logo size, and the top margin within 0
        // and height minus logo size. For example, a 1080 px width and a 150 px logo give a
        // maximum left margin of 930.
        int logoSize = DeviceUtils.dpToPx(mActivity,mFloatLogo.getParams().getSize());
        if (mFloatViewParams.leftMargin > mScreenWidth - logoSize) {
            mFloatViewParams.leftMargin = mScreenWidth - logoSize;
        } else if (mFloatViewParams.leftMargin <= 0) {
            mFloatViewParams.leftMargin = 0;
        }

        if (mFloatViewParams.topMargin >= mScreenHeight - logoSize) {
            mFloatViewParams.topMargin = mScreenHeight - logoSize;
        } else if (mFloatViewParams.topMargin <= 0) {
            mFloatViewParams.topMargin = 0;
        }
    }

    /**
     * 手指移动结束的事件处理
     * 移动时的贴边效果
     */
    public void suspendMoveEnd() {
        // Releases left of the centre snap to x 0, and all others snap to the right edge. Both
        // sides leave the logo whole and not clinging.
        if(mScreenWidth /2 > mFloatViewParams.leftMargin){
            mFloatViewParams.leftMargin = 0;
            mIsCling = false;
            mPosition = 1;
            mFloatLogo.setState(1);
            mFloatLogo.refresh(mPosition);
        }else{
            // The logo size is converted from dp to pixels, so the right edge of the logo touches
            // the screen edge.
            int logoSize = DeviceUtils.dpToPx(mActivity,mFloatLogo.getParams().getSize());
            mFloatViewParams.leftMargin = mScreenWidth - logoSize;
            mIsCling = false;
            mPosition = 2;
            mFloatLogo.setState(1);
            mFloatLogo.refresh(mPosition);
        }
        setLayoutParams(mFloatViewParams);
        // Every snap restarts the five-second countdown to clinging.
        timerAgain();
    }

    /**
     * 重新进行定时
     */
    private void timerAgain() {
        if (null != handler) {
            // Removing the callback before posting leaves at most one pending run from this call.
            handler.removeCallbacks(clingBoundaryRunnable);
            handler.postDelayed(clingBoundaryRunnable, TIME);
        }
    }

    protected Runnable clingBoundaryRunnable = new Runnable() {
        @Override
        public void run() {
            suspendClingBoundary();
        }
    };

    /**
     * 时间间隔到了之后，执行自动贴边操作
     */
    private void suspendClingBoundary() {
        // show cancels and re-posts this runnable and resets the logo to state 1, so the clinging
        // states come after it: 2 on the left, 3 on the right. Because of that re-post, clinging
        // repeats every five seconds until something cancels it.
        show();

        if (mFloatLogo != null) {
            if (mPosition == 1) {
                mFloatLogo.setState(2);
            } else if (mPosition == 2) {
                mFloatLogo.setState(3);
            }
            mFloatLogo.refresh(mPosition);
        }

        setLayoutParams(mFloatViewParams);
        mIsCling = true;
    }

    /**
     * The handler is shared, but only this instance's runnable is removed.
     */
    public void removeRunnable() {
        handler.removeCallbacks(clingBoundaryRunnable);
    }

    /**
     * 判断当前logo的位置
     */
    private void judgeLogoPosition() {
        // Uses the same midpoint rule as suspendMoveEnd. With a 1080 px width, a left margin of
        // 539 means left (1) and 540 means right (2).
        if (mScreenWidth / 2 > mFloatViewParams.leftMargin) {
            mPosition = 1;
        } else {
            mPosition = 2;
        }
    }

    /**
     *  屏幕旋转，尺寸发生变化时调用
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //抑制悬浮球
        LogHelper.d(TAG, "onConfigurationChanged");
        // A logo the user dropped on the hide area stays hidden through rotation.
        if(FloatViewManager.getInstance().isFloatHidden()){
            //强制不让其显示
            return;
        }
        if(mFloatLogo == null) return;

        show();

        removeRunnable();
        //更新相关设置参数
        getScreenSize();
        int logoSize = DeviceUtils.dpToPx(mActivity, mFloatLogo.getParams().getSize());
        int left = mFloatViewParams.leftMargin;
        int top = mFloatViewParams.topMargin;
        // A top margin beyond the new height moves to height minus logo size. A left-side logo
        // keeps its old left margin in both orientation cases.
        if (top > mScreenHeight) {
            top = mScreenHeight - logoSize;
        }

        switch (newConfig.orientation) {
            //竖屏
            case Configuration.ORIENTATION_PORTRAIT:
                if (mPosition == 2) {
                    mFloatViewParams.leftMargin = mScreenWidth - logoSize;
                    mFloatViewParams.topMargin = top;
                } else {
                    mFloatViewParams.leftMargin = left;
                    mFloatViewParams.topMargin = top;
                }
                break;
            //横屏
            case Configuration.ORIENTATION_LANDSCAPE:
                if (mPosition == 2) {
                    mFloatViewParams.leftMargin = mScreenWidth - logoSize;
                    mFloatViewParams.topMargin = top;
                } else {
                    mFloatViewParams.leftMargin = left;
                    mFloatViewParams.topMargin = top;
                }
                break;
        }
        setLayoutParams(mFloatViewParams);
        handler.postDelayed(clingBoundaryRunnable, TIME);
    }

    /**
     * 显示悬浮球
     *  包括logo悬浮球及logo的背景picture
     */
    public void show(){
        LogHelper.e(TAG,"----------------show-----------------");
        // Cancels the timer before re-posting it at the end, so showing always restarts a full
        // five-second countdown.
        removeRunnable();
        setVisibility(VISIBLE);
        if(mFloatLogo != null) {
            setLogoRedPointState();//更新悬浮球上的红点状态
            mFloatLogo.setState(1);
            mIsCling = false;
            mFloatLogo.show();
        }
        handler.postDelayed(clingBoundaryRunnable, TIME);

        // The watcher runs only between show and hide, so content-size callbacks stop while the
        // logo is hidden.
        initWatcher();

        //进行位置的恢复
        if(mMoveStartY != -1 && mMoveEndY != -1){
            moveLogo(mMoveEndY,mMoveStartY,false);
            mMoveStartY = -1;
            mMoveEndY = -1;
        }
    }

    /**
     * 更新悬浮球上的红点状态
     */
    private void setLogoRedPointState(){
        // The red point follows the presenter's scan of mFunctionInfo, so a missing presenter or
        // missing info shows no red point.
        if(mPresenter != null && mPresenter.hasRedPoint(mFunctionInfo)){
            mFloatLogo.setRedPointState(true);
        }else{
            mFloatLogo.setRedPointState(false);
        }
    }

    /**
     * 隐藏悬浮球
     *  包括logo悬浮球及logo的背景picture
     */
    public void hide(){
        LogHelper.e(TAG,"----------------hide-----------------");

        // Hiding also drops the bar, the timer and the watcher, so nothing moves the logo while it
        // is GONE.
        hideBar();
        removeRunnable();

        mIsMove = false;
        setVisibility(GONE);

        if(mFloatLogo != null) {
            mFloatLogo.hide();
        }
        disposeWatcher();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void setShowing(boolean showing) {
        this.mIsShowing = showing;
    }

    /**
     * 监听内容区域大小发生变化
     */
    private void initWatcher(){
        // Only one watcher exists at a time, and it needs the content view found by getScreenSize.
        if(mWatcher == null && mActivityContentView != null){
            mWatcher = new ViewWatcher(mActivityContentView);
            mWatcher.setListener(this);
            mWatcher.start();
        }
    }

    /**
     * 销毁mWatcher
     */
    private void disposeWatcher(){
        // Nulling the field lets initWatcher create a fresh watcher on the next show.
        if(mWatcher != null){
            mWatcher.dispose();
            mWatcher = null;
        }
    }

    @Override
    public void onViewSizeChanged(View view, int newWidth, int newHeight) {
        // Width is updated even while not showing, and height is never updated here. Snapping
        // depends on mIsShowing, which only setShowing and destroy change, not show or hide.
        mScreenWidth = newWidth;
        if(!mIsShowing) return;
        suspendMoveEnd();
    }

    /**
     * 纵向移动悬浮球位置
     * @param startY
     * @param endY
     * @param clearCling 为true时，移动到终点后取消贴边状态
     */
    public void moveLogo(final int startY, final int endY, final boolean clearCling){
        // Records the span so the next show moves the logo back to startY. A drag clears it.
        this.mMoveStartY = startY;
        mMoveEndY = endY;
        // Animates the top margin from startY to endY over 800 ms. It is not clamped to the screen
        // the way a drag is.
        ValueAnimator move = ValueAnimator.ofInt(startY,endY);
        move.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if(mFloatLogo != null) {
                    int y = (Integer) animation.getAnimatedValue();
                    mFloatViewParams.topMargin = y;
                    setLayoutParams(mFloatViewParams);
                    // Clinging is cleared only on the final frame, and only when clearCling is true.
                    if (y == endY ) {
                        if (clearCling && mIsCling) {
                            mIsCling = false;
                            mFloatLogo.setState(1);
                        }
                    }
                }
            }
        });

        move.setDuration(800);
        move.setTarget(this);
        move.start();
    }

    /**
     * Only the red-point check and the menu use the new info from here on. The logo image is not
     * rebuilt, and the red point updates on the next show.
     */
    public void setFunctionInfo(FunctionInfo functionInfo) {
        this.mFunctionInfo=functionInfo;
    }

    public void destroy(){
        // Animations are cleared while the logo and bar references still exist, because those
        // references are nulled below. Setting mIsShowing to false also stops content-size changes
        // from snapping the logo.
        this.clearAnimation();
        mFloatLogo.clearAnimation();
        mHiddenBar.clearAnimation();


        this.mIsMove=false;
        this.mIsCling=false;
        this.mIsShowing=false;
        this.mFloatLogo=null;
        this.mHiddenBar=null;
        this.mFunctionInfo=null;
        removeRunnable();
    }
}
