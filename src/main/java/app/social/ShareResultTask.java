/*
 * Delivers a share result to the owner's pending share callback once, then clears it, so any later
 * result is dropped.
 */
package app.social;

import org.json.JSONObject;

public class ShareResultTask implements Runnable {

	public final SocialPlugin owner;

	public final JSONObject result;
	
	public ShareResultTask(SocialPlugin owner, JSONObject result) {
		this.owner = owner;
		this.result = result;
	}
	
	@Override
	public void run() {
		if (owner.shareCallback != null) {
			owner.shareCallback.onResult(result);
			owner.shareCallback = null;
		}
	}
}
