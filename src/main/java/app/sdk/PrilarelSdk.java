/*
 * Base SDK that gathers device and app context, handles the activity lifecycle hooks and posts
 * login and purchase results. onCreate must run before the rest: it stores the activity and fills
 * the static device fields from Build, the locale and the manifest metadata. It also plants a
 * Timber tree, loads the session and points the socket client at the configured server. init then
 * asks ApiClient for app info, and buildHeaders turns the static fields plus any valid session
 * into request headers. Results reach the main thread through mainHandler, and onResume arms a
 * timeout check while a login or purchase callback is pending.
 */
package app.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dataeye.tracking.sdk.api.TrackingAccount;
import com.dataeye.tracking.sdk.api.TrackingAgent;
import com.prilarel.fvsdkbase.NetworkChangeReceiver;
import com.prilarel.fvsdkbase.ui.FVUpdateDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class PrilarelSdk {
    /**
     * Static, so every instance shares these values; onCreate fills them from the package and the
     * manifest.
     */
    public static String appId;
    public static String packageName;
	/**
	 * Stays 1 until onCreate reads the installed versionCode; checkForUpdate compares it with the
	 * config's package version.
	 */
	public static int versionCode = 1;
    public static String locale;

    /**
     * Region from the manifest. onCreate stops early without it, fetchConfig requests nothing
     * while it is null, and the value dev becomes localdev.
     */
    public static String location;
    public static boolean wechatEnabled = false;
    public static boolean alipayEnabled = true;
    public static boolean debugMode = false;
    /**
     * Sent to getAppInfo; the platform header in buildHeaders is always the literal android
     * instead.
     */
    public static String platform = "prilarel";
    
    public static String deviceId;
    public static String deviceModel;
    public static String osVersion;
    public static String timeZone;
    /**
     * Total device RAM in bytes as a decimal string, set at the end of onCreate.
     */
    public static String deviceMemory;
    
    public static boolean weiboEnabled = false;

    /**
     * Null when the manifest lacks it; updateGameData reports role data to the tracking agent only
     * when it is set.
     */
    public static String dataEyeAppId;

    /**
     * Declares no methods; init only keeps the instance in initCallback.
     */
    public interface InitCallback {
    }

    public interface LoginStateListener {
        public void onStateChanged(boolean loggedIn);
    }

    /**
     * Receives the JSON outcome of login, switchAccount or a purchase; at most one of each kind is
     * held, in loginCallback and purchaseCallback.
     */
    public interface ResultCallback {
        public void onResult(JSONObject result);
    }

    /**
     * Tree planted in non-debug mode: DEBUG and VERBOSE are dropped, and higher levels go to
     * logcat with the given tag and message.
     */
    private static class LogcatPrinter extends Timber.Tree {

        @Override
        public void log(int logLevel, String tag, String msg, Throwable tr) {
            if (logLevel == Log.DEBUG || logLevel == Log.VERBOSE) {
                // skip logcat output
                return;
            } else {
                Log.println(logLevel, tag, msg);
            }
        }
    };

    public static boolean qqEnabled = false;

    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread; shared by
     * all instances.
     */
    public final static Handler mainHandler = new Handler(
            Looper.getMainLooper());

    public LoginStateListener loginStateListener = null;
    /**
     * Checked by login, switchAccount and fetchConfig; onCreate does not set it.
     */
    public boolean sdkInited = false;
    public AppConfig appConfig = null;

    public Activity activity = null;
    public NetworkChangeReceiver networkReceiver = null;
    public String sessionToken = null;
    public String lastError = null;
    public String userName = null;
    /**
     * Defaults to true; onCreate replaces it with the showWelcome manifest flag.
     */
    public boolean showWelcome = true;

    /**
     * Set, together with resumeTime, by onResume and cleared by onPause.
     */
    public boolean resumed = false;

    public InitCallback initCallback = null;
    /**
     * Single pending login slot: login and switchAccount reject a new non-null callback while this
     * is set.
     */
    public ResultCallback loginCallback = null;
    public ResultCallback purchaseCallback = null;

    /**
     * Switched to portrait only when the orientation metadata is exactly portrait.
     */
    public Orientation orientation = Orientation.LANDSCAPE;

    public long resumeTime = 0;

    private static class ACSContext {
        public static final String APP_ID = "acs-app-id";
        public static final String LOCALE = "acs-locale";
        public static final String DEVICE_ID = "acs-device-id";
        public static final String LOCATION = "acs-location";
        public static final String USER_ID = "acs-user-id";
        public static final String ACCESS_TOKEN = "acs-access-token";
		public static final String PACKAGE_VERSION = "acs-package-version";
		public static final String CHANNEL = "acs-channel";
        public static final String DEVICE_MODEL = "acs-device-model";
        public static final String OS_VERSION = "acs-os-ver";
        public static final String TIME_ZONE = "acs-timezone";
        public static final String PLATFORM = "acs-platform";
        public static final String DEVICE_MEMORY = "acs-device-memory";
        public static final String PACKAGE_ID = "acs-package-id";
    }

    /**
     * Builds a new map on each call from the static fields, so values that onCreate sets later
     * show up in later calls. HashMap accepts null values, so fields not yet filled stay in the
     * map as nulls. User id, access token and channel are added only for a valid session.
     */
    public static Map<String, String> buildHeaders() {
        Map<String, String> ctx = new HashMap<String, String>();

        ctx.put(ACSContext.APP_ID, appId);
        ctx.put(ACSContext.LOCALE, locale);
        ctx.put(ACSContext.DEVICE_ID, deviceId);
        ctx.put(ACSContext.LOCATION, location);
        ctx.put(ACSContext.DEVICE_MODEL, deviceModel);
        ctx.put(ACSContext.OS_VERSION, osVersion);
        ctx.put(ACSContext.TIME_ZONE, timeZone);
        ctx.put(ACSContext.PLATFORM, "android");
        ctx.put(ACSContext.DEVICE_MEMORY, deviceMemory);
        ctx.put(ACSContext.PACKAGE_ID,  packageName);
		// String concatenation turns versionCode 42 into "42".
		ctx.put(ACSContext.PACKAGE_VERSION,  "" + versionCode);

        Session session = SessionManager.getInstance().getSession();
        if (session.isValid()) {
            ctx.put(ACSContext.USER_ID, session.getUserId());
            ctx.put(ACSContext.ACCESS_TOKEN, session.getAccessToken());
			// The channel header is the session's sdk value, not the channel DeviceInfo receives
			// in onCreate.
			ctx.put(ACSContext.CHANNEL,  session.getSdk());
        }

        return ctx;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getSessionToken() {
        return this.sessionToken;
    }

    /**
     * App ids of the social platforms, kept once the app config names them: the WeChat app id
     * (for WXAPI and PayReq.appId, unlike the platform's appId), the Weibo app key and the QQ
     * app id.
     */
    public String weixinAppId = null;
    public String weiboAppKey = null;
    public String qqAppId = null;

    /**
     * These static setters take the instance explicitly and only assign its field.
     */
    public static void setWeixinAppId(PrilarelSdk sdk, String appId) {
        sdk.weixinAppId = appId;
    }

    public String getWeixinAppId() {
        return this.weixinAppId;
    }

    public static void setWeiboAppKey(PrilarelSdk sdk, String appKey) {
        sdk.weiboAppKey = appKey;
    }

    public static String getWeiboAppKey(PrilarelSdk sdk) {
        return sdk.weiboAppKey;
    }

    public static void setQqAppId(PrilarelSdk sdk, String appId) {
        sdk.qqAppId = appId;
    }

    public String getQqAppId() {
        return this.qqAppId;
    }

    /**
     * False for a missing session as well as an invalid one; the result is logged at debug level.
     */
    public boolean isLoggedIn() {
        boolean loggedIn = false;
        Session session = SessionManager.getInstance().getSession();
        if (session != null) {
            loggedIn = session.isValid();
        }
        Timber.d("isLoggedIn: " + loggedIn);
        return loggedIn;
    }

    /**
     * Always false here, so checkForUpdate does nothing unless a subclass overrides this.
     */
    public boolean shouldCheckUpdate() {
        return false;
    }

    /**
     * Requests app info with AppInfoSilentHandler only while the SDK is not initialised and after
     * onCreate has set location.
     */
    public void fetchConfig() {
        if (!sdkInited && location != null) {
            ApiClient.getAppInfo(platform, new AppInfoSilentHandler(this));
        }
    }
    
    /**
     * Pauses tracking and disables the socket client; onResume resumes both.
     */
    public void onPause() {
        Timber.d("onPause...");
        TrackingAgent.onPause(activity);
    	resumed = false;
    	SocketClient.getInstance().disable();
    }

    public void onResume() {
        Timber.d("onResume...");
        resumed = true;
        resumeTime = System.currentTimeMillis();

        // The timeout check is scheduled only while a login or purchase callback is pending.
        if (loginCallback != null ||purchaseCallback != null) {
            scheduleTimeoutCheck();
        }
        TrackingAgent.onResume(activity);
        SocketClient.getInstance().resume();
    }

    public void onStart() {
        Timber.d("onStart...");
    }

    public void onStop() {
        Timber.d("onStop...");
    }

    /**
     * Posts a TimeoutChecker to run 10 seconds later on the main thread; each call posts a new one
     * without removing earlier ones.
     */
    public void scheduleTimeoutCheck() {
        mainHandler.postDelayed(new TimeoutChecker(this), 10000L);
    }

    public final void showUpdateDialog() {
        FVUpdateDialog webview = new FVUpdateDialog();
        Bundle extras = new Bundle();
        extras.putString("urlPath", "/package/index");
        // The dialog can be dismissed only when the update is not forced; appConfig must be set
        // before this runs.
        extras.putBoolean("cancelable", !appConfig.getForceUpdate());

        webview.startWithExtras(activity, extras);
    }

    /**
     * Runs once per instance, since updateChecked is set before the comparison. For example,
     * installed versionCode 5 against a config package version of 6 opens the dialog, while 6
     * against 6 does not. appConfig must be set by then.
     */
    public final void checkForUpdate() {
        if (shouldCheckUpdate() && !updateChecked) {
            updateChecked = true;
            if (versionCode < appConfig.getPackageVersion()) {
                showUpdateDialog();
            }
        }
    }

    public boolean updateChecked = false;

    /**
     * The steps run in order: activity and packageName, the channel from the app label, the device
     * fields, then the manifest metadata. A blank appId or a missing location returns from the
     * whole method. That skips locale, tracking, session loading, socket and receiver setup, and
     * the memory reading at the end.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Timber.d("onCreate...");
        this.activity = activity;
		packageName = activity.getPackageName();
        int appNameResId = this.activity.getApplicationContext()
                .getApplicationInfo().labelRes;

		// labelRes is 0 when the manifest gives no string resource for the app label; DeviceInfo
		// then gets no channel.
		if (appNameResId == 0) {
			Timber.w("Application label is not configured, you should add \"android:label=\"@string/app_name\"\" attribute to Application tag in AndroidManifest.xm.");
		} else {
			String appName = this.activity.getResources().getString(
					appNameResId);
            DeviceInfo.getInstance().setChannel(appName);
		}

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: manufacturer X with model X10 keeps X10, while model M5
        // gives X|M5. startsWith is case-sensitive.
        if (model.startsWith(manufacturer)) {
            deviceModel = model;
        } else {
            deviceModel = manufacturer + "|" + model;
        }
        timeZone = TimeZone.getDefault().getID();
        osVersion = "android " + Build.VERSION.RELEASE;
        deviceId = getDeviceId(this.activity);
        
        try {
            PackageInfo info = this.activity.getPackageManager().getPackageInfo(
            		packageName, PackageManager.GET_META_DATA);
            versionCode = info.versionCode;
            ApplicationInfo appInfo = this.activity.getPackageManager().getApplicationInfo(
            		packageName, PackageManager.GET_META_DATA);
            // An empty Bundle stands in when the manifest has no meta-data, so the lookups below
            // return their defaults.
            Bundle metaData = appInfo.metaData != null ? appInfo.metaData : new Bundle();

            debugMode = metaData.getBoolean("com.prilarel.sdk.debugMode", false);
            // Plants a tree only when none is planted, so a repeated onCreate or a host app's own
            // tree doesn't lead to duplicate log output.
            if (Timber.treeCount() == 0) {
                if (debugMode) {
                    Timber.plant(new Timber.DebugTree());
                } else {
                    Timber.plant(new LogcatPrinter());
                }
            }

            showWelcome = metaData.getBoolean("com.prilarel.sdk.showWelcome", true);
            appId = metaData
                    .getString("com.prilarel.sdk.appId");

            if (SdkUtils.isBlank(appId)) {
                Timber.w("com.prilarel.sdk.appId is not "
                                + "configured at AndroidManifest.xml, "
                                + "please add following lines:\n%s\n",
                        "        <meta-data\n"
                                + "            android:name=\"com.prilarel.sdk.appId\"\n"
                                + "            android:value=\"INPUT YOUR ACME PLATFORM APP ID HERE\" />"
                );
                return;
            }
            String conf = metaData.getString("com.prilarel.sdk.orientation");
            if (conf != null) {
                // Exact, case-sensitive comparison; any other value keeps landscape.
                if (TextUtils.equals(conf, "portrait")) {
                    orientation = Orientation.PORTRAIT;
                }
            }
            
            location = metaData.getString("com.prilarel.sdk.location");
            if (location == null || TextUtils.isEmpty(location)) {
                Timber.w("com.prilarel.sdk.location is not " + "configured at AndroidManifest.xml, "
                        + "please add following lines:\n%s\n",
                    "        <meta-data\n"
                  + "            android:name=\"com.prilarel.sdk.location\"\n"
                  + "            android:value=\"(cn) for China mainland, (en) for oversea apps\" />"
                    );
                return;
            } else if (location.equals("dev")) {
            	location = "localdev";
            }

            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            // Language and country joined with -r: en and US give en-rUS, and an empty country
            // gives en-r.
            PrilarelSdk.locale = lang + "-r" + country;

            dataEyeAppId = metaData.getString("com.prilarel.sdk.dataeyeAppId");
            String channelId = metaData.getString("com.prilarel.sdk.dataeyeChannelId");
            // Tracking starts only when both the app id and the channel id are present and
            // non-empty.
            if (dataEyeAppId != null && channelId != null && !dataEyeAppId.isEmpty() && !channelId.isEmpty()) {
                TrackingAgent.init(this.activity, dataEyeAppId, channelId);
            }

            SdkUtils.printKeyHash(this.activity);
            LocationConfig.loadFvConfig(this.activity);
            // The location goes to ServerConfig before the socket address is read from it below.
            ServerConfig.getInstance().setLocation(location);
            // The session becomes available here, so isLoggedIn, buildHeaders and init's welcome
            // check see it only after onCreate.
            SessionManager.getInstance().loadSession(this.activity);
            SocketClient.getInstance().setServer(
            		ServerConfig.getInstance().getSocketUrl(), 
            		ServerConfig.getInstance().getSocketPort()
            		);
            // The socket follows the network from here on; registered once per SDK instance.
            if (networkReceiver == null) {
                networkReceiver = new NetworkChangeReceiver();
                this.activity.getApplicationContext().registerReceiver(networkReceiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ActivityManager mi = (ActivityManager) this.activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();  
        mi.getMemoryInfo(outInfo);
        // For example, 4 GiB of RAM is stored as 4294967296.
        deviceMemory = outInfo.totalMem + "";
    }

    /**
     * Returns the device_id cached in the prilarel_acs preferences. When that is blank, it builds
     * android_id. plus the Settings ANDROID_ID and caches the result. If ANDROID_ID equals the one
     * value checked below, it instead returns android_id. plus a random UUID without caching it,
     * so each such call gives a different id.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "prilarel_acs", Activity.MODE_PRIVATE);
        String id = prefs.getString("device_id", "");
        if (SdkUtils.isBlank(id)) {
        	String androidId = Settings.Secure.getString(context.getContentResolver(),
        			Settings.Secure.ANDROID_ID);
        	if ("9774d56d682e549c".equals(androidId)) {
                id = "android_id." + UUID.randomUUID().toString();
            } else {
                androidId = "android_id." + androidId;
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("device_id", androidId);
                edit.commit();
                id = androidId;
            }
        }
        
        return id;
    }
    
    public void openDownloadUrl(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }
    
    public void onRestart() {
    }

    public void onLowMemory() {
    }

    /**
     * Logs the codes and always returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult,requestCode=" + requestCode + ", resultCode=" + resultCode);
        return false;
    }

    /**
     * Stores both listeners, then requests app info with AppInfoHandler only when the network is
     * connected; offline it shows a long toast and sends no request.
     */
    public void init(InitCallback callback, LoginStateListener listener) {
        initCallback = callback;
        loginStateListener = listener;
        if (!NetworkUtils.isConnected(activity)) {
            Toast.makeText(activity, StringIds.fv_network_not_connected,
                    Toast.LENGTH_LONG).show();
        } else {
            ApiClient.getAppInfo(platform, new AppInfoHandler(this));
        }
    }

    /**
     * Wraps the result in LoginResultTask on mainHandler, so it can be called from any thread and
     * the task runs on the main thread.
     */
    public void postLoginResult(JSONObject event) {
        mainHandler.post(new LoginResultTask(this, event));
    }
    
    public void postPurchaseResult(JSONObject event) {
    	mainHandler.post(new PurchaseResultTask(this, event));
    }

    /**
     * Stores the role data in the DeviceInfo singleton and then calls SocketClient.updateGameData.
     * In between, it reports the user to the tracking agent, but only when a tracking app id was
     * configured and the session is valid.
     */
    public final void updateGameData(String roleId, String roleName,
            int zoneId, String zoneName, int roleLevel, int mainBalance,
            String vipLevel) {
    	Timber.d("updateGameData(" + roleId + ", " + roleName + ", " + zoneId + ", " + zoneName + ", " + roleLevel + ")");
        DeviceInfo info = DeviceInfo.getInstance();
        info.setRoleId(roleId);
        info.setRoleName(roleName);
        info.setRoleLevel(roleLevel);
        info.setZoneId(zoneId);
        info.setZoneName(zoneName);
        info.setMainBalance(mainBalance);
        info.setVipLevel(vipLevel);

        if (PrilarelSdk.dataEyeAppId != null) {
            Session session = SessionManager.getInstance().session;
            if (session.isValid()) {
                TrackingAccount.onRoleData(session.getUserId());
            }
        }

    	SocketClient.getInstance().updateGameData();
    }

    /**
     * rolelevel and zoneid must be present integer strings, or parseInt throws. A missing or
     * malformed balance only logs a warning and leaves the main balance at 0.
     */
    public void updateRoleInfo(HashMap<String, String> data) {
        String roleId = data.get("roleid");
        String roleName = data.get("rolename");
        int roleLevel = Integer.parseInt(data.get("rolelevel"));
        int zoneId = Integer.parseInt(data.get("zoneid"));
        String zoneName = data.get("zonename");
        String balanceJson = data.get("balance");
        String vipLevel = data.get("vip");
        int mainBalance = 0;

        try {
            // A null balance is parsed as "[]", so optJSONObject(0) returns null and the warning
            // path runs with mainBalance 0.
            JSONArray obj = new JSONArray(balanceJson != null ? balanceJson : "[]");
            JSONObject main = obj.optJSONObject(0);
            if (main != null) {
                // Only the first entry counts, and its balanceid must be "1". For example,
                // [{"balanceid":"1","balancenum":"250"}] gives 250, since optInt converts numeric
                // strings.
                if (main.optString("balanceid").equals("1")) {
                    mainBalance = main.optInt("balancenum");
                } else {
                    Timber.w("updateGameData 参数错误，balance项必须是json array的字符串， "
                            + "数组的每一项必须都是{\"balanceid\": \"N\", \"balancename\": \"代币名称\", \"balancenum\": \"余额(整型)\"}， "
                            + "数组的第一个数据balanceid必须为1，而且必须是游戏的主代币"
                            );
                }
            } else {
                Timber.w("updateGameData 参数错误，balance项必须是json array的字符串， "
                        + "数组的每一项必须都是{\"balanceid\": \"N\", \"balancename\": \"代币名称\", \"balancenum\": \"余额(整型)\"}， "
                        + "数组的第一个数据balanceid必须为1，而且必须是游戏的主代币"
                        );
            }
        } catch (JSONException e) {
            Timber.w("updateGameData 参数错误，balance项必须是json array的字符串， "
                  + "数组的每一项必须都是{\"balanceid\": \"N\", \"balancename\": \"代币名称\", \"balancenum\": \"余额(整型)\"}， "
                  + "数组的第一个数据balanceid必须为1，而且必须是游戏的主代币"
                    );
        }

        updateGameData(roleId, roleName, zoneId,
                zoneName, roleLevel, mainBalance, vipLevel);
    }
}
