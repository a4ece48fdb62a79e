package app.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from the ConnectivityManager.
 */
public class NetworkUtils {
    /**
     * No connected network. NETWORK_NONE is the same value under the name the app shell uses.
     */
    public static final int TYPE_NONE = -1;
    public static final int NETWORK_NONE = TYPE_NONE;

    /**
     * Returns the ConnectivityManager type of the connected active network (e.g. TYPE_WIFI,
     * TYPE_MOBILE), or TYPE_NONE when there is none or it is not connected.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active. A network that is still connecting counts as
        // none.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType();
    }

    /**
     * True only when the active network is connected.
     */
    public static boolean isConnected(Context context) {
        return getNetworkType(context) != TYPE_NONE;
    }
}
