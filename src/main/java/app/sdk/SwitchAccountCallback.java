/*
 * Popup callback for switchAccount: it logs the success flag and passes the popup's JSON to
 * AccountSdk.onLoginSuccess, the same path the login popup uses.
 */
package app.sdk;

import ui.ResultCallback;

import org.json.JSONObject;

import timber.log.Timber;

public class SwitchAccountCallback implements ResultCallback {

    public final AccountSdk sdk;

    public SwitchAccountCallback(AccountSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void handleResult(JSONObject obj) {
        Timber.d("switchAccount on popup complete: " + obj.optBoolean("success", false));
        sdk.onLoginSuccess(obj);
    }
}
