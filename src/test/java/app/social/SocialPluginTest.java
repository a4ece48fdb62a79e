/*
 * End-to-end Robolectric tests of SocialPlugin's init, social login, payment and image-share flows
 * against a PlatformServer on port 18080, the same address as the localdev secureUrl. They drive
 * the popup webview activity, the WeChat entry activities, the share sheet and MainActivity's JS
 * bridge. setUp clears the statics the plugin, popup and pay code keep, and points tracking
 * uploads at a closed local port. start() creates the plugin on a host activity, then swaps its
 * WeChat API for a proxy that records each request. Asynchronous work runs by idling the paused
 * main looper and polling with await. tearDown unregisters the pay receiver, stops the server and
 * resets statics.
 */
package app.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.jsbridge.GameJsBridge;
import app.sdk.PrilarelSdk;
import app.sdk.SessionManager;
import app.sdk.SocketClient;
import b.connect.api.ShareHandler;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prilarel.apcc.MainActivity;
import com.prilarel.apcc.MainActivityTest;
import com.prilarel.apcc.wxapi.WXEntryActivity;
import com.prilarel.apcc.wxapi.WXPayEntryActivity;
import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;
import com.prilarel.zentaren.share.SocialShareActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.alipay.sdk.app.PayTask;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.weibo.ssosdk.VisitorLoginListener;
import com.weibo.ssosdk.WeiboSsoSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.PlatformServer;

/**
 * Login, pay and share through SocialPlugin and the activities, against the platform stand-in.
 * The WeChat, Weibo and Alipay apps are absent: the test plays them (a WeChat API that says it is
 * installed, their answers handed to the entry activities and result handlers).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        instrumentedPackages = {"com.tencent.mm.opensdk", "com.weibo.ssosdk"},
        shadows = SocialPluginTest.ShadowWeiboSso.class)
public class SocialPluginTest {

    /** Weibo's SSO core is native code that can't load here: its visitor login succeeds at once. */
    @Implements(className = "com.weibo.ssosdk.WeiboSsoSdk", isInAndroidSdk = false)
    public static class ShadowWeiboSso {
        /**
         * Both are emptied so neither loading nor constructing WeiboSsoSdk reaches code that
         * cannot run under Robolectric.
         */
        @Implementation protected static void __staticInitializer__() {}
        @Implementation protected void __constructor__() {}
        /**
         * The listener is called synchronously with an empty VisitorLoginInfo, so the visitor
         * login completes inside the call.
         */
        @Implementation protected void visitorLogin(VisitorLoginListener listener) {
            listener.handler(new WeiboSsoSdk.VisitorLoginInfo());
        }
    }

    // init registers WeChat with the id from the server's app config; the tests compare the id the
    // fake recorded against this value, so both must agree.
    static final String WX_APP_ID = "wx00apcc0standin0";
    // Base64 body of the image the share tests send, prefixed with "data:image/png;base64,"; the
    // Weibo and QQ tests decode what reaches those apps and expect width 1.
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    Application app;
    PlatformServer server;
    SocialPlugin plugin;
    Activity host;
    MainActivity main;
    // Holds the API that onCreate built, so a test can put it back to get an API that reports
    // WeChat as absent.
    IWXAPI realWx;
    // Each request the plugin hands to WeChat, in send order; tests read index 0 as the first one.
    final List<BaseReq> sentToWx = new ArrayList<>();
    // The id passed to registerApp; it stays null until init registers WeChat.
    String wxRegistered;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The package info gets one signature so code that reads the app's signature finds a
        // value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("0a1b2c3d")};
        // The port is bound and then closed when the try block ends, so DC_CURRENT_HOST names a
        // local port with nothing listening and tracking uploads fail at once.
        try (ServerSocket closed = new ServerSocket(0)) {
            app.getSharedPreferences("dc.tracking.apcc.preferences", Context.MODE_PRIVATE).edit()
                    .putString("DC_CURRENT_HOST", "127.0.0.1:" + closed.getLocalPort()).commit();
        }
        server = new PlatformServer(18080);
        server.start();
        // The presence socket stays off, so no connection to a presence server is attempted in
        // these tests.
        SocketClient.enabled = false;
        // Each static below could carry a plugin, session, enabled flag, popup or canned Alipay
        // answer over from an earlier test, so all are cleared before the fresh plugin is taken.
        SocialPlugin.instance = null;
        SessionManager.instance = null;
        PrilarelSdk.wechatEnabled = PrilarelSdk.weiboEnabled = PrilarelSdk.qqEnabled = false;
        FVPopupWebviewActivity.instance = null;
        FVPopupWebviewActivity.callback = null;
        FVPopupWebviewActivity.isWechatSupported = FVPopupWebviewActivity.isAlipaySupported = false;
        // No canned Alipay result until a test sets one.
        PayTask.answer = null;
        plugin = SocialPlugin.getSocialInstance();
    }

    // Captured at construction, before setUp; tracking's init installs its own default handler,
    // which tearDown replaces with this one.
    final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() throws InterruptedException {
        // Only some tests register a pay receiver, so unregistering is done only when one exists.
        if (plugin.payReceiver != null) {
            plugin.unregisterPayReceiver();
        }
        server.stop();
        com.prilarel.apcc.MainActivityTest.reset(); // the statics onCreate and tracking leave
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /** The host activity as MainActivity joins it: SocialPlugin.onCreate, then WeChat "installed". */
    void start() {
        // setup() takes the activity through create, start and resume before the plugin is
        // attached.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.onCreate(host, null);
        // onCreate builds wxApi, so the real API is kept and replaced only afterwards; setting the
        // fake earlier would be overwritten.
        realWx = plugin.wxApi;
        plugin.wxApi = fakeWeChat();
    }

    IWXAPI fakeWeChat() {
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    // Methods are matched by name; each one the plugin's login, pay and share
                    // paths call gets a fixed answer.
                    switch (method.getName()) {
                        case "isWXAppInstalled": return true;
                        // A fixed support level high enough for the plugin's version gate, unlike
                        // the 0 the real API reports in tooOldOrMissingWeChatIsToldByToast.
                        case "getWXAppSupportAPI": return 553779201;
                        // Records the id and reports the registration as successful.
                        case "registerApp": wxRegistered = (String) args[0]; return true;
                        // The request is kept for inspection instead of launching WeChat.
                        case "sendReq": sentToWx.add((BaseReq) args[0]); return true;
                        // A null returned for a primitive boolean would fail at unboxing, so
                        // boolean methods get false and every other method gets null.
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    /** Init against the platform; returns the init state the caller's listener heard. */
    boolean init() {
        // The single-element array lets the lambda write the answer; null means the listener has
        // not been called yet.
        Boolean[] heard = new Boolean[1];
        plugin.init(null, loggedIn -> heard[0] = loggedIn);
        await(() -> heard[0] != null);
        // Returns the loggedIn value the listener received, unboxed.
        return heard[0];
    }

    static void idle() {
        // Runs only the tasks already due on the paused main looper; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Work happens on the server and pay threads and is posted back, so the condition is checked
    // first, then due tasks run, polling every 10 ms for at most 10 s of wall time.
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // Wraps JSONException in an AssertionError so that parsing can be used inside expressions and
    // assertions.
    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // After init, WeChat, Weibo and QQ are registered from the app config.
    @Test
    public void initRegistersThePlatformsOfTheAppConfig() {
        start();
        // The listener hears true once init has fetched the app config from the server.
        assertTrue(init());
        assertTrue(PrilarelSdk.wechatEnabled);
        assertEquals(WX_APP_ID, wxRegistered);
        assertEquals(WX_APP_ID, plugin.getWeixinAppId());
        assertTrue(PrilarelSdk.weiboEnabled);
        assertNotNull(plugin.authManager);
        // The Weibo key is read through a static accessor that takes the plugin.
        assertEquals("3000000001", SocialPlugin.getWeiboAppKey(plugin));
        assertTrue(PrilarelSdk.qqEnabled);
        assertEquals("1100000001", plugin.getQqAppId());
    }

    // WeChat not installed, or a platform missing from the config, is skipped.
    @Test
    public void missingPlatformsAreSkippedAndTheListenerStillHears() {
        start();
        // The real API reports WeChat as not installed, so init leaves WeChat disabled even though
        // the config names it.
        plugin.wxApi = realWx;
        assertTrue(init());
        assertFalse(PrilarelSdk.wechatEnabled);
        assertNull(plugin.getWeixinAppId());
        assertTrue(PrilarelSdk.weiboEnabled && PrilarelSdk.qqEnabled);

        // Flags and authManager are cleared so that the second init's result shows, not what the
        // first init left.
        PrilarelSdk.weiboEnabled = PrilarelSdk.qqEnabled = false;
        plugin.authManager = null;
        // Under this app id the server's config lacks Weibo and QQ; finally puts "apcc" back even
        // if the assertion fails, so later tests see the usual id.
        PrilarelSdk.appId = "apcc-update";
        try {
            assertTrue(init());
        } finally {
            PrilarelSdk.appId = "apcc";
        }
        // Missing from the config, neither platform is enabled again and no auth manager is built,
        // yet the listener still hears true.
        assertFalse(PrilarelSdk.weiboEnabled || PrilarelSdk.qqEnabled);
        assertNull(plugin.authManager);
    }

    // Login code page, WeChat login and bind, Weibo authorize/reuse, cancels and errors.
    @Test
    public void socialLoginsEndInTheLoginCallback() {
        start();
        init();
        List<JSONObject> results = new ArrayList<>();
        plugin.login(results::add);
        Intent loginPage = shadowOf(host).getNextStartedActivity();
        // login first opens the popup at the account-type page; the result arrives only after the
        // flow below completes.
        assertEquals("/login/selectAccountType", loginPage.getStringExtra("urlPath"));
        // The controller is kept so this popup can be destroyed later, after the code page is up.
        ActivityController<FVPopupWebviewActivity> loginPopup =
                Robolectric.buildActivity(FVPopupWebviewActivity.class, loginPage).setup();
        // The page's show_login_code answer makes the plugin open a second popup on the code page,
        // posted to the looper, hence the idle.
        popupPage().closeWebviewWithResult("{\"action\":\"show_login_code\"}");
        idle();
        Intent codePage = shadowOf(host).getNextStartedActivity();
        assertEquals(FVPopupWebviewActivity.class.getName(), codePage.getComponent().getClassName());
        assertEquals("/login/inputCode", codePage.getStringExtra("urlPath"));

        Robolectric.buildActivity(FVPopupWebviewActivity.class, codePage).setup();
        // As on a device, the finished login popup is destroyed after the code page is up.
        WebView codeView = FVPopupWebviewActivity.webView;
        loginPopup.pause().stop().destroy();
        // FVPopupWebviewActivity.webView is static and now belongs to the code page, so destroying
        // the first popup must neither clear nor destroy it.
        assertSame(codeView, FVPopupWebviewActivity.webView);
        assertFalse(shadowOf(codeView).wasDestroyCalled());
        // No login result yet: the flow is still on the code page.
        assertTrue(results.isEmpty());
        // The server issues the state, so it can later accept the code that comes back with it.
        String state = server.newWechatState();
        popupPage().closeWebviewWithResult("{\"action\":\"wechat\",\"state\":\"" + state + "\"}");
        idle();
        // The WeChat choice becomes an auth request carrying the page's state and the
        // snsapi_userinfo scope.
        SendAuth.Req auth = (SendAuth.Req) sentToWx.get(0);
        assertEquals(state, auth.state);
        assertEquals("snsapi_userinfo", auth.scope);
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.code = "wx-code-7";
        answer.state = state;
        // WXEntryActivity passes WeChat's answer on; the plugin exchanges the code with the server
        // for a session and reports it through the login callback.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(answer);
        await(() -> results.size() == 1);
        assertTrue(results.get(0).optBoolean("success"));
        // The server names the user after the code, giving "wechat_wx-code-7".
        assertEquals("wechat_wx-code-7", SessionManager.getInstance().getSession().userLoginName);

        // Weibo: no stored token, so it authorizes; Weibo's answer comes back as an activity result.
        plugin.loginCallback = results::add;
        // The callback is set again before each login so that every outcome has a callback to
        // reach.
        plugin.onLoginSuccess(json("{\"action\":\"weibo\"}"));
        // With no stored Weibo token, an authorization activity is started.
        assertNotNull(shadowOf(host).getNextStartedActivity());
        Intent token = new Intent().putExtra("uid", "wb-42").putExtra("access_token", "wb-token")
                .putExtra("expires_in", "3600");
        // Weibo's answer comes back through the plugin's onActivityResult; its uid yields the nick
        // name "weibo_wb-42".
        plugin.onActivityResult(32973, Activity.RESULT_OK, token);
        await(() -> results.size() == 2);
        assertEquals("weibo_wb-42", results.get(1).optString("nick_name"));

        // A later share result is not Weibo's; the valid stored token is then reused, unasked.
        plugin.onActivityResult(996638, Activity.RESULT_CANCELED, null);
        plugin.loginCallback = results::add;
        plugin.onLoginSuccess(json("{\"action\":\"weibo\"}"));
        // No activity is started: the stored token from the previous login is reused.
        assertNull(shadowOf(host).getNextStartedActivity());
        await(() -> results.size() == 3);
        assertEquals("weibo_wb-42", results.get(2).optString("nick_name"));

        // Cancel and error of a new authorization are login results too.
        plugin.weiboSession = null;
        // weiboSession was cleared above, so a fresh authorization starts again.
        plugin.loginCallback = results::add;
        plugin.onLoginSuccess(json("{\"action\":\"weibo\"}"));
        plugin.onActivityResult(32973, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled authorization is reported as {"success":false,"message":"user cancel"}.
        assertEquals("{\"success\":false,\"message\":\"user cancel\"}", results.get(3).toString());
        plugin.loginCallback = results::add;
        plugin.onLoginSuccess(json("{\"action\":\"weibo\"}"));
        plugin.onActivityResult(32973, Activity.RESULT_OK,
                new Intent().putExtra("error", "invalid_client").putExtra("error_type", "bad app key"));
        idle();
        // An error answer uses its error_type as the message, and no Weibo session is kept.
        assertEquals("{\"success\":false,\"message\":\"bad app key\"}", results.get(4).toString());
        assertNull(plugin.weiboSession);
    }

    FVPopupWebviewActivity.PopupJsBridge openPayPopup() {
        android.os.Bundle extras = new android.os.Bundle();
        // fragmentCode 6 together with the /pay/order path and an order id opens the popup as a
        // pay page.
        extras.putInt("fragmentCode", 6);
        extras.putString("urlPath", "/pay/order");
        extras.putString("orderId", "order-1");
        FVPopupWebviewActivity.getInstance().startWithExtras(host, extras);
        // The popup is built from the intent that startWithExtras launched from the host, so the
        // returned bridge is that page's.
        Robolectric.buildActivity(FVPopupWebviewActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        return popupPage();
    }

    /** window.AndroidNativeAPI of the popup opened last. */
    static FVPopupWebviewActivity.PopupJsBridge popupPage() {
        // webView is static and refers to the popup created last.
        return (FVPopupWebviewActivity.PopupJsBridge)
                shadowOf(FVPopupWebviewActivity.webView).getJavascriptInterface("AndroidNativeAPI");
    }

    void installAlipay() {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayEntry";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
    }

    // The popup's pay calls go out as local broadcasts; the pay apps' answers come back to
    // the page and the purchase callback.
    @Test
    public void popupPaysWithWeChatAndAlipay() {
        start();
        init();
        FVPopupWebviewActivity.PopupJsBridge page = openPayPopup();
        // Before Alipay is resolvable, the bridge answers with success false.
        assertFalse(json(page.openAliPayApp("{\"result\":\"alipay-order\"}")).optBoolean("success"));
        installAlipay();
        page = openPayPopup();
        List<JSONObject> paid = new ArrayList<>();
        plugin.purchaseCallback = paid::add;

        // The bridge answers success at once and sends the order out as a local broadcast; the
        // idle delivers it to the plugin's receiver, which builds the PayReq.
        assertTrue(json(page.openWechatPay("{\"prepay_id\":\"wx-prepay-1\",\"partnerid\":\"1900000109\","
                + "\"noncestr\":\"n-1\",\"timestamp\":\"1700000000\",\"sign\":\"sig-1\"}")).optBoolean("success"));
        idle();
        PayReq req = (PayReq) sentToWx.get(0);
        assertEquals(WX_APP_ID, req.appId);
        assertEquals("wx-prepay-1", req.prepayId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("n-1", req.nonceStr);
        assertEquals("1700000000", req.timeStamp);
        assertEquals("sig-1", req.sign);
        // The app id comes from the config, not the page, and packageValue is always "Sign=WXPay".
        assertEquals("Sign=WXPay", req.packageValue);
        PayResp answer = new PayResp();
        answer.errCode = 0;
        answer.transaction = "wx-tx-1";
        // WXPayEntryActivity passes WeChat's answer to the plugin, which reports it through the
        // purchase callback.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(answer);
        idle();
        assertEquals("{\"success\":true,\"transaction\":\"wx-tx-1\"}", paid.get(0).toString());
        // The same result is also pushed into the popup page as a showSuccessCallback call with
        // the JSON inlined in single quotes.
        assertEquals("javascript:window.acsConfig.showSuccessCallback('" + paid.get(0) + "')",
                shadowOf(FVPopupWebviewActivity.webView).getLastLoadedUrl());

        Map<String, String> alipayAnswer = new HashMap<>();
        alipayAnswer.put("resultStatus", "9000");
        alipayAnswer.put("result", "{\"alipay_trade_app_pay_response\":{}}");
        // PayTask returns this canned map and records the order and the thread it ran on.
        PayTask.answer = alipayAnswer;
        plugin.purchaseCallback = paid::add;
        assertTrue(json(page.openAliPayApp("{\"result\":\"alipay-order\"}")).optBoolean("success"));
        // The Alipay call runs off the main thread and posts its result back, so the test waits
        // instead of idling once.
        await(() -> paid.size() == 2);
        assertEquals("alipay-order", PayTask.order);
        assertNotSame(Looper.getMainLooper().getThread(), PayTask.thread);
        // resultStatus 9000 is reported with a fixed success text as its transaction, not the
        // returned result string.
        assertEquals("{\"success\":true,\"transaction\":\"支付成功\"}", paid.get(1).toString());
        assertTrue(shadowOf(FVPopupWebviewActivity.webView).getLastLoadedUrl().contains("支付成功"));
    }

    // Failed payments map to {success:false, message}.
    @Test
    public void failedPaymentsCarryTheirMessage() {
        start();
        // init is not called; the failure reports below need only the pay popup.
        openPayPopup();
        List<JSONObject> paid = new ArrayList<>();
        plugin.purchaseCallback = paid::add;
        PayResp refused = new PayResp();
        // errCode -2 is reported as "unknown error".
        refused.errCode = -2;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(refused);
        idle();
        assertEquals("{\"success\":false,\"message\":\"unknown error\"}", paid.get(0).toString());

        Map<String, String> cancelled = new HashMap<>();
        cancelled.put("resultStatus", "6001");
        cancelled.put("memo", "用户中途取消");
        // The result map goes straight to messageHandler in a Message, skipping PayTask.
        Message msg = new Message();
        msg.obj = cancelled;
        plugin.purchaseCallback = paid::add;
        plugin.messageHandler.sendMessage(msg);
        idle();
        // For resultStatus 6001 the memo becomes the message, both in the callback and on the
        // page.
        assertEquals("{\"success\":false,\"message\":\"用户中途取消\"}", paid.get(1).toString());
        assertTrue(shadowOf(FVPopupWebviewActivity.webView).getLastLoadedUrl().contains("用户中途取消"));
    }

    // WeChat's version gate: an absent or too old WeChat gets a toast, not a request.
    @Test
    public void tooOldOrMissingWeChatIsToldByToast() {
        start();
        // The real API reports no install, so the version in the toast reads 0 and nothing is sent
        // to WeChat.
        plugin.wxApi = realWx;
        plugin.onLoginSuccess(json("{\"action\":\"wechat\",\"state\":\"s-1\"}"));
        assertEquals("微信版本太低(0)或未安装，请升级微信为最新版！", ShadowToast.getTextOfLatestToast());
    }

    // Once MainActivity is destroyed, a pay broadcast reaches no one.
    @Test
    public void payReceiverGoesWithTheActivity() {
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class).create();
        // The fake is set after create, since MainActivity's creation attaches the plugin, which
        // builds wxApi.
        plugin.wxApi = fakeWeChat();
        Intent pay = new Intent("com.prilarel.zentaren.wechat.openWechatPay")
                .putExtra("result", "{\"prepay_id\":\"wx-prepay-2\"}");
        LocalBroadcastManager.getInstance(app).sendBroadcast(pay);
        idle();
        // The broadcast reached the receiver, which sent one request to WeChat.
        assertEquals(1, sentToWx.size());
        // Destroying the activity unregisters the receiver, so the second broadcast sends nothing.
        main.destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(pay);
        idle();
        assertEquals(1, sentToWx.size());
    }

    SocialShareActivity openSheet() {
        // The share sheet is started for a result from the host; it is built from that intent.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        SocialShareActivity sheet = Robolectric.buildActivity(SocialShareActivity.class, intent).setup().get();
        // Runs the tasks the sheet posted while setting up its list.
        idle();
        return sheet;
    }

    // Share to WeChat timeline, WeChat's answer, cancels, Weibo and QQ outcomes: each
    // reaches the share callback once.
    @Test
    public void shareOutcomesReachTheShareCallbackOnce() {
        start();
        init();
        List<JSONObject> heard = new ArrayList<>();
        String image = "data:image/png;base64," + PNG;
        plugin.shareImage(image, heard::add);
        SocialShareActivity sheet = openSheet();
        RecyclerView list = sheet.findViewById(ViewIds.recyclerView);
        // Position 1 is the WeChat timeline item (the order check in
        // sheetListsTheEnabledTargetsInOrder lists 朋友圈 second).
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.shareIcon).performClick();
        assertTrue(sheet.isFinishing());
        assertEquals(2, shadowOf(sheet).getResultCode());
        // The host is a plain Activity, so the sheet's result code 2 is handed to the plugin by
        // hand.
        plugin.onActivityResult(996638, 2, null);
        SendMessageToWX.Req req = (SendMessageToWX.Req) sentToWx.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp sent = new SendMessageToWX.Resp();
        entry.onResp(sent);
        // A repeated answer must not reach the callback a second time; only one report is
        // expected.
        entry.onResp(sent);
        idle();
        assertEquals("[{\"success\":true,\"message\":\"weixin\"}]", heard.toString());

        // Three ways to dismiss the sheet: a tap outside it, hiding the bottom sheet, and the back
        // key; each must report "cancelled" once.
        for (int way = 0; way < 3; way++) {
            heard.clear();
            plugin.shareImage(image, heard::add);
            sheet = openSheet();
            if (way == 0) {
                sheet.findViewById(ViewIds.outside_sheet).performClick();
            } else if (way == 1) {
                BottomSheetBehavior.from(sheet.findViewById(ViewIds.design_bottom_sheet))
                        .setState(BottomSheetBehavior.STATE_HIDDEN);
                // One second of looper time lets the hide finish and its state callback close the
                // sheet.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            } else {
                sheet.onBackPressed();
            }
            idle();
            assertTrue(sheet.isFinishing());
            assertEquals("[{\"success\":false,\"message\":\"cancelled\"}]", heard.toString());
        }

        // Each row holds a request code, the result intent and the JSON the share callback should
        // hear: Weibo's error code 0 counts as success, and QQ's message comes from msg.
        Object[][] outcomes = {
            {10001, new Intent().putExtra("_weibo_resp_errcode", 0), "{\"success\":true,\"message\":\"weibo\"}"},
            {10001, new Intent().putExtra("_weibo_resp_errcode", 2), "{\"success\":false,\"message\":\"weibo\"}"},
            {ShareHandler.REQUEST_SHARE, new Intent().putExtra("ret", 0), "{\"success\":true,\"message\":\"qq\"}"},
            {ShareHandler.REQUEST_SHARE, new Intent().putExtra("ret", -6).putExtra("msg", "qq refused"),
                    "{\"success\":false,\"message\":\"qq refused\"}"},
        };
        for (Object[] outcome : outcomes) {
            heard.clear();
            plugin.shareImage(image, heard::add);
            sheet = openSheet();
            sheet.onActivityResult((Integer) outcome[0], Activity.RESULT_OK, (Intent) outcome[1]);
            // 200 ms of looper time lets the sheet run its posted report and finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(sheet.isFinishing());
            assertEquals("[" + outcome[2] + "]", heard.toString());
        }
    }

    /** MainActivity's page bridge, inited against the platform (its config has Weibo and QQ). */
    GameJsBridge gamePage() {
        // MainActivityTest.prepare readies MainActivity; the bridge's init answers the page
        // through a script calling responseCallbacks['init'].
        MainActivityTest.prepare();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameJsBridge game = (GameJsBridge) shadowOf(MainActivityTest.page(main)).getJavascriptInterface("ConchMarketBridge");
        game.init("{}");
        await(() -> String.valueOf(MainActivityTest.script(main)).contains("responseCallbacks['init']"));
        return game;
    }

    /** The page shares its image; the sheet that opens has the item of the given title picked. */
    SocialShareActivity pick(GameJsBridge game, String title) {
        // The page's share request passes the data URI; the sheet is started for a result from
        // MainActivity.
        game.enterShareAndFeed("{\"imageUrl\":\"data:image/png;base64," + PNG + "\"}");
        idle();
        SocialShareActivity sheet = Robolectric.buildActivity(SocialShareActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        RecyclerView list = sheet.findViewById(ViewIds.recyclerView);
        // The item whose title matches is clicked; items with other titles are left alone.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.view.View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (title.equals(((android.widget.TextView) item.findViewById(ViewIds.shareTitle)).getText().toString())) {
                item.findViewById(ViewIds.shareIcon).performClick();
            }
        }
        // Weibo and QQ picks start another activity from the sheet instead of finishing it.
        assertFalse(sheet.isFinishing());
        return sheet;
    }

    /** What the page's enterShareAndFeed callback got, once the sheet's reports have run. */
    String pageAnswer() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The answer reaches the page as a script calling responseCallbacks['enterShareAndFeed'],
        // and shareCallback is cleared so no second answer can follow.
        assertTrue(MainActivityTest.script(main).contains("responseCallbacks['enterShareAndFeed']"));
        assertNull(plugin.shareCallback); // answered once
        // The argument of that script call is what is returned.
        return MainActivityTest.arg(MainActivityTest.script(main));
    }

    // 微博 shares the page's image through the Weibo SDK from the sheet; Weibo's answer
    // to the sheet closes it and answers the page.
    @Test
    public void weiboShareStartsFromTheSheetAndAnswersThePage() throws Exception {
        SocialShareActivity sheet = pick(gamePage(), "微博");
        ShadowActivity.IntentForResult toWeibo = shadowOf(sheet).getNextStartedActivityForResult();
        WeiboMultiMessage message = new WeiboMultiMessage();
        // The image bytes are read back from the intent extras the sheet sent to Weibo.
        message.readFromBundle(toWeibo.intent.getExtras());
        byte[] image = message.imageObject.imageData;
        assertEquals(1, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        // receiveResult delivers Weibo's answer to the sheet's onActivityResult.
        shadowOf(sheet).receiveResult(toWeibo.intent, Activity.RESULT_OK,
                new Intent().putExtra("_weibo_resp_errcode", 0));
        assertEquals("{\"success\":true,\"message\":\"weibo\"}", pageAnswer());
        assertTrue(sheet.isFinishing());
    }

    // QQ and QQ空间 send the page's image to the QQ app from the sheet; the QQ app's
    // answer on REQUEST_SHARE closes it and answers the page.
    @Test
    public void qqSharesStartFromTheSheetAndAnswerThePage() throws Exception {
        GameJsBridge game = gamePage();
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = ShareHandler.QQ_PACKAGE;
        qq.activityInfo.name = "ShareEntry";
        // A resolver for ACTION_SEND to the QQ package with an image type makes QQ count as
        // installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND)
                .setPackage(ShareHandler.QQ_PACKAGE).setType("image/*"), qq);
        String[][] ways = {{"QQ", "qq", "{\"success\":true,\"message\":\"qq\"}"},
                {"QQ空间", "qzone", "{\"success\":false,\"message\":\"cancel\"}"}};
        for (String[] way : ways) {
            SocialShareActivity sheet = pick(game, way[0]);
            ShadowActivity.IntentForResult toQq = shadowOf(sheet).getNextStartedActivityForResult();
            assertEquals(ShareHandler.REQUEST_SHARE, toQq.requestCode);
            // One REQUEST_SHARE intent serves both titles; EXTRA_TARGET tells QQ from QQ空间, and
            // the app id comes from the config.
            assertEquals(way[1], toQq.intent.getStringExtra(ShareHandler.EXTRA_TARGET));
            assertEquals("1100000001", toQq.intent.getStringExtra(ShareHandler.EXTRA_APP_ID));
            // The image arrives as a local file path that decodes to the page's image.
            String image = toQq.intent.getStringExtra(ShareHandler.SHARE_TO_QQ_IMAGE_LOCAL_URL);
            assertEquals(1, BitmapFactory.decodeFile(image).getWidth());
            boolean shared = way[1].equals("qq");
            // The QQ空间 row cancels with no data, which the page hears as message "cancel".
            shadowOf(sheet).receiveResult(toQq.intent, shared ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    shared ? new Intent().putExtra(ShareHandler.EXTRA_RET, 0) : null);
            assertEquals(way[2], pageAnswer());
            assertTrue(sheet.isFinishing());
        }
    }

    // The sheet lists the enabled targets in order; a file URI is shared like a data URI.
    @Test
    public void sheetListsTheEnabledTargetsInOrder() throws Exception {
        start();
        // A 4×4 PNG in the cache dir is shared by file URI instead of by data URI.
        File png = new File(app.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Without init, the flags are set by hand; weiboEnabled stays false from setUp, so Weibo
        // is not listed.
        PrilarelSdk.wechatEnabled = PrilarelSdk.qqEnabled = true;
        plugin.shareImage(Uri.fromFile(png).toString(), res -> { });
        // The bitmap is decoded inside shareImage, before the sheet opens.
        assertNotNull(plugin.shareBitmap);
        SocialShareActivity sheet = openSheet();
        RecyclerView list = sheet.findViewById(ViewIds.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.view.View item = list.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((android.widget.TextView) item.findViewById(ViewIds.shareTitle)).getText().toString());
            assertNotNull(((android.widget.ImageView) item.findViewById(ViewIds.shareIcon)).getDrawable());
        }
        // WeChat's two targets come before QQ's two.
        assertEquals("[微信好友, 朋友圈, QQ, QQ空间]", titles.toString());

        PrilarelSdk.wechatEnabled = PrilarelSdk.qqEnabled = false;
        plugin.shareImage(Uri.fromFile(png).toString(), res -> { });
        // With every target disabled, the sheet opens with an empty list.
        assertEquals(0, ((RecyclerView) openSheet().findViewById(ViewIds.recyclerView)).getAdapter().getItemCount());
    }
}
