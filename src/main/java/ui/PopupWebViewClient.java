/*
 * Page-load client for the popup WebView. It records the current URL in the activity, reloads
 * every navigation through the same WebView with SDK headers, cancels loads that hit certificate
 * errors, and passes page-level load errors to the activity's popup callback as failure results
 * built by SdkUtils.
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

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

import timber.log.Timber;

import org.json.JSONObject;

public class PopupWebViewClient extends WebViewClient {
    public final FVPopupWebviewActivity activity;

    public PopupWebViewClient(FVPopupWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        Timber.i("Webview on finished");


        // If automatic image loading has been switched off, it is turned back on once the page
        // finishes, so images still appear.
        if (webView != null && !webView.getSettings().getLoadsImagesAutomatically())
            webView.getSettings().setLoadsImagesAutomatically(true);

    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        Timber.i("Webview on start");
        // The activity keeps the URL of the page now loading, updated on each navigation start.
        activity.pageUrl = url;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // This older error callback's description is forwarded as a failure result to the popup
        // callback.
        super.onReceivedError(webView, errorCode, description, failingUrl);
        Timber.i("Webview on error: %s", description);

        // On this older callback every error, whatever the resource, reaches the popup callback.
        JSONObject result = SdkUtils.failureResult(description);
        activity.invokePopupCallback(result);
    }

    /**
     * 证书错误时拒绝加载
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // cancel stops the load instead of continuing past the certificate problem.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Each navigation is reloaded here with the SDK headers; returning true tells the WebView
        // not to load the URL itself.
        webView.loadUrl(url, PrilarelSdk.buildHeaders());
        return true;
    }

    /**
     * The API 23 overload does not call super; the error description of the page itself, not of
     * an image or icon on it, becomes the failure result.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest resourceRequest, WebResourceError error) {

        Timber.i("Webview on error: %s", error.getDescription().toString());

        // Errors from sub-resources are only logged.
        if (resourceRequest.isForMainFrame()) {
            JSONObject result = SdkUtils.failureResult(error.getDescription().toString());
            activity.invokePopupCallback(result);
        }
    }
}
