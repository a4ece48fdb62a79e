package app.social;

import app.sdk.ApiClient;

import org.json.JSONObject;

public class BindResultCallback implements ApiClient.ApiCallback {

	public final SocialPlugin owner;
	
	public BindResultCallback(SocialPlugin owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(JSONObject data) {
		f.a.b_2.a("bind result: %s", data.toString());
		this.owner.sendResult(data);
	}
}
