/*
 * Plays the game side of the SDK. onCreate builds the SDK object by class name, and each lifecycle
 * method forwards to it, so the SDK sees the same create, resume, pause, destroy and result events
 * as the Activity. Each public step makes one SDK call with fixed example values. Steps that
 * report back pass a callback from printer or showPrinter; both end in print, which raises
 * callbacks, the count ExampleRun waits on. Steps without a callback only print a note and leave
 * the count unchanged.
 */
package com.lanrato.riversdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.factory.ClassFactory;
import com.lanrato.riversdk.global.GlobalSDKApi;

import java.util.Map;

/**
 * The game's Activity: calls the SDK in a game's order and prints every callback.
 */
public class GameActivity extends Activity {

    /** 1 = English, in the SDK's language order. */
    public static final int LANGUAGE_ENGLISH = 1;

    /**
     * Set in onCreate; every step method needs onCreate to have run first.
     */
    private GlobalSDKApi sdk;

    /** The number of callbacks printed so far. */
    public int callbacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The object ClassFactory builds is cast, so the named class must be GlobalSDKApi or a
        // subclass of it.
        sdk = (GlobalSDKApi) ClassFactory.createByName("com.lanrato.riversdk.global.GlobalSDKApi");
        sdk.onCreate(this);
        // Registered before any login, so a switch account result is also printed and counted.
        sdk.sqSDKSetSwitchAccountCallback(printer("switch account"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK is told before super.onPause and super.onDestroy, the reverse of resume, where
        // super runs first.
        sdk.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens the SDK started are passed back to it after the framework's
        // handling.
        sdk.onActivityResult(this, requestCode, resultCode, data);
    }

    public void init() {
        sdk.sqSDKInit(this, printer("init"));
    }

    public void setLanguage() {
        sdk.sqSDKSetLocalLanguage(this, LANGUAGE_ENGLISH);
        note("language set to English");
    }

    public void autoLogin() {
        sdk.sqSDKAutoLogin(this, printer("auto login"));
    }

    public void reportRole() {
        // Every role value is passed as a string, including numbers such as the level "12".
        Bundle role = new Bundle();
        role.putString("serverCode", "s1");
        role.putString("roleId", "r100");
        role.putString("roleName", "Hero");
        role.putString("roleLevel", "12");
        role.putString("vipLevel", "1");
        role.putString("diamonds", "50");
        sdk.sqSDKReportServerCode(this, role);
        note("role reported: server s1, role r100");
    }

    public void openGameHelper() {
        sdk.sqSDKOpenGameHelper(this);
    }

    public void openUserCenter() {
        sdk.sqSDKPresentUserCenterView(this, showPrinter("user center"));
    }

    public void purchase() {
        // Uses the same role, name, level and server values as reportRole.
        sdk.sqSDKInAppPurchase(this, "r100", "Hero", "12", "s1", "gem_100", "cp-order-1", "gem_100",
                "", 1, printer("purchase"));
    }

    public void share(String imagePath) {
        sdk.sqSDKShareToSocialAPP(this, SocialType.FACEBOOK_TYPE, "share-1", imagePath, "s1", "r100",
                "Hero", printer("share"));
    }

    public void trackEvent() {
        sdk.sqSDKTrackGameEvent("level_up", "level", "12");
        note("event tracked: level_up level=12");
    }

    public void logout() {
        sdk.sqSDKLogout(this, printer("logout"));
    }

    private SDKCallback printer(final String job) {
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                // String.valueOf prints "null" when the SDK gives no data map.
                print(job, code, String.valueOf(data));
            }
        };
    }

    private ShowViewCallback showPrinter(final String job) {
        return new ShowViewCallback() {
            @Override
            public void onResult(int code, Map<String, String> data) {
                print(job, code, String.valueOf(data));
            }
        };
    }

    private void print(String job, int code, String data) {
        // The count is raised before printing; ExampleRun's waits read this field.
        callbacks++;
        System.out.println("[game] " + job + " callback -> code=" + code + " data=" + data);
    }

    /** A call that has no callback. */
    private void note(String what) {
        System.out.println("[game] " + what);
    }
}
