/*
 * Runnable, posted by the splash bridge, that hides the splash dialog held statically in
 * MainActivity.
 */
package app.jsbridge;

import com.prilarel.apcc.MainActivity;

public class HideSplashTask implements Runnable {

	public final SplashJsBridge bridge;

	public HideSplashTask(SplashJsBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void run() {
		MainActivity.mSplashDialog.hide();
	}
}
