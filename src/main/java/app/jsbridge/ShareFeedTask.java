/*
 * Runs on the main thread, reads imageUrl from the page's JSON and starts an image share whose
 * result ShareFeedCallback reports back.
 */
package app.jsbridge;

import app.social.SocialPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFeedTask implements Runnable {

	public final GameJsBridge bridge;

	public final String json;

	public ShareFeedTask(GameJsBridge bridge, String json) {
		this.bridge = bridge;
		this.json = json;
	}

	@Override
	public void run() {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing imageUrl becomes an empty string, which is still passed to shareImage.
			String imageUrl = jsonObject.optString("imageUrl");
			SocialPlugin.getSocialInstance().shareImage(imageUrl, new ShareFeedCallback(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
