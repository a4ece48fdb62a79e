/*
 * Dialog button listener that logs each click and then restarts through the static
 * MainActivity.instance, whichever button was pressed.
 */
package app.jsbridge;

import android.content.DialogInterface;

import com.prilarel.apcc.MainActivity;

public class AlertHostRestartListener implements DialogInterface.OnClickListener {

	public final CheckJsInitCallback host;

	public AlertHostRestartListener(CheckJsInitCallback host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		timber.log.Timber.d("alertDialog onClick");
		MainActivity.instance.restart();
	}
}
