package app.social;

public class PayTask2 implements Runnable {

	public final PayCallback owner;

	public final b.g.a.a.b.d_2 payRequest;

	public PayTask2(PayCallback owner, b.g.a.a.b.d_2 payRequest) {
		this.owner = owner;
		this.payRequest = payRequest;
	}

	@Override
	public void run() {
		SocialPlugin.setWeiboSession(owner.owner, this.payRequest);
		if (SocialPlugin.getWeiboSession(owner.owner).e()) {
			b.g.a.a.b.a_2.a(SocialPlugin.getOwnerActivity(owner.owner), SocialPlugin.getWeiboSession(owner.owner));
		}
		owner.owner.fetchWeiboUserInfo();
	}
}
