package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform's presence socket (the socketUrl/socketPort of res/xml/fv_config.xml),
 * which can't be had here; app.sdk.SocketClient talks to it. It binds 127.0.0.1 and reads lines
 * ending "\r\n": "ping" is answered "pong\r\n"; the others are JSON {"type": ..., "payload": {...}}:
 * "join" (user_id, access_token, device_id, ...) marks the connection's player present, "reset"
 * (user_id) switches the player of a joined connection, "updateGameData" keeps the player's latest
 * game data. A line it can't read (not JSON, unknown type, missing user_id, reset or game data
 * before a join) closes the connection. State is in memory and read through the getters below;
 * JSON is org.json, which android-all brings to the test class path. Start (README "Stand-ins"):
 * java -cp target/test-classes:<android-all jar> stubs.PresenceServer [port, default 18081].
 */
public class PresenceServer {

    private final int port;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    /** Open connections and, once joined, the join payload with the current user_id. */
    private final Map<Socket, JSONObject> connections = new LinkedHashMap<>();
    private final Map<String, JSONObject> gameData = new HashMap<>();
    private int joinCount;
    private int pingCount;

    public PresenceServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        PresenceServer s = new PresenceServer(args.length > 0 ? Integer.parseInt(args[0]) : 18081);
        s.start();
        System.out.println("presence socket stand-in on 127.0.0.1:" + s.getPort());
        s.acceptThread.join(); // its threads are daemons: keep the process up
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = serverSocket.accept();
                    synchronized (this) {
                        connections.put(socket, null);
                    }
                    Thread t = new Thread(() -> serve(socket), "presence-" + socket.getPort());
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException e) {
                // server socket closed by stop()
            }
        }, "presence-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Closes the port and every connection; the port is free again on return. */
    public void stop() throws IOException, InterruptedException {
        serverSocket.close();
        acceptThread.join();
        dropConnections();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Closes every open connection from the server side, as a lost link would. */
    public synchronized void dropConnections() {
        for (Socket s : new ArrayList<>(connections.keySet())) {
            close(s);
        }
    }

    public synchronized int getConnectionCount() {
        return connections.size();
    }

    /** User ids of the open connections that have joined, in order of connection. */
    public synchronized List<String> getPresentUsers() {
        List<String> users = new ArrayList<>();
        for (JSONObject joined : connections.values()) {
            if (joined != null) {
                users.add(joined.optString("user_id"));
            }
        }
        return users;
    }

    /** The join payload (user_id as last reset) of the open connection of that user, or null. */
    public synchronized JSONObject getPresence(String userId) {
        for (JSONObject joined : connections.values()) {
            if (joined != null && userId.equals(joined.optString("user_id"))) {
                return joined;
            }
        }
        return null;
    }

    /** The latest game data sent for that user (kept after the connection ends), or null. */
    public synchronized JSONObject getGameData(String userId) {
        return gameData.get(userId);
    }

    /** Join lines received since start, over all connections. */
    public synchronized int getJoinCount() {
        return joinCount;
    }

    /** Ping lines received since start, over all connections. */
    public synchronized int getPingCount() {
        return pingCount;
    }

    private void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.equals("ping")) {
                    synchronized (this) {
                        pingCount++;
                    }
                    socket.getOutputStream().write("pong\r\n".getBytes(StandardCharsets.UTF_8));
                    socket.getOutputStream().flush();
                } else if (!read(socket, line)) {
                    break;
                }
            }
        } catch (IOException e) {
            // connection lost
        }
        synchronized (this) {
            close(socket);
        }
    }

    /** Applies one JSON line; false when the line can't be read. */
    private synchronized boolean read(Socket socket, String line) {
        JSONObject msg;
        try {
            msg = new JSONObject(line);
        } catch (JSONException e) {
            return false;
        }
        String type = msg.optString("type");
        JSONObject payload = msg.optJSONObject("payload");
        if (payload == null) {
            return false;
        }
        JSONObject joined = connections.get(socket);
        boolean hasUser = payload.opt("user_id") instanceof String
                && !payload.optString("user_id").isEmpty();
        if ("join".equals(type) && hasUser && payload.opt("access_token") instanceof String) {
            connections.put(socket, payload);
            joinCount++;
        } else if ("reset".equals(type) && hasUser && joined != null) {
            try {
                joined.put("user_id", payload.optString("user_id"));
            } catch (JSONException e) {
                return false;
            }
        } else if ("updateGameData".equals(type) && joined != null) {
            gameData.put(joined.optString("user_id"), payload);
        } else {
            return false;
        }
        return true;
    }

    private void close(Socket socket) {
        connections.remove(socket);
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
