/*
 * Reports "cancel" to the update page when the update alert's negative button is pressed.
 */
package ui;

import android.content.DialogInterface;

public class UpdateAlertCancelListener implements DialogInterface.OnClickListener {

    public final ShowUpdateAlertTask task;

    public UpdateAlertCancelListener(ShowUpdateAlertTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reaches the WebView through the task's update bridge and its dialog.
        task.owner.dialog.webView.loadUrl("javascript:window.showAlertDialogCallback('" + "cancel" + "')");
    }
}
