/*
 * Chrome client for the popup web activity that forwards the page's JavaScript console output to
 * the Timber debug log.
 */
package ui;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

import timber.log.Timber;

public class PopupChromeClient extends WebChromeClient {

    public final FVPopupWebviewActivity activity;

    public PopupChromeClient(FVPopupWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // Progress only goes to the default handling; the popup shows no progress bar.
        super.onProgressChanged(webView, newProgress);

    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Each log line carries the script source, its line number and the message text.
        Timber.d("[CONSOLE][%s:%d] %s",
                consoleMessage.sourceId(),
                consoleMessage.lineNumber(),
                consoleMessage.message());
        // The super result is returned, so the WebView's own console handling still applies.
        return super.onConsoleMessage(consoleMessage);
    }
}
