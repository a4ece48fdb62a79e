package app.sdk;

import org.json.JSONObject;

import f.a.b_2;

/**
 * On success stores the config, marks the SDK initialised and runs the update check; the state
 * listener fires once either way.
 */
public class AppInfoHandler implements ApiClient.ApiCallback {

  public final SdkCore owner;

  public AppInfoHandler(SdkCore sdk) {
    this.owner = sdk;
  }

  @Override
  public void onResult(JSONObject res) {
    b_2.a("get app info: " + res.toString());
    boolean success = res.optBoolean("success", false);
    if (success) {
      owner.updateInfo = new AppConfig(res);
      owner.sdkInited = true;
      SdkCore.runUpdateCheck(owner);
    }
    if (owner.loginStateListener != null) {
      owner.loginStateListener.onStateChanged(success);
      owner.loginStateListener = null;
    }
  }
}
