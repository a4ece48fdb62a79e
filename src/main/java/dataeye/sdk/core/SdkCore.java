/*
 * Holds the SDK's shared static state (init flags, the application context, session and activity
 * times, and upload timing) and runs the init sequence. init runs only in the process named after
 * the package and does nothing once initialized is set. It saves the app id, opens storage,
 * validates channel and version, collects device info, and marks the SDK started and initialized.
 * It then records an init event, registers a connectivity receiver, installs the crash handler and
 * reports the install. Session start stamps use wall-clock milliseconds; idle checks use
 * elapsedRealtime.
 */
package dataeye.sdk.core;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import app.tracking.core.CrashHandler;
import app.tracking.core.DebugLog;
import app.tracking.core.EventTracker;
import app.tracking.core.LogStorage;
import app.tracking.core.PrefsHelper;
import app.tracking.core.UidManager;
import com.dataeye.tracking.sdk.api.DCMessageReceiver;

import java.util.List;

/**
 * Sdk核心类
 */
public class SdkCore {

	/**
	 * 是否初始化成功
	 */
	public static boolean initialized;

	/**
	 * When true, collectDeviceInfo leaves mac, imei and imei2 blank.
	 */
	public static boolean skipDeviceIds;

	/**
	 * sdk是否成功运行过
	 */
	public static boolean sdkStarted;
	
	/**
	 * 所有适配器共用的上下文
	 */
	public static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	public static void initAppContext(Context context) {

		// Only the first call sets it, and it stores the application context rather than the one
		// passed in.
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
	}

	/**
	 * 当前会话开始时间，初始化sdk或者session失效后设为当前系统时间
	 */
	public static long sessionStartTime;

	/**
	 * session超时时间
	 */
	public static long sessionTimeout = 30 * 1000;

	/**
	 * 最后活跃时间
	 */
	public static long lastActiveTime;

	/**
	 * 设置成已经初始化
	 */
	public static void markStarted() {
		// Sets lastTrackOnlineTime to the current wall-clock time and trackOnline to true. firstLaunch
		// becomes false after the first successful init.
		sdkStarted = true;
		startTrackOnline();
		firstLaunch = false;
	}

	public static boolean permissionsChecked = false;

	/**
	 * 必要权限
	 */
	public static final String[] requiredPermissions = new String[] { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE };

	/**
	 * 是否第一次启动应用
	 */
	public static boolean firstLaunch = true;

	/**
	 * Returns name of the process with the given pid, or null if no such
	 * process is running.
	 * 
	 * @return name of process
	 */
	public static String getProcessName(Context context, int pid) {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> pids = am
				.getRunningAppProcesses();
		// A null process list returns null, which init treats as not the main process, so init
		// stops.
		if (pids == null)
			return null;
		for (ActivityManager.RunningAppProcessInfo info : pids) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

	/**
	 * 初始化接口，只在主进程中生效
	 * @param context 应用上下文对象
	 * @param appId 应用id
	 * @param channelId 渠道Id
	 */
	public static void init(Context context, String appId, String channelId) {

		if (context == null) {
			DebugLog.log("Trackly Sdk init fail ,Please check  Context is null !");
			return;
		}

		try {

			
			String processName = getProcessName(context, Process.myPid());
			if (TextUtils.isEmpty(processName)) {
				return;
			}
			// Any other process of the app has a different name and stops here.
			if (!processName.equals(context.getPackageName())) {
				return;
			}

			long start = SystemClock.elapsedRealtime();

			initAppContext(context);

			DebugLog.refreshFileLogFlag();

			// Checked after the context is set, so a repeat call only refreshes the log flag.
			if (initialized) {
				DebugLog.logMessage("sdk  not need init again");
				return;
			}

			boolean validate = true;
			if (TextUtils.isEmpty(appId)) {
				validate = false;

				DebugLog.log("Trackly Sdk init fail , Please check APPID error !");
			}

			if (!validate) {
				return;
			}

			// Saved before LogStorage.init because the database name is read from the stored app
			// id while initialized is still false.
			SdkConfig.saveAppId(context, appId);
			PrefsHelper.initPrefs(context);

			LogStorage.init(context);

			sessionStartTime = System.currentTimeMillis();

			if (!SdkConfig.validateConfig(context, channelId)) {

				DebugLog.log("Trackly SDK init fail , Please check AppId or ChannelId. ");
				return;
			}

			SdkConfig.collectDeviceInfo(context);

			// 设置sdk初始化成功
			markStarted();
			// 设置初始化成功标识
			initialized = true;
			// kept records go out when the network comes back
			appContext.registerReceiver(new DCMessageReceiver(),
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

			// LogStorage.init ran earlier, so this event can be queued through its instance.
			EventTracker.trackEvent("_DESelf_Sdk_Init");

			UidManager.init(context, true);

			// Installs only when context is an Activity.
			CrashHandler.install(context);

			SdkConfig.reportInstall(context);

			DebugLog.log("Trackly SDK init success!  AppId:" + appId
					+ "; ChannelId:" + SdkConfig.getChannelId(context)
					+ "; AppVersion:" + SdkConfig.getAppVersion(context)
					+ "; SdkVersion:" + SdkConfig.getSdkVersion());

			long end = SystemClock.elapsedRealtime();
			DebugLog.logMessage("Sdk init elapsed time:" + (end - start));

		} catch (Exception ex) {

			DebugLog.logThrowable("Trackly SDK init error , reason:"
					+ ex.getMessage(), ex);

		}
	}

	/**
	 * 刷新最后操作时间
	 */
	public static final void refreshActiveTime() {
		lastActiveTime = SystemClock.elapsedRealtime();
	}

	/**
	 * 开启当前会话
	 */
	public static final void startSession() {

		// 如果会话超时失效，需要重新设置开始时间
		if (sessionStartTime == 0
				|| (SystemClock.elapsedRealtime() - lastActiveTime > sessionTimeout)
				|| SystemClock.elapsedRealtime() - lastActiveTime <= 0) {

			// A new session starts when none has begun, after more than sessionTimeout of idle
			// time, or when the idle time is zero or negative. Example: lastActiveTime 100000 and
			// now 140000 give 40000, which is over 30000, so the start is reset.
			sessionStartTime = System.currentTimeMillis();
			lastActiveTime = SystemClock.elapsedRealtime();
			// While online tracking is on, its start time follows the new session start.
			if (trackOnline) {
				lastTrackOnlineTime = sessionStartTime;
			}

		}

	}

	/**
	 * @return the date when the current sessions has started
	 */
	public static int getSessionStartSeconds() {

		// Whole seconds; 5432100 ms gives 5432.
		return (int) (sessionStartTime / 1000);
	}

	public static long getTimeSinceUpload() {
		// Milliseconds since the last successful upload, or since this class was loaded before one.
		return SystemClock.elapsedRealtime() - lastUploadTime;
	}

	public static long lastUploadTime = SystemClock.elapsedRealtime();

	public static boolean trackOnline = false;

	/**
	 * Wall-clock milliseconds, set by startTrackOnline and moved to each new session start while
	 * tracking is on.
	 */
	public static long lastTrackOnlineTime = 0;

	public static long uploadInterval = 60 * 1000;

	public static void startTrackOnline() {
		lastTrackOnlineTime = System.currentTimeMillis();
		trackOnline = true;
	}

}
