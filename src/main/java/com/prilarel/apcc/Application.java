/*
 * Runs once at process start. It sets up Sentry crash reporting, registers a receiver for Wi-Fi
 * and connectivity broadcasts, plants a debug Timber tree and starts the X5 web engine setup. It
 * also passes low-memory warnings to the page in the current MainActivity, when there is one.
 */
package com.prilarel.apcc;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.tencent.smtt.sdk.QbSdk;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

import app.jsbridge.X5InitListener;

import timber.log.Timber;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // sentry
        Context context = getApplicationContext();
        Sentry.init("https://YOUR_SENTRY_KEY@sentry.example/10", new AndroidSentryClientFactory(context));
        // 网络变化监听
        final IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        final NetworkStatusReceiver receiver = new NetworkStatusReceiver();
        // Registered on the application rather than on an activity, so broadcasts arrive whether
        // or not an activity exists; the receiver forwards them to MainActivity.instance.
        registerReceiver(receiver, filter);
        // 初始化日志
        Timber.plant(new Timber.DebugTree());
        // x5 webview 初始化
        // X5 setup is started here with a listener rather than waited on, so onCreate returns
        // before it finishes.
        QbSdk.initX5Environment(getApplicationContext(), new X5InitListener(this));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // instance is null before the first activity is created and after it is destroyed, so the
        // warning is dropped at those times.
        if (null != MainActivity.instance) {
            MainActivity.instance.invokeJsWithParam("didReceiveMemoryWarning", "onLowMemory");
        }
    }
}
