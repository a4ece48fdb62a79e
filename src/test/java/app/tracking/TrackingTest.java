/*
 * Robolectric tests that drive the tracking SDK from start to finish. The facade initialises the
 * core against a local TrackingServer, events are written to the database through the task queue,
 * and uploads go over real sockets to the host stored in the shared preferences. The SDK keeps its
 * state in static fields and HandlerThreads, so setUp resets those statics and points the current
 * host at a fresh server. tearDown stops the server and the loop, quits both threads and resets
 * again. Background work is awaited in three ways: await polls a condition, drain waits for the
 * pending count to reach zero, and onQueue runs a query on the queue after earlier work.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import app.tracking.core.CrashHandler;
import app.tracking.core.EventTracker;
import app.tracking.core.HostManager;
import app.tracking.core.LogStorage;
import app.tracking.core.PrefsHelper;
import app.tracking.core.TaskQueue;
import app.tracking.core.TrackingLoop;
import app.tracking.core.TrackingUploader;
import app.tracking.core.UidManager;
import com.dataeye.tracking.sdk.api.DCMessageReceiver;
import com.dataeye.tracking.sdk.api.TrackingAccount;
import com.dataeye.tracking.sdk.api.TrackingAgent;
import dataeye.sdk.core.ParamCache;
import dataeye.sdk.core.SdkConfig;
import dataeye.sdk.core.SdkCore;
import device.ids.DeviceIdCollector;
import device.ids.DeviceInfo;
import device.ids.NetworkUtil;
import device.ids.StorageHelper;
import tracker.sdk.android.codec.PayloadReader;
import tracker.sdk.android.model.EventRecord;
import tracker.sdk.android.model.HistoryRecord;
import tracking.receiver.NetworkReceiveTask;
import tracking.server.TrackingServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackingTest {
    /**
     * The rotation test expects this host after the fourth straight failure, and again after two
     * switches.
     */
    static final String PRIMARY = "primary.tracker.example";
    Application app;
    Activity activity;
    TrackingServer server;
    /**
     * Captured when the test instance is built, before init installs CrashHandler, so tearDown can
     * put the earlier default handler back.
     */
    Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reset();
        // Port 0 lets the system pick a free port, so the address is read back through
        // server.host() instead of being fixed.
        server = new TrackingServer(0);
        // Written before any init, so the first uploads of every test reach this server.
        setHost(server.host());
    }

    @After
    public void tearDown() throws InterruptedException {
        server.stop();
        // The loop is stopped before its thread is quit, so no further tick is posted to a thread
        // that is going away.
        TrackingLoop.stopLoop();
        quit(TaskQueue.queueThread);
        quit(TrackingLoop.loopThread);
        // reset nulls queueThread and loopThread, so it must come after quit, or the running
        // threads could no longer be reached.
        reset();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /** The SDK keeps its state in statics: each test starts, and leaves, them as a fresh process. */
    static void reset() {
        SdkCore.initialized = false;
        SdkCore.appContext = null;
        SdkCore.sessionStartTime = 0;
        SdkCore.lastUploadTime = SystemClock.elapsedRealtime();
        SdkConfig.advertisingId = "";
        LogStorage.instance = null;
        PrefsHelper.prefs = null;
        TaskQueue.pendingCount.set(0);
        TrackingLoop.loopScheduled = false;
        TrackingUploader.failCount = 0;
        TrackingUploader.extraProviders.clear();
        HostManager.hostList.clear();
        CrashHandler.instance = null;
        DCMessageReceiver.lastReceiveTime = 0;
        ParamCache.cache.clear();
        // Chained assignment clears both thread fields; the handlers are cleared on the next line.
        TaskQueue.queueThread = TrackingLoop.loopThread = null;
        TaskQueue.queueHandler = TrackingLoop.loopHandler = null;
    }

    // The facade inits the core: ids kept, database, uid, activation, crash handler.
    @Test
    public void initRecordsSdkInitAndActivationOnce() {
        initTracking();
        assertEquals("apcc", SdkConfig.appId);
        assertEquals("default", SdkConfig.channelId);
        assertTrue(app.getDatabasePath("dataeye_tracking_database_apcc.db").exists());
        assertSame(CrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler());
        // The activation entry is the uid, a bar and a time; the next two asserts check the uid
        // prefix and that the time part is not 0.
        String actTime = StorageHelper.getPref(app, "apcc_DC_UID_ActTime", "");
        assertTrue(actTime.startsWith(UidManager.getUid() + "|"));
        assertFalse(actTime.endsWith("|0"));
        assertEquals(1, count(server.events(), "_DESelf_Sdk_Init"));
        assertEquals(0, count(server.events(), "_DESelf_App_Update"));
        // The first record the server got is init's upload, tagged with the app id and the stored
        // uid.
        HistoryRecord record = server.received.get(0);
        assertEquals("apcc", record.appId);
        assertEquals(UidManager.getUid(), record.uid);

        // A restart with the stored uid does not report the device again
        SdkCore.initialized = false;
        // Only initialized was cleared, so the preferences still hold the uid from the first run.
        // The second init queues a fresh Sdk_Init but no Device_Active, and the server still holds
        // exactly one Device_Active.
        TrackingAgent.init(activity, "apcc", "default");
        List<EventRecord> agenda = agenda();
        assertEquals(0, count(agenda, "_DESelf_Device_Active"));
        assertEquals(1, count(agenda, "_DESelf_Sdk_Init"));
        assertEquals(1, count(server.events(), "_DESelf_Device_Active"));
    }

    // Without a channel tracking stays off.
    @Test
    public void initWithoutChannelLeavesTrackingOff() {
        TrackingAgent.init(activity, "apcc", "");
        assertFalse(SdkCore.initialized);
        // After the refused init, resuming does not schedule the loop.
        TrackingAgent.onResume(activity);
        assertFalse(TrackingLoop.loopScheduled);
    }

    // Events are stored as encoded agenda rows; an empty id is refused.
    @Test
    public void eventsAreStoredWithCountDurationAndAttributes() {
        initTracking();
        Map attrs = new HashMap();
        attrs.put("item", "sword");
        // The padded id " buy " is stored as "buy". Count 2 and duration 30 are added as the
        // string attributes _DES_Count and _DES_Duration next to the caller's "item".
        EventTracker.trackEventDetailed(" buy ", 2, 30L, attrs);
        // An empty id stores nothing, which is why exactly one row is expected.
        EventTracker.trackEvent("");
        List<EventRecord> rows = agenda();
        assertEquals(1, rows.size());
        EventRecord buy = rows.get(0);
        assertEquals("buy", buy.eventId);
        assertEquals("sword", buy.attributes.get("item"));
        assertEquals("2", buy.attributes.get("_DES_Count"));
        assertEquals("30", buy.attributes.get("_DES_Duration"));
        // startTime is in seconds; it only has to fall within a minute of now.
        assertTrue(Math.abs(buy.startTime - NetworkUtil.currentTimeSeconds()) < 60);
    }

    // A full queue drops the work at once.
    @Test
    public void fullQueueDropsEvents() {
        initTracking();
        // A pending count at maxPending makes the queue look full, so trackEvent drops its work
        // and the count stays at maxPending.
        TaskQueue.pendingCount.set(TaskQueue.maxPending);
        EventTracker.trackEvent("dropped");
        assertEquals(TaskQueue.maxPending, TaskQueue.pendingCount.get());
        // Cleared before agenda(), which itself goes through the queue.
        TaskQueue.pendingCount.set(0);
        assertEquals(0, count(agenda(), "dropped"));
    }

    // The loop uploads the stored events and the rows are gone.
    @Test
    public void loopUploadsStoredEvents() {
        initTracking();
        EventTracker.trackEvent("level_up");
        // Moves the clock 61 s past the lastUploadTime that reset stored, before the loop starts.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        TrackingLoop.startLoop();
        await(() -> count(server.events(), "level_up") == 1);
        // After a successful upload neither the agenda row nor a history copy remains.
        assertEquals(0, rows("dataeye_agenda_log"));
        assertEquals(0, rows("dataeye_history_log"));
    }

    // A failed upload is kept in history; the network-change receiver sends it, once in 30 s.
    @Test
    public void failedUploadIsKeptAndSentOnNetworkChange() throws Exception {
        initTracking();
        EventTracker.trackEvent("offline");
        // closedHost gives a port with no listener, so this upload fails.
        setHost(closedHost());
        TrackingUploader.uploadAsync(app);
        assertEquals(0, rows("dataeye_agenda_log"));
        // The failed upload moves the agenda row into history instead of losing it.
        assertEquals(1, rows("dataeye_history_log"));
        assertEquals(0, count(server.events(), "offline"));

        setHost(server.host());
        // The broadcast is delivered straight to the receiver, which resends history and sets
        // lastReceiveTime, the value polled next.
        new DCMessageReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> DCMessageReceiver.lastReceiveTime != 0);
        assertEquals(1, count(server.events(), "offline"));
        assertEquals(0, rows("dataeye_history_log"));

        // A second failure puts a record in history again.
        setHost(closedHost());
        TrackingUploader.uploadAsync(app);
        assertEquals(1, rows("dataeye_history_log"));
        setHost(server.host());
        // This task runs within 30 s of the last receive, so it sends nothing and the history row
        // stays; get waits at most 10 s for it.
        new NetworkReceiveTask(new DCMessageReceiver(), app).execute().get(10, TimeUnit.SECONDS);
        assertEquals(1, rows("dataeye_history_log"));
    }

    // After 4 failures on a host HostManager rotates through its list.
    @Test
    public void repeatedFailuresRotateTheHost() {
        initTracking();
        String closed = closedHost();
        setHost(closed);
        // Trace: i = 0 to 2 gives three failures; the success at i = 2 restarts the count; i = 3
        // to 5 gives three more. The host never moves, because no run of four is reached.
        for (int i = 0; i < 6; i++) {
            assertFalse(TrackingUploader.uploadPayload(app, closed, new HistoryRecord()));
            assertEquals(closed, HostManager.currentHost);
            if (i == 2) {
                // a success in between starts the count again
                setHost(server.host());
                assertTrue(TrackingUploader.uploadPayload(app, server.host(), new HistoryRecord()));
                assertEquals(server.host(), HostManager.currentHost);
                setHost(closed);
            }
        }
        // The fourth failure in a row moves the host to PRIMARY; switchHost then alternates
        // between the two built-in hosts.
        assertFalse(TrackingUploader.uploadPayload(app, closed, new HistoryRecord()));
        assertEquals(PRIMARY, HostManager.currentHost);
        HostManager.switchHost();
        assertEquals("backup.tracker.example", HostManager.currentHost);
        HostManager.switchHost();
        assertEquals(PRIMARY, HostManager.currentHost);
    }

    // After repeated failures the kept records and later uploads go to the next host of
    // the list (the built-in hosts, then DESelf_Key_Hosts), which then stays the host.
    @Test
    public void failuresMoveUploadsToTheNextHost() throws Exception {
        initTracking();
        // Started and then stopped, so its address has no listener.
        TrackingServer failing = new TrackingServer(0);
        failing.stop();
        // The list is a JSON array of two hosts, the failing one first; loadHostList reads it from
        // the preferences.
        PrefsHelper.putString(app, "DESelf_Key_Hosts", "[\"" + failing.host() + "\",\"" + server.host() + "\"]");
        HostManager.loadHostList();
        setHost(failing.host());
        EventTracker.trackEvent("kept");
        // Four failed uploads keep "kept" in history, and none of it reaches the server.
        for (int i = 0; i < 4; i++) {
            TrackingUploader.uploadAsync(app);
        }
        drain();
        assertEquals(0, count(server.events(), "kept"));
        // The fifth upload goes to the next host, the running server, and sends the kept record.
        TrackingUploader.uploadAsync(app);
        drain();
        assertEquals(1, count(server.events(), "kept"));
        EventTracker.trackEvent("later");
        TrackingUploader.uploadAsync(app);
        drain();
        assertEquals(1, count(server.events(), "later"));
        // The new host is saved as DC_CURRENT_HOST, so later uploads stay on it.
        assertEquals(server.host(), PrefsHelper.getString(app, "DC_CURRENT_HOST", ""));
    }

    // Login and role data give the account, resume starts the loop, pause stops it and
    // uploads in the background.
    @Test
    public void facadeSessionLoopAndAccount() {
        initTracking();
        TrackingAccount.login("u41");
        // Role data comes after login, and the Online event must carry this later account id,
        // "u42".
        TrackingAccount.onRoleData("u42");
        TrackingAgent.onResume(activity);
        assertTrue(TrackingLoop.loopScheduled);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        TrackingAgent.onPause(activity);
        // Pause must both unschedule the loop and upload an Online event; lastOnline picks the
        // newest one.
        await(() -> !TrackingLoop.loopScheduled && lastOnline() != null
                && "u42".equals(lastOnline().attributes.get("accountId")));
    }

    // With the phone-state permission IMEI and IMSI feed the uid and the device params.
    @Test
    public void deviceIdsFeedUidAndDeviceParams() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setSubscriberId("460001234567890");
        // Without READ_PHONE_STATE no ids come back, even though the shadow has them set.
        assertNull(DeviceIdCollector.getDeviceIds(activity));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        initTracking();
        String mac = DeviceInfo.getMacAddress(activity);
        // The uid is the MD5 of mac + "-" + IMEI + "-", e.g. md5(mac + "-356938035643809-").
        assertEquals(NetworkUtil.md5(mac + "-356938035643809-"), UidManager.getUid());
        // Device params ride on the first record the server received, that of init.
        Map params = server.received.get(0).deviceParams;
        assertEquals("356938035643809", params.get("imei1"));
        assertEquals("460001234567890", params.get("imsi1"));
    }

    // A stored version code that differs records the update once and stores the new one.
    @Test
    public void versionChangeRecordsAppUpdate() {
        // Stored under the app-scoped key before init, so init sees an old version (code 0, name
        // 0.9) against the current code 1, name 1.0.
        PrefsHelper.putStringFor(app, "apcc", "DC_APP_VERSIONCODE", "0");
        PrefsHelper.putStringFor(app, "apcc", "DC_APP_VERSIONNAME", "0.9");
        initTracking();
        await(() -> count(server.events(), "_DESelf_App_Update") == 1);
        EventRecord update = find(server.events(), "_DESelf_App_Update");
        assertEquals("0", update.attributes.get("oldVersionCode"));
        assertEquals("1", update.attributes.get("newVersionCode"));
        assertEquals("1.0", update.attributes.get("newVersionName"));
        // The stored code now reads 1, so a later init finds no difference.
        assertEquals("1", PrefsHelper.getString(app, "DC_APP_VERSIONCODE", ""));
    }

    // The payload codec reads back what it wrote and refuses cut data.
    @Test
    public void codecRoundTrip() throws IOException {
        HistoryRecord record = new HistoryRecord();
        record.appId = "apcc";
        // A null uid must come back null, not empty.
        record.uid = null;
        record.deviceParams = new HashMap();
        // Non-ASCII text checks that the string encoding round-trips.
        record.deviceParams.put("lang", "中文");
        EventRecord event = new EventRecord();
        event.eventId = "e";
        event.startTime = 7;
        // A negative number checks that signed values survive.
        event.transmissionTime = -3;
        record.events = new ArrayList();
        record.events.add(event);
        byte[] bytes = record.toBytes();
        HistoryRecord back = new HistoryRecord();
        back.readFrom(new PayloadReader(bytes));
        assertEquals("apcc", back.appId);
        assertNull(back.uid);
        assertEquals("中文", back.deviceParams.get("lang"));
        EventRecord e = (EventRecord) back.events.get(0);
        assertEquals("e", e.eventId);
        assertEquals(7, e.startTime);
        assertEquals(-3, e.transmissionTime);
        // Attributes never set come back as null.
        assertNull(e.attributes);
        try {
            // Five bytes cut from the end must make readFrom throw IOException. The AssertionError
            // thrown on success is not caught, because the catch only takes IOException.
            new HistoryRecord().readFrom(new PayloadReader(java.util.Arrays.copyOf(bytes, bytes.length - 5)));
            throw new AssertionError("cut data was read");
        } catch (IOException expected) {
        }
    }

    /**
     * Every test that needs the SDK running goes through here, so it starts after init's
     * Device_Active is on the server and the queue has drained.
     */
    void initTracking() {
        TrackingAgent.init(activity, "apcc", "default");
        assertTrue(SdkCore.initialized);
        await(() -> count(server.events(), "_DESelf_Device_Active") == 1);
        drain();
    }

    void setHost(String host) {
        // commit writes synchronously, so the host is in the preferences file of app "apcc" before
        // the next upload reads it.
        app.getSharedPreferences("dc.tracking.apcc.preferences", Context.MODE_PRIVATE)
                .edit().putString("DC_CURRENT_HOST", host).commit();
    }

    static String closedHost() {
        // The socket is closed when try-with-resources returns, so the port it reserved has no
        // listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "127.0.0.1:" + socket.getLocalPort();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    EventRecord lastOnline() {
        EventRecord online = null;
        for (EventRecord e : server.events()) {
            // Keeps overwriting, so the result is the newest Online event, or null if none came.
            online = "_DESelf_Online".equals(e.eventId) ? e : online;
        }
        return online;
    }

    /**
     * Returns the first match, or null.
     */
    static EventRecord find(List<EventRecord> events, String id) {
        for (EventRecord e : events) {
            if (id.equals(e.eventId)) {
                return e;
            }
        }
        return null;
    }

    static int count(List<EventRecord> events, String id) {
        int n = 0;
        for (EventRecord e : events) {
            n += id.equals(e.eventId) ? 1 : 0;
        }
        return n;
    }

    /** Waits until the database queue has run all it was given. */
    static void drain() {
        // Done only when every task given to the queue has finished; tasks added later are not
        // waited for.
        await(() -> TaskQueue.pendingCount.get() == 0);
    }

    /** Runs the query on the database queue, after the work queued before it. */
    static <T> T onQueue(Function<SQLiteDatabase, T> query) {
        // A one-element array carries the result out of the lambda; the latch signals that it is
        // set.
        Object[] result = new Object[1];
        CountDownLatch done = new CountDownLatch(1);
        // The callback runs on the queue thread with the queue's database, after the work queued
        // before it.
        TaskQueue.enqueueCallback((r, db) -> {
            result[0] = query.apply(db);
            done.countDown();
        });
        try {
            // Fails the test if the queue has not run the query within 15 s.
            assertTrue("queue stuck", done.await(15, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return (T) result[0];
    }

    List<EventRecord> agenda() {
        List<EventRecord> events = onQueue(db -> LogStorage.getInstance().loadAgendaLogs(app, db));
        // Runs after the read, so the test's look at the agenda leaves no loaded ids behind in
        // LogStorage.
        LogStorage.clearLoadedIds();
        return events;
    }

    static long rows(String table) {
        // queryNumEntries counts every row of the table.
        return onQueue(db -> DatabaseUtils.queryNumEntries(db, table));
    }

    static void await(BooleanSupplier condition) {
        // Polls every 20 ms and fails once 15 s have passed without the condition holding.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void quit(HandlerThread thread) throws InterruptedException {
        // Null when the thread was never started in this test.
        if (thread != null) {
            thread.quit();
            // The join is bounded at 5 s so teardown cannot hang.
            thread.join(5000);
        }
    }
}
