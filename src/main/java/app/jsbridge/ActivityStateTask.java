package app.jsbridge;

import com.prilarel.apcc.MainActivity;

public class ActivityStateTask implements Runnable {
	public final MainActivity activity;

	public ActivityStateTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MainActivity.setBackPressCount(activity, 0);
	}
}
