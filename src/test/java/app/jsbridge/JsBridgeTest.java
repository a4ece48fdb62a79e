/*
 * Drives the two JavaScript bridges that MainActivity registers on its page WebView, under
 * Robolectric. The splash bridge styles, updates and closes the splash dialog. The game bridge
 * runs init, login, switch-user, role data and sharing through the SDK. After each bridge call the
 * tests run the main looper with idle, idleFor or await before they assert. Answers to the page
 * are checked by parsing the JSON argument of the last script the page ran.
 */
package app.jsbridge;

import static com.prilarel.apcc.MainActivityTest.arg;
import static com.prilarel.apcc.MainActivityTest.idle;
import static com.prilarel.apcc.MainActivityTest.idleFor;
import static com.prilarel.apcc.MainActivityTest.page;
import static com.prilarel.apcc.MainActivityTest.script;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.sdk.DeviceInfo;
import app.sdk.SdkUtils;
import app.social.SocialPlugin;
import com.prilarel.apcc.MainActivity;
import com.prilarel.apcc.MainActivityTest;
import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;
import com.prilarel.zentaren.share.SocialShareActivity;
import stubs.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * A data URI with an inline PNG, passed as imageUrl; the share test expects its decoded bitmap
     * to be 8 pixels wide.
     */
    static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGPQ6w7HihiGlgQAiA5EAZSjA9sAAAAASUVORK5CYII=";
    MainActivity activity;
    SplashJsBridge splash;
    GameJsBridge game;

    @Before
    public void setUp() {
        MainActivityTest.prepare();
        // Each test launches a fresh MainActivity, and idle lets its start-up work finish before
        // the bridges are looked up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The bridges are the objects registered as window.JsBridge and window.ConchMarketBridge;
        // each cast fails if another type is registered under that name.
        splash = (SplashJsBridge) shadowOf(page(activity)).getJavascriptInterface("JsBridge");
        game = (GameJsBridge) shadowOf(page(activity)).getJavascriptInterface("ConchMarketBridge");
    }

    @After
    public void tearDown() throws InterruptedException {
        // Clears the shared static state the activity set up, so one test's splash, session or SDK
        // state does not reach the next.
        MainActivityTest.reset();
    }

    // The page styles the splash, gives it tips to cycle, reports progress and closes it
    // at 100 once the minimum time is over; getSystemInfo answers the page's callback.
    @Test
    public void splashBridgeDrivesTheSplash() throws Exception {
        SplashDialog dialog = MainActivity.mSplashDialog;
        splash.setTips("[\"Loading map\",\"Waking heroes\"]");
        splash.bgColor("#336699");
        splash.setFontColor("#ffcc00");
        // Progress 40.7 is shown as 40%, so the value is truncated, not rounded, and appended to
        // the current tip as "tip(40%)".
        splash.loading(40.7);
        idle();
        assertEquals("Loading map(40%)", dialog.tipsView.getText().toString());
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) dialog.layout.getBackground()).getColor());
        assertEquals(Color.parseColor("#ffcc00"), dialog.tipsView.getCurrentTextColor());
        idleFor(1_000);
        // After two seconds of looper time the text has moved on to the second tip, still with the
        // last reported percentage.
        idleFor(1_000);
        assertEquals("Waking heroes(40%)", dialog.tipsView.getText().toString());
        splash.showTextInfo(false);
        idle();
        assertEquals(View.INVISIBLE, dialog.tipsView.getVisibility());
        splash.showTextInfo(true);
        idle();
        assertEquals(View.VISIBLE, dialog.tipsView.getVisibility());

        // With shownAt set to now the minimum display time has not passed, so progress 100 leaves
        // the dialog open until the clock moves on by two seconds.
        dialog.shownAt = System.currentTimeMillis();
        splash.loading(100);
        idle();
        assertTrue(dialog.isShowing());
        idleFor(2_000);
        assertFalse(dialog.isShowing());

        splash.getSystemInfo();
        idle();
        // The answer is a call into the page's responseCallbacks table, keyed by the bridge
        // method's name, with the info object as a quoted JSON string.
        assertTrue(script(activity).contains("responseCallbacks['getSystemInfo']('"));
        JSONObject info = new JSONObject(arg(script(activity)));
        assertTrue(info.has("memory"));
        // osVer is built as "Android " followed by the platform release string.
        assertEquals("Android " + Build.VERSION.RELEASE, info.getString("osVer"));
        assertFalse(info.getString("deviceModel").isEmpty());
    }

    // hideSplash hides it at once; past the minimum time 100 closes it at once.
    @Test
    public void hideSplashAndLateFullProgressCloseAtOnce() {
        splash.hideSplash();
        idle();
        assertFalse(MainActivity.mSplashDialog.isShowing());
        MainActivity.mSplashDialog.show();
        // A shownAt two seconds in the past means the minimum time is over, so this time progress
        // 100 closes the dialog during the same idle.
        MainActivity.mSplashDialog.shownAt = System.currentTimeMillis() - 2_000;
        splash.loading(100);
        idle();
        assertFalse(MainActivity.mSplashDialog.isShowing());
    }

    // Init, login and switchUser answer the page's callbacks with the SDK's results;
    // updateGameData hands the role data to the SDK, bad JSON is ignored.
    @Test
    public void gameBridgeAnswersInitLoginAndSwitchUser() throws Exception {
        // The platform serves this app config (no social platforms to register).
        Path apps = Files.createTempFile("apps", ".json");
        // The config is keyed by the app id "apcc" and has no social platform entries, so init
        // registers none.
        Files.write(apps, "{\"apcc\": {\"app_name\": \"apcc\", \"package_info\": {\"package_version\": 1}}}".getBytes());
        // The server is stopped in finally, so port 18080 is freed even when an assertion fails.
        PlatformServer platform = new PlatformServer(18080, apps);
        platform.start();
        try {
            game.init("{}");
            // await is needed here because the init answer comes back from a network call rather
            // than during a single idle.
            MainActivityTest.await(() -> script(activity).contains("responseCallbacks['init']"));
            assertTrue(new JSONObject(arg(script(activity))).getBoolean("success"));

            game.login("{}");
            idle();
            Intent popup = shadowOf(activity).getNextStartedActivity();
            assertEquals(FVPopupWebviewActivity.class.getName(), popup.getComponent().getClassName());
            // Plays the popup's part: the static callback receives a session the server issued for
            // Ann, as the login page would return it.
            FVPopupWebviewActivity.callback.handleResult(new JSONObject(platform.issueSession("Ann", false)));
            MainActivityTest.await(() -> script(activity).contains("responseCallbacks['login']"));
            assertEquals("Ann", new JSONObject(arg(script(activity))).getString("nick_name"));

            game.switchUser("{}");
            idle();
            // switchUser opens the same popup on the account chooser path.
            assertEquals("/login/selectAccountType", shadowOf(activity).getNextStartedActivity().getStringExtra("urlPath"));
            FVPopupWebviewActivity.callback.handleResult(new JSONObject(platform.issueSession("Bo", false)));
            MainActivityTest.await(() -> script(activity).contains("responseCallbacks['switchUser']"));
            assertEquals("Bo", new JSONObject(arg(script(activity))).getString("nick_name"));
        } finally {
            platform.stop();
        }

        // The field values are all strings; rolelevel "12" comes out of the SDK as the int 12.
        game.updateGameData("{\"roleid\":\"r-9\",\"rolename\":\"Kai\",\"rolelevel\":\"12\",\"zoneid\":\"3\","
                + "\"zonename\":\"East\",\"balance\":\"[]\",\"vip\":\"2\"}");
        idle();
        assertEquals("r-9", DeviceInfo.getInstance().getRoleId());
        assertEquals(12, DeviceInfo.getInstance().getRoleLevel());
        // JSON that does not parse is dropped and leaves the role id from the earlier call in
        // place.
        game.updateGameData("{roleid: ");
        idle();
        assertEquals("r-9", DeviceInfo.getInstance().getRoleId());
    }

    // enterShareAndFeed opens the share sheet with the image; its outcome answers the
    // page's callback.
    @Test
    public void shareAndFeedOpensTheSheetAndAnswersWithTheOutcome() throws Exception {
        game.enterShareAndFeed("{\"imageUrl\":\"" + PNG + "\"}");
        idle();
        // The sheet is started for a result, and the image is decoded and held on the SocialPlugin
        // before the sheet opens.
        Intent sheet = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SocialShareActivity.class.getName(), sheet.getComponent().getClassName());
        assertEquals(8, SocialPlugin.getSocialInstance().shareBitmap.getWidth());
        // The sheet's part: a back press there reports "cancelled" as the share result.
        SocialPlugin.getSocialInstance().postShareResult(SdkUtils.failureResult("cancelled"));
        idle();
        assertTrue(script(activity).contains("responseCallbacks['enterShareAndFeed']"));
        // The page receives success false and the failure message from the share result.
        JSONObject outcome = new JSONObject(arg(script(activity)));
        assertFalse(outcome.getBoolean("success"));
        assertEquals("cancelled", outcome.getString("message"));
    }

    // Asset URLs are served from the app's assets with their type and a CORS header; a
    // missing asset falls through; other navigations stay in the view.
    @Test
    public void localWebViewClientServesAssetsAndKeepsNavigation() throws IOException {
        // Only the WebViewClient's own decisions are tested here; nothing is fetched over the
        // network.
        WebViewClient client = shadowOf(page(activity)).getWebViewClient();
        WebResourceResponse png = client.shouldInterceptRequest(page(activity),
                request("https://assets.game.example/game/placeholder.png"));
        assertEquals("image/png", png.getMimeType());
        assertEquals("*", png.getResponseHeaders().get("Access-Control-Allow-Origin"));
        byte[] head = new byte[4];
        png.getData().read(head);
        // ISO-8859-1 turns each byte into one char, so the first four bytes compare as the PNG
        // signature.
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));

        // A missing asset on the asset host and the same path on another host both return null,
        // leaving the request to the WebView.
        assertNull(client.shouldInterceptRequest(page(activity), request("https://assets.game.example/game/none.png")));
        assertNull(client.shouldInterceptRequest(page(activity), request("https://cdn.example/game/placeholder.png")));

        // Returning true means the client handled the navigation itself; it loads the URL into the
        // same WebView.
        assertTrue(client.shouldOverrideUrlLoading(page(activity), "https://app.example/game/level2"));
        assertEquals("https://app.example/game/level2", shadowOf(page(activity)).getLastLoadedUrl());
    }

    /**
     * Builds a minimal GET request for a subresource, with no headers, no gesture and no redirect,
     * for shouldInterceptRequest.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
