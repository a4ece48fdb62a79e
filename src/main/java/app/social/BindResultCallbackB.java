package app.social;

import app.sdk.ApiClient;

import org.json.JSONObject;

import timber.log.Timber;

public class BindResultCallbackB implements ApiClient.ApiCallback {
	
	public final SocialPlugin owner;
	
	public BindResultCallbackB(SocialPlugin owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(JSONObject data) {
		Timber.d("bind result: %s", data.toString());
		this.owner.onLoginSuccess(data);
	}
}
