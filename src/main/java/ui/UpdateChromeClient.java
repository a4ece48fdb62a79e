/*
 * Drives the update dialog's progress bar from the WebView's load progress, hiding the bar once
 * loading completes.
 */
package ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.prilarel.fvsdkbase.ui.FVUpdateDialog;

import android.view.View;

public class UpdateChromeClient extends WebChromeClient {

    public final FVUpdateDialog dialog;
    public UpdateChromeClient(FVUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        FVUpdateDialog.getProgressBar(dialog).setProgress(newProgress);
        // Only at 100 is the bar hidden; UpdateWebViewClient shows it again when the next page
        // starts.
        if (newProgress == 100) {
            FVUpdateDialog.getProgressBar(dialog).setVisibility(View.GONE);
        }
    }
}
