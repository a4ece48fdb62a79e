/*
 * Receives WeChat payment callbacks in a short-lived activity, wired like the login entry. The
 * launching or reused intent goes to an IWXAPI handle. Only payment responses go on to
 * SocialPlugin, as a Bundle. Incoming requests are ignored, and the activity closes after any
 * response.
 */
package com.prilarel.apcc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.social.SocialPlugin;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	public IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.api = WXAPIFactory.createWXAPI(this, SocialPlugin.getSocialInstance().getWeixinAppId());
		this.api.handleIntent(getIntent(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Keeps getIntent() in step with the newest intent before the SDK reads it.
		setIntent(intent);
		this.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Other response types are dropped, but the activity still finishes below.
		if( resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Bundle b = new Bundle();
			resp.toBundle(b);
			SocialPlugin.getSocialInstance().handlePayResponse(b);
		}
		finish();
	}
}
