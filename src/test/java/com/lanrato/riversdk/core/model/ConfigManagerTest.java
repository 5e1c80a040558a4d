/*
 * Robolectric tests of ConfigManager and GameInfoManager. Before each test, setUp loads the
 * configuration by class name from the test application's assets. One test reads keys through each
 * accessor, with and without defaults. The other stores a logged-in session, sets a language,
 * resets, and checks what survives; both managers are singletons, so their state carries from one
 * test to the next.
 */
package com.lanrato.riversdk.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lanrato.riversdk.core.login.model.UserType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's settings come from assets/riversdk.properties, absent keys give the reader's default,
 * and a reset ends the session but keeps the language the game chose.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance().loadConfig(app, "com.lanrato.riversdk.core.config.SDKConfig");
    }

    @Test
    public void settingsComeFromTheAssetsFileWithDefaults() {
        ConfigManager config = ConfigManager.getInstance();
        assertEquals("testgame", config.getSdkConfig().getStringData("GAMECODE"));
        // The second argument is the default; expecting a value different from it shows the file
        // itself was read.
        assertEquals("example", config.getConfig().getStringData("RiverSDK.SLD", "com"));
        assertEquals("test:8443", config.getConfig().getStringData("RiverSDK.TLD", "com"));
        // A key missing from the file reads as null when no default is passed.
        assertNull(config.getSDKConfig().getStringData("RiverSDK.WelcomeDialogAlpha"));
        assertFalse(config.getDataBundle().getBoolData("RiverSDK.HideSDKLogo", false));
        // With default true, this holds whether the key is absent or set to true.
        assertTrue(config.getSettings().getBoolData("RiverSDK.ShowFloatView", true));
        assertEquals("testsecret", config.getAdParams().getStringData("SECRETKEY"));
    }

    @Test
    public void resetClearsTheSessionButKeepsTheLanguage() {
        // commit() so session.init sees the values synchronously.
        app.getSharedPreferences(BasePrefKeys.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(BasePrefKeys.LOGIN_STATE_KEY, true)
                .putString(BasePrefKeys.UID_KEY, "u1")
                .putString(BasePrefKeys.USER_TYPE_KEY, UserType.FACEBOOK_TYPE.toString())
                .commit();
        GameInfoManager session = GameInfoManager.getInstance();
        session.init(app);
        // The same language string asserted before and after reset shows that reset leaves the
        // language alone.
        session.setLanguageIso(7);
        assertTrue(session.isLoggedIn());
        assertEquals("ko-KR", session.getLanguage());

        session.reset();
        assertFalse(session.isLoggedIn());
        // Reset clears the uid to "", not null, and the user type to NULL_TYPE.
        assertEquals("", session.getUid());
        assertEquals(UserType.NULL_TYPE, session.getUserType());
        assertEquals("ko-KR", session.getLanguage());
    }
}
