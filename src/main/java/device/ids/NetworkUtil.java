package device.ids;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;

import tracker.sdk.android.codec.HexUtil;

/**
 * Network state, event time and hashing for the tracking code.
 */
public class NetworkUtil {

    /**
     * Wall-clock time in whole seconds, the unit of event times and of the receiver's 30 s gap.
     */
    public static int currentTimeSeconds() {
        // An int holds seconds only up to Integer.MAX_VALUE (2147483647).
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Event ids are stored without surrounding blanks.
     */
    public static String formatEventId(String eventId) {
        // A null id throws NullPointerException.
        return eventId.trim();
    }

    /**
     * Lower-case hex md5 of the UTF-8 bytes, or "" when md5 is not at hand.
     */
    public static String md5(String text) {
        // Any failure, a null text included, gives "".
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return HexUtil.toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or no network is active.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Available means a connection is possible, not that one is up. See isNetworkConnected.
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
