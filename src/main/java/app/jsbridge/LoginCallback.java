/*
 * Forwards the SDK's login result JSON unchanged to the page's "login" callback, via the activity
 * reached through LoginTask's bridge.
 */
package app.jsbridge;

import app.sdk.PrilarelSdk;

import org.json.JSONObject;

public class LoginCallback implements PrilarelSdk.ResultCallback {
    public final LoginTask owner;

    public LoginCallback(LoginTask owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(JSONObject json) {
        GameJsBridge.getMainActivity(owner.owner).invokeCallback("login", json.toString());
    }
}
