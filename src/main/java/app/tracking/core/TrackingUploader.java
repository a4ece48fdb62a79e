/*
 * Builds, sends and re-queues tracking payloads over HTTP. Each upload gathers device parameters,
 * an optional online event and the cached event rows into one HistoryRecord, then posts its bytes
 * to a host from HostManager; a record that fails to send is stored as history, and later runs
 * send those stored records one by one. The reply counts as success only when it is exactly
 * {"code":0}. Consecutive failures are tallied in the static failCount, and enough of them make
 * HostManager switch hosts, so every upload path shares this counter and the stored host.
 */
package app.tracking.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import tracker.sdk.android.codec.EncodedPayload;
import tracker.sdk.android.codec.HexUtil;
import tracker.sdk.android.model.EventRecord;
import tracker.sdk.android.model.HistoryRecord;
import dataeye.sdk.core.SdkConfig;
import dataeye.sdk.core.SdkCore;
import device.ids.CampaignInfo;
import device.ids.DeviceIdCollector;
import device.ids.DeviceInfo;
import device.ids.NetworkUtil;
import device.ids.PackageInfo;

public class TrackingUploader {

    /**
     * Host pattern: the host passed to buildUrl replaces %1$s.
     */
    public static String trackingUrl = "http://%1$s/tracking/async";

    /**
     * Raw list whose entries are cast to ParamsProvider in buildOnlineInfo, so any other type put
     * here fails there with ClassCastException.
     */
    public static ArrayList extraProviders = new ArrayList();

    /**
     * When set, its value goes into the device parameters under "invokelog".
     */
    public static ValueProvider invokeLogger = null;

    /**
     * Consecutive failures against the stored host; uploadPayload resets it to 0 on success and
     * handleUploadFailure reads it to decide when to switch hosts.
     */
    public static int failCount = 0;

    /**
     * One handler shared by every client that postPayload creates.
     */
    public static HttpRequestRetryHandler retryHandler = new RetryHandler();

    /**
     * Builds the online event from SdkCore.lastTrackOnlineTime, which is in milliseconds and
     * becomes seconds here. For example, a last track at 1000500 ms gives trackTime 1000, and a
     * current time of 1059 s gives onlineTime 1059 - 1000 + 1 = 60.
     */
    public static EventRecord buildOnlineInfo() {
        int trackTime = (int) (SdkCore.lastTrackOnlineTime / 1000);
        int onlineTs = NetworkUtil.currentTimeSeconds();

        int onlineTime = onlineTs - trackTime + 1; // add 1 second.

        EventRecord record = new EventRecord();
        record.eventId = "_DESelf_Online";
        HashMap props = new HashMap();
        props.put("trackTime", trackTime + "");
        props.put("onlineTime", onlineTime + "");
        // Providers are merged in list order with putAll, so a later provider overwrites an
        // earlier one's key, and any provider can also overwrite trackTime or onlineTime.
        if (extraProviders != null && extraProviders.size() != 0) {
            for (int i = 0; i < extraProviders.size(); i++) {
                ParamsProvider pp = (ParamsProvider) extraProviders.get(i);
                props.putAll(pp.getParams());
            }
        }
        record.attributes = props;
        record.transmissionTime = NetworkUtil.currentTimeSeconds();
        record.eventTime = NetworkUtil.currentTimeSeconds();

        return record;
    }

    /**
     * Sends the payload bytes as one POST and returns the body only on status 200; any other
     * status returns "". IOExceptions, including those left after the retry handler gives up, go
     * to the caller.
     */
    public static String postPayload(String url, EncodedPayload data) throws IOException {
        String responseStr = "";
        DefaultHttpClient httpClient = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();

            // Connect and read each time out after 10 seconds.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);
            String ua = HttpProtocolParams.getUserAgent(httpParameters);
            HttpProtocolParams.setUserAgent(httpParameters,
                    ua + " X-Tracking/" + (SdkCore.sdkStarted ? "on" : "off"));

            // Proxy lookup needs the app context, so it is skipped until SdkCore is initialized,
            // and a direct connection is used.
            if (SdkCore.initialized) {
                String netExtraInfo = getNetworkExtraInfo(SdkCore.getAppContext());

                HttpHost proxy = getProxyHost(netExtraInfo);

                if (proxy != null) {
                    httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            }

            httpClient = new DefaultHttpClient(httpParameters);

            // Each call makes its own client, which the finally block shuts down, so no connection
            // is reused between uploads.
            httpClient.setHttpRequestRetryHandler(retryHandler);

            HttpPost method = new HttpPost(url);
            method.setHeader("Content-Type", "dataeye-binary-data");
            method.setHeader("X-Tracking", SdkCore.sdkStarted ? "on" : "off");

            ByteArrayEntity entity = new ByteArrayEntity(data.toBytes());
            method.setEntity(entity);
            HttpResponse response = httpClient.execute(method);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                DebugLog.logMessage("response.getEntity():" + response.getEntity().getContentLength());
                responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
                DebugLog.logMessage("responseStr:" + responseStr);
                return responseStr;
            }

            return responseStr;
        } catch (IOException e) {
                throw e;
        } finally {
            if (httpClient != null) {
                if (httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
    }

    /**
     * Substitutes the host into the pattern; a null or empty host falls back to the built-in
     * default host.
     */
    public static String buildUrl(String pattern, String currentHost) {
        if (!TextUtils.isEmpty(currentHost)) {
            return String.format(pattern, currentHost);
        }
        return String.format(pattern, "rdt.gdatacube.net");
    }

    /**
     * Maps the start of the network extra info, compared in lower case, to a fixed proxy at port
     * 80; null, empty or any other prefix returns null and the request goes direct.
     */
    public static HttpHost getProxyHost(String extraInfo) {
        if (!TextUtils.isEmpty(extraInfo)) {
            extraInfo = extraInfo.toLowerCase();
            if ((extraInfo.startsWith("uniwap")) || (extraInfo.startsWith("3gwap")))
                return new HttpHost("10.0.0.172", 80);
            if (extraInfo.startsWith("cmwap"))
                return new HttpHost("10.0.0.172", 80);
            if (extraInfo.startsWith("ctwap")) {
                return new HttpHost("10.0.0.200", 80);
            }
        }
        return null;
    }

    /**
     * Fills one record in a fixed order: device parameters, then the online event, then the cached
     * events, so the online event comes first in the list. The hex dump is only logged.
     */
    public static HistoryRecord buildUploadPayload(Context context, SQLiteDatabase database) {
        HistoryRecord historyRecord = new HistoryRecord();
        fillDeviceInfo(context, historyRecord);
        addOnlineInfo(historyRecord);

        // This deletes the cached rows while the record is built, before anything is sent; on a
        // failed send doUpload stores the whole record as history, which keeps those events.
        appendCachedRecords(context, database, historyRecord);

        String strHex = HexUtil.toHex(historyRecord.toBytes());
        DebugLog.logMessage("PJ dcsync hexstr： " + strHex);

        return historyRecord;
    }

    /**
     * The delete uses the static LogStorage.loadedIds. Clearing it before the load and again after
     * the delete limits the delete to ids gathered during this call and leaves nothing behind for
     * the next one.
     */
    public static void appendCachedRecords(Context context, SQLiteDatabase database, HistoryRecord historyRecord) {
        LogStorage.clearLoadedIds();
        LogStorage storage = LogStorage.getInstance();
        ArrayList<EventRecord> records = storage.loadAgendaLogs(context, database);
        if (records != null && records.size() > 0) {
            // Events is created lazily here and in addOnlineInfo, because either step may be the
            // first to add an event.
            if (historyRecord.events == null)
                historyRecord.events = new ArrayList();
            historyRecord.events.addAll(records);
            records.clear();
        }
        LogStorage.getInstance().deleteAgenda(context, database, LogStorage.loadedIds);
        LogStorage.clearLoadedIds();
    }

    /**
     * Always sets the app, channel, versions and uid fields and replaces deviceParams with a new
     * map. Hardware and subscriber ids are only collected when SdkCore.skipDeviceIds is false.
     * Values joined with "" become the text "null" when the getter returns null.
     */
    public static void fillDeviceInfo(Context context, HistoryRecord historyRecord) {

        historyRecord.appId = SdkConfig.getAppId(context);
        historyRecord.channelId = SdkConfig.getChannelId(context);
        historyRecord.appVersion = SdkConfig.getAppVersion(context);
        historyRecord.sdkVersion = SdkConfig.getSdkVersion();
        historyRecord.uid = UidManager.getUid();

        historyRecord.deviceParams = new HashMap();

        if (!SdkCore.skipDeviceIds) {
            historyRecord.deviceParams.put("mac", DeviceInfo.getMacAddress(context));
            List deviceIds = DeviceIdCollector.getDeviceIds(context);

            String imei1 = "";
            String imei2 = "";
            // The first id is used whenever the list is non-empty. The second is used only when
            // the list has exactly two entries, so a list of three yields only imei1. Empty ids
            // are left out of the map.
            if ((deviceIds != null) && (deviceIds.size() > 0)) {
                imei1 = (String) deviceIds.get(0);
            }
            if ((deviceIds != null) && (deviceIds.size() == 2)) {
                imei2 = (String) deviceIds.get(1);
            }
            if (!TextUtils.isEmpty(imei1)) {
                historyRecord.deviceParams.put("imei1", imei1);
            }
            if (!TextUtils.isEmpty(imei2)) {
                historyRecord.deviceParams.put("imei2", imei2);
            }
            String imsi1 = "";
            String imsi2 = "";

            List subscriberIds = DeviceIdCollector.getSubscriberIds(context);
            if ((subscriberIds != null) && (subscriberIds.size() > 0)) {
                imsi1 = (String) subscriberIds.get(0);
            }
            if ((subscriberIds != null) && (subscriberIds.size() == 2)) {
                imsi2 = (String) subscriberIds.get(1);
            }
            if (!TextUtils.isEmpty(imsi1)) {
                historyRecord.deviceParams.put("imsi1", imsi1);
            }
            if (!TextUtils.isEmpty(imsi2)) {
                historyRecord.deviceParams.put("imsi2", imsi2);
            }

            historyRecord.deviceParams.put("operISO", DeviceIdCollector.getSimOperator(context));
            historyRecord.deviceParams.put("oper", DeviceIdCollector.getNetworkOperatorName(context));
        }

        if (invokeLogger != null) {
            historyRecord.deviceParams.put("invokelog", invokeLogger.getValue());
        }

        historyRecord.deviceParams.put("sessionTime", SdkCore.getSessionStartSeconds() + "");
        historyRecord.deviceParams.put("tz", DeviceInfo.getTimeZone() + "");

        historyRecord.deviceParams.put("pkg", PackageInfo.getPackageName(context) + "");
        historyRecord.deviceParams.put("appId", SdkConfig.getAppId(context) + "");
        historyRecord.deviceParams.put("sign", PackageInfo.getSignature(context));

        // The interval is sent only when it differs from 60000.
        if (SdkCore.uploadInterval != 60000) {
            historyRecord.deviceParams.put("uploadInterval", SdkCore.uploadInterval + "");
        }

        if ((SdkConfig.deviceInfo != null) && (!TextUtils.isEmpty(SdkConfig.deviceInfo.longitude))
                && (!TextUtils.isEmpty(SdkConfig.deviceInfo.latitude))) {
            historyRecord.deviceParams.put("lat", "");
            historyRecord.deviceParams.put("lon", "");
        }

        historyRecord.deviceParams.put("net", DeviceInfo.getNetworkType(context) + "");
        historyRecord.deviceParams.put("brand", DeviceInfo.getBrand() + "");
        historyRecord.deviceParams.put("model", DeviceInfo.getModel() + "");
        historyRecord.deviceParams.put("screen", DeviceInfo.getScreenResolution(context) + "");
        historyRecord.deviceParams.put("lang", DeviceInfo.getLanguage(context) + "");
        historyRecord.deviceParams.put("adrId", DeviceInfo.getAndroidId(context) + "");
        historyRecord.deviceParams.put("os", DeviceInfo.getOsVersion() + "");

        historyRecord.deviceParams.put("manu", DeviceInfo.getManufacturer() + "");
        historyRecord.deviceParams.put("cpu", DeviceInfo.getCpuAbi() + "");
        historyRecord.deviceParams.put("root", DeviceInfo.isRooted() + "");
        historyRecord.deviceParams.put("sdkVer", SdkConfig.getSdkVersion() + "");
        if (!TextUtils.isEmpty(SdkConfig.advertisingId)) {
            historyRecord.deviceParams.put("AdvertisingID", SdkConfig.advertisingId);
        }

        // Put even when empty or null, unlike the ids above.
        String compaignId = CampaignInfo.getCampaignId(context);
        historyRecord.deviceParams.put("compaignId", compaignId);
    }

    /**
     * Adds the online event only when online tracking is on and a track time has been recorded;
     * otherwise the record is left unchanged.
     */
    public static void addOnlineInfo(HistoryRecord historyRecord) {
        if (!SdkCore.trackOnline) {
            DebugLog.logMessage("not track online , need invoke DCAgent.trackOnline");
            return;
        }
        if (SdkCore.lastTrackOnlineTime == 0L) {
            DebugLog.logMessage("not track online , lastTrackOnlineTime = 0");
            return;
        }
        if (historyRecord.events == null)
            historyRecord.events = new ArrayList();
        EventRecord onlineInfo = buildOnlineInfo();
        DebugLog.logMessage("online:" + onlineInfo.attributes.toString());
        historyRecord.events.add(onlineInfo);
    }

    /**
     * Returns false for a null context or when there is no active network.
     */
    public static boolean isNetworkAvailable(Context context) {

        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * Sends a freshly built record. Whenever it does not succeed, meaning no network, a false
     * result or any Throwable, the record is saved as history through saveHistory so that
     * uploadStoredHistory can send it later. On success the early return still runs the finally
     * block, but isSucc is already true.
     */
    public static boolean doUpload(Context context, HistoryRecord historyRecord, SQLiteDatabase database, String serviceHost) {
        boolean isSucc = false;
        if (!isNetworkAvailable(context)) {
            DebugLog.logMessage("Invoke CacheFactory.doUpload terminate, reason: network not connected ");

            LogStorage.getInstance().saveHistory(context, database, historyRecord);
            return false;
        }
        boolean isWifi = isWifiConnected(context);
        try {
            if (uploadPayload(context, serviceHost, historyRecord)) {
                // Elapsed realtime, not wall-clock time, so changing the device clock does not
                // affect it.
                SdkCore.lastUploadTime = SystemClock.elapsedRealtime();
                isSucc = true;
                return true;
            }
        } catch (Throwable e) {
            DebugLog.logWithThread("Invoke CacheFactory.doUpload error, reason:" + e.getMessage(), e);
            isSucc = false;
        } finally {
            // keep the payload for a later retry unless it was delivered
            if (!isSucc) {
                LogStorage.getInstance().saveHistory(context, database, historyRecord);
            }
        }
        return false;
    }

    /**
     * Sends a record that is already stored as history, so nothing is saved on failure; the caller
     * deletes the stored row only after this returns true.
     */
    public static boolean doUploadHistory(Context context, HistoryRecord historyRecord, String serviceHost) {
        if (!isNetworkAvailable(context)) {
            DebugLog.logMessage("Invoke CacheFactory.doUploadHistory terminate, reason: network not connected ");

            return false;
        }
        boolean isWifi = isWifiConnected(context);
        try {
            if (uploadPayload(context, serviceHost, historyRecord)) {
                SdkCore.lastUploadTime = SystemClock.elapsedRealtime();
                return true;
            }
        } catch (Throwable e) {
            DebugLog.logWithThread("Invoke CacheFactory.doUploadHistory error, reason:" + e.getMessage(), e);
        }
        return false;
    }

    /**
     * The URL uses sourceHost, while currentHost is the host stored at call time. On success a
     * different sourceHost becomes the stored host and failCount is reset. An empty reply means a
     * non-200 status and returns false without counting a failure; any other reply or exception
     * goes to handleUploadFailure.
     */
    public static boolean uploadPayload(Context context, String sourceHost, EncodedPayload payload) {
        String url = buildUrl(trackingUrl, sourceHost);
        String currentHost = HostManager.refreshCurrentHost(context);
        try {
            String response = postPayload(url, payload);
            if (TextUtils.isEmpty(response)) {
                return false;
            }
            if ("{\"code\":0}".equals(response)) {
                if (!currentHost.equals(sourceHost)) {
                    HostManager.saveCurrentHost(sourceHost);
                }
                failCount = 0;
                return true;
            }
            handleUploadFailure(sourceHost, currentHost);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            handleUploadFailure(sourceHost, currentHost);
            return false;
        }
    }

    /**
     * A failure on the stored host only switches after the fourth in a row. From failCount 0,
     * failures one to three return early, and the fourth makes it 4 and switches. A failure on any
     * other host switches at once. failCount is not reset here, so after reaching 4 each further
     * failure on the stored host switches again until a success.
     */
    public static void handleUploadFailure(String sourceHost, String currentHost) {
        if (currentHost.equals(sourceHost)) {
            failCount += 1;
            if (failCount < 4) {
                return;
            }
        }
        HostManager.switchHost();
        // kept, so that the next upload, which reads the stored host, goes to the new one
        HostManager.saveCurrentHost(HostManager.currentHost);
    }

    /**
     * True only for a connected Wi-Fi network.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null) && (info.isConnected()) && (info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Uploads the current data on the caller's thread with the given database.
     */
    public static boolean uploadRealtime(Context context, SQLiteDatabase database) {
        return uploadCurrentData(context, database);
    }

    /**
     * Queues an UploadTask so the upload runs through TaskQueue instead of on the calling thread;
     * errors while queuing are only logged.
     */
    public static void uploadAsync(Context context) {
        DebugLog.logMessage("Invoke CacheFactory.uploadAsync start [A]");
        try {
            TaskQueue.enqueueCallback(new UploadTask(context));
        } catch (Throwable e) {
            DebugLog.logWithThread("DataEye SDK upload data error(A) , reason" + e.getMessage(), e);
        }
    }

    public static boolean uploadHistory(Context context, SQLiteDatabase database) {
        return uploadStoredHistory(context, database);
    }

    /**
     * Opens its own writable database for the history upload and closes it; exceptions are logged
     * and not rethrown.
     */
    public static void uploadOnNetworkChange(Context context) {
        DebugLog.logMessage("Invoke CacheFactory.uploadHistoryDataWhenNetworkChange start [N]");

        SQLiteDatabase database = null;
        try {

            database = LogStorage.getDbHelper().getWritableDb();
            uploadStoredHistory(context, database);
            LogStorage.getDbHelper().closeDb(database);

            return;
        } catch (Throwable e) {
            DebugLog.logWithThread("DataEye SDK upload data error(N) , reason" + e.getMessage(), e);
        } finally {
            if (database != null) {
                try {
                    LogStorage.getDbHelper().closeDb(database);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reads the host before building the record, and returns false on any Throwable instead of
     * throwing.
     */
    public static boolean uploadCurrentData(Context ctx, SQLiteDatabase db) {
        boolean result = false;
        try {
            String serviceHost = HostManager.refreshCurrentHost(ctx);

            HistoryRecord historyRecord = buildUploadPayload(ctx, db);

            result = doUpload(ctx, historyRecord, db, serviceHost);

            if (result)
                DebugLog.log("DataEye SDK upload data success!(A)");
            else
                DebugLog.log("DataEye SDK upload data fail!(A)");
        } catch (Throwable e) {
            DebugLog.logWithThread("DataEye SDK upload data error(A) , reason:" + e.getMessage(), e);
        }

        return result;
    }

    /**
     * Returns "" when there is no available active network or the lookup throws. It may return
     * null when the platform reports no extra info, which getProxyHost treats like empty.
     */
    public static String getNetworkExtraInfo(Context ctx) {
        String netExtralInfo = "";

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            if ((info != null) && (info.isAvailable())) {

                netExtralInfo = info.getExtraInfo();
            }

        } catch (Exception e) {
            DebugLog.logWithThread("invoke DCUtils.getNetworkState error, reason:" + e.getMessage(), e);
        }

        return netExtralInfo;
    }

    /**
     * Sends each stored record in HashMap order, which is not the order the rows were saved. It
     * stops at the first failure and returns false, leaving that row and every later one stored;
     * rows already sent are deleted. No stored rows returns false.
     */
    public static boolean uploadStoredHistory(Context context, SQLiteDatabase database) {
        LogStorage storage = LogStorage.getInstance();

        HashMap<Integer, HistoryRecord> historyRecords = storage.loadHistoryLogs(context, database);
        if (historyRecords.size() == 0) {
            return false;
        }
        for (Map.Entry<Integer, HistoryRecord> entry : historyRecords.entrySet()) {
            Integer key = entry.getKey();
            HistoryRecord value = entry.getValue();

            // Re-read for each record because a failed upload can switch the stored host.
            String serviceHost = HostManager.refreshCurrentHost(context);

            if (!doUploadHistory(context, value, serviceHost)) {
                DebugLog.log("DataEye SDK upload data fail!(H)");
                return false;
            }
            // Deleted only after its upload succeeded, so a crash before this line sends the
            // record again on the next run.
            LogStorage.getInstance().deleteHistory(context, database, key);

            DebugLog.log("DataEye SDK upload data success!(H)");
        }

        return true;
    }

}
