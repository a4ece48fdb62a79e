/*
 * Dialog click listener whose onClick does nothing, so a button using it has no effect beyond the
 * dialog's own handling.
 */
package app.jsbridge;

import android.content.DialogInterface;

public class EmptyDialogClickListener implements DialogInterface.OnClickListener {

	public final CheckJsInitCallback host;

	public EmptyDialogClickListener(CheckJsInitCallback host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
