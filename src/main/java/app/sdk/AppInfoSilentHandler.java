/*
 * Handles the app-info response like AppInfoHandler but skips checkForUpdate, so a successful
 * refresh only replaces appConfig.
 */
package app.sdk;

import org.json.JSONObject;

import timber.log.Timber;

public class AppInfoSilentHandler implements ApiClient.ApiCallback {

  public final PrilarelSdk owner;

  public AppInfoSilentHandler(PrilarelSdk sdk) {
    this.owner = sdk;
  }

  @Override
  public void onResult(JSONObject res) {
    Timber.d("get app info: " + res.toString());
    boolean success = res.optBoolean("success", false);
    if (success) {
      owner.appConfig = new AppConfig(res);
      owner.sdkInited = true;
    }
    // Notified once with the outcome, then cleared.
    if (owner.loginStateListener != null) {
      owner.loginStateListener.onStateChanged(success);
      owner.loginStateListener = null;
    }
  }
}
