package app.jsbridge;

import android.content.DialogInterface;

public class EmptyDialogClickListener implements DialogInterface.OnClickListener {

	public final DialogHost host;

	public EmptyDialogClickListener(DialogHost host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
