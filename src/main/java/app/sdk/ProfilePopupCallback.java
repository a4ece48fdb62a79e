/*
 * Ends the bind-account popup by posting the earlier login response kept by its
 * BindAccountClickListener; the popup's own result object is ignored.
 */
package app.sdk;

import ui.ResultCallback;

import org.json.JSONObject;

public class ProfilePopupCallback implements ResultCallback {

    public final BindAccountClickListener owner;

    public ProfilePopupCallback(BindAccountClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void handleResult(JSONObject obj) {
        owner.sdk.postLoginResult(owner.json);
    }
}
