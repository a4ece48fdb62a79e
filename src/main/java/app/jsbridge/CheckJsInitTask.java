/*
 * Runnable that calls checkJSInit on the static MainActivity.instance each time it runs, for
 * example when posted to a Handler.
 */
package app.jsbridge;

import com.prilarel.apcc.MainActivity;

public class CheckJsInitTask implements Runnable {

	public final MainActivity activity;

	public CheckJsInitTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MainActivity.instance.checkJSInit();
	}
}
