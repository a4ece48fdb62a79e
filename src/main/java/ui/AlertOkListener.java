/*
 * Handles the positive button of the popup alert by reporting "ok" back to the page's JavaScript.
 */
package ui;

import android.content.DialogInterface;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

public class AlertOkListener implements DialogInterface.OnClickListener {

    public final ShowAlertTask task;

    public AlertOkListener(ShowAlertTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same callback as the cancel listener, with "ok" as its argument.
        FVPopupWebviewActivity.webView.loadUrl("javascript:window.showAlertDialogCallback('" + "ok" + "')");
    }
}
