/*
 * Callback for the app-info request: on success it stores a new AppConfig, marks the SDK
 * initialised and runs checkForUpdate.
 */
package app.sdk;

import org.json.JSONObject;

import timber.log.Timber;

public class AppInfoHandler implements ApiClient.ApiCallback {

  public final PrilarelSdk owner;

  public AppInfoHandler(PrilarelSdk sdk) {
    this.owner = sdk;
  }

  @Override
  public void onResult(JSONObject res) {
    Timber.d("get app info: " + res.toString());
    boolean success = res.optBoolean("success", false);
    if (success) {
      owner.appConfig = new AppConfig(res);
      owner.sdkInited = true;
      owner.checkForUpdate();
    }
    // The listener hears success or failure once, then is cleared.
    if (owner.loginStateListener != null) {
      owner.loginStateListener.onStateChanged(success);
      owner.loginStateListener = null;
    }
  }
}
