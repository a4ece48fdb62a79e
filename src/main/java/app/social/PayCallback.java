package app.social;

import app.sdk.SdkUtils;

public class PayCallback implements b.g.a.a.b.f_2 {

	public final SocialPlugin owner;

	public PayCallback(SocialPlugin owner) {
		this.owner = owner;
	}

	@Override
	public void a(final b.g.a.a.b.d_2 payRequest) {
		SocialPlugin.getMainHandler().post(new PayTask2(this, payRequest));
	}

	@Override
	public void cancel() {
		SocialPlugin.setWeiboSession(owner, (b.g.a.a.b.d_2) null);
		this.owner.sendResult(SdkUtils.failureResult("user cancel"));
	}

	@Override
	public void a(b.g.a.a.b.g error) {
		SocialPlugin.setWeiboSession(owner, (b.g.a.a.b.d_2) null);
		this.owner.sendResult(SdkUtils.failureResult(error.a()));
	}

}
