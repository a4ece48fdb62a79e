/*
 * Popup callback for the login flow: it logs the success flag and passes the popup's JSON to
 * AccountSdk.onLoginSuccess, which handles success and failure alike.
 */
package app.sdk;

import ui.ResultCallback;

import org.json.JSONObject;

import timber.log.Timber;

public class LoginPopupCallback implements ResultCallback {

    public final AccountSdk sdk;

    public LoginPopupCallback(AccountSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void handleResult(JSONObject obj) {
        Timber.d("switchAccount on popup complete: " + obj.optBoolean("success", false));
        sdk.onLoginSuccess(obj);
    }
}
