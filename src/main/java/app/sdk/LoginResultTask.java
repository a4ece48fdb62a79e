/*
 * Runnable that applies a login response: on success it saves the session, joins the socket and
 * logs the user in to TrackingAccount, then passes the response once to the owner's loginCallback.
 */
package app.sdk;

import com.dataeye.tracking.sdk.api.TrackingAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultTask implements Runnable {

  public final PrilarelSdk owner;
  public final JSONObject response;

  public LoginResultTask(PrilarelSdk sdk, JSONObject response) {
    this.owner = sdk;
    this.response = response;
  }

  @Override
  public void run() {
    try {
      // getBoolean throws JSONException when success is missing or not a boolean, which sends
      // control to the catch block.
      if (response.getBoolean("success")) {
        SessionManager mgr = SessionManager.getInstance();
        Session session = Session.fromJson(response);
        // The session is stored before the socket join and before the callback runs, so the
        // callback sees it.
        mgr.setSession(owner.activity, session);
        SocketClient.getInstance().join();
        if (PrilarelSdk.dataEyeAppId != null) {
          TrackingAccount.login(session.getUserId());
        }
      }
      // Runs for a failed login as well, then is cleared after one use.
      if (owner.loginCallback != null) {
        owner.loginCallback.onResult(response);
        owner.loginCallback = null;
      }
    } catch (JSONException e) {
      e.printStackTrace();
      // answered as a failure, so the caller is not left waiting
      owner.postLoginResult(SdkUtils.failureResult(e.getMessage()));
    }
  }
}
