/*
 * Answers the page's question of whether the popup WebView can go back, calling a JavaScript
 * callback with "yes" or "no".
 */
package ui;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

public class CanGoBackCallbackTask implements Runnable {

    public final FVPopupWebviewActivity.PopupJsBridge owner;

    public CanGoBackCallbackTask(FVPopupWebviewActivity.PopupJsBridge owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The page receives a string flag, not a boolean, so it defaults to "no" and changes only
        // when history exists.
        String canGoBack = "no";
        if (FVPopupWebviewActivity.webView.canGoBack()) {
            canGoBack = "yes";
        }
        FVPopupWebviewActivity.webView.loadUrl("javascript:window.acsConfig.canGoback1Callback('" + canGoBack + "')");
    }
}
