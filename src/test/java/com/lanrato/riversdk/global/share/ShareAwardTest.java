/*
 * Runs image shares through GlobalSDKApi and ShareAwardAction against a StubGameServer from
 * ServerTestSupport, using a temporary image file written in setUp. Each share answers the game
 * through an SDKCallback that gameRecorder turns into "code msg" text, which
 * ServerTestSupport.await waits for. The requests on the award path show whether an award was
 * claimed and with which parameters.
 */
package com.lanrato.riversdk.global.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.kakao.share.KakaoShare;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.share.callback.ShareCallback;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.stubs.server.StubGameServer;
import com.lanrato.riversdk.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shares through GlobalSDKApi and ShareAwardAction against the share app stand-ins and the server
 * stand-in's award path.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAwardTest {

    private StubGameServer server;
    private Activity activity;
    private String imagePath;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        server = ServerTestSupport.startServer();
        // Every test has a real image file, so a share fails on a missing file only where a test
        // passes a path that does not exist; deleteOnExit removes the file when the JVM ends.
        File image = File.createTempFile("share", ".png");
        image.deleteOnExit();
        FileOutputStream out = new FileOutputStream(image);
        // A few bytes make the file non-empty; its content is never checked.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        out.close();
        imagePath = image.getAbsolutePath();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Stores the whole result map, then a "code msg" string; for example, code 1 with msg "award
     * sent" becomes "1 award sent". out is set last, so once await sees it, data is already set.
     */
    private static SDKCallback gameRecorder(final AtomicReference<String> out, final AtomicReference<Map<String, String>> data) {
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                data.set(result);
                out.set(code + " " + result.get("msg"));
            }
        };
    }

    @Test
    public void facebookShare_claimsTheAwardAndReachesTheGame() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        new GlobalSDKApi().sqSDKFacebookShare(activity, "fb-share-1", "s1", "r1", "Hero", imagePath,
                gameRecorder(result, new AtomicReference<Map<String, String>>()));
        ServerTestSupport.await(result);

        assertEquals("1 award sent", result.get());
        StubGameServer.Request award = server.lastRequest(StubGameServer.SHARE_AWARD_PATH);
        // The award is claimed on a host built from the test domain, separate from the passport
        // host.
        assertEquals("gfbapps.example.test", award.getHost());
        assertEquals("fb-share-1", award.param("shareId"));
        assertEquals("s1", award.param("serverCode"));
        assertEquals("r1", award.param("roleId"));
        // Only the sign's length of 32 characters is checked, not its value.
        assertEquals(32, award.param("sign").length());
    }

    @Test
    public void kakaoShare_claimsTheAward_orIsCancelledThroughTheActivityResult() throws Exception {
        GlobalSDKApi sdk = new GlobalSDKApi();
        AtomicReference<String> result = new AtomicReference<>();
        sdk.sqSDKKakaoShare(activity, "kakao-share-1", "s2", "r2", "Mage", imagePath,
                gameRecorder(result, new AtomicReference<Map<String, String>>()));
        ServerTestSupport.await(result);
        assertEquals("1 award sent", result.get());
        assertEquals("kakao-share-1", server.lastRequest(StubGameServer.SHARE_AWARD_PATH).param("shareId"));

        // the game forwards the app's answer before the stand-in gives its own
        result.set(null);
        sdk.sqSDKKakaoShare(activity, "kakao-share-2", "s2", "r2", "Mage", imagePath,
                gameRecorder(result, new AtomicReference<Map<String, String>>()));
        // Forwarding RESULT_CANCELED with the Kakao request code before the share completes ends
        // it as cancelled; the award request count stays at 1 from the first share.
        sdk.onActivityResult(activity, KakaoShare.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        ServerTestSupport.await(result);
        assertEquals(ShareCallback.CANCELLED + " share cancelled", result.get());
        assertEquals(1, server.getRequests(StubGameServer.SHARE_AWARD_PATH).size());
    }

    @Test
    public void shareAwardAction_typeWithoutAwardSkipsTheAward() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<Map<String, String>> data = new AtomicReference<>();
        // With isSupportShareAward returning false, the share reports plain success and sends no
        // award request.
        new ShareAwardAction(activity, SocialType.TWITTER_TYPE, gameRecorder(result, data)) {
            @Override
            protected boolean isSupportShareAward(SocialType socialType) {
                return false;
            }
        }.shareImageWithAward(new ShareAwardInfo("s4", "r4", "Bard", "tw-share-1"), imagePath);
        ServerTestSupport.await(result);

        assertEquals("1 share success", result.get());
        assertTrue(server.getRequests(StubGameServer.SHARE_AWARD_PATH).isEmpty());
    }

    @Test
    public void shareAwardAction_missingImageIsAFailure() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<Map<String, String>> data = new AtomicReference<>();
        // A path that does not exist: the failure message ends with this path, and nothing reaches
        // the award path.
        String missing = new File(imagePath + ".missing").getAbsolutePath();
        new ShareAwardAction(activity, SocialType.KAKAO_TYPE, gameRecorder(result, data))
                .shareImageWithAward(new ShareAwardInfo("s5", "r5", "Monk", "kakao-share-3"), missing);
        ServerTestSupport.await(result);

        assertEquals(ShareCallback.FAILED + " image file not found: " + missing, result.get());
        assertTrue(server.getRequests(StubGameServer.SHARE_AWARD_PATH).isEmpty());
    }
}
