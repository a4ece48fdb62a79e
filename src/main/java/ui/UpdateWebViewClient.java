/*
 * Page-load client for the update dialog's WebView. It records the loading URL in the dialog,
 * shows the progress bar when a page starts, reloads each navigation with SDK headers, cancels
 * loads with certificate errors, and only logs other load errors.
 */
package ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.sdk.PrilarelSdk;
import app.sdk.SdkUtils;

import com.prilarel.fvsdkbase.ui.FVUpdateDialog;

import timber.log.Timber;

import android.view.View;

public class UpdateWebViewClient extends WebViewClient {
    public final FVUpdateDialog dialog;

    public UpdateWebViewClient(FVUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        Timber.i("Webview on finished");

        // This checks the dialog's WebView rather than the callback's argument, turning image
        // loading back on once a page finishes if it was off.
        if (dialog.webView != null && !dialog.webView.getSettings().getLoadsImagesAutomatically())
            dialog.webView.getSettings().setLoadsImagesAutomatically(true);

    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        Timber.i("Webview on start");
        // The dialog keeps the URL of the page now loading.
        dialog.pageUrl = url;
        // Shown on every page start and hidden at full progress by UpdateChromeClient.
        FVUpdateDialog.getProgressBar(dialog).setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        Timber.i("Webview on error: %s", description);
    }

    /**
     * 证书错误时拒绝加载
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // cancel stops the load instead of going on past the certificate problem.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Reloading with the SDK headers and returning true keeps navigation in this WebView with
        // those headers.
        webView.loadUrl(url, PrilarelSdk.buildHeaders());
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest resourceRequest, WebResourceError error) {

        // On API 23 and above, errors for any request, sub-resources included, are logged here.
        Timber.i("Webview on error: %s", error.getDescription().toString());

        SdkUtils.failureResult(error.getDescription().toString());
    }
}
