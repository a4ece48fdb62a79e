/*
 * Holds one signed-in account: its access token with expiry, user profile fields, login SDK name,
 * extra binding data and a SessionState. fromJson and toJson use the same snake_case keys, so a
 * Session written by toJson reads back through fromJson; SessionManager stores sessions this way.
 * isValid combines the state's own isActive check with isExpiringSoon, which compares expiresAt,
 * in seconds, against the current clock.
 */
package app.sdk;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的账户，对应accessToken和用户信息
 *
 */
public class Session implements Serializable {

    // 用户Id
    public String userId = "";

    // 登陆SDK成功后拿到的accessToken
    public String accessToken = "";

    // accessToken的过期时间，单位：秒
    public long expiresAt = 0;

    // 用户最后一次登陆时间的时间戳
    public long lastLoginAt = 0;

    // 登陆次数
    public int loginCounter = 0;

    // 用户登录名
    public String userLoginName = "";

    // 用户绑定邮件
    public String userEmail = "";

    // 用户绑定手机号
    public String userMobile = "";

    // 用户头像
    public String avatarUrl = "";

    // 用户角色ID
    public String residentId = "";

    // 用户角色名称
    public String residentName = "";

    // 是否为匿名用户
    public boolean isAnonymous = true;

    // 登陆SDK
    public String sdk = "";

    // 附加数据
    public String binding = "{}";

    // 当前账户所处的状态
    public SessionState state = SessionState.CREATED;

    /**
     * 获取accessToken
     *
     * @return accessToken
     */
    public final String getAccessToken() {
        return accessToken;
    }

    /**
     * 获取用户登录名
     *
     * @return 用户登录名
     */
    public final String getUserLoginName() {
        return userLoginName;
    }

    /**
     * 获取用户uid
     *
     * @return 用户uid
     */
    public final String getUserId() {
        return userId;
    }

    /**
     * 构造函数
     *
     * @param uid              用户uid
     * @param accessToken      登陆SDK成功后拿到的accessToken
     * @param expires_at       accessToken的过期时间，单位：秒
     * @param name             用户登录名
     * @param email            用户邮箱
     * @param isAnonymous      是否为匿名用户
     * @param sessionState     用户session状态
     * @param sdk              登陆SDK
     * @param binding          附加数据
     * @param mobile           用户绑定手机号
     * @param lastLoginTimeStamp 用户最后一次登陆时间
     * @param residentId       用户角色ID
     * @param residentName     用户角色名称
     */
    public Session(String uid, String accessToken, long expires_at,
                   String name, String email,
                   boolean isAnonymous, SessionState sessionState,
                   String sdk, String binding, String mobile, long lastLoginTimeStamp,
                   String residentId, String residentName) {
        // Every argument is copied as given, nulls included; loginCounter and avatarUrl are not
        // parameters, so they keep 0 and "" until their setters run, as fromJson does after
        // constructing.
        this.userId = uid;
        this.accessToken = accessToken;
        this.expiresAt = expires_at;

        this.userLoginName = name;
        this.userEmail = email;
        this.isAnonymous = isAnonymous;
        this.state = sessionState;
        this.sdk = sdk;
        this.binding = binding;
        this.userMobile = mobile;
        this.lastLoginAt = lastLoginTimeStamp;
        this.residentId = residentId;
        this.residentName = residentName;
    }

    /**
     * 快速构造函数
     *
     */
    public Session() {
    }

    /**
     * 快速构造函数
     *
     * @param jsonStr jsonstr
     * @return {@link Session}，解析失败时为null
     */
    public static Session fromJson(String jsonStr) {

        // Stays null if the text is not a JSON object, so callers must check for null before use.
        Session session = null;
        try {
            // The parsing of fields is shared with the JSONObject overload; only JSONException is
            // caught here.
            session = Session.fromJson(new JSONObject(jsonStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return session;
    }

    /**
     * 快速构造函数
     *
     * @param json json
     * @return {@link Session}
     */
    public static Session fromJson(JSONObject json) {
        // org.json opt getters never throw on a missing key: strings become "", numbers 0. A
        // missing expires_at therefore gives 0, which isExpiringSoon always reports as expiring.
        String uid = json.optString("user_id");
        String loginName = json.optString("nick_name");
        String email = json.optString("user_email");
        String mobile = json.optString("user_mobile");
        String accessToken = json.optString("access_token");
        long expiresAt = json.optLong("expires_at");
        int loginCounter = json.optInt("login_counter");
        String sdk = json.optString("sdk");
        // A missing binding reads back as "", not the field's default "{}".
        String binding = json.optString("binding");
        String residentId = json.optString("resident_id", "");
        String residentName = json.optString("resident_name", "");

        // A missing is_anonymous gives false, the opposite of the field default true used by the
        // no-argument constructor.
        boolean isAnonymous = json.optBoolean("is_anonymous", false);
        long lastLoginAt = json.optLong("last_login_at", 0);
        // A missing state counts as OPENED; a present one must exactly match a SessionState
        // constant name, or valueOf throws IllegalArgumentException, which neither overload
        // catches.
        SessionState state = SessionState.valueOf(json.optString("state", SessionState.OPENED.toString()));
        Session session = new Session(uid, accessToken, expiresAt, loginName, email, isAnonymous, state, sdk, binding, mobile, lastLoginAt, residentId, residentName);
        // Login counter and avatar are not constructor parameters, so they are applied after
        // construction.
        session.setLoginCounter(loginCounter);

        String avatarUrl = json.optString("avatar_url", "");
        session.setAvatarUrl(avatarUrl);
        return session;
    }

    /**
     * 账户是否可用
     *
     * @return true/false
     */
    public boolean isValid() {
        // Both parts are needed: an active state with a token expiring within ten minutes is still
        // invalid, as is an inactive state with a long-lived token.
        return this.state.isActive() && !this.isExpiringSoon();
    }

    /**
     * 获取用户的基本信息集合
     *
     * @return 用户的基本信息集合
     */
    public JSONObject toJson() {
        // Each key here is the one fromJson reads, and nick_name carries userLoginName; renaming a
        // key on one side only would lose that field on the next restore. A JSONException only
        // logs and returns whatever was put so far.
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId);
            json.put("nick_name", userLoginName);
            json.put("user_email", userEmail);
            json.put("user_mobile", userMobile);
            json.put("login_counter", loginCounter);
            json.put("access_token", accessToken);
            json.put("sdk", sdk);
            json.put("is_anonymous", this.isAnonymous);
            json.put("expires_at", this.expiresAt);

            json.put("last_login_at", this.lastLoginAt);

            // The state is written with toString and read back with valueOf, so the two must
            // produce the same constant name.
            json.put("state", this.state.toString());
            json.put("binding", this.binding);
            json.put("avatar_url", this.avatarUrl);
            json.put("resident_id", this.residentId);
            json.put("resident_name", this.residentName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * accessToken是否将在10分钟内过期
     *
     * @return true/false
     */
    public boolean isExpiringSoon() {
        // Milliseconds are divided by 1000 because expiresAt is in seconds.
        long now = System.currentTimeMillis() / 1000;
        // Ten minutes is 600 seconds; with expiresAt = now + 300 the difference 300 is below 600,
        // so true; with now + 3600 it is false. A past expiry gives a negative difference and is
        // always true.
        return (expiresAt - now) < (60 * 10);
    }

    /**
     * 获取登录信息
     *
     * @return 登录信息
     */
    public String toString() {
        // The access token is included in this text.
        return "FVSession [userId=" + userId + ", accessToken=" + accessToken + ", expiresAt=" + expiresAt
                + ", lastLoginAt=" + lastLoginAt + ", userLoginName=" + userLoginName + ", userEmail=" + userEmail
                + ", userMobile=" + userMobile + ", state=" + state + ", isAnonymous=" + isAnonymous + ", sdk=" + sdk
                + ", binding=" + binding + ", loginCounter=" + loginCounter + ", residentId=" + residentId + ", residentName=" + residentName + "]";
    }

    /**
     * 设置用户头像
     *
     * @param avatarUrl 用户头像
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * 获取用户头像
     *
     * @return avatarUrl
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * 设置用户登录次数
     *
     * @param loginCounter 登录次数
     */
    public void setLoginCounter(int loginCounter) {
        this.loginCounter = loginCounter;
    }

    /**
     * 设置用户角色ID
     *
     * @param residentId 用户角色ID
     */
    public void setResidentId(String residentId) {
        this.residentId = residentId;
    }

    /**
     * 设置用户角色名称
     *
     * @param residentName 用户角色名称
     */
    public void setResidentName(String residentName) {
        this.residentName = residentName;
    }

    /**
     * 获取登陆SDK
     *
     * @return sdk
     */
    public String getSdk() {
        return sdk;
    }

    /**
     * 设置用户登录名
     * @param userLoginName 用户登录名
     */
    public void setUserLoginName(String userLoginName) {
        this.userLoginName = userLoginName;
    }
}
