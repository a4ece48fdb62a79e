package com.prilarel.apcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.sdk.PrilarelSdk;
import app.sdk.SessionManager;
import app.sdk.SocketClient;
import app.social.SocialPlugin;
import app.tracking.core.CrashHandler;
import app.tracking.core.LogStorage;
import app.tracking.core.PrefsHelper;
import app.tracking.core.TaskQueue;
import app.tracking.core.TrackingLoop;
import app.tracking.core.TrackingUploader;
import com.dataeye.tracking.sdk.api.DCMessageReceiver;
import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;
import dataeye.sdk.core.SdkCore;
import io.sentry.Sentry;
import io.sentry.android.event.helper.AndroidEventBuilderHelper;
import stubs.PlatformServer;
import stubs.PresenceServer;
import timber.log.Timber;
import tracking.server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @After
    public void tearDown() throws InterruptedException {
        reset();
    }

    // The Application sets up Sentry, logging and X5; the activity goes full screen,
    // creates the SDK, exposes both bridges, shows the splash, loads the entry page and 30 s later
    // asks the page whether it has inited.
    @Test
    public void startLoadsEntryPageAndChecksInitAfter30s() {
        launch();
        assertTrue(Sentry.getStoredClient().getBuilderHelpers().stream()
                .anyMatch(h -> h instanceof AndroidEventBuilderHelper));
        assertTrue(Timber.treeCount() > 0);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertSame(activity, SocialPlugin.getSocialInstance().activity);
        WebView page = page(activity);
        assertSame(activity.jsBridge, shadowOf(page).getJavascriptInterface("JsBridge"));
        assertSame(activity.conchBridge, shadowOf(page).getJavascriptInterface("ConchMarketBridge"));
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(MainActivity.mSplashDialog.isShowing());
        assertEquals("https://app.example/game/entry_html", shadowOf(page).getLastLoadedUrl());

        idleFor(29_000);
        assertFalse(script(activity).contains("inited"));
        idleFor(1_000);
        assertEquals("typeof window.wkbridge === 'object' && window.wkbridge.inited  && window.wkbridge.inited()",
                script(activity));
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // An answer other than "true" shows 加载超时; 等待 keeps waiting, 重新加载 loads again.
    @Test
    public void initTimeoutDialogWaitsOrReloads() {
        launch();
        idleFor(30_000);
        shadowOf(page(activity)).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("加载超时", shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        activity.checkJSInit();
        shadowOf(page(activity)).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        page(activity).loadUrl("about:blank");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("https://app.example/game/entry_html", shadowOf(page(activity)).getLastLoadedUrl());
    }

    // The permission asked for at start: granted later it starts; denied it loads nothing.
    @Test
    public void phoneStatePermissionGrantedLaterStartsDeniedLoadsNothing() {
        prepare();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = start(null);
        assertEquals(MainActivity.REQUEST_READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = {Manifest.permission.READ_PHONE_STATE};
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(MainActivity.mSplashDialog);
        assertNull(shadowOf(page(activity)).getLastLoadedUrl());

        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(MainActivity.mSplashDialog.isShowing());
        assertEquals("https://app.example/game/entry_html", shadowOf(page(activity)).getLastLoadedUrl());
    }

    // Without network the reload dialog shows; its button tries again once online.
    @Test
    public void noNetworkShowsReloadDialogWhoseButtonRestarts() {
        prepare();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity = start(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络问题，点击重新加载", shadowOf(dialog).getMessage());
        assertNull(shadowOf(page(activity)).getLastLoadedUrl());
        shadowOf(cm).setActiveNetworkInfo(online);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("https://app.example/game/entry_html", shadowOf(page(activity)).getLastLoadedUrl());
    }

    // With saved state the WebView is restored rather than loaded, and no init check runs,
    // not even the one the destroyed activity had pending.
    @Test
    public void savedStateRestoresTheWebViewInsteadOfLoading() {
        launch();
        idleFor(10_000);
        shadowOf(page(activity)).pushEntryToHistory("https://app.example/game/level3");
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        assertEquals("https://app.example/game/level3", page(activity).getUrl());
        idleFor(30_000);
        assertFalse(String.valueOf(script(activity)).contains("inited"));
    }

    // Pause sends onHide, resume onShow, a new network type onNetworkEvent, low memory
    // didReceiveMemoryWarning, an HTTP error the reload dialog with its code.
    @Test
    public void lifecycleNetworkMemoryAndHttpErrorsReachThePage() {
        launch();
        controller.pause();
        assertEquals("typeof window.wkbridge === 'object' && window.wkbridge['onHide']  && window.wkbridge['onHide']()",
                script(activity));
        controller.resume();
        assertTrue(script(activity).endsWith("window.wkbridge['onShow']()"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(script(activity).endsWith("window.wkbridge['onNetworkEvent']('" + ConnectivityManager.TYPE_WIFI + "')"));

        activity.getApplication().onLowMemory();
        assertTrue(script(activity).endsWith("window.wkbridge['didReceiveMemoryWarning']('onLowMemory')"));

        // an icon's error is no network failure; the page's own is
        for (boolean main : new boolean[] {false, true}) {
            shadowOf(page(activity)).getWebViewClient().onReceivedHttpError(page(activity),
                    (android.webkit.WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[] {android.webkit.WebResourceRequest.class}, (p, m, a) -> main),
                    new android.webkit.WebResourceResponse("text/html", "UTF-8", 502, "Bad Gateway", null, null));
            assertEquals(main, ShadowAlertDialog.getLatestAlertDialog() != null);
        }
        assertEquals("网络问题，点击重新加载(RECEIVED_HTTP_ERROR: 502)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    // onShow only within 2 hours of the pause; after that the page reloads.
    @Test
    public void resumeAfterTwoHoursSendsNoOnShow() {
        launch();
        controller.pause();
        activity.pausedAt = System.currentTimeMillis() / 1000 - 2 * 60 * 60;
        controller.resume();
        assertTrue(script(activity).endsWith("window.wkbridge['onHide']()"));
        assertEquals(1, shadowOf(page(activity)).getReloadInvocations());
    }

    // Names and values reach the page as single-quoted JS literals, escaped.
    @Test
    public void invokeCallsEscapeTheirValues() throws Exception {
        launch();
        String value = "it's \"a\" \\ line\nnext\u2028\u0001";
        activity.invokeCallback("cb'", value);
        assertEquals("typeof window.wkbridge === 'object' && window.wkbridge.responseCallbacks['cb\\'']"
                + "  && window.wkbridge.responseCallbacks['cb\\''](" + "'it\\'s \\\"a\\\" \\\\ line\\nnext\\u2028\\u0001')",
                script(activity));
        assertEquals(value, arg(script(activity)));
        activity.invokeJsWithParam("x']();alert('", value);
        assertTrue(script(activity).startsWith("typeof window.wkbridge === 'object' && window.wkbridge['x\\']();alert(\\'']"));
        assertEquals(value, arg(script(activity)));
        activity.invokeJs("a\\'b");
        assertTrue(script(activity).endsWith("window.wkbridge['a\\\\\\'b']()"));
    }

    // Back twice within 3 s quits; once shows press_back_again_to_quit; later it counts anew.
    @Test
    public void backTwiceWithinThreeSecondsQuits() {
        launch();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_back_again_to_quit), ShadowToast.getTextOfLatestToast());
        idleFor(3_000);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idleFor(2_900);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // The broadcast's notification is posted under its id.
    @Test
    public void notificationPublisherPostsTheBroadcastNotification() {
        Context app = RuntimeEnvironment.getApplication();
        Notification notification = new Notification.Builder(app, "game")
                .setContentTitle("Energy full").setSmallIcon(android.R.drawable.star_on).build();
        new NotificationPublisher().onReceive(app, new Intent(app, NotificationPublisher.class)
                .putExtra(NotificationPublisher.notificationIdExtra, 7)
                .putExtra(NotificationPublisher.notificationExtra, notification));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Energy full", shadowOf(nm).getNotification(7).extras.getString(Notification.EXTRA_TITLE));
    }

    // The system's connectivity broadcast reaches the SDK: lost clears the join; back, the
    // socket is enabled again, reconnects, joins and the config is fetched.
    @Test
    public void networkBroadcastRejoinsThePresenceSocket() throws Exception {
        PlatformServer platform = new PlatformServer(18080);
        PresenceServer presence = new PresenceServer(18081);
        platform.start();
        presence.start();
        try {
            launch();
            SocialPlugin sdk = SocialPlugin.getSocialInstance();
            JSONObject ann = new JSONObject(platform.issueSession("Ann", false));
            sdk.postLoginResult(ann); // the login's result joins
            await(() -> presence.getJoinCount() == 1);
            Context app = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo online = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            assertNull(SocketClient.chanUserId);
            controller.pause(); // offline in the background: the socket is closed and disabled
            await(() -> presence.getConnectionCount() == 0);
            idleFor(3_000);
            assertFalse(sdk.sdkInited);

            shadowOf(cm).setActiveNetworkInfo(online);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            await(() -> presence.getJoinCount() == 2 && sdk.sdkInited);
            assertEquals(Collections.singletonList(ann.getString("user_id")), presence.getPresentUsers());
        } finally {
            platform.stop();
            presence.stop();
        }
    }

    // Back online, the tracking receiver sends the records kept while the host failed.
    @Test
    public void networkBroadcastUploadsKeptTrackingRecords() throws Exception {
        TrackingServer tracking = new TrackingServer(0);
        try {
            launch(); // tracking points at a closed port: the start's records are kept
            await(() -> TaskQueue.pendingCount.get() == 0);
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("dc.tracking.apcc.preferences", Context.MODE_PRIVATE)
                    .edit().putString("DC_CURRENT_HOST", tracking.host()).commit();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            await(() -> tracking.events().stream().anyMatch(e -> "_DESelf_Sdk_Init".equals(e.eventId)));
        } finally {
            tracking.stop();
        }
    }

    void launch() {
        prepare();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    static MainActivity start(Bundle saved) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create(saved).start().resume().get();
        idle();
        return a;
    }

    /**
     * Grants the phone-state permission, signs the package (the SDK prints its key hash) and
     * points tracking at a closed port.
     */
    public static void prepare() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x01})};
        app.getSharedPreferences("dc.tracking.apcc.preferences", Context.MODE_PRIVATE)
                .edit().putString("DC_CURRENT_HOST", "127.0.0.1:" + closedPort()).commit();
    }

    static int closedPort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The system WebView inside the X5 view, where Robolectric records what the app sent. */
    public static WebView page(MainActivity a) {
        return (WebView) a.webView.getView();
    }

    public static String script(MainActivity a) {
        return shadowOf(page(a)).getLastEvaluatedJavascript();
    }

    /** The last argument of a call sent to the page, read back as the page would. */
    public static String arg(String script) throws org.json.JSONException {
        return new JSONTokener(script.substring(script.lastIndexOf("]('") + 3)).nextString('\'');
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (answers come from server threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The app keeps singletons in statics: each test leaves them as a fresh process has them. */
    public static void reset() throws InterruptedException {
        MainActivity.instance = null;
        MainActivity.mSplashDialog = null;
        SocialPlugin.instance = null;
        PrilarelSdk.wechatEnabled = PrilarelSdk.weiboEnabled = PrilarelSdk.qqEnabled = false;
        SessionManager.instance = null;
        FVPopupWebviewActivity.callback = null;
        if (SocketClient.socket != null) {
            SocketClient.socket.close();
        }
        SocketClient.socket = null;
        SocketClient.serverHost = null;
        SocketClient.connecting = false;
        SocketClient.chanUserId = null;
        SocketClient.enabled = true;
        SdkCore.initialized = false;
        SdkCore.appContext = null;
        DCMessageReceiver.lastReceiveTime = 0;
        TrackingUploader.failCount = 0;
        LogStorage.instance = null;
        PrefsHelper.prefs = null;
        CrashHandler.instance = null;
        TrackingLoop.stopLoop();
        TrackingLoop.loopScheduled = false;
        for (HandlerThread t : new HandlerThread[]{TaskQueue.queueThread, TrackingLoop.loopThread}) {
            if (t != null) {
                t.quit();
                t.join(5000);
            }
        }
        TaskQueue.queueThread = TrackingLoop.loopThread = null;
        TaskQueue.queueHandler = TrackingLoop.loopHandler = null;
        TaskQueue.pendingCount.set(0);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        Timber.uprootAll();
    }
}
