/*
 * Turns the SDK's login-state change after init into a success or failure JSON result with an
 * empty payload. It passes that result to the page's "init" callback through the activity reached
 * from the owning InitTask's bridge.
 */
package app.jsbridge;

import app.sdk.PrilarelSdk;
import app.sdk.SdkUtils;

public class InitResultCallback implements PrilarelSdk.LoginStateListener {
    public final InitTask parent;

    public InitResultCallback(InitTask parent) {
        this.parent = parent;
    }

    @Override
    public void onStateChanged(boolean isLogin) {
        String json;
        if (isLogin) {
            json = SdkUtils.successResult("").toString();
        } else {
            json = SdkUtils.failureResult("").toString();
        }
        GameJsBridge.getMainActivity(parent.owner).invokeCallback("init", json);
    }
}
