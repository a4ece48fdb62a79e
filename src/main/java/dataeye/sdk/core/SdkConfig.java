/*
 * Holds the SDK's static configuration (app id, channel, app version and device identifiers), plus
 * helpers that load, validate and persist it. SdkCore.init calls saveAppId, validateConfig,
 * collectDeviceInfo and reportInstall in that order. validateConfig fills channelId and
 * appVersion, and collectDeviceInfo builds deviceInfo and starts a thread to fill the rest.
 * reportInstall sends the identifiers to the echo endpoint on another thread.
 */
package dataeye.sdk.core;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import app.tracking.core.DebugLog;
import app.tracking.core.PrefsHelper;
import app.tracking.core.UidManager;
import device.ids.DeviceIdCollector;
import tracker.sdk.android.model.DeviceInfo;

import java.util.List;

public class SdkConfig {

	/**
	 * reportInstall fills the positional slots in this order: appId, mac, imei, imei2, uid,
	 * Android id, type.
	 */
	public static String echoPathTemplate = "/echo?appId=%1$s&mac=%2$s&imei=%3$s&imei2=%4$s&uid=%5$s&adrId=%6$s&type=%7$s";

	public static String appVersion = "";
	public static String appId = "";
	public static String channelId = "";
	public static DeviceInfo deviceInfo = null;
    public static String  advertisingId = "";

	public static String getSdkVersion() {
		// Always yields ADT110193 and writes it to the error log on each call.
		String versionStr = String.format("%s%s%s", "ADT", "110", "193");
		Log.e("TAG", "version:" + versionStr);
		return versionStr;
	}

	public static Class loadClass(String className) {
		Class clazz = null;
		try {
			// A class that is not on the classpath leaves clazz null, which callers treat as
			// absent.
			clazz = Class.forName(className);
		} catch (Exception ex) {

		}
		return clazz;

	}

	public static void collectDeviceInfo(Context context) {
		// 设备信息
		deviceInfo = new DeviceInfo();

		// With skipDeviceIds set, the three hardware ids are left blank instead of being read.
		if (SdkCore.skipDeviceIds) {

			deviceInfo.mac = "";
			deviceInfo.imei = "";
			deviceInfo.imei2 = "";
		} else {
			// mac地址
			deviceInfo.mac = device.ids.DeviceInfo.getMacAddress(context);
			// 获取IMEI IMEI2
			List<String> list = DeviceIdCollector.getDeviceIds(context);
			if (list != null && list.size() > 0) {
				deviceInfo.imei = "" + list.get(0);
			} else {
				deviceInfo.imei = "";
			}
			// imei2 is filled only when exactly two ids come back.
			if (list != null && list.size() == 2) {
				deviceInfo.imei2 = "" + list.get(1);
			} else {
				deviceInfo.imei2 = "";
			}
		}

		DeviceInfoThread infoThread = new DeviceInfoThread(context);
		infoThread.start();

	}

	public static boolean validateConfig(Context context, String appChannel) {

		try {
			String channel = PrefsHelper.getString(context, "DC_CHANNEL", "");
			// A stored channel wins over the one passed in. Example: stored empty and passed
			// store1 sets and saves store1. Stored old and passed new keeps old. Both empty leaves
			// channelId empty, and validation fails.
			if (!TextUtils.isEmpty(channel) || TextUtils.isEmpty(appChannel)) {
				// 已经存在,或者是传递的是空
				channelId = channel;
			} else {
				channelId = appChannel;
				saveChannelId(context, channelId);
			}

			if (TextUtils.isEmpty(channelId)) {
				DebugLog.log("Trackly SDK init fail , Please check channelId. ");
				return false;
			}

			// An empty version from both preferences and the package fails validation.
			appVersion = getAppVersion(context);

			if (!TextUtils.isEmpty(appVersion)) {
				return true;
			} else {
				DebugLog.log("Trackly SDK init fail , Please check game version. ");
				return false;
			}

		} catch (Exception e) {
			DebugLog.logMessage("SdkProject init failure!");
		}
		// Reached only when an exception was thrown above.
		return false;

	}

	/**
	 * 获取appId
	 * 
	 * @return
	 */
	public static String getAppId(Context context) {
		// Once the SDK is initialized, the in-memory value is used; before that it is read from
		// the private preferences file that saveAppId writes.
		if (SdkCore.initialized) {
			return appId;
		} else {
			SharedPreferences sp = context.getSharedPreferences("dc.tracking.global.prfrerence", Context.MODE_PRIVATE);
			return sp.getString("DC_APPID", "");
		}
	}

	public static void saveAppId(Context context, String appIdParam) {

		try {
			appId = appIdParam;
			SharedPreferences sp = context.getSharedPreferences("dc.tracking.global.prfrerence", Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString("DC_APPID", appIdParam);
			// commit writes synchronously, so a database named from this id right afterwards sees
			// the new value.
			editor.commit();
		} catch (Exception ex) {
			DebugLog.log("saveAppId failure!");
		}
	}

	/**
	 * 获取渠道id
	 * 
	 * @return
	 */
	public static String getChannelId(Context context) {
		String channel = PrefsHelper.getString(context, "DC_CHANNEL", "");
		if (!TextUtils.isEmpty(channel)) {
			return channel;
		}
		return "";
	}

	/**
	 * 保存渠道id
	 */
	public static void saveChannelId(Context context, String channelParam) {

		if (!TextUtils.isEmpty(channelParam)) {
			PrefsHelper.initPrefs(context);
			PrefsHelper.putString(SdkCore.getAppContext(), "DC_CHANNEL", channelParam);
		}

	}

	/**
	 * 获取应用版本
	 * 
	 * @return
	 */
	public static String getAppVersion(Context context) {
		// A DC_APPVERSION value stored in preferences overrides the package versionName.
		String appVesion = PrefsHelper.getString(context, "DC_APPVERSION", "");
		if (!TextUtils.isEmpty(appVesion)) {
			return appVesion;
		}

		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.logWithThread("Invoke getAppVersion exception:" + e.getMessage(), e);
			return "";
		}
	}

	public static void reportInstall(Context context) {
		String echoURL = "https://primary.tracker.example" + echoPathTemplate;
		// Identifiers are read again here rather than taken from deviceInfo.
		String mac = device.ids.DeviceInfo.getMacAddress(context);
		String imei = null;
		String imei2 = null;
		List<String> list = DeviceIdCollector.getDeviceIds(context);
		if (list != null && list.size() > 0) {
			imei = "" + list.get(0);
		} else {
			imei = "";
		}

		// Unlike collectDeviceInfo, imei2 is taken whenever two or more ids come back.
		if (list != null && list.size() >= 2) {
			imei2 = "" + list.get(1);
		} else {
			imei2 = "";
		}
		
		String androidId = device.ids.DeviceInfo.getAndroidId(context);
		String reportUrl = String.format(echoURL, appId, mac, imei, imei2, UidManager.getUid(), androidId, "ADT");

		// The request runs on its own thread, and its response is not examined.
		RequestThread reportThread = new RequestThread(reportUrl);

		reportThread.start();

	}

	public final static String[] LOCATION_PERMISSIONS = {

	Manifest.permission.ACCESS_FINE_LOCATION,

	};
}
