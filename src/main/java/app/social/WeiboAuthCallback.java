/*
 * Handles Weibo authorization outcomes: a token is posted to the main handler for storing and
 * binding, while cancel or error clear the session and report a failure result through
 * onLoginSuccess.
 */
package app.social;

import app.sdk.PrilarelSdk;
import app.sdk.SdkUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

public class WeiboAuthCallback implements WbAuthListener {

	public final SocialPlugin owner;

	public WeiboAuthCallback(SocialPlugin owner) {
		this.owner = owner;
	}

	@Override
	public void onComplete(final Oauth2AccessToken token) {
		PrilarelSdk.mainHandler.post(new WeiboTokenTask(this, token));
	}

	@Override
	public void onCancel() {
		owner.weiboSession = null;
		this.owner.onLoginSuccess(SdkUtils.failureResult("user cancel"));
	}

	@Override
	public void onError(UiError error) {
		owner.weiboSession = null;
		this.owner.onLoginSuccess(SdkUtils.failureResult(error.errorMessage));
	}

}
