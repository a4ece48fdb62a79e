/*
 * Handles a dialog button click by logging it and calling restart on the static
 * MainActivity.instance, not on the activity passed in.
 */
package app.jsbridge;

import android.content.DialogInterface;

import com.prilarel.apcc.MainActivity;

public class AlertRestartListener implements DialogInterface.OnClickListener {

	public final MainActivity activity;

	public AlertRestartListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		timber.log.Timber.d("alertDialog onClick");
		MainActivity.instance.restart();
	}
}
