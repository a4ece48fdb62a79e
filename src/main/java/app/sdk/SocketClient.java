/*
 * Keeps one line-based TCP link to a server and uses it to announce the signed-in user and that
 * user's game data. All connection state lives in static fields shared by every instance: the
 * enabled and connecting flags, the socket, the host and port, and the user id last joined.
 * connect starts AddressResolveTask; its callbacks store the socket, ping 5 seconds after
 * connecting and again after each pong, post join, and on end or close clear the state and
 * reconnect 3 seconds later. join sends "join" or "reset" and then game data; every message is a
 * JSON object with type and payload, ended by CRLF.
 */
package app.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.Util;

import timber.log.Timber;

public class SocketClient {

    /**
     * Set to false by disable; connect returns early while it is false.
     */
    public static boolean enabled = true;
    /**
     * Set by connect and cleared in ConnectCallback, so calls made during an attempt start no
     * second one.
     */
    public static boolean connecting = false;
    /**
     * User id the server was last told about; null means no join has been sent on the current
     * socket, and join treats it that way.
     */
    public static String chanUserId = null;
    public static AsyncSocket socket;
    public static String serverHost;
    public static int serverPort = 0;
    /**
     * Bound to the main looper; pings, joins and reconnects are posted here, so they run on the
     * main thread.
     */
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static SocketClient instance;

    public static SocketClient getInstance(){
        if(instance == null){
            synchronized (SocketClient.class){
                // Checked again inside the lock so that a thread that waited on the lock does not
                // build a second instance.
                if(instance == null){
                    instance = new SocketClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the value it set, as setSocket and setChanUserId do.
     */
    public static boolean setConnecting(boolean connecting) {
        SocketClient.connecting = connecting;
        return connecting;
    }

    /**
     * Returns early when no host is set, an attempt is running, a socket is stored or the client
     * is disabled; otherwise it starts resolving the address off the main thread.
     */
    public final void connect() {
        if (connecting || serverHost == null) {
            return;
        }
        // Only connect when no socket is open and the client is enabled.
        if (socket != null || !enabled) {
            return;
        }
        // Set before execute, so a second call made before the callback arrives returns early.
        connecting = true;
        (new AddressResolveTask(SocketClient.this)).execute();
    }

    public static void connectFor(SocketClient client) {
        client.connect();
    }

    public static AsyncSocket setSocket(AsyncSocket value) {
        socket = value;
        return value;
    }

    public final void writeRaw(String msg) {
        if (socket != null && socket.isOpen()) {
            // The write completes asynchronously; on failure SendCallback closes the socket, and
            // the close handlers then reconnect. getBytes uses the platform default charset.
            Util.writeAll(socket, msg.getBytes(), new SendCallback(SocketClient.this, msg));
        }
    }

    public final void schedulePing() {
        // Posts one ping 5 seconds ahead. ConnectCallback arms the first one and PongHandler arms
        // each next one when a pong arrives.
        mainHandler.postDelayed(new PingTask(SocketClient.this), 5 * 1000);
    }

    public static void schedulePingFor(SocketClient client) {
        client.schedulePing();
    }

    public static String setChanUserId(String value) {
        chanUserId = value;
        return value;
    }

    public static void sendRaw(SocketClient client, String msg) {
        client.writeRaw(msg);
    }

    public static Handler getMainHandler() {
        return SocketClient.mainHandler;
    }

    public static AsyncSocket getSocket() {
        return SocketClient.socket;
    }

    /**
     * Stores the host and port and tries to connect at once, which still respects the enabled and
     * connecting checks.
     */
    public void setServer(String host, int port) {
        serverHost = host;
        serverPort = port;
        connect();
    }

    public static String getServerHost() {
        return serverHost;
    }

    public static int getServerPort() {
        return serverPort;
    }

    public void join() {
        // Without a socket it only starts a connection; ConnectCallback posts join again once the
        // socket is up.
        if (socket == null) {
            connect();
            return;
        }

        Session session = SessionManager.getInstance().getSession();
        Timber.d("------------------------------------join, _chanUserId=%s, userId=%s",
                chanUserId, session.getUserId());

        // An invalid session sends nothing at all. With user A first and then user B: the first
        // call sends "join" and sets chanUserId to A, and the second sends "reset" and sets it to
        // B; a repeat call for the same user sends neither. In each case game data follows.
        if (session.isValid()) {
            if (chanUserId == null) {
                Map<String, Object> payload = new HashMap<>();
                payload.put("access_token", session.getAccessToken());
                payload.put("user_id", session.getUserId());
                payload.put("device_id", PrilarelSdk.deviceId);
                payload.put("app_id", PrilarelSdk.appId);
                payload.put("sdk", PrilarelSdk.platform);
                payload.put("device_model", PrilarelSdk.deviceModel);
                payload.put("os_ver", PrilarelSdk.osVersion);
                payload.put("platform", "android");
                sendMessage("join", payload);
                // Recorded as soon as the write is queued, not on a server reply, so a second join
                // call does not resend.
                chanUserId = session.getUserId();
            }
            else if (!session.getUserId().equals(chanUserId)) {
                Map<String, Object> payload = new HashMap<>();
                payload.put("user_id", session.getUserId());
                // Only the new user id is sent; the token and device details go out only in
                // "join".
                sendMessage("reset", payload);
                chanUserId = session.getUserId();
            }
            // Runs with chanUserId already set, so updateGameData sends its data rather than
            // calling join again.
            updateGameData();
        }
    }
    public void enable() {
        enabled = true;
        if (serverHost != null) {
            connect();
        }
    }
    public void resetChanUserId() {
        chanUserId = null;
    }

    /**
     * Closing fires the end and close callbacks, which clear the socket and post reconnects; those
     * reconnects return early in connect because enabled is now false.
     */
    public void disable() {
        enabled = false;
        chanUserId = null;
        if (socket != null) {
            socket.close();
        }
    }

    public void resume() {
        enabled = true;
        if (serverHost != null) {
            connect();
        }
    }

    /**
     * Builds {"type": msg, "payload": {...}}, and the payload key is left out when payload is
     * null. For example, "reset" with user_id 42 writes
     * {"type":"reset","payload":{"user_id":"42"}} followed by CRLF.
     */
    public void sendMessage(String msg, Map<String, Object> payload) {
        try {
            JSONObject j = new JSONObject();
            j.put("type", msg);

            if (payload != null) {
                JSONObject pl = new JSONObject();
                Iterator<String> i = payload.keySet().iterator();
                while (i.hasNext()) {
                    String k = i.next();
                    // putOpt skips an entry whose value is null, so a missing role name is left
                    // out rather than sent as null.
                    pl.putOpt(k.toString(), payload.get(k));
                }
                j.put("payload", pl);
            }

            writeRaw(j.toString() + "\r\n");
        } catch (JSONException e) {
            // The message is dropped when building the JSON fails; nothing is written.
            Timber.e("SocketClient sendMsg error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void updateGameData() {
        // Without a socket it only starts a connection; data goes out after the later join.
        if (socket == null) {
            connect();
            return;
        }
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        Session session = SessionManager.getInstance().getSession();
        // The update is skipped while the role id is "unknown" or the session is invalid.
        if (deviceInfo.getRoleId().equals("unknown") || (!session.isValid())) {
            return;
        }
        // join sends "join", sets chanUserId and calls back here, so this recursion ends after one
        // round, when the update is sent.
        if (chanUserId == null) {
            join();
            return;
        }

        Map<String, Object> payload = new HashMap<>();
        payload.put("app_user_id", deviceInfo.getRoleId());
        payload.put("app_user_name", deviceInfo.getRoleName());
        payload.put("app_user_level", deviceInfo.getRoleLevel());
        payload.put("zone_id", deviceInfo.getZoneId());
        payload.put("zone_name", deviceInfo.getZoneName());
        sendMessage("updateGameData", payload);
    }

}
