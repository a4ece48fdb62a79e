/*
 * Handles the negative button of the popup alert by reporting "cancel" back to the page's
 * JavaScript.
 */
package ui;

import android.content.DialogInterface;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

public class AlertCancelListener implements DialogInterface.OnClickListener {

    public final ShowAlertTask task;

    public AlertCancelListener(ShowAlertTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs the page's window.showAlertDialogCallback through the shared static WebView, so the
        // page learns which button closed the dialog.
        FVPopupWebviewActivity.webView.loadUrl("javascript:window.showAlertDialogCallback('" + "cancel" + "')");
    }
}
