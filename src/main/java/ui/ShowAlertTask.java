/*
 * Shows a two-button alert for the popup page, with title, message and button labels the page
 * supplies. Each button's listener reports its choice back to the page through
 * window.showAlertDialogCallback.
 */
package ui;

import android.app.AlertDialog;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

public class ShowAlertTask implements Runnable {

    public final FVPopupWebviewActivity.PopupJsBridge owner;
    public final String title;
    public final String message;
    public final String positiveText;
    public final String negativeText;

    public ShowAlertTask(FVPopupWebviewActivity.PopupJsBridge owner, String title, String message, String positiveText, String negativeText) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    @Override
    public void run() {
        // The dialog is built on the bridge's activity, so it appears over the popup.
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        builder.setTitle(title);
        builder.setMessage(message);

        // Positive reports "ok" and negative "cancel"; the dialog closes on either press.
        builder.setPositiveButton(positiveText, new AlertOkListener(this));

        builder.setNegativeButton(negativeText, new AlertCancelListener(this));

        // show both creates and displays the dialog; each run opens a new one.
        builder.show();
    }
}
