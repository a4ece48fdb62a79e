/*
 * Forwards the SDK's account-switch result JSON unchanged to the page's "switchUser" callback,
 * reaching the activity through the SwitchUserTask's bridge.
 */
package app.jsbridge;

import app.sdk.PrilarelSdk;

import org.json.JSONObject;

public class SwitchUserCallback implements PrilarelSdk.ResultCallback {
    public final SwitchUserTask owner;

    public SwitchUserCallback(SwitchUserTask owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(JSONObject json) {
        GameJsBridge.getMainActivity(owner.owner).invokeCallback("switchUser", json.toString());
    }
}
