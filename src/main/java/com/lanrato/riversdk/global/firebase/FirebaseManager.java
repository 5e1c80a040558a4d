/*
 * Handles push notifications for the global SDK on top of BaseFirebaseManager, through one lazily
 * created shared instance. A notification click is routed to the in-app web view or the system
 * browser, but only once a user is logged in and has chosen a role. Each click is tracked locally
 * and reported to the server. Token sync reads the current push token, encodes it, and uploads it
 * only when it differs from the copy in the inherited tokenStorage, which is updated only after
 * the server accepts the upload.
 */
package com.lanrato.riversdk.global.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.Callback;
import com.lanrato.riversdk.core.callback.PermissionCallback;
import com.lanrato.riversdk.core.firebase.base.BaseFirebaseManager;
import com.lanrato.riversdk.core.firebase.token.FirebaseTokenHelper;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.model.GameInfoManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.NotificationUtil;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.api.NotifyApi;
import com.lanrato.riversdk.global.view.GlobalNoticePermDialog;
import com.lanrato.riversdk.global.webview.launcher.WebViewLauncher;

public class FirebaseManager extends BaseFirebaseManager {

    /**
     * volatile is required for the double-checked locking in getInstance: without it, another
     * thread could see a non-null reference to an object not yet fully built.
     */
    private volatile static FirebaseManager instance;

    private FirebaseManager() {
    }

    public static FirebaseManager getInstance() {
        if (instance == null) {
            synchronized (FirebaseManager.class) {
                // Checked again under the lock because two threads can both pass the outer check;
                // only the first to take the lock creates the instance.
                if (instance == null) {
                    instance = new FirebaseManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void handleNotificationClick(Activity activity, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // Checks run in order and stop at the first failure. A null bundle returns silently; a
        // missing login or an empty role id shows a toast and returns, so nothing is opened.
        if (!GameInfoManager.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
            return;
        }
        if (StringUtils.isEmpty(GameInfoManager.getInstance().getRoleId())) {
            ToastUtil.toastByResName(activity, "g1_toast_choose_role_info");
            return;
        }

        String functionType = bundle.getString("FUNCTION_TYPE");
        String functionOpen = bundle.getString("FUNCTION_OPEN");
        String forwardLink = bundle.getString("FORWARD_LINK");
        String jumpUrl = bundle.getString("JUMP_URL");

        Bundle extras = new Bundle();
        extras.putString("url", forwardLink);

        // Example: with FUNCTION_TYPE absent and JUMP_URL set, JUMP_URL opens in the web view
        // whatever FUNCTION_OPEN says. Otherwise the URL stays FORWARD_LINK and FUNCTION_OPEN
        // decides. A value other than "browser" or "webview", including null, opens nothing.
        if (StringUtils.isEmpty(functionType) && StringUtils.isNotEmpty(jumpUrl)) {
            extras.putString("url", jumpUrl);
            openNotificationPage(activity, extras);
            return;
        }

        if ("browser".equals(functionOpen)) {
            WebViewLauncher.openBrowser(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, extras);
        } else if ("webview".equals(functionOpen)) {
            openNotificationPage(activity, extras);
        }
    }


    @Override
    protected void reportPushClick(Context context, String pushId) {
        // The local event is tracked before the upload, and all three upload callbacks ignore the
        // result, so a failed report is neither retried nor shown.
        RiverDataMonitor.getInstance().trackEvent(
                "custom_push",
                "firebase_push_clicked",
                "{}");
        //通知到服务端push click
        NotifyApi.uploadPushClick(context, pushId, new Callback<String>() { //统计通知栏点击状态
            @Override
            public void onSuccess(int statusCode, String data) {

            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {

            }

            @Override
            public void onError(int statusCode, String errorMsg) {

            }
        });
    }


    public void showNoticePermissionDialog(final Activity activity) {
        NoticePermissionDialog.Builder builder = new NoticePermissionDialog.Builder();
        builder.title = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_title");
        builder.content = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_content");
        builder.buttonText = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_btn_text");
        builder.buttonColor = ResourceUtils.getColor(activity, "g1_sdk_notice_dialog_confirm_btn_bg");

        GlobalNoticePermDialog dialog = new GlobalNoticePermDialog(activity, builder);
        builder.callback = new PermissionCallback() {
            @Override
            public void onConfirm() {
                // Confirming only opens the system notification settings; cancelling does nothing.
                NotificationUtil.openNotificationSettings(activity);
            }

            @Override
            public void onCancel() {

            }
        };
        dialog.show();
    }

    public void syncFirebaseToken(final Activity activity) {
        final Context context = activity.getApplicationContext();
        FirebaseTokenHelper.getInstance().getToken(context, new FirebaseTokenHelper.TokenCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The token is encoded before comparison, so the stored copy is kept in encoded
                // form and both sides of the equals check use the same encoding. An unchanged
                // token causes no upload.
                final String firebaseToken = EncryptUtils.encode(data.getBytes());

                String storedToken = tokenStorage.getFirebaseToken(context);
                if (!storedToken.equals(firebaseToken)) {
                    uploadFirebaseToken(context, firebaseToken);
                }
            }

            public void onFailed(int code, String msg) {
                LogHelper.d("FirebaseManager", msg);
            }
        });
    }

    private void uploadFirebaseToken(final Context context, final String token) {
        NotifyApi.uploadFirebaseToken(context, token, new Callback<String>() {
            @Override
            public void onSuccess(int statusCode, String data) {
                LogHelper.e("FirebaseManager", "uploadFirebaseToken onSuccess statusCode=" + statusCode + " data=" + data);
                // Saving only after success means a failed upload leaves the old stored value, so
                // the next sync sees a difference and uploads again.
                if (tokenStorage != null) {
                    tokenStorage.saveFirebaseToken(context, token);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseToken onFailure statusCode = " + statusCode + "errorMsg = " + errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseToken onError errorMsg = " + errorMsg);
            }
        });
    }

    @Override
    public void openNotificationPage(Activity activity, Bundle bundle) {
        WebViewLauncher.openWebView(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, bundle);
    }
}
