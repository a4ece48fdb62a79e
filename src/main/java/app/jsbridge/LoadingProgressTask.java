/*
 * Runnable that shows a loading progress value as the static splash dialog's percentage.
 */
package app.jsbridge;

import com.prilarel.apcc.MainActivity;

public class LoadingProgressTask implements Runnable {

	public final SplashJsBridge bridge;

	public final double progress;

	public LoadingProgressTask(SplashJsBridge bridge, double progress) {
		this.bridge = bridge;
		this.progress = progress;
	}

	@Override
	public void run() {
		// The cast truncates, so 42.9 shows as 42.
		MainActivity.mSplashDialog.setPercent((int) progress);
	}
}
