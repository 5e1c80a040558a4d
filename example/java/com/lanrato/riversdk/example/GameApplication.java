/*
 * Hands the game's Application to the SDK right after super.onCreate, before any Activity is
 * created.
 */
package com.lanrato.riversdk.example;

import android.app.Application;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * The game's Application: hands itself to the SDK first thing.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RiverSDKApplicationProxy.onCreate(this);
    }
}
