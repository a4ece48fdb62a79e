/*
 * Handles the token renewal reply: a success goes to onLoginSuccess as a login. A failure opens
 * the switch-account popup with a null callback, which leaves any pending loginCallback in place.
 */
package app.sdk;

import org.json.JSONObject;

public class TokenUpdateCallback implements ApiClient.ApiCallback {

    public final AccountSdk sdk;

    public TokenUpdateCallback(AccountSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onResult(JSONObject obj) {
        final boolean success = obj.optBoolean("success", false);
        if (success) {
            sdk.onLoginSuccess(obj);
        } else {
            sdk.switchAccount(null);
        }
    }
}
