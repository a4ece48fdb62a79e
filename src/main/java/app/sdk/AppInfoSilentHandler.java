package app.sdk;

import org.json.JSONObject;

import f.a.b_2;

/**
 * Same as AppInfoHandler but skips the update check; the state listener is still notified once and
 * then cleared.
 */
public class AppInfoSilentHandler implements ApiClient.ApiCallback {

  public final SdkCore owner;

  public AppInfoSilentHandler(SdkCore sdk) {
    this.owner = sdk;
  }

  @Override
  public void onResult(JSONObject res) {
    b_2.a("get app info: " + res.toString());
    boolean success = res.optBoolean("success", false);
    if (success) {
      owner.updateInfo = new AppConfig(res);
      owner.sdkInited = true;
    }
    if (owner.loginStateListener != null) {
      owner.loginStateListener.onStateChanged(success);
      owner.loginStateListener = null;
    }
  }
}
