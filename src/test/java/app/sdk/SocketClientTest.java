package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.social.SocialPlugin;
import app.tracking.core.CrashHandler;
import app.tracking.core.LogStorage;
import app.tracking.core.PrefsHelper;
import app.tracking.core.TaskQueue;
import app.tracking.core.TrackingLoop;
import com.prilarel.fvsdkbase.NetworkChangeReceiver;
import dataeye.sdk.core.SdkCore;
import stubs.PlatformServer;
import stubs.PresenceServer;

/** The presence socket as the SDK drives it, against the stand-in presence server of fv_config. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.tencent.mm.opensdk")
public class SocketClientTest {
    Application app;
    PresenceServer presence;
    /**
     * Built at field init but only listening once setUp starts it.
     */
    PlatformServer platform = new PlatformServer(18080);
    SocialPlugin sdk;
    Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        presence = new PresenceServer(18081);
        presence.start();
        platform.start(); // issues the sessions; answers the app config
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("0102")};
        // Same closed-port trick as SdkHarness: the port was free a moment ago and nothing listens
        // on it now.
        try (ServerSocket closed = new ServerSocket(0)) { // tracking uploads go nowhere
            app.getSharedPreferences("dc.tracking.apcc.preferences", Context.MODE_PRIVATE).edit()
                    .putString("DC_CURRENT_HOST", "127.0.0.1:" + closed.getLocalPort()).commit();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = SocialPlugin.getSocialInstance();
        sdk.onCreate(activity, null); // as MainActivity does
    }

    @After
    public void tearDown() throws Exception {
        // Disabled first, so stopping the presence server doesn't post reconnect attempts during
        // teardown.
        SocketClient.getInstance().disable();
        presence.stop();
        platform.stop();
        // The loop is stopped before its thread is quit, so no task is left scheduled on it.
        TrackingLoop.stopLoop();
        for (HandlerThread t : new HandlerThread[] {TaskQueue.queueThread, TrackingLoop.loopThread}) {
            if (t != null) {
                t.quit();
                t.join(5000);
            }
        }
        TaskQueue.queueThread = TrackingLoop.loopThread = null;
        TaskQueue.queueHandler = TrackingLoop.loopHandler = null;
        SdkCore.initialized = false;
        SdkCore.appContext = null;
        LogStorage.instance = null;
        PrefsHelper.prefs = null;
        CrashHandler.instance = null; // tracking's init installed it
        SdkHarness.reset(); // the other statics onCreate leaves
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        SocketClient.enabled = true;
        SocketClient.connecting = false;
        SocketClient.chanUserId = SocketClient.serverHost = null;
        SocketClient.socket = null;
        // reset() doesn't clear the client's instance, so it is dropped here.
        SocketClient.instance = null;
        SessionManager.instance = null;
        SocialPlugin.instance = null;
        DeviceInfo.INSTANCE = new DeviceInfo();
    }

    // onCreate sets the server; the address resolves off the main thread, the socket
    // connects, the first ping goes 5 s later and each pong schedules the next.
    @Test
    public void connectsAndPingsOnEachPong() {
        assertTrue(SocketClient.connecting);
        awaitConnected();
        assertFalse(SocketClient.connecting);
        // Looper time: at 4900 ms no ping has gone out; at 5000 ms the first one is due.
        idleFor(4900);
        assertEquals(0, presence.getPingCount());
        idleFor(100);
        await(() -> presence.getPingCount() == 1);
        await(() -> nextTaskIn() == 5000); // the pong's ping
        idleFor(5000);
        await(() -> presence.getPingCount() == 2);
    }

    // An invalid session sends nothing; a login joins with the full payload, another
    // user resets the connection's user.
    @Test
    public void joinsWithValidSessionAndResetsOnNewUser() throws Exception {
        awaitConnected();
        idleFor(5000); // a ping after the join task: once counted, anything before it is read
        await(() -> presence.getPingCount() == 1);
        assertEquals(0, presence.getJoinCount());
        assertEquals(1, presence.getConnectionCount());

        JSONObject alice = login("alice");
        String a = alice.getString("user_id");
        await(() -> presence.getPresentUsers().equals(Collections.singletonList(a)));
        JSONObject joined = presence.getPresence(a);
        assertEquals(alice.getString("access_token"), joined.opt("access_token"));
        assertEquals(PrilarelSdk.deviceId, joined.opt("device_id"));
        assertTrue(PrilarelSdk.deviceId.startsWith("android_id."));
        assertEquals("apcc", joined.opt("app_id"));
        assertEquals("prilarel", joined.opt("sdk"));
        assertEquals(PrilarelSdk.deviceModel, joined.opt("device_model"));
        assertEquals(PrilarelSdk.osVersion, joined.opt("os_ver"));
        assertEquals("android", joined.opt("platform"));

        String b = login("bob").getString("user_id");
        await(() -> presence.getPresentUsers().equals(Collections.singletonList(b)));
        assertEquals(1, presence.getJoinCount());
        assertNull(presence.getGameData(a)); // no role data yet: nothing sent with the join
    }

    // Role data from the game bridge is kept and sent once joined.
    @Test
    public void roleDataIsKeptAndSentOnceJoined() throws Exception {
        awaitConnected();
        sdk.updateRoleInfo(role("12"));
        idleFor(5000); // an invalid session: nothing sent (game data before a join would close)
        await(() -> presence.getPingCount() == 1);
        assertEquals(1, presence.getConnectionCount());
        assertEquals(250, DeviceInfo.getInstance().mainBalance);

        String a = login("alice").getString("user_id");
        await(() -> presence.getGameData(a) != null);
        JSONObject data = presence.getGameData(a);
        assertEquals("r1", data.opt("app_user_id"));
        assertEquals("Hero", data.opt("app_user_name"));
        assertEquals(12, data.optInt("app_user_level"));
        assertEquals(3, data.optInt("zone_id"));
        assertEquals("S3", data.opt("zone_name"));

        sdk.updateRoleInfo(role("13"));
        await(() -> presence.getGameData(a).optInt("app_user_level") == 13);
    }

    // An end, a failed send, pause/resume and the network receiver all lead to a new
    // connection that joins again.
    @Test
    public void reconnectsAndJoinsAgain() throws Exception {
        String a = login("alice").getString("user_id");
        await(() -> presence.getJoinCount() == 1);

        presence.dropConnections();
        // The retry is posted 3000 ms ahead. At 2900 ms nothing is connecting yet; at 3000 ms the
        // new connection joins.
        await(() -> SocketClient.socket == null && nextTaskIn() == 3000); // the retry is posted
        idleFor(2900);
        assertFalse(SocketClient.connecting);
        idleFor(100);
        await(() -> presence.getJoinCount() == 2 && presence.getPresentUsers().contains(a));

        // a write reported failed (androidasync 3.1.0's writeAll never reports one: on a write
        // error it closes the socket itself, which the closed callback above handles)
        new SendCallback(SocketClient.getInstance(), "ping\r\n").onCompleted(new IOException("send"));
        await(() -> SocketClient.socket == null && presence.getConnectionCount() == 0);
        // another write fails once the socket is closed and gone
        new SendCallback(SocketClient.getInstance(), "ping\r\n").onCompleted(new IOException("send"));
        await(() -> { // the clock moves on until the retry, posted by the closing thread, has run
            idleFor(100);
            return presence.getJoinCount() == 3;
        });

        sdk.onPause();
        await(() -> presence.getConnectionCount() == 0);
        idleFor(3000); // the close's retries find the client disabled
        assertNull(SocketClient.socket);
        assertFalse(SocketClient.connecting);
        sdk.onResume();
        await(() -> presence.getJoinCount() == 4);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the receiver drops the connection's user.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(a, SocketClient.chanUserId);
        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(SocketClient.chanUserId);
        // Paused here, so the second receiver call, not a resume, brings the connection back.
        sdk.onPause();
        await(() -> presence.getConnectionCount() == 0);
        shadowOf(cm).setActiveNetworkInfo(network);
        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> presence.getJoinCount() == 5 && sdk.sdkInited); // sdk reached by reflection
        assertEquals(Collections.singletonList(a), presence.getPresentUsers());
    }

    JSONObject login(String nick) throws Exception {
        JSONObject session = new JSONObject(platform.issueSession(nick, false));
        sdk.postLoginResult(session); // the login's result task stores the session and joins
        return session;
    }

    static HashMap<String, String> role(String level) {
        HashMap<String, String> role = new HashMap<>();
        role.put("roleid", "r1");
        role.put("rolename", "Hero");
        role.put("rolelevel", level);
        role.put("zoneid", "3");
        role.put("zonename", "S3");
        // balanceid 1, so 250 becomes the main balance.
        role.put("balance", "[{\"balanceid\":\"1\",\"balancenum\":\"250\"}]");
        role.put("vip", "2");
        return role;
    }

    void awaitConnected() {
        // connected once the first ping is posted (the callback thread sets the socket before)
        await(() -> SocketClient.socket != null && presence.getConnectionCount() == 1
                && nextTaskIn() == 5000);
    }

    /** Main looper time (ms) until its next task. */
    static long nextTaskIn() {
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                - SystemClock.uptimeMillis();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper's due tasks until the condition holds, at most 15 s. */
    static void await(BooleanSupplier condition) {
        // 15 s of wall-clock time. Due tasks run before each check, because answers arrive from
        // other threads and post to the main looper. The 20 ms sleep lets those threads move on.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
