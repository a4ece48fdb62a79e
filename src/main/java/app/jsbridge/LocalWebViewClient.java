/*
 * Web view client for the X5 view that logs navigation events and reports main-frame HTTP errors
 * to the activity. It also keeps every link navigation inside the same view and serves requests
 * under a fixed asset URL prefix from the app's packaged assets. The wrapped X5WebView supplies
 * the Resources used to open those assets. Any other request, or an asset that fails to open,
 * falls through to the default handling.
 */
package app.jsbridge;

import android.graphics.Bitmap;

import com.prilarel.apcc.MainActivity;
import com.prilarel.apcc.X5WebView;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import timber.log.Timber;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LocalWebViewClient extends WebViewClient {
    public final X5WebView webView;

    public LocalWebViewClient(X5WebView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view,
                                       String url, boolean isReload) {
        Timber.d("doUpdateVisitedHistory %s %b", url, isReload);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Timber.d("onLoadResource %s", url);
    }


    @Override
    public void onPageFinished(WebView webView, String url) {
        Timber.d("console onPageFinished: %s", url);
        super.onPageFinished(webView, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        Timber.d("console onPageStarted: %s", url);
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // An HTTP error of the page itself, not of an icon or tracker on it, is passed to the
        // activity together with its status code.
        Timber.d("onReceivedHttpError CODE: %s", errorResponse.getStatusCode());
        if (request.isForMainFrame()) {
            // The status code is appended to the message, e.g. a 404 ends with
            // "(RECEIVED_HTTP_ERROR: 404)".
            MainActivity.instance.handleHttpError(String.format("网络问题，点击重新加载(%s: %s)", "RECEIVED_HTTP_ERROR", errorResponse.getStatusCode()));
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Timber.d("console override url loading: %s", url);
        // Loading the URL into this same view and returning true marks the navigation as handled,
        // so links never leave the web view.
        webView.loadUrl(url);
        return true;
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        String url = request.getUrl().toString();
        Timber.d("console shouldInterceptRequest: %s", request.getUrl().toString());
        // URLs containing the asset prefix are served from the packaged app assets. The asset path
        // is the URL with that prefix and any query string removed.
        if (url.contains("https://assets.game.example/")) {
            Timber.d("console yes shouldInterceptRequest: %s", request.getUrl().toString());
            String path = url.replace("https://assets.game.example/", "").trim();
            if (path.indexOf('?') >= 0) path = path.substring(0, path.indexOf('?'));
            try {
                // Suffix checks are case-sensitive and run in order, so ".PNG" or ".json" keep the
                // octet-stream type, and ".jpg" maps to "image/jpg".
                String mimeType = "application/octet-stream";
                if (path.endsWith(".png")) mimeType = "image/png";
                if (path.endsWith(".jpg")) mimeType = "image/jpg";
                if (path.endsWith(".webp")) mimeType = "image/webp";
                if (path.endsWith(".js")) mimeType = "text/javascript";
                if (path.endsWith(".css")) mimeType = "text/css";
                // AssetManager.open throws when the path does not exist; the opened stream is
                // handed to the response for the web view to read.
                WebResourceResponse response = new WebResourceResponse(mimeType, "UTF-8", this.webView.getResources().getAssets().open(path));
                Map<String, String> headers = new HashMap<>();
                // The wildcard header lets page scripts from any origin read the served asset.
                headers.put("Access-Control-Allow-Origin", "*");
                response.setResponseHeaders(headers);
                return response;
            } catch (FileNotFoundException e) {
                // Both failures are only printed, and control then reaches the default handling
                // below instead of returning a response.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return super.shouldInterceptRequest(webView, request);
    }
}
