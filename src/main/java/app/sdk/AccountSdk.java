/*
 * Adds account flows to the base SDK: login, account switching, token refresh, the welcome-back
 * toast and a local copy of the avatar. login and switchAccount reserve the shared loginCallback
 * slot, then either refresh the token through ApiClient or open the popup web view. Those popups
 * and TokenUpdateCallback all lead to onLoginSuccess. onLoginSuccess stores the session and starts
 * the avatar download. On every third anonymous login it waits for a dialog button before the
 * result is posted.
 */
package app.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import ui.ToastHelper;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

import timber.log.Timber;

public class AccountSdk extends PrilarelSdk {

    public boolean welcomeToastShown = false;

    /**
     * Computes the avatar's local path: the public Downloads directory plus the last segment of
     * the avatar URL's path. For example /img/u/42.png gives Downloads/42.png, and a query string
     * never reaches the name. Returns null when the URL cannot be parsed.
     */
    public static File getAvatarFile() {
        try {
            Session session = SessionManager.getInstance().getSession();
            URL url = new URL(session.getAvatarUrl());
            String path = url.getPath();
            // lastIndexOf gives -1 when the path has no slash, so the +1 starts at 0 and the whole
            // path becomes the name.
            String filename = path.substring(path.lastIndexOf('/') + 1);
            File dir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            return new File(dir, filename);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads asynchronously and only logs the outcome, so showWelcomeToast may run before the
     * file exists; nothing starts when no file can be derived.
     */
    public static void downloadAvatar() {
        Session session = SessionManager.getInstance().getSession();

        if (getAvatarFile() != null) {
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            client.setLoggingEnabled(false);
            File file = getAvatarFile();
            client.get(session.getAvatarUrl(), new AvatarDownloadHandler(file));
        }
    }

    public AccountSdk() {
    }

    /**
     * When the manifest is complete, the base setup stores the activity and loads the session
     * before the LifecycleHook registration.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Timber.d("onCreate...");
        super.onCreate(activity, savedInstanceState);
    	LifecycleHook.getInstance().register(activity);
    }

    public void switchAccount(ResultCallback cb) {
        Timber.d("switch Account ...");
        if (!sdkInited) {
            Timber.w("calling switchAccount without onCreate sdk..");
            if (cb != null) {
                cb.onResult(SdkUtils.failureResult("sdk is not inited."));
            }
            return;
        }

    	// Only one login or switch-account callback can be pending at a time. A null callback skips
    	// this guard and opens the popup without registering one. The popup result reaches it through
    	// onLoginSuccess and LoginResultTask, which answer loginCallback.
    	if (cb != null) {
	        if (loginCallback != null) {
	            Timber.w("can't calling login until last login process finished");
	            cb.onResult(SdkUtils.failureResult(activity
	                    .getString(StringIds.fv_processing_wait)));
	            return;
	        } else {
	            loginCallback = cb;
	        }
    	}

        ui.ResultCallback resultCb = new SwitchAccountCallback(this);
        // callback is a static field shared by every popup, so this replaces whatever an earlier
        // popup left there.
        FVPopupWebviewActivity.callback = resultCb;
        Bundle extras = new Bundle();
        extras.putInt("fragmentCode", 2);
        extras.putString("urlPath", "/login/selectAccountType");
        extras.putInt("popupSize", 1);
        FVPopupWebviewActivity webview = FVPopupWebviewActivity.getInstance();
        webview.startWithExtras(activity, extras);
    }

    /**
     * Handles failed replies too: the session is stored and the avatar fetched only on success.
     * The reply is posted either here or later by a dialog button listener.
     */
    public void onLoginSuccess(JSONObject json) {
        boolean success = json.optBoolean("success", false);
        if (success) {
            SessionManager manager = SessionManager.getInstance();
            Session session = Session.fromJson(json);
            // The session must be stored before downloadAvatar, which reads the avatar URL from
            // SessionManager's current session.
            manager.setSession(activity, session);
            AccountSdk.downloadAvatar();

            boolean isAnonymous = json.optBoolean("is_anonymous", false);
            if (isAnonymous) {
                SharedPreferences prefs = activity.getSharedPreferences(
                        "prilarelSessions", Context.MODE_PRIVATE);
                int counter = prefs.getInt("anonymous-login", 0);

                SharedPreferences.Editor editor = prefs.edit();
                // Pre-increment stores the new count: the first anonymous login writes 1, and the
                // third writes 3, which passes the check below.
                editor.putInt("anonymous-login", ++counter);
                editor.commit();

                // every third anonymous login offers to bind the account
                if ((counter % 3) == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(StringIds.fv_hint);
                    builder.setMessage(StringIds.fv_bind_anonymous_message);
                    builder.setPositiveButton(StringIds.fv_bind_anonymous,
                            new BindAccountClickListener(this, json));

                    builder.setNegativeButton(StringIds.fv_anonymousLogin,
                            new AnonymousLoginClickListener(this, json));
                    builder.show();
                    // Returning leaves postLoginResult to the chosen button's listener; falling
                    // through would post before the user answers.
                    return;
                }
            }
        }

        postLoginResult(json);
    }

    /**
     * TokenUpdateCallback treats a successful renewal as a login and a failed one as a reason to
     * open the switch-account popup.
     */
    public final void refreshSessionToken() {
        Timber.d("update acme session token");
        TokenUpdateCallback cb = new TokenUpdateCallback(this);
        ApiClient.updateFvSession(cb);
    }

    /**
     * Schedules the welcome-back toast one second later when the loaded session is valid. new
     * Handler() binds to the calling thread's Looper, so init must run on a thread that has one.
     */
    @Override
    public void init(InitCallback callback, LoginStateListener listener) {
        super.init(callback, listener);
        Session session = SessionManager.getInstance().getSession();
        if (session.isValid() && showWelcome) {
            Handler handler = new Handler();
            Runnable runnable = new WelcomeBackRunnable(this, session);
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * The avatar is used as the icon only if the asynchronous download has already written its
     * file.
     */
    public void showWelcomeToast(String message) {
        // the welcome message is shown at most once
        if (!welcomeToastShown) {
            welcomeToastShown = true;
            File file = getAvatarFile();
            if (file != null && file.exists()) {
                Drawable icon = Drawable.createFromPath(file
                        .getAbsolutePath());
                ToastHelper.getInstance().showWithIcon(activity, icon, message);
            } else {
                ToastHelper.getInstance().show(activity, message);
            }
        }
    }

    /**
     * With a valid session it only refreshes the token, and the reply reaches loginCallback
     * through onLoginSuccess; otherwise it opens the account popup with LoginPopupCallback.
     */
    public void login(ResultCallback cb) {
        Timber.d("login ...");
        if (!sdkInited) {
            Timber.w("calling login without onCreate sdk..");
            if (cb != null) {
                cb.onResult(SdkUtils.failureResult(activity
                        .getString(StringIds.fv_init_sdk_failed)));
            }
            return;
        }

    	if (cb != null) {
	        if (loginCallback != null) {
	            Timber.w("can't calling login until last login process finished");
	            cb.onResult(SdkUtils.failureResult(activity
	                    .getString(StringIds.fv_processing_wait)));
	            return;
	        } else {
	            loginCallback = cb;
	        }
    	}

        if (isLoggedIn()) {
            Timber.d("session is open, update Acme Platform token");
            refreshSessionToken();
        } else {
            Timber.d("session is closed, calling switch account");
            ui.ResultCallback resultCb = new LoginPopupCallback(this);
            FVPopupWebviewActivity.callback = resultCb;
            Bundle extras = new Bundle();
            extras.putInt("fragmentCode", 2);
            extras.putString("urlPath", "/login/selectAccountType");
            extras.putInt("popupSize", 1);
            // Only this popup passes canclose false; switchAccount leaves the key unset.
            extras.putBoolean("canclose", false);
            FVPopupWebviewActivity webview = FVPopupWebviewActivity.getInstance();
            webview.startWithExtras(activity, extras);
        }
    }
}
