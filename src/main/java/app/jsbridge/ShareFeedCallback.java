/*
 * Receives an image share result and sends its JSON, as a string, back to the page under the
 * enterShareAndFeed callback name through the bridge's activity.
 */
package app.jsbridge;

import app.sdk.ApiClient;

import org.json.JSONObject;

public class ShareFeedCallback implements ApiClient.ApiCallback {

	public final ShareFeedTask task;

	public ShareFeedCallback(ShareFeedTask task) {
		this.task = task;
	}

	@Override
	public void onResult(JSONObject data) {
		timber.log.Timber.d("enterShareAndFeed result: %s", data.toString());
		GameJsBridge.getMainActivity(this.task.bridge).invokeCallback("enterShareAndFeed", data.toString());
	}
}
