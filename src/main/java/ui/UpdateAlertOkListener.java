/*
 * Reports "ok" to the update page when the update alert's positive button is pressed.
 */
package ui;

import android.content.DialogInterface;

public class UpdateAlertOkListener implements DialogInterface.OnClickListener {

    public final ShowUpdateAlertTask task;

    public UpdateAlertOkListener(ShowUpdateAlertTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Calls the same JavaScript callback the popup alerts use.
        this.task.owner.dialog.webView.loadUrl("javascript:window.showAlertDialogCallback('" + "ok" + "')");
    }
}
