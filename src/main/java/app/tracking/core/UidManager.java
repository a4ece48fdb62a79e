/*
 * Keeps the device uid and its activation time, stored together as one "uid|actTime" record
 * through StorageHelper, and reports device events. init creates the data directories, then loads
 * the record or creates it. While actTime is 0 it reports activation once, then compares the app
 * version with the one saved in preferences. A new uid is an MD5 of the usable device identifiers,
 * or of the time plus a random number when none qualify.
 */
package app.tracking.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import dataeye.sdk.core.SdkConfig;
import device.ids.ActivityHelper;
import device.ids.DeviceIdCollector;
import device.ids.DeviceInfo;
import device.ids.NetworkUtil;
import device.ids.PackageInfo;
import device.ids.StorageHelper;

public class UidManager {
    public static String uidKey = "uid";
    /**
     * Starts as a random MD5 so getUid does not return null before init. init replaces it when the
     * stored record has a non-empty first part.
     */
    public static String uid = generateRandomUid();
    public static String dataDir = "";
    /**
     * Set true by init as soon as the record loads, before activation reporting, so a later
     * failure in init leaves it true.
     */
    public static boolean initialized = false;

    public static String getUid() {
        return uid;
    }

    /**
     * When either stored value is empty, the current version code and name are only saved. After
     * that, only a change in version code triggers anything: a _DESelf_App_Update event with old
     * and new values, saving the new values, and an upload. For example stored code "3" with
     * current "4" reports the update. Stored "4" with the name going from "1.0" to "1.1" saves and
     * reports nothing.
     */
    public static void checkVersionUpdate(Context context) {
        String storedVersionCode = PrefsHelper.getStringFor(context, SdkConfig.getAppId(context), "DC_APP_VERSIONCODE", "");
        String storedVersionName = PrefsHelper.getStringFor(context, SdkConfig.getAppId(context), "DC_APP_VERSIONNAME", "");
        String versionCode = PackageInfo.getVersionCode(context);
        String versionName = PackageInfo.getVersionName(context);
        if (!TextUtils.isEmpty(storedVersionCode) && !TextUtils.isEmpty(storedVersionName)) {
            if (!versionCode.equals(storedVersionCode)) {
                HashMap hashMap = new HashMap();
                hashMap.put("updateTime", "" + NetworkUtil.currentTimeSeconds());
                hashMap.put("uid", uid);
                String macAddress = DeviceInfo.getMacAddress(context);
                List deviceIds = DeviceIdCollector.getDeviceIds(context);
                String imei2 = "";
                // imei1 is the first collected id. imei2 is set only when exactly two ids come
                // back, so with three or more it stays empty.
                String imei1 = (deviceIds == null || deviceIds.size() <= 0) ? imei2 : "" + ((String) deviceIds.get(0));
                if (deviceIds != null && deviceIds.size() == 2) {
                    imei2 = "" + ((String) deviceIds.get(1));
                }
                String advertisingId = DeviceInfo.getAdvertisingId(context);
                hashMap.put("mac", "" + macAddress);
                if (!TextUtils.isEmpty(imei1)) {
                    hashMap.put("imei1", "" + imei1);
                }
                if (!TextUtils.isEmpty(imei2)) {
                    hashMap.put("imei2", "" + imei2);
                }
                hashMap.put("adrId", "" + advertisingId);
                hashMap.put("oldVersionCode", storedVersionCode);
                hashMap.put("oldVersionName", storedVersionName);
                hashMap.put("newVersionCode", versionCode);
                hashMap.put("newVersionName", versionName);
                EventTracker.trackEventWithParams("_DESelf_App_Update", hashMap);
                PrefsHelper.putStringFor(context, SdkConfig.getAppId(context), "DC_APP_VERSIONCODE", versionCode);
                PrefsHelper.putStringFor(context, SdkConfig.getAppId(context), "DC_APP_VERSIONNAME", versionName);
                TrackingUploader.uploadAsync(context);
            }
            return;
        }
        PrefsHelper.putStringFor(context, SdkConfig.getAppId(context), "DC_APP_VERSIONCODE", versionCode);
        PrefsHelper.putStringFor(context, SdkConfig.getAppId(context), "DC_APP_VERSIONNAME", versionName);
    }

    public static void reportActivation(Context context, int actTime) {
        reportNewDevice(context, actTime);
    }

    /**
     * Stores "uid|actTime" under the key <appId>_DC_UID_ActTime; uid "ab" with actTime 1234 gives
     * "ab|1234". It passes "" as the last argument, where getActTimeRecord passes dataDir plus
     * uidKey.
     */
    public static void saveActTime(Context context, String uidValue, int actTime) {
        StringBuilder sb = new StringBuilder();
        sb.append(uidValue);
        sb.append("|");
        sb.append(actTime);
        String record = sb.toString();
        StringBuilder sb3 = new StringBuilder();
        sb3.append(SdkConfig.getAppId(context));
        sb3.append("_");
        sb3.append("DC_UID_ActTime");
        StorageHelper.putPref(context, record, sb3.toString(), "");
    }

    /**
     * Loads or creates the uid record, then, if activate is set and no activation time is stored yet,
     * reports activation once. Finally it checks for a version change. Any exception ends init
     * with only a log line.
     */
    public static void init(Context context, boolean activate) {
        try {
            initDataDir(context);
            int actTime = 0;
            String[] actTimeRecord = getActTimeRecord(context);
            if (actTimeRecord != null && actTimeRecord.length > 1) {
                if (!actTimeRecord[0].isEmpty()) {
                    uid = actTimeRecord[0];
                }
                // Integer.valueOf throws on a non-numeric second part. The catch then ends init
                // before initialized is set and before any activation or version check.
                actTime = Integer.valueOf(actTimeRecord[1]).intValue();
            }
            initialized = true;
            // actTime 0 marks a device not yet activated, and that is the value a freshly created
            // record carries.
            if (activate && !hasActTime(actTime)) {
                // When that package is installed, the advertising id is requested first and
                // ActivationCallback reports activation from its result. Otherwise activation is
                // reported right away.
                if (DeviceInfo.isInstalled(context, "com.android.vending")) {
                    DeviceInfo.requestAdvertisingId(context, new ActivationCallback(context, actTime));
                } else {
                    reportNewDevice(context, actTime);
                }
            }
            checkVersionUpdate(context);
        } catch (Exception e) {
            DebugLog.log("UidManager init failure!");
        }
    }

    public static boolean hasActTime(int actTime) {
        return actTime != 0;
    }

    /**
     * Rejects empty ids, a run of fifteen zeros and "0", so these values never enter the uid seed.
     */
    public static boolean isInvalidId(String id) {
        if (TextUtils.isEmpty(id) || "000000000000000".equals(id) || "0".equals(id)) {
            return true;
        }
        return false;
    }

    /**
     * The seed is the current millis followed by a number from 0 to 999. For example millis 1000
     * and random 7 give "10007", which is then hashed with NetworkUtil.md5.
     */
    public static String generateRandomUid() {
        StringBuilder sb = new StringBuilder();
        sb.append(System.currentTimeMillis());
        sb.append(String.valueOf(new Random().nextInt(1000)));
        return NetworkUtil.md5(sb.toString());
    }

    /**
     * Joins the usable identifiers in the order mac, imei1, imei2, advertising id, with a dash
     * after each except the advertising id, then hashes the result. A valid mac "aa" with
     * advertising id "x" gives "aa-x", and without the advertising id the seed is "aa-". With
     * nothing usable it falls back to a random uid, which differs on every call. Both seed and
     * hash go out as a debug event.
     */
    public static String generateUid(Context context) {
        String newUid;
        if (context == null) {
            return null;
        }
        String macAddress = DeviceInfo.getMacAddress(context);
        List deviceIds = DeviceIdCollector.getDeviceIds(context);
        String imei2 = "";
        String imei1 = (deviceIds == null || deviceIds.size() <= 0) ? imei2 : (String) deviceIds.get(0);
        if (deviceIds != null && deviceIds.size() == 2) {
            imei2 = (String) deviceIds.get(1);
        }
        String advertisingId = DeviceInfo.getAdvertisingId(context);
        StringBuilder sb = new StringBuilder();
        if (!isInvalidMac(macAddress)) {
            sb.append(macAddress);
            sb.append("-");
        }
        if (!isInvalidId(imei1)) {
            sb.append(imei1);
            sb.append("-");
        }
        if (!isInvalidId(imei2)) {
            sb.append(imei2);
            sb.append("-");
        }
        if (!TextUtils.isEmpty(advertisingId)) {
            sb.append(advertisingId);
        }
        if (sb.length() == 0) {
            newUid = generateRandomUid();
        } else {
            newUid = NetworkUtil.md5(sb.toString());
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append("feed=");
        sb2.append(sb);
        StringBuilder sb3 = new StringBuilder();
        sb3.append("md5=");
        sb3.append(newUid);
        DebugLog.reportDebug("UidManager", "generateUID", "UidManager", sb2.toString(), sb3.toString());
        return newUid;
    }

    /**
     * Sends a _DESelf_Device_Active event with the uid and device identifiers and starts an
     * upload. It then saves the record with the current time, so later init calls skip activation.
     */
    public static void reportNewDevice(Context context, int actTime) {
        HashMap hashMap = new HashMap();
        hashMap.put("actTime", "" + actTime);
        hashMap.put("uid", uid);
        String macAddress = DeviceInfo.getMacAddress(context);
        List deviceIds = DeviceIdCollector.getDeviceIds(context);
        String imei2 = "";
        String imei1 = (deviceIds == null || deviceIds.size() <= 0) ? imei2 : "" + ((String) deviceIds.get(0));
        if (deviceIds != null && deviceIds.size() == 2) {
            imei2 = "" + ((String) deviceIds.get(1));
        }
        String advertisingId = DeviceInfo.getAdvertisingId(context);
        hashMap.put("mac", "" + macAddress);
        if (!TextUtils.isEmpty(imei1)) {
            hashMap.put("imei1", "" + imei1);
        }
        if (!TextUtils.isEmpty(imei2)) {
            hashMap.put("imei2", "" + imei2);
        }
        hashMap.put("adrId", "" + advertisingId);
        // Overwrites the actTime put at the top, so the event carries the current time rather than
        // the argument.
        hashMap.put("actTime", "" + NetworkUtil.currentTimeSeconds());
        EventTracker.trackEventWithParams("_DESelf_Device_Active", hashMap);
        TrackingUploader.uploadAsync(context);
        // The time is read again here and for the log line, so the saved value can differ by a
        // second from the one in the event.
        saveActTime(context, uid, NetworkUtil.currentTimeSeconds());
        DebugLog.log("New Device Actived : uid=" + uid + " ; actTime=" + NetworkUtil.currentTimeSeconds() + " ; attrs=" + hashMap.toString());
    }

    public static boolean isInvalidMac(String mac) {
        if (TextUtils.isEmpty(mac) || "00:00:00:00:00:00".equals(mac)) {
            return true;
        }
        return false;
    }

    /**
     * Sets dataDir to /.SystemService/<appId>/ and always creates it under internal storage. It
     * creates it under external storage only when context is an Activity with storage permission.
     */
    public static void initDataDir(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(File.separator);
        sb.append(".SystemService");
        sb.append(File.separator);
        sb.append(SdkConfig.getAppId(context));
        sb.append(File.separator);
        dataDir = sb.toString();
        if ((context instanceof Activity) && ActivityHelper.hasStoragePermission((Activity) context)) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(StorageHelper.getExternalPath());
            sb2.append(dataDir);
            StorageHelper.ensureDir(sb2.toString());
        }
        StringBuilder sb3 = new StringBuilder();
        sb3.append(StorageHelper.getInternalPath(context));
        sb3.append(dataDir);
        StorageHelper.ensureDir(sb3.toString());
    }

    // The record is stored as "uid|actTime"; a new one starts with actTime 0
    public static String[] getActTimeRecord(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(dataDir);
        sb.append(uidKey);
        String sb2 = sb.toString();
        StringBuilder sb3 = new StringBuilder();
        sb3.append(SdkConfig.getAppId(context));
        sb3.append("_");
        sb3.append("DC_UID_ActTime");
        String sb4 = sb3.toString();
        // getPref takes key then path, while putPref below takes value, key, path.
        String pref = StorageHelper.getPref(context, sb4, sb2);
        // A uid is generated from device identifiers only when nothing is stored; on later calls
        // the stored value wins.
        if (TextUtils.isEmpty(pref)) {
            String generateUid = generateUid(context);
            StringBuilder sb5 = new StringBuilder();
            sb5.append(generateUid);
            sb5.append("|0");
            pref = sb5.toString();
            StorageHelper.putPref(context, pref, sb4, sb2);
        }
        // A stored value with no pipe yields a single element, which init's length check skips,
        // leaving uid and actTime unchanged.
        return pref.split("\\|");
    }
}
