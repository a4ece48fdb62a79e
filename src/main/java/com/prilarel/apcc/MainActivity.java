/*
 * Hosts the game page in a full-screen X5WebView and connects it to native code. Startup runs
 * onCreate, then the phone-state permission request, then onPermissionGranted, which shows a
 * splash and calls init. init either shows a retry dialog when there is no network, or restores or
 * loads the page; a fresh load also schedules a 30-second check of the page's bridge.
 * Native-to-page calls build a guarded call into window.wkbridge and evaluate it. The static
 * instance field lets other classes reach the current activity, and lifecycle events go to
 * SocialPlugin and to the page as onShow and onHide.
 */
package com.prilarel.apcc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.jsbridge.ResetBackPressTask;
import app.jsbridge.AlertRestartListener;
import app.jsbridge.CheckJsInitTask;
import app.jsbridge.CheckJsInitCallback;
import app.jsbridge.GameJsBridge;
import app.jsbridge.EvalCallback;
import app.jsbridge.CallbackInvoker;
import app.jsbridge.SplashDialog;
import app.jsbridge.SplashJsBridge;
import app.jsbridge.UiVisibilityListener;
import app.social.SocialPlugin;
import app.sdk.NetworkUtils;

import timber.log.Timber;

public class MainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final int REQUEST_READ_PHONE_STATE = 1;
    /**
     * Set in onCreate and cleared in onDestroy; read by NetworkStatusReceiver, Application and
     * onRequestPermissionsResult.
     */
    public static MainActivity instance;
    /**
     * Seconds since the epoch at the last onPause. It starts at construction time, so the first
     * onResume never counts as a long pause.
     */
    public long pausedAt = System.currentTimeMillis() / 1000;
    /**
     * Last network type seen, compared in onNetworkStatusChanged so that the page hears only about
     * changes.
     */
    public int networkType;
    public X5WebView webView;
    public SplashJsBridge jsBridge;
    public GameJsBridge conchBridge;
    public int backPressCount = 0;
    /**
     * Non-null only when the activity is recreated from saved state; it makes init restore the
     * WebView instead of loading the entry page.
     */
    public Bundle savedState;
    public static SplashDialog mSplashDialog;
    /**
     * Created in init, so it stays null until permission is granted; getHandler exposes it.
     */
    public Handler handler;
    public Runnable timeoutTask;

    /**
     * Window features must be requested before setContentView, and the cutout mode (API 28 and up)
     * keeps content out of notch areas. Whether startup goes on right away or waits for
     * onRequestPermissionsResult depends on whether phone-state permission is already granted.
     */
    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate(final Bundle savedState) {
        // 无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 不延伸到异形屏区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
        super.onCreate(savedState);
        // 社交插件初始化
        SocialPlugin.getSocialInstance().onCreate(this, savedState);
        this.savedState = savedState;
        Timber.d("onCreate....");
        instance = this;
        // 设置布局文件
        setContentView(R.layout.activity_main);
        // 获取当前网络类型
        networkType = NetworkUtils.getNetworkType(this);
        // 初始化webview
        webView = findViewById(R.id.webview);
        jsBridge = new SplashJsBridge(this);
        conchBridge = new GameJsBridge(this);
        // The page sees these objects as window.JsBridge and window.ConchMarketBridge.
        webView.addJavascriptInterface(jsBridge, "JsBridge");
        webView.addJavascriptInterface(conchBridge, "ConchMarketBridge");

        // 权限检查
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Startup waits here for onRequestPermissionsResult; its denied branch only logs, so
            // nothing is shown or loaded after a denial.
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
        } else {
            onPermissionGranted();
        }
    }

    public void onPermissionGranted() {
        // mSplashDialog is static, so each new activity replaces the previous one's reference.
        mSplashDialog = new SplashDialog(MainActivity.this);
        mSplashDialog.showSplash();
        init();
    }

    public final void loadEntryPage() {
        webView.loadUrl("https://app.example/game/entry_html");
        Timber.d("webViewLoad");
        timeoutTask = new CheckJsInitTask(this);
        // 30 * 1000 = 30000 ms; the task runs on the main thread unless onDestroy removes it
        // first.
        handler.postDelayed(timeoutTask, 30 * 1000);
    }

    public void init() {
        // A no-argument Handler binds to the current thread's Looper, which is the main thread
        // here; each init call creates a fresh one.
        handler =  new Handler();
        // The dialog cannot be cancelled, so only its button leads on; nothing loads until then.
        if (networkType == NetworkUtils.NETWORK_NONE) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("网络问题，点击重新加载");
            alertDialog.setNegativeButton("重新加载", new AlertRestartListener(this));

            alertDialog.show();
        } else {
            // A restored WebView keeps its old page, so this branch schedules no bridge check.
            if (savedState != null) {
                Timber.d("onCreate restore....");
                webView.restoreState(savedState);
            } else {
                Timber.d("onCreate loading entry page.........");
                loadEntryPage();
            }
        }
    }

    /**
     * Shows the same retry dialog as init, but with the caller's message.
     */
    public void handleHttpError(String errorMsg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(errorMsg);
        alertDialog.setNegativeButton("重新加载", new AlertRestartListener(this));
        alertDialog.show();
    }

    public void restart() {
        //初始化
        networkType = NetworkUtils.getNetworkType(instance);
        init();
    }

    public void invokeCallback(String callback, String resParam) {
        if (null != webView) {
            // The && chain makes the script evaluate to false instead of throwing when wkbridge or
            // the callback id is missing. For example, callback "cb1" with resParam "it's" gives
            // responseCallbacks['cb1']('it\'s').
            final String script = "typeof window.wkbridge === 'object' && window.wkbridge.responseCallbacks['%s']  && window.wkbridge.responseCallbacks['%s']('%s')";
            final String jsBridgeStatement = String.format(script, escapeJsString(callback), escapeJsString(callback), escapeJsString(resParam));
            webView.evaluateJavascript(jsBridgeStatement, new CallbackInvoker(this, callback));
        }
    }

    public void checkJSInit() {
        if (null != webView) {
            // A constant, so it is inserted without escaping; CheckJsInitCallback receives the
            // script's result.
            final String type = "inited";
            final String script = "typeof window.wkbridge === 'object' && window.wkbridge.%s  && window.wkbridge.%s()";
            final String jsBridgeStatement = String.format(script, type, type);
            webView.evaluateJavascript(jsBridgeStatement, new CheckJsInitCallback(this));
        }
    }

    public void invokeJs(String type) {
        if (null != webView) {
            // Calls a wkbridge method by name with no arguments; EvalCallback gets the result
            // along with that name.
            final String script = "typeof window.wkbridge === 'object' && window.wkbridge['%s']  && window.wkbridge['%s']()";
            final String jsBridgeStatement = String.format(script, escapeJsString(type), escapeJsString(type));
            webView.evaluateJavascript(jsBridgeStatement, new EvalCallback(this, type));
        }
    }

    public void invokeJsWithParam(String type, String param) {
        if (null != webView) {
            // Same as invokeJs, but the page always receives the argument as a JavaScript string.
            final String script = "typeof window.wkbridge === 'object' && window.wkbridge['%s']  && window.wkbridge['%s']('%s')";
            final String jsBridgeStatement = String.format(script, escapeJsString(type), escapeJsString(type), escapeJsString(param));
            webView.evaluateJavascript(jsBridgeStatement, new EvalCallback(this, type));
        }
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE:
                // Only one permission is requested, so only the first result is read; an empty
                // array falls through to the unknown branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.d("request permission READ_PHONE_STATE : PERMISSION_GRANTED");
                    instance.onPermissionGranted();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Timber.d("request permission READ_PHONE_STATE : PERMISSION_DENIED");
                } else {
                    Timber.d("request permission READ_PHONE_STATE : unkown");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult: %d, %d", requestCode, resultCode);
        SocialPlugin.getSocialInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are applied again each time the window regains focus.
        if (hasFocus) {
            hideSystemUi();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != webView) {
            webView.onResume();
            long now = System.currentTimeMillis() / 1000;
            Timber.d("on resume, now: %d, pausedAt: %d", now, pausedAt);
            // 2 hours
            if (now - pausedAt >= 2 * 60 * 60) {
                Timber.d("paused too long, reload");
                webView.reload();
            } else {
                invokeJs("onShow");
            }
        }
        // The screen is kept on only while the activity is resumed; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SocialPlugin.getSocialInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recorded before the WebView check, so onResume always has a fresh pause time.
        pausedAt = System.currentTimeMillis() / 1000;
        Timber.d("on pause, pausedAt: %d", pausedAt);
        if (null != webView) {
            webView.onPause();
            invokeJs("onHide");
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SocialPlugin.getSocialInstance().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy.....");
        if (null != webView) {
            webView.destroy();
        }
        instance = null;
        // a pending load check belongs to this activity, not to the one that may replace it
        if (null != handler) {
            // A null token removes every callback and message on this handler, not only
            // timeoutTask.
            handler.removeCallbacksAndMessages(null);
        }
        SocialPlugin.getSocialInstance().unregisterPayReceiver();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Timber.d("onDestroy.....");
        SocialPlugin.getSocialInstance().onRestart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state saved here comes back as savedState in onCreate and is restored by init.
        webView.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        SocialPlugin.getSocialInstance().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("onStop.....");
        SocialPlugin.getSocialInstance().onStop();
    }


    public void onNetworkStatusChanged() {
        final int currentNetworkType = NetworkUtils.getNetworkType(this);
        // Broadcasts that leave the type unchanged are ignored; the new type is sent to the page
        // as a decimal string.
        if (currentNetworkType != networkType) {
            networkType = currentNetworkType;
            Timber.d("invoke js onNetworkEvent");
            invokeJsWithParam("onNetworkEvent", "" + NetworkUtils.getNetworkType(this));
        }
    }

    public void onBackPressed() {
        backPressCount++;

        // A second press exits; ResetBackPressTask runs after 3 seconds and is what can reset the
        // count.
        if (backPressCount >= 2) {
            finish();
        } else {
            Toast.makeText(MainActivity.this, R.string.press_back_again_to_quit, Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new ResetBackPressTask(this), 3000);
        }
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.d("-------------------on new intent in main activity");
        SocialPlugin.getSocialInstance().onNewIntent(intent);
    }

    public final void hideSystemUi() {
        final View decorView = getWindow().getDecorView();
        // The LAYOUT_ flags lay content out as if the bars were already hidden, so it does not
        // shift when they appear, and IMMERSIVE_STICKY hides bars again after the user swipes them
        // in.
        final int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(options);
        decorView.setOnSystemUiVisibilityChangeListener(new UiVisibilityListener(this, decorView));
    }

    public static void setBackPressCount(MainActivity activity, int count) {
        activity.backPressCount = count;
    }

    public static Handler getHandler(MainActivity activity) {
        return activity.handler;
    }
}
