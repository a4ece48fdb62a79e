package app.social;

import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class PayTask2 implements Runnable {

	public final PayCallback owner;

	public final Oauth2AccessToken payRequest;

	public PayTask2(PayCallback owner, Oauth2AccessToken payRequest) {
		this.owner = owner;
		this.payRequest = payRequest;
	}

	@Override
	public void run() {
		owner.owner.weiboSession = this.payRequest;
		if (owner.owner.weiboSession.isSessionValid()) {
			AccessTokenHelper.writeAccessToken(owner.owner.activity, owner.owner.weiboSession);
		}
		owner.owner.fetchWeiboUserInfo();
	}
}
