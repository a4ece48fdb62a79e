/*
 * Reads device facts for tracking from system services, Build fields, resources and the file
 * system, and returns most of them as strings. The guarded lookups return "" on failure.
 * requestAdvertisingId is the one asynchronous lookup: it binds a service, reads the id on a
 * worker thread, stores it in SdkConfig.advertisingId and answers a ResultListener. After that,
 * getAdvertisingId returns the stored value.
 */
package device.ids;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.TimeZone;

import dataeye.sdk.core.SdkConfig;

/**
 * Device facts sent with the tracking data. Lookups that fail give "".
 */
public class DeviceInfo {

    /**
     * Any failure here, including a missing Wi-Fi service, returns "".
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "WIFI", else the mobile subtype such as "LTE"; "" without a network.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = NetworkUtil.getActiveNetwork(context);
        if (info == null) {
            return "";
        }
        // Wi-Fi maps to "WIFI"; any other type gives the platform's subtype name, such as "LTE" on
        // mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getSubtypeName();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Width*height in pixels, as in "1080*1920".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Offset of the default time zone from UTC in whole hours.
     */
    public static int getTimeZone() {
        // getRawOffset is in milliseconds and ignores daylight saving, and integer division drops
        // partial hours: UTC+5:30 (19800000 ms) gives 5, and UTC-3:30 gives -3.
        return TimeZone.getDefault().getRawOffset() / 3600000;
    }

    /**
     * Rooted means an su binary exists at one of three fixed paths; the first hit returns true.
     */
    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only for basic info, and NameNotFoundException is the not-installed
            // answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The advertising id that requestAdvertisingId got, "" before that.
     */
    public static String getAdvertisingId(Context context) {
        return SdkConfig.advertisingId;
    }

    /**
     * Asks Google Play services' advertising id service for the id, keeps it in SdkConfig.advertisingId
     * (sent as AdvertisingID) and answers the listener with 0 and the id, or -1 and "" when the
     * service is missing or gives none.
     */
    public static void requestAdvertisingId(Context context, final ResultListener listener) {
        // The application context is used for both bind and unbind, so the binding does not hang
        // on the caller's activity.
        final Context appContext = context.getApplicationContext();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder binder) {
                // Kept so the worker thread can unbind this same connection after reading the id.
                final ServiceConnection self = this;
                // the service must not be called on the main thread
                new Thread() {
                    @Override
                    public void run() {
                        String id = null;
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            // The reply is read in the order the service writes it: exception
                            // status first, then the id string.
                            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                            reply.readException();
                            id = reply.readString();
                        } catch (Exception e) {
                        } finally {
                            data.recycle();
                            reply.recycle();
                            // Unbinding in finally releases the service whether or not the call
                            // worked.
                            appContext.unbindService(self);
                        }
                        // An empty reply leaves an earlier id in place, so the listener can get -1
                        // together with a previously stored id.
                        if (!TextUtils.isEmpty(id)) {
                            SdkConfig.advertisingId = id;
                        }
                        listener.onResult(TextUtils.isEmpty(id) ? -1 : 0, SdkConfig.advertisingId);
                    }
                }.start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // When binding fails at once, no callback will come, so the listener is answered here with
        // -1 and "".
        if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onResult(-1, "");
        }
    }
}
