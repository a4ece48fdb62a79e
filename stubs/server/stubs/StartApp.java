package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.sdk.SocketClient;
import app.social.SocialPlugin;
import com.prilarel.apcc.MainActivity;
import tracking.server.TrackingServer;

/**
 * Starts the app under Robolectric, which stands in for the device (README "Start the app"): the
 * stand-in servers (account platform on 127.0.0.1:18080, presence socket on 127.0.0.1:18081, the
 * tracking host on a free port stored as DC_CURRENT_HOST), then the Application and MainActivity,
 * created and resumed with READ_PHONE_STATE granted. The app's log goes to standard output; it
 * ends once the launch has settled (splash shown, entry page requested, SDK created, presence
 * socket connecting) and prints what it saw. Not a test: its name keeps it out of the suite; run
 * it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        PlatformServer platform = new PlatformServer(18080);
        PresenceServer presence = new PresenceServer(18081);
        TrackingServer tracking = new TrackingServer(0);
        platform.start();
        presence.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("dc.tracking.apcc.preferences", Context.MODE_PRIVATE)
                    .edit().putString("DC_CURRENT_HOST", tracking.host()).commit();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // An installed app is signed; the SDK prints the signature's key hash.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[]{new Signature(new byte[]{0x30, 0x01})};

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            WebView page = (WebView) activity.webView.getView();
            for (int i = 0; i < 500 && !(presence.getConnectionCount() > 0 || SocketClient.socket != null); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("== apcc started under Robolectric");
            System.out.println("application:     " + app.getClass().getName());
            System.out.println("activity:        " + activity.getClass().getName() + " resumed, READ_PHONE_STATE granted");
            System.out.println("splash showing:  " + MainActivity.mSplashDialog.isShowing());
            System.out.println("entry page:      " + shadowOf(page).getLastLoadedUrl());
            System.out.println("page bridges:    window.JsBridge=" + shadowOf(page).getJavascriptInterface("JsBridge").getClass().getSimpleName()
                    + ", window.ConchMarketBridge=" + shadowOf(page).getJavascriptInterface("ConchMarketBridge").getClass().getSimpleName());
            System.out.println("SDK created:     " + (SocialPlugin.getSocialInstance().activity == activity)
                    + " (app id apcc, location localdev, platform http://127.0.0.1:" + platform.getPort() + ")");
            System.out.println("presence socket: " + SocketClient.serverHost + ":" + SocketClient.serverPort
                    + (SocketClient.socket != null ? " connected" : SocketClient.connecting ? " connecting" : " not connected")
                    + ", server sees " + presence.getConnectionCount() + " connection(s)");
            System.out.println("tracking host:   " + tracking.host());
        } finally {
            platform.stop();
            presence.stop();
            tracking.stop();
        }
    }
}
