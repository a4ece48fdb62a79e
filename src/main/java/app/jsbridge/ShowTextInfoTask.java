/*
 * Runnable that shows or hides the splash dialog's text info area on the main thread, using the
 * flag the page passed.
 */
package app.jsbridge;

import com.prilarel.apcc.MainActivity;

public class ShowTextInfoTask implements Runnable {

	public final SplashJsBridge bridge;

	public final boolean visible;

	public ShowTextInfoTask(SplashJsBridge bridge, boolean visible) {
		this.bridge = bridge;
		this.visible = visible;
	}

	@Override
	public void run() {
		MainActivity.mSplashDialog.setTextInfoVisible(visible);
	}
}
