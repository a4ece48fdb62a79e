/*
 * Reacts to connectivity broadcasts by checking the current network type. When any network is
 * present, it asks the SDK singleton to fetch its config and enables the socket client. With no
 * network, it calls the SDK's onDestroy and resets the socket client's channel user id. The SDK
 * instance is found at run time through reflection.
 */
package com.prilarel.fvsdkbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;

import app.sdk.PrilarelSdk;
import app.sdk.NetworkUtils;
import app.sdk.SocketClient;

public class NetworkChangeReceiver
    extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {

        if ( NetworkUtils.getNetworkType(context) != NetworkUtils.TYPE_NONE) {
            notifyConnected();
            SocketClient.getInstance().enable();
        }  else {
            notifyDisconnected();
            SocketClient.getInstance().resetChanUserId();
        }
    }

    public final void notifyConnected( ) {
        try {
            // Looks up SocialPlugin.getSocialInstance by name and invokes it with a null receiver,
            // as a static method. Any lookup, invoke or cast failure is only printed, so onReceive
            // still goes on to the socket step.
            Class sdkClass = Class.forName("app.social.SocialPlugin");
            Method getInst = sdkClass.getMethod("getSocialInstance");
            PrilarelSdk sdk = (PrilarelSdk) getInst.invoke(null);
            sdk.fetchConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void notifyDisconnected() {
        try {
            // Same lookup as notifyConnected, ending in onDestroy instead of fetchConfig.
            Class sdkClass = Class.forName("app.social.SocialPlugin");
            Method getInst = sdkClass.getMethod("getSocialInstance");
            PrilarelSdk sdk = (PrilarelSdk) getInst.invoke(null);
            sdk.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
