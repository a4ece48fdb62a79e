/*
 * Shows or hides the popup's back button depending on whether pressing it would do anything.
 */
package ui;

import android.view.View;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

public class UpdateBackButtonTask implements Runnable {
    public final FVPopupWebviewActivity.PopupJsBridge owner;

    public UpdateBackButtonTask(FVPopupWebviewActivity.PopupJsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Visible when the WebView has history or the activity may close; INVISIBLE rather than
        // GONE keeps its layout space.
        if (FVPopupWebviewActivity.webView.canGoBack() || FVPopupWebviewActivity.getCanClose(this.owner.activity)) {
            FVPopupWebviewActivity.getBackButton(this.owner.activity).setVisibility(View.VISIBLE);
        } else {
            FVPopupWebviewActivity.getBackButton(this.owner.activity).setVisibility(View.INVISIBLE);
        }
    }
}
