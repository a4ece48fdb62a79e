package app.jsbridge;

public class SetTipsTask implements Runnable {

	public final SplashJsBridge bridge;

	public SetTipsTask(SplashJsBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void run() {
	}
}
