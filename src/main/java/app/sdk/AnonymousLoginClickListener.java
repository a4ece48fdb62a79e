/*
 * Dialog button handler for declining to bind an anonymous account: it posts the stored login
 * response unchanged through the SDK's postLoginResult.
 */
package app.sdk;

import android.content.DialogInterface;

import org.json.JSONObject;

public class AnonymousLoginClickListener implements DialogInterface.OnClickListener {

    public AnonymousLoginClickListener(AccountSdk sdk, JSONObject obj) {
        this.sdk = sdk;
        json = obj;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        sdk.postLoginResult(json);
    }

    public final AccountSdk sdk;
    public final JSONObject json;
}
