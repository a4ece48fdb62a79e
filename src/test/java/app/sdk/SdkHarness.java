package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.HandlerThread;
import android.os.Looper;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Iterator;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.social.SocialPlugin;
import app.tracking.core.CrashHandler;
import app.tracking.core.HostManager;
import app.tracking.core.LogStorage;
import app.tracking.core.PrefsHelper;
import app.tracking.core.TaskQueue;
import app.tracking.core.TrackingLoop;
import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;
import dataeye.sdk.core.SdkCore;
import org.json.JSONObject;
import stubs.PlatformServer;
import stubs.PresenceServer;
import timber.log.Timber;
import ui.ToastHelper;

/**
 * Runs each account SDK test as a fresh launch against the stand-in platform (18080) and presence
 * socket (18081) of fv_config's "localdev": the package gets signatures (printKeyHash needs them),
 * tracking a closed local port, and the statics of the SDK, its socket and tracking are reset.
 */
public class SdkHarness extends ExternalResource {
    public PlatformServer platform;
    public PresenceServer presence;
    public Activity activity;
    public SocialPlugin sdk;
    /** Timber warnings (this tree makes onCreate plant none). */
    public final List<String> warnings = new ArrayList<>();
    /**
     * Taken at construction, before anything runs. Tracking's init installs its own default
     * uncaught-exception handler, so after() puts this one back and later tests don't inherit it.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    protected void before() throws Throwable {
        // Reset before as well as after, so statics left by a test that ran without this rule
        // don't carry into this launch.
        reset();
        Context app = RuntimeEnvironment.getApplication();
        // Port 0 binds a free port, and the socket is closed when the try ends. Tracking uploads
        // then go to a port nothing listens on. commit() writes synchronously, so the host is
        // stored before onCreate reads it.
        try (ServerSocket closed = new ServerSocket(0)) {
            app.getSharedPreferences("dc.tracking.apcc.preferences", 0).edit()
                    .putString("DC_CURRENT_HOST", "127.0.0.1:" + closed.getLocalPort()).commit();
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // Only WARN messages are kept; every other priority is dropped.
                if (priority == android.util.Log.WARN) {
                    warnings.add(message);
                }
            }
        });
        // The Weibo SDK's registration loads a native library that only devices have: the apps
        // keep their config without their Weibo part here.
        JSONObject apps = new JSONObject(
                new String(Files.readAllBytes(Paths.get("stubs/server/apps.json")), StandardCharsets.UTF_8));
        // Strips weibo_info from every app entry. An entry without the key stays as it is.
        for (Iterator<String> ids = apps.keys(); ids.hasNext(); ) {
            apps.getJSONObject(ids.next()).remove("weibo_info");
        }
        // Written to a temp file, deleted when the JVM exits, so the file under stubs/server is
        // never changed.
        Path appsFile = Files.createTempFile("apps", ".json");
        appsFile.toFile().deleteOnExit();
        Files.write(appsFile, apps.toString().getBytes(StandardCharsets.UTF_8));
        platform = new PlatformServer(18080, appsFile);
        platform.start();
        presence = new PresenceServer(18081);
        presence.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = SocialPlugin.getSocialInstance();
    }

    @Override
    protected void after() {
        platform.stop();
        try {
            presence.stop();
            // Either thread is null when tracking never started it. A thread that hasn't ended
            // within 5 s is left running, and the test does not fail.
            for (HandlerThread t : new HandlerThread[] {TaskQueue.queueThread, TrackingLoop.loopThread}) {
                if (t != null) {
                    t.quit();
                    t.join(5000);
                }
            }
        } catch (Exception e) {
            // after() can't throw checked exceptions; wrapping them fails the test instead of
            // hiding them.
            throw new AssertionError(e);
        }
        // The threads are ended first, so their statics are cleared only once nothing runs on
        // them.
        reset();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /** Leaves the statics as a new process has them. */
    static void reset() {
        Timber.uprootAll();
        SocialPlugin.instance = null;
        SessionManager.instance = null;
        ServerConfig.instance = null;
        LifecycleHook.instance = null;
        ImageFileHelper.instance = null;
        ToastHelper.instance = null;
        LocationConfig.locationBundles.clear();
        DeviceInfo.INSTANCE = new DeviceInfo();
        PrilarelSdk.appId = PrilarelSdk.location = PrilarelSdk.dataEyeAppId = null;
        PrilarelSdk.wechatEnabled = PrilarelSdk.weiboEnabled = PrilarelSdk.qqEnabled = false;
        FVPopupWebviewActivity.instance = null;
        FVPopupWebviewActivity.callback = null;
        FVPopupWebviewActivity.webView = null;
        // Closed before the reference is dropped, so no connection outlives the test.
        if (SocketClient.socket != null) {
            SocketClient.socket.close();
        }
        SocketClient.socket = null;
        SocketClient.serverHost = SocketClient.chanUserId = null;
        SocketClient.connecting = false;
        // A new process starts enabled; other tests set this to false.
        SocketClient.enabled = true;
        SdkCore.initialized = false;
        SdkCore.appContext = null;
        LogStorage.instance = null;
        PrefsHelper.prefs = null;
        HostManager.hostList.clear();
        CrashHandler.instance = null;
        TaskQueue.queueThread = TrackingLoop.loopThread = null;
        TaskQueue.queueHandler = TrackingLoop.loopHandler = null;
        TrackingLoop.loopScheduled = false;
    }

    /** As MainActivity.onCreate does. */
    public void create() {
        sdk.onCreate(activity, null);
    }

    /** onCreate, then init as the page's init call does, until the config is in. */
    public void createAndInit() {
        create();
        sdk.init(null, logined -> { });
        // The listener's answer is ignored; the wait is on sdkInited, which is set once the config
        // is in.
        await(() -> sdk.sdkInited);
    }

    /** Saves a session as an earlier login in this location left it. */
    public void saveSession(String json) {
        activity.getSharedPreferences("prilarelSessions", 0).edit()
                .putString("fvactivesession-localdev", json).commit();
    }

    /** Runs the main looper until the condition holds (answers come on other threads). */
    public static void await(BooleanSupplier condition) {
        // 10 s of wall-clock time, not looper time. Each pass runs the due tasks, then parks 10 ms
        // (10_000_000 ns) so answering threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            LockSupport.parkNanos(10_000_000);
        }
        // Runs whatever the last answer posted before the condition turned true.
        idle();
    }

    /** The activity that from started last, of the given class. */
    public static Intent started(Activity from, Class<?> type) {
        // Takes the intent off the queue, so a second call sees the next one. With nothing
        // started, intent is null and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the popup the SDK started. */
    public ActivityController<FVPopupWebviewActivity> popup() {
        // Built from the intent the SDK started, so the popup gets its extras.
        ActivityController<FVPopupWebviewActivity> popup = Robolectric.buildActivity(FVPopupWebviewActivity.class,
                started(activity, FVPopupWebviewActivity.class)).setup();
        // the WebView starts the page it was given
        shadowOf(FVPopupWebviewActivity.webView).getWebViewClient()
                .onPageStarted(FVPopupWebviewActivity.webView, lastUrl(), null);
        return popup;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app last sent to the open popup page. */
    public static String lastUrl() {
        return shadowOf(FVPopupWebviewActivity.webView).getLastLoadedUrl();
    }

    /** window.AndroidNativeAPI of the open popup page. */
    public static FVPopupWebviewActivity.PopupJsBridge page() {
        return (FVPopupWebviewActivity.PopupJsBridge)
                shadowOf(FVPopupWebviewActivity.webView).getJavascriptInterface("AndroidNativeAPI");
    }
}
