/*
 * Runnable that sets the given activity's back-press count back to zero through MainActivity's
 * static setBackPressCount helper.
 */
package app.jsbridge;

import com.prilarel.apcc.MainActivity;

public class ResetBackPressTask implements Runnable {
	public final MainActivity activity;

	public ResetBackPressTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MainActivity.setBackPressCount(activity, 0);
	}
}
