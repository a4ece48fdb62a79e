/*
 * Tests the account SDK's launch, init, login, account switching, greeting, update dialog and
 * request headers against the local platform server on port 18080 and presence socket on 18081,
 * which the SdkHarness rule starts for each test. Each test begins from reset statics, saves any
 * earlier session in prefs before create, then calls create or createAndInit. Answers come on
 * other threads, so callbacks add to lists and the tests wait with await, which keeps running the
 * main looper until the condition holds or ten seconds pass. Popups the SDK starts are opened with
 * popup() and answered through their page bridge.
 */
package app.sdk;

import static app.sdk.SdkHarness.await;
import static app.sdk.SdkHarness.idle;
import static app.sdk.SdkHarness.lastUrl;
import static app.sdk.SdkHarness.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;
import com.prilarel.fvsdkbase.ui.FVUpdateDialog;

// WeChat's SDK classes carry no stack maps: instrumenting them lets the JVM load them.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, instrumentedPackages = "com.tencent.mm.opensdk")
public class AccountSdkTest {
    /**
     * The rule runs before and after each test: fresh servers, a new activity, a reset SDK
     * instance, and the tracking threads stopped afterwards.
     */
    @Rule
    public SdkHarness h = new SdkHarness();

    // onCreate reads the manifest, the device and fv_config, restores the location's
    // session and gives the socket its server.
    @Test
    public void createReadsManifestConfigAndSavedSession() {
        // The session must be saved before create, because onCreate is what restores it for the
        // location.
        h.saveSession(h.platform.issueSession("Ann", false));
        h.create();
        assertEquals("apcc", PrilarelSdk.appId);
        assertEquals("localdev", PrilarelSdk.location);
        assertTrue(PrilarelSdk.debugMode);
        assertEquals(Orientation.LANDSCAPE, h.sdk.orientation);
        assertTrue(PrilarelSdk.deviceId.startsWith("android_id."));
        // The localdev location points secure URLs at the local platform server, so "/x" becomes a
        // plain http URL on port 18080.
        assertEquals("http://127.0.0.1:18080/x", ServerConfig.getInstance().buildSecureUrl("/x").toString());
        assertEquals("Ann", SessionManager.getInstance().getSession().getUserLoginName());
        assertEquals("127.0.0.1:18081", SocketClient.getServerHost() + ":" + SocketClient.getServerPort());
    }

    @Test
    public void createWithoutAppIdStopsWithWarning() {
        // Removing the appId meta-data from the package's manifest data makes onCreate stop before
        // the location and socket are set.
        shadowOf(h.activity.getPackageManager()).getInternalMutablePackageInfo(h.activity.getPackageName())
                .applicationInfo.metaData.remove("com.prilarel.sdk.appId");
        h.create();
        assertNull(PrilarelSdk.location);
        assertNull(SocketClient.getServerHost());
        // The message comes from the Timber tree the harness plants, which keeps only WARN
        // messages.
        assertTrue(h.warnings.get(0).startsWith("com.prilarel.sdk.appId is not configured"));
    }

    // Init keeps the platform's app config, checks for an update and tells the listener.
    @Test
    public void initKeepsAppConfigAndTellsListener() {
        h.create();
        List<Boolean> told = new ArrayList<>();
        h.sdk.init(null, told::add);
        await(() -> !told.isEmpty());
        assertEquals(true, told.get(0));
        assertTrue(h.sdk.sdkInited);
        assertEquals("60 Gems", h.sdk.appConfig.goodsByKey.get("gems_60").title);
        // The platform recorded the app id header on the config request, and the QQ app id comes
        // from that same config.
        assertEquals("apcc", h.platform.getLastHeaders().get("acs-app-id"));
        assertEquals("1100000001", h.sdk.getQqAppId());
        // the package is not older than the config's: no update dialog
        assertNull(shadowOf(h.activity).getNextStartedActivity());
    }

    @Test
    public void initRefusedOrOfflineFails() {
        h.create();
        // The server has no config for this id, so init is refused and the listener gets false.
        PrilarelSdk.appId = "unknown-app";
        List<Boolean> told = new ArrayList<>();
        h.sdk.init(null, told::add);
        await(() -> !told.isEmpty());
        assertEquals(false, told.get(0));
        assertFalse(h.sdk.sdkInited);

        shadowOf((ConnectivityManager) h.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        h.sdk.init(null, told::add);
        // With no active network, init does not wait for an answer; it shows the not-connected
        // toast at once.
        assertEquals(h.activity.getString(StringIds.fv_network_not_connected), ShadowToast.getTextOfLatestToast());
    }

    // Without a session login opens the chooser (not closable) with the SDK headers; a
    // second login while one is pending waits; login before init fails.
    @Test
    public void loginWithoutSessionOpensChooser() {
        h.saveSession("not json"); // a stored session that does not parse is none
        h.create();
        List<JSONObject> early = new ArrayList<>();
        h.sdk.login(early::add);
        // Login before init answers at once, with no popup, carrying the init-failed string as its
        // message.
        assertEquals(h.activity.getString(StringIds.fv_init_sdk_failed), early.get(0).optString("message"));

        h.sdk.init(null, logined -> { });
        await(() -> h.sdk.sdkInited);
        List<JSONObject> got = new ArrayList<>();
        h.sdk.login(got::add);
        FVPopupWebviewActivity popup = h.popup().get();
        // With no usable session, login opens the account chooser path on the platform server.
        assertEquals("http://127.0.0.1:18080/login/selectAccountType", lastUrl());
        assertEquals("apcc", shadowOf(FVPopupWebviewActivity.webView).getLastAdditionalHttpHeaders().get("acs-app-id"));
        // The close button is hidden during login, so the chooser cannot be left without an
        // account; switchAccount shows it.
        assertEquals(View.INVISIBLE, popup.findViewById(ViewIds.btnClose).getVisibility());

        List<JSONObject> second = new ArrayList<>();
        h.sdk.login(second::add);
        // A second login while the first is pending is answered at once with the processing-wait
        // message; the first callback stays unanswered.
        assertEquals(h.activity.getString(StringIds.fv_processing_wait), second.get(0).optString("message"));
        assertTrue(got.isEmpty());
    }

    @Test
    public void loginWithSavedSessionRefreshesToken() throws Exception {
        JSONObject saved = new JSONObject(h.platform.issueSession("Ann", false));
        h.saveSession(saved.toString());
        h.createAndInit();
        List<JSONObject> got = new ArrayList<>();
        h.sdk.login(got::add);
        await(() -> !got.isEmpty());
        String token = got.get(0).getString("access_token");
        assertEquals(saved.getString("user_id"), got.get(0).getString("user_id"));
        // The refresh gives a new token for the same user, live on the server and now held by
        // SessionManager.
        assertNotEquals(saved.getString("access_token"), token);
        assertTrue(h.platform.isLive(token));
        assertEquals(token, SessionManager.getInstance().getSession().getAccessToken());
    }

    @Test
    public void failedRefreshOpensChooser() throws Exception {
        JSONObject saved = new JSONObject(h.platform.issueSession("Ann", false));
        // A revoked token makes the refresh fail, so login falls back to the chooser and keeps its
        // callback for the chooser's result.
        h.saveSession(saved.put("access_token", "revoked").toString());
        h.createAndInit();
        List<JSONObject> got = new ArrayList<>();
        h.sdk.login(got::add);
        // Waits for the popup's start rather than an answer, since the refresh failure comes from
        // the network thread.
        await(() -> shadowOf(h.activity).peekNextStartedActivity() != null);
        h.popup();
        assertEquals("http://127.0.0.1:18080/login/selectAccountType", lastUrl());
        assertTrue(got.isEmpty());
        assertNotNull(h.sdk.loginCallback);
    }

    // A login result is saved for the location, joined on the socket and answered once.
    @Test
    public void loginResultIsSavedJoinedAndAnsweredOnce() throws Exception {
        h.createAndInit();
        List<JSONObject> got = new ArrayList<>();
        h.sdk.login(got::add);
        ActivityController<FVPopupWebviewActivity> popup = h.popup();
        JSONObject ann = new JSONObject(h.platform.issueSession("Ann", false));
        // Plays the login page: the page bridge hands the issued session back as the result.
        page().closeWebviewWithResult(ann.toString());
        await(() -> !got.isEmpty());
        assertTrue(popup.get().isFinishing());
        // The finished popup is taken through its remaining lifecycle steps so it is released
        // before the assertions.
        popup.pause().stop().destroy();
        assertEquals(ann.getString("access_token"), got.get(0).getString("access_token"));
        // The session is stored under prefs "prilarelSessions", key "fvactivesession-" plus the
        // location, here "fvactivesession-localdev".
        assertEquals(ann.getString("access_token"), Session.fromJson(h.activity.getSharedPreferences(
                "prilarelSessions", 0).getString("fvactivesession-localdev", "")).getAccessToken());
        // The presence server lists the user once the socket has joined with the user id.
        await(() -> h.presence.getPresentUsers().contains(ann.optString("user_id")));
        // After the join, the callback still holds only one answer.
        assertEquals(1, got.size());
    }

    @Test
    public void thirdAnonymousLoginAsksToBindFirst() throws Exception {
        h.createAndInit();
        SharedPreferences prefs = h.activity.getSharedPreferences("prilarelSessions", 0);
        // first through the chooser, then (the session now valid) through a token refresh
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            prefs.edit().putInt("anonymous-login", 2).commit();
            List<JSONObject> got = new ArrayList<>();
            h.sdk.login(got::add);
            if (button == AlertDialog.BUTTON_NEGATIVE) {
                // In the first pass no session exists yet, so the chooser opens and returns an
                // anonymous guest session.
                ActivityController<FVPopupWebviewActivity> popup = h.popup();
                page().closeWebviewWithResult(h.platform.issueSession("guest", true));
                idle();
                popup.pause().stop().destroy();
            }
            // The bind prompt comes before the login is answered.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(got.isEmpty());
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            // Clearing the shadow's latest dialog makes the next pass wait for its own new prompt
            // rather than this one.
            ShadowAlertDialog.reset();
            idle();
            if (button == AlertDialog.BUTTON_POSITIVE) {
                // Choosing to bind opens the profile page; closing it with its close button lets
                // the login go on.
                ActivityController<FVPopupWebviewActivity> profile = h.popup();
                assertEquals("http://127.0.0.1:18080/account/my_profile", lastUrl());
                profile.get().findViewById(ViewIds.btnClose).performClick();
                profile.pause().stop().destroy();
                idle();
            }
            assertEquals(SessionManager.getInstance().getSession().getAccessToken(),
                    got.get(0).getString("access_token"));
            // Either choice ends with the stored session's token answered and the anonymous count
            // raised from 2 to 3.
            assertEquals(3, prefs.getInt("anonymous-login", 0));
        }
    }

    // The chooser's result reaches the switch-account caller.
    @Test
    public void switchAccountAnswersItsCaller() throws Exception {
        h.saveSession(h.platform.issueSession("Ann", false));
        h.createAndInit();
        List<JSONObject> got = new ArrayList<>();
        h.sdk.switchAccount(got::add);
        FVPopupWebviewActivity popup = h.popup().get();
        assertEquals("http://127.0.0.1:18080/login/selectAccountType", lastUrl());
        // During a switch the close button is visible, unlike during login.
        assertEquals(View.VISIBLE, popup.findViewById(ViewIds.btnClose).getVisibility());
        page().closeWebviewWithResult(h.platform.issueSession("Bob", false));
        await(() -> !got.isEmpty());
        assertEquals("Bob", got.get(0).getString("nick_name"));
        assertEquals("Bob", SessionManager.getInstance().getSession().getUserLoginName());
        // Once answered, the callback is cleared.
        assertNull(h.sdk.loginCallback);
    }

    // Init with a saved session greets the user once, with the downloaded avatar.
    @Test
    public void welcomeBackOnceWithAvatar() {
        h.saveSession(h.platform.issueSession("Ann", false));
        h.create();
        // The avatar file is downloaded and waited for before init, so the greeting can show it.
        AccountSdk.downloadAvatar();
        File avatar = AccountSdk.getAvatarFile();
        await(() -> avatar.length() > 0);
        for (int i = 0; i < 2; i++) {
            h.sdk.init(null, logined -> { });
            await(() -> h.sdk.sdkInited);
            // Advancing the looper by a second lets any delayed greeting show before the next
            // init.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // Two inits with the same saved session give one greeting toast.
        assertEquals(1, ShadowToast.shownToastCount());
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals(h.activity.getString(StringIds.fv_welcome_back, "Ann"),
                ((TextView) toast.findViewById(ViewIds.toastPopupMessage)).getText().toString());
        assertNotNull(((ImageView) toast.findViewById(ViewIds.toastPopupIcon)).getDrawable());
    }

    /** Inits as the given app, whose config names a newer package; opens the dialog it starts. */
    FVUpdateDialog updateDialogOf(String app) {
        // The app id is switched after create, so init fetches that app's config, which names a
        // newer package.
        h.create();
        PrilarelSdk.appId = app;
        h.sdk.init(null, logined -> { });
        await(() -> h.sdk.sdkInited);
        // started asserts that the SDK's last started activity is FVUpdateDialog, and the dialog
        // is built from that intent.
        return Robolectric.buildActivity(FVUpdateDialog.class,
                SdkHarness.started(h.activity, FVUpdateDialog.class)).setup().get();
    }

    // A newer package with a valid download URL opens the update dialog.
    @Test
    public void newerPackageOpensUpdateDialog() {
        FVUpdateDialog dialog = updateDialogOf("apcc-update");
        // The dialog's WebView shows the platform's package page.
        assertEquals("http://127.0.0.1:18080/package/index", shadowOf(dialog.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, dialog.exitButton.getVisibility());
        dialog.updateButton.performClick();
        Intent download = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The update button opens the download URL from the config in a VIEW intent.
        assertEquals("https://apcc.example/download/apcc-2.apk", download.getDataString());
        dialog.exitButton.performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeLeft() {
        FVUpdateDialog dialog = updateDialogOf("apcc-forced-update");
        // A forced update hides the exit button and ignores back presses, so the dialog stays
        // open.
        assertEquals(View.GONE, dialog.exitButton.getVisibility());
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
    }

    // The user's headers go along, to pages and API calls, only while the session is valid.
    @Test
    public void headersCarryUserOnlyWithValidSession() throws Exception {
        h.createAndInit();
        // Before any session, neither the platform's requests nor the SDK's built headers carry a
        // user id.
        assertFalse(h.platform.getLastHeaders().containsKey("acs-user-id"));
        assertFalse(PrilarelSdk.buildHeaders().containsKey("acs-user-id"));

        JSONObject ann = new JSONObject(h.platform.issueSession("Ann", false));
        // The session is set directly, without a login, to test only the headers.
        SessionManager.getInstance().setSession(h.activity, Session.fromJson(ann));
        List<JSONObject> answers = new ArrayList<>();
        // This API call makes the platform record the headers the SDK now sends with it.
        ApiClient.getAppInfo(PrilarelSdk.platform, answers::add);
        await(() -> !answers.isEmpty());
        assertEquals(ann.getString("user_id"), PrilarelSdk.buildHeaders().get("acs-user-id"));
        assertEquals(ann.getString("user_id"), h.platform.getLastHeaders().get("acs-user-id"));
        // The channel header carries the value "prilarel".
        assertEquals("prilarel", h.platform.getLastHeaders().get("acs-channel"));
    }
}
