package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the account platform (the secureUrl server of res/xml/fv_config.xml), which can't be
 * had here. It binds 127.0.0.1 and answers what app.sdk.ApiClient POSTs, from its own state:
 * /api/client/get_app_config?sdk=... gives the config of the app named by the acs-app-id header,
 * read from a JSON data file keyed by app id (default stubs/server/apps.json), unknown apps refused;
 * /api/auth/update_token (form field access_token) refreshes a live session it issued with a new
 * token and expiry, unknown or expired tokens refused; /api/auth/bind/wechat (state, code) and
 * /api/auth/bind/weibo (wb_uid, wb_access_token) give a session for that identity (the same user
 * each time it comes back). GET /avatars/<user_id>.png is a user's avatar, a solid-colour PNG.
 * Answers are JSON with "success"; a session carries the keys Session.fromJson reads. Login itself
 * happens in the platform's popup page, which no one plays here, so tests issue sessions with
 * {@link #issueSession}. All state is in memory.
 * JSON is org.json, which android-all brings to the test class path. Start (README "Stand-ins"):
 * java -cp target/test-classes:<android-all jar> stubs.PlatformServer [port, default 18080] [data file]
 */
public class PlatformServer {

    /** Lifetime of an issued token, in seconds. */
    public static final long TOKEN_LIFETIME = 7 * 24 * 3600;

    private final int port;
    private final Path appsFile;
    private HttpServer server;
    private final Map<String, JSONObject> sessionsByToken = new HashMap<>();
    private final Map<String, String> usersByIdentity = new HashMap<>();
    private final List<String> wechatStates = new ArrayList<>();
    private final Map<String, String> lastHeaders = new HashMap<>();
    private int nextUserId = 10001;

    public PlatformServer(int port) {
        this(port, Paths.get("stubs/server/apps.json"));
    }

    public PlatformServer(int port, Path appsFile) {
        this.port = port;
        this.appsFile = appsFile;
    }

    public static void main(String[] args) throws IOException {
        PlatformServer s = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                Paths.get(args.length > 1 ? args[1] : "stubs/server/apps.json"));
        s.start();
        System.out.println("account platform stand-in on http://127.0.0.1:" + s.getPort());
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** After start(): issues a session as the login page would; returns its JSON (success true). */
    public String issueSession(String nickName, boolean anonymous) {
        return issueSession(nickName, anonymous, TOKEN_LIFETIME);
    }

    /** Same, with a token living lifetimeSeconds (0 or less: already expired). */
    public synchronized String issueSession(String nickName, boolean anonymous, long lifetimeSeconds) {
        try {
            return newSession(String.valueOf(nextUserId++), nickName, anonymous, "prilarel",
                    "{}", lifetimeSeconds).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A state as the login page hands to the WeChat login; bind/wechat takes each state once. */
    public synchronized String newWechatState() {
        String state = UUID.randomUUID().toString();
        wechatStates.add(state);
        return state;
    }

    /** Whether the token belongs to a session that is issued and not expired. */
    public synchronized boolean isLive(String accessToken) {
        JSONObject s = sessionsByToken.get(accessToken);
        return s != null && s.optLong("expires_at") > now();
    }

    /** Headers (lower-case names) of the last API request. */
    public synchronized Map<String, String> getLastHeaders() {
        return new HashMap<>(lastHeaders);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private JSONObject newSession(String userId, String nickName, boolean anonymous,
            String sdk, String binding, long lifetimeSeconds) throws JSONException {
        JSONObject s = new JSONObject();
        s.put("success", true);
        s.put("user_id", userId);
        s.put("nick_name", nickName);
        s.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        s.put("expires_at", now() + lifetimeSeconds);
        s.put("is_anonymous", anonymous);
        s.put("sdk", sdk);
        s.put("binding", binding);
        s.put("login_counter", 1);
        s.put("last_login_at", now());
        s.put("state", "OPENED");
        s.put("avatar_url", "http://127.0.0.1:" + getPort() + "/avatars/" + userId + ".png");
        sessionsByToken.put(s.getString("access_token"), s);
        return s;
    }

    private synchronized JSONObject answer(String path, Map<String, String> headers,
            Map<String, String> form) throws IOException, JSONException {
        lastHeaders.clear();
        lastHeaders.putAll(headers);
        if (path.equals("/api/client/get_app_config")) {
            JSONObject app = new JSONObject(new String(Files.readAllBytes(appsFile),
                    StandardCharsets.UTF_8)).optJSONObject(headers.get("acs-app-id"));
            if (app == null) {
                return refuse("unknown app: " + headers.get("acs-app-id"));
            }
            return app.put("success", true);
        }
        if (path.equals("/api/auth/update_token")) {
            String token = form.get("access_token");
            if (!isLive(token)) {
                return refuse("invalid or expired access_token");
            }
            JSONObject old = sessionsByToken.remove(token);
            return newSession(old.getString("user_id"), old.getString("nick_name"),
                    old.getBoolean("is_anonymous"), old.getString("sdk"), old.getString("binding"),
                    TOKEN_LIFETIME).put("login_counter", old.getInt("login_counter") + 1);
        }
        if (path.equals("/api/auth/bind/wechat")) {
            if (!wechatStates.remove(form.get("state")) || blank(form.get("code"))) {
                return refuse("unknown state or missing code");
            }
            // No WeChat server here to trade the code for an openid: the code stands for the user.
            return bind("wechat", form.get("code"));
        }
        if (path.equals("/api/auth/bind/weibo")) {
            if (blank(form.get("wb_uid")) || blank(form.get("wb_access_token"))) {
                return refuse("missing wb_uid or wb_access_token");
            }
            return bind("weibo", form.get("wb_uid"));
        }
        return null;
    }

    private JSONObject bind(String sdk, String id) throws JSONException {
        String key = sdk + ":" + id;
        String userId = usersByIdentity.get(key);
        if (userId == null) {
            userId = String.valueOf(nextUserId++);
            usersByIdentity.put(key, userId);
        }
        return newSession(userId, sdk + "_" + id, false, sdk,
                new JSONObject().put(sdk, id).toString(), TOKEN_LIFETIME);
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/avatars/") && path.endsWith(".png")) {
                sendAvatar(ex, path.substring(9, path.length() - 4));
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            Map<String, String> form = new HashMap<>();
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))) {
                for (String pair : in.lines().collect(Collectors.joining()).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            JSONObject res = answer(path, headers, form);
            send(ex, res == null ? 404 : 200, "application/json; charset=utf-8",
                    (res == null ? refuse("no such api: " + path) : res).toString()
                            .getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    private void sendAvatar(HttpExchange ex, String userId) throws IOException {
        boolean known;
        synchronized (this) {
            known = sessionsByToken.values().stream().anyMatch(s -> userId.equals(s.optString("user_id")));
        }
        if (!known) {
            send(ex, 404, "text/plain", "no such user".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((userId.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int k = 0; k < 64 * 64; k++) {
            img.setRGB(k % 64, k / 64, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
