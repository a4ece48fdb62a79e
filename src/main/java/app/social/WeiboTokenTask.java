/*
 * Stores a new Weibo token on the plugin, persists it only when its session is valid, and then
 * starts the Weibo login binding either way.
 */
package app.social;

import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class WeiboTokenTask implements Runnable {

	public final WeiboAuthCallback owner;

	public final Oauth2AccessToken token;

	public WeiboTokenTask(WeiboAuthCallback owner, Oauth2AccessToken token) {
		this.owner = owner;
		this.token = token;
	}

	@Override
	public void run() {
		owner.owner.weiboSession = this.token;
		if (owner.owner.weiboSession.isSessionValid()) {
			AccessTokenHelper.writeAccessToken(owner.owner.activity, owner.owner.weiboSession);
		}
		owner.owner.bindWeiboLogin();
	}
}
