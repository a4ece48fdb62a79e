package app.social;

import app.sdk.PrilarelSdk;
import app.sdk.SdkUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

public class PayCallback implements WbAuthListener {

	public final SocialPlugin owner;

	public PayCallback(SocialPlugin owner) {
		this.owner = owner;
	}

	@Override
	public void onComplete(final Oauth2AccessToken payRequest) {
		PrilarelSdk.mainHandler.post(new PayTask2(this, payRequest));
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
