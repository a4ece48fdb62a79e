/*
 * Forwards each broadcast it receives to the current MainActivity, which decides whether the
 * network type actually changed; when no activity exists, the broadcast is ignored.
 */
package com.prilarel.apcc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final MainActivity activity = MainActivity.instance;
        if (null != activity) {
            activity.onNetworkStatusChanged();
        }
    }

}
