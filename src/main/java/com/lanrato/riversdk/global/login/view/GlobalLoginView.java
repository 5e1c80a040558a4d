/*
 * Builds the account-and-password login screen. It inflates its layout into itself, pre-fills the
 * last saved credentials, adds a row of third-party login buttons and passes clicks to the
 * LoginPresenter. Saved account history is read on a background thread into mAccountList, which
 * feeds a lazily built drop-down PopupWindow; that popup's adapter reports picks, deletions and
 * clearing back through this view. Login results return through the Callback methods: success
 * shows a welcome dialog and forwards the data to the game's login callback, while failure shows
 * the message and reports it to a registered LoginResultCallback.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.GameCallback;
import com.lanrato.riversdk.core.callback.LoginResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.model.AccountInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.global.login.adapter.AccountListAdapter;
import com.lanrato.riversdk.global.login.bind.GlobalBaseLoginManager;
import com.lanrato.riversdk.global.login.bind.GlobalLoginManager;
import com.lanrato.riversdk.global.login.presenter.LoginPresenter;
import com.lanrato.riversdk.global.login.storage.AccountStorage;
import com.lanrato.riversdk.global.utils.LoginSupportChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalLoginView extends IView
        implements AdapterView.OnItemClickListener, Callback<Map<String, String>>, AccountListAdapter.AccountActionListener {
    public static final String TAG = "GlobalLoginView";

    private LinearLayout llAuthrizedAppList;
    private EditText etAccount;
    private EditText etPassword;
    private Button btnLogin;
    private Button btnRegister;
    private ImageView ivForgetPwd;
    private ImageView ivMoreAccount;
    private LoginPresenter presenter;
    private PopupWindow accountListView;
    /**
     * Filled on a background thread by initLocalData, so it can still be null just after
     * construction. The popup adapter gets whatever reference this field holds when the popup is
     * first opened.
     */
    private ArrayList<AccountInfo> mAccountList;//历史登录账号列表

    /**
     * This constructor and the single-Activity one leave presenter null, so clicks do nothing
     * until setLoginPresenter is called.
     */
    public GlobalLoginView(Activity mActivity, Bundle savedInstanceState) {
        super(mActivity, savedInstanceState);
        initView();
        initLocalData();
    }

    public static GlobalLoginView newInstance(Activity context, LoginPresenter presenter) {
        GlobalLoginView globalLoginView = new GlobalLoginView(context, presenter);
        globalLoginView.setTag(TAG);
        return globalLoginView;
    }

    public GlobalLoginView(Activity mActivity) {
        super(mActivity);
        initView();
        initLocalData();
    }

    /**
     * The presenter is assigned before initView because addAuthorizedLoginBtn hands it to every
     * third-party button it creates. With the other constructors those buttons receive null,
     * whatever is set later.
     */
    public GlobalLoginView(Activity mActivity, LoginPresenter presenter) {
        super(mActivity);
        this.presenter = presenter;
        initView();
        initLocalData();
    }

    private void initView() {
        // This view is passed as the parent, so the layout's views become its children and
        // findViewById below can reach them.
        inflate(mActivity,
                ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_view_layout"),
                this);
        llAuthrizedAppList = findViewById(ResourceUtils.getResourceId(this.getContext(), "ll_authrized_app_list"));
        etAccount = findViewById(ResourceUtils.getResourceId(this.getContext(), "et_account"));
        etPassword = findViewById(ResourceUtils.getResourceId(this.getContext(), "et_password"));
        setEditTextPwdInputType(etPassword);
        btnLogin = findViewById(ResourceUtils.getResourceId(this.getContext(), "btn_login"));
        btnRegister = findViewById(ResourceUtils.getResourceId(this.getContext(), "btn_register"));
        ivForgetPwd = findViewById(ResourceUtils.getResourceId(this.getContext(), "iv_forget_pwd"));
        ivMoreAccount = findViewById(ResourceUtils.getResourceId(this.getContext(), "iv_more_account"));
        // All four clickable views share this view's onClick, which tells them apart by identity.
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        ivForgetPwd.setOnClickListener(this);
        ivMoreAccount.setOnClickListener(this);
        //展示之前保存的账号密码
        String account = AccountStorage.getInstance().getLastAccount(this.getActivity());
        String password = AccountStorage.getInstance().getLastPassword(this.getActivity());
        // Both fields are written when either saved value is non-empty. Clearing both stored
        // values, as empty() does, stops the pre-fill.
        if(StringUtils.isNotEmpty(account) || StringUtils.isNotEmpty(password)) {
            etAccount.setText(account);
            etPassword.setText(password);
        }
        addAuthorizedLoginBtn();
        this.setTag(TAG);
    }

    /**
     * Reads the configured third-party login types from a string array resource. If the array is
     * empty it returns early, so not even the anonymous button is added.
     */
    private void addAuthorizedLoginBtn() {
        String[] thirdLoginTypes =
                getResources().getStringArray(ResourceUtils.getArrayId(getContext(), "g1_sdk_third_login_type_array"));
        if (thirdLoginTypes == null || thirdLoginTypes.length == 0) {
            return;
        }
        //匿名登录方式默认第一个
        List<String> loginTypeList = new ArrayList<>();
        for (String type : thirdLoginTypes) {
            loginTypeList.add(type);
        }
        // The anonymous type is put first only when the array lacks it; if listed, it keeps its
        // configured place. For example, an array of types A and B gives ANYNOMOUS_TYPE, A, B.
        if (!loginTypeList.contains(UserType.ANYNOMOUS_TYPE.name())) {
            loginTypeList.add(0, UserType.ANYNOMOUS_TYPE.name());
        }
        for (String type : loginTypeList) {
            LogHelper.d(TAG, "login type=" + type);
            BaseAuthorizedLoginButton button =
                    LoginSupportChecker.createLoginButton(UserType.toUserType(type), getContext(), presenter, this);
            // LoginSupportChecker returns null for types it builds no button for; those are
            // skipped and leave no gap.
            if (button == null) {
                continue;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            // With weight 1 on each, the buttons split the free space of llAuthrizedAppList
            // equally.
            params.weight = 1;
            llAuthrizedAppList.addView(button, params);
        }
    }

    public void setLoginPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(final View view) {
        // The click is tracked before the presenter check, so it is recorded even when nothing
        // else happens.
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        if (presenter == null) {
            return;
        }

        if (view.equals(btnLogin)) {
            String accountStr = etAccount.getText().toString().trim();
            String pwdStr = etPassword.getText().toString().trim();
            // Input is trimmed but not validated here. Passing this as the callback routes the
            // outcome to onSuccess, onFailure or onError.
            presenter.loginWithAccount(getActivity(), accountStr, pwdStr, this);
        } else if (view.equals(btnRegister)) {
            presenter.showRegister();
        } else if (view.equals(ivForgetPwd)) {
            presenter.openHelpCenter(getActivity());
        } else if (view.equals(ivMoreAccount)) {
            showAccountList();
        }
    }

    private void showAccountList() {
        // The popup is built once on first use and reused for later opens.
        if (accountListView == null) {
            initPopWindow();
        }
        accountListView.showAsDropDown(etAccount, 0, 0);
    }

    private void initPopWindow() {
        // Width is taken from the account field's parent at first open, height is fixed at 300
        // pixels, and the window is focusable.
        accountListView = new PopupWindow(etAccount, ((View)etAccount.getParent()).getWidth(), 300, true);
        accountListView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each time the popup closes, the history size is checked again to decide whether
                // the more-accounts arrow stays.
                updateAccountList();
            }
        });
        View popView = LayoutInflater.from(mActivity).inflate(ResourceUtils.getLayoutId(mActivity, "g1_sdk_login_pop_account_list"), null);
        ListView lvAccountList = popView.findViewById(ResourceUtils.getResourceId(mActivity, "lvAccountList"));
        AccountListAdapter adapter = new AccountListAdapter(mActivity, mAccountList, this);
        lvAccountList.setAdapter(adapter);
        lvAccountList.setOnItemClickListener(this);
        accountListView.setContentView(popView);
        accountListView.setTouchable(true);
        accountListView.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initLocalData() {
        // Storage is read off the UI thread; updateAccountList then moves back to the UI thread
        // before touching views.
        TaskExecutor.getInstance().executeInBackground(new Runnable() {
            @Override
            public void run() {
                mAccountList = AccountStorage.getInstance().getAccountList(mActivity.getApplicationContext());
                updateAccountList();
            }
        });
    }

    private void updateAccountList() {
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With 0 or 1 saved accounts the arrow is hidden; with 2 or more it is left as it
                // is. This method only ever hides it.
                if (mAccountList == null || mAccountList.size() < 2) {
                    ivMoreAccount.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing also fires the dismiss listener. The position indexes mAccountList directly,
        // the same list the adapter was built from.
        accountListView.dismiss();
        AccountInfo account = mAccountList.get(position);
        etAccount.setText(account.getAccount());
        etPassword.setText(account.getPassword());
    }

    /**
     * Removes the account from storage by its name. If it is the one now typed in, the fields are
     * refilled from the first list entry; if the list is empty, they stay unchanged.
     */
    @Override
    public void delete(AccountInfo account) {
        //更新本地保存的数据
        AccountStorage.getInstance().deleteAccount(mActivity, account.getAccount());
        String accountStr = etAccount.getText().toString().trim();
        if (account.getAccount().equals(accountStr)) {
            if (mAccountList.size() > 0) { //如果被删除的账号为用户当前输入框中的账号且账户列表还有其他账号，则显示最近的账号信息
                AccountInfo firstAccount = mAccountList.get(0);
                etAccount.setText(firstAccount.getAccount());
                etPassword.setText(firstAccount.getPassword());
            }
        }
    }

    /**
     * Besides clearing the fields and hiding the arrow, the stored last account and password are
     * blanked so the next screen starts empty.
     */
    @Override
    public void empty() {
        etAccount.setText("");
        etPassword.setText("");
        ivMoreAccount.setVisibility(View.GONE);
        AccountStorage.getInstance().saveLastAccount(mActivity.getApplicationContext(), "");
        AccountStorage.getInstance().saveLastPassword(mActivity.getApplicationContext(), "");
        accountListView.dismiss();
    }

    @Override
    public void onSuccess(int code, Map<String, String> data) {
        // Only the exact value "1" sets the activity result; a missing key or any other value
        // leaves the result untouched.
        if ("1".equals(data.get("NEED_COMPLETE"))) {
            mActivity.setResult(GlobalBaseLoginManager.REQUEST_TRANSPARENT_VIEW);
        }
        //弹出欢迎信息
        presenter.showWelcomeDialog(mActivity);
        GameCallback callback =
                SDKCallbackInstance.getInstance().getGameCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        // Login data reaches the game only when a login GameCallback is registered.
        if (callback != null) {
            GlobalLoginManager.getInstance().callback2Game(data, callback);
        }
    }

    /**
     * Failure and error share one path in errorCallback.
     */
    @Override
    public void onFailure(int code, String msg) {
        errorCallback(code, msg);
    }

    @Override
    public void onError(int code, String msg) {
        errorCallback(code, msg);
    }

    private void errorCallback(int code, String msg) {
        // A null or empty message does nothing at all: no toast and no callback to the game.
        if (StringUtils.isNotEmpty(msg)) {
            presenter.showToastMessage(mActivity, msg);
            SDKCallback callback = (SDKCallback) SDKCallbackInstance.getInstance().getSDKCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
            // The callback is attached to the activity before onResult, and the message goes in
            // the map under the key "msg".
            if (callback != null && callback instanceof LoginResultCallback) {
                Map<String, String> data = new HashMap<>();
                data.put("msg", msg);
                ((LoginResultCallback) callback).attach(mActivity);
                ((LoginResultCallback) callback).onResult(mActivity, code, data);
            }
        }
    }

    /**
     * The lifecycle hooks are no-ops; only onActivityResult acts.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded to the GlobalLoginManager singleton.
        GlobalLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
