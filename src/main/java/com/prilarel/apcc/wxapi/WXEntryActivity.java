/*
 * Receives WeChat SDK callbacks in a short-lived activity. onCreate, or onNewIntent when the
 * activity is reused, passes the launching intent to an IWXAPI handle, which calls back onReq or
 * onResp. onResp sends login results to SocialPlugin as a Bundle and share outcomes as success or
 * failure results, then closes the activity.
 */
package com.prilarel.apcc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.social.SocialPlugin;
import app.sdk.SdkUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import timber.log.Timber;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Timber.d("onCreate...");

		Intent intent = this.getIntent();
		// Reading any extra unpacks the intent's extras; if that throws, the activity closes
		// before the intent reaches the WeChat SDK.
		try {
			String utf8test = intent.getStringExtra("try");
		} catch (Throwable t) {
			this.finish();
			return;
		}

		this.api = WXAPIFactory.createWXAPI(this, SocialPlugin.getSocialInstance().getWeixinAppId());
		this.api.handleIntent(intent, this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Keeps getIntent() in step with the newest intent when the activity is reused.
		setIntent(intent);
		this.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		Timber.d("onReq");
	}

	@Override
	public void onResp(BaseResp baseResp) {
		Timber.d("onResp");
		// A login response is written into a Bundle by the SDK's own toBundle, and SocialPlugin
		// reads it from there.
		if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			SendAuth.Resp resp = (SendAuth.Resp) baseResp;
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);

			SocialPlugin.getSocialInstance().handleAuthResponse(bundle);
		} else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
				SocialPlugin.getSocialInstance().postShareResult(
						SdkUtils.failureResult("failed " + baseResp.errStr));
			} else {
				SocialPlugin.getSocialInstance().postShareResult(SdkUtils.successResult("weixin"));
			}
		}

		// Runs for every response type, including ones neither branch handles, so the activity
		// never stays open after a callback.
		this.finish();
	}
}
