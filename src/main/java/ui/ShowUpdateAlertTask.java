/*
 * Shows a two-button alert over the update dialog with the page's texts. Button presses reach the
 * update dialog's own WebView through the update listeners, not the popup's static one.
 */
package ui;

import android.app.AlertDialog;

import com.prilarel.fvsdkbase.ui.FVUpdateDialog;

public class ShowUpdateAlertTask implements Runnable {

    public final FVUpdateDialog.UpdateJsBridge owner;
    public final String title;
    public final String message;
    public final String positiveText;
    public final String negativeText;

    public ShowUpdateAlertTask(FVUpdateDialog.UpdateJsBridge owner, String title, String message, String positiveText, String negativeText) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    @Override
    public void run() {
        // The update dialog itself is the context the alert is built on.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.dialog);
        builder.setTitle(this.title);
        builder.setMessage(this.message);

        // These listeners reply through the update dialog's WebView.
        builder.setPositiveButton(this.positiveText, new UpdateAlertOkListener(this));

        builder.setNegativeButton(this.negativeText, new UpdateAlertCancelListener(this));

        builder.show();
    }
}
