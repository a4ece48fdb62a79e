/*
 * Forwards whatever result it receives, unchanged, to the owner's onLoginSuccess.
 */
package app.social;

import ui.ResultCallback;

import org.json.JSONObject;

public class AuthSuccessCallback implements ResultCallback {

	public final SocialPlugin owner;

	public AuthSuccessCallback(SocialPlugin owner) {
		this.owner = owner;
	}

	@Override
	public void handleResult(JSONObject result) {
		this.owner.onLoginSuccess(result);
	}
}
