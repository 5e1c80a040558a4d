/*
 * Shows the float-menu function list from the manager's current configuration, leaving out
 * bind_award entries. The list has one column in portrait and two in landscape, under the
 * configured background image. While open it wraps the game's SWITCH callback, so an account
 * switch first finishes this screen and then forwards the result; onDestroy puts the game's
 * callback back. onCreate calls getData before initView because the adapter wraps mList and
 * initView reads mFunctionInfo for the background. Item taps are passed to a FloatMenuPresenter
 * together with the whole configuration.
 */
package com.lanrato.riversdk.global.floatview;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.GameCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.floatview.presenter.FloatPresenter;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.floatview.adapter.GameHelperAdapter;
import com.lanrato.riversdk.global.floatview.listener.ItemClickListener;
import com.lanrato.riversdk.global.floatview.presenter.FloatMenuPresenter;
import com.lanrato.riversdk.global.api.StatisticsReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 游戏助手界面
 */
public class GameHelperActivity extends BaseActivity implements ItemClickListener<MenuFunctionInfo> {

    public static final String TAG = GameHelperActivity.class.getSimpleName();

    public static final String EXTRAT_FUNCTION_INFO = "EXTRAT_FUNCTION_INFO";

    /**
     * 绑定奖励
     */
    public static final String BIND_AWARD = "bind_award";

    private ImageView ivBg;

    private ImageView btnClose;

    private RecyclerView rvFuntions;

    /**
     * The same list object is handed to the adapter, so getData must fill it in place and never
     * swap it for a new list.
     */
    private List<MenuFunctionInfo> mList = new ArrayList<>();

    private GameHelperAdapter mAdapter;

    /**
     * A snapshot of the manager's config taken in getData; later changes in the manager are not
     * seen.
     */
    private FunctionInfo mFunctionInfo;

    private FloatPresenter mPresenter;

    /**
     * The game's switch callback and the wrapper that stands in for it while this screen is open.
     */
    private GameCallback mGameSwitchCallback;

    private SDKCallback mSwitchCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is looked up by name at runtime through ResourceUtils, not through a
        // generated R field.
        setContentView(ResourceUtils.getLayoutId(this, "g1_sdk_activity_game_helper"));

        //添加打开窗口统计事件
        StatisticsReporter.reportClick(this, "1", "\u6253\u5f00\u6d6e\u5c42", "open_window");

        // 处理切换账号回调
        handleSwitchLoginAccount();

        //获取数据源
        getData();

        //初始化布局
        initView();

    }

    /**
     * 处理切换账号回调
     */
    private void handleSwitchLoginAccount() {
        // Null when the game registered no switch callback; then nothing is wrapped and onDestroy
        // has nothing to restore.
        final GameCallback gameCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        if (gameCallback != null) {
            mGameSwitchCallback = gameCallback;
            mSwitchCallback = new SDKCallback() {

                @Override
                public void onResult(int code, Map<String, String> data) {
                    LogHelper.d(TAG, "handleSwitchLoginAccount GameHelperActivity finish");
                    // Finishing first closes this screen before the game's own switch handling
                    // runs.
                    GameHelperActivity.this.finish();
                    gameCallback.onResult(code, data);
                }
            };

            // This replaces the game's registered SWITCH callback. The original is reached only
            // through the wrapper above until onDestroy puts it back.
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, mSwitchCallback);
        }

    }

    private void initView() {
        ivBg = findViewById(ResourceUtils.getResourceId(this, "iv_bg"));
        btnClose = findViewById(ResourceUtils.getResourceId(this, "btn_close"));
        rvFuntions = findViewById(ResourceUtils.getResourceId(this, "rv_funtions"));

        // A separate presenter instance from the manager's static one, used only for item clicks.
        mPresenter = new FloatMenuPresenter();

        if (DeviceUtils.isPortrait(this)) {
            rvFuntions.setLayoutManager(new LinearLayoutManager(this));
        } else {
            rvFuntions.setLayoutManager(new GridLayoutManager(this, 2));
        }

        // The adapter reads mList directly, so the rows are whatever getData left in it.
        mAdapter = new GameHelperAdapter(this, mList);

        rvFuntions.setAdapter(mAdapter);

        //关闭游戏助手
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                GameHelperActivity.this.finish();
            }
        });

        mAdapter.setOnItemClickListener(this);

        // The background is loaded only for a non-empty URL; otherwise the layout's own image
        // stays.
        if (mFunctionInfo != null) {
            String bgUrl = mFunctionInfo.getSdk_bg_url();
            if (!TextUtils.isEmpty(bgUrl)) {
                Glide.with(getApplicationContext()).load(bgUrl).into(ivBg);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the rows, for example to refresh red dots, but mList itself is not fetched
        // again, because getData runs only in onCreate.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The game's switch callback is put back, unless the wrapper was replaced meanwhile.
        if (mSwitchCallback != null
                && SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH) == mSwitchCallback) {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, mGameSwitchCallback);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    private void getData() {
        // Clearing keeps the shared list object and only empties it.
        mList.clear();
        mFunctionInfo = FloatViewManager.getInstance().getFunctionInfo();
        // With no config the list stays empty and no background is set.
        if (mFunctionInfo == null) {
            return;
        }
        List<MenuFunctionInfo> functionInfos = mFunctionInfo.getFunction_lists();

        if (functionInfos != null) {
            for (MenuFunctionInfo functionInfo : functionInfos) {
                // Entries whose type is bind_award are dropped. For example, types [shop,
                // bind_award, faq] leave two rows, shop and faq.
                if (!BIND_AWARD.equals(functionInfo.getFUNCTION_TYPE())) {
                    mList.add(functionInfo);
                }
            }
        }

    }

    @Override
    public void onItemClick(View view, MenuFunctionInfo information, int position) {
        LogHelper.i(TAG, "onClick MenuFunctionInfo = " + StringUtils.toJson(information));
        // Passes the whole config with the tapped item so the presenter can act on it.
        mPresenter.onMenuItemClick(this, mFunctionInfo, information);
    }
}
