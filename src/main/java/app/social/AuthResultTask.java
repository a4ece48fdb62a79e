package app.social;

import app.sdk.ApiClient;

import org.json.JSONObject;

public class AuthResultTask implements Runnable {

	public final SocialPlugin owner;

	public final JSONObject result;
	
	public AuthResultTask(SocialPlugin owner, JSONObject result) {
		this.owner = owner;
		this.result = result;
	}
	
	@Override
	public void run() {
		if (SocialPlugin.getShareCallback(owner) != null) {
			SocialPlugin.getShareCallback(owner).onResult(result);
			SocialPlugin.setShareCallback(owner, (ApiClient.ApiCallback) null);
		}
	}
}
