/*
 * Shows an update prompt as a dialog-themed activity whose WebView loads a server page by path and
 * offers a small JavaScript bridge. onCreate reads urlPath and cancelable from the extras and
 * wires the exit and upgrade buttons to listeners. It then configures the WebView and loads the
 * page with SDK headers. When cancelable is false the exit button is hidden and back presses are
 * ignored. Bridge calls arrive off the UI thread and post UI work with runOnUiThread, and
 * onDestroy stops and destroys the WebView.
 */
package com.prilarel.fvsdkbase.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import app.sdk.PrilarelSdk;
import app.sdk.LayoutIds;
import app.sdk.ServerConfig;
import app.sdk.SdkUtils;
import app.sdk.SessionManager;
import app.sdk.StyleIds;
import app.sdk.ViewIds;
import ui.FinishUpdateTask;
import ui.ShowUpdateAlertTask;
import ui.UpdateChromeClient;
import ui.UpdateDialogCloseListener;
import ui.UpdateDialogUpgradeListener;
import ui.UpdateWebViewClient;

import timber.log.Timber;

public class FVUpdateDialog extends Activity {
  public ProgressBar progressBar = null;
  public WebView webView = null;
  public Button exitButton;
  public Button updateButton;

  /**
   * Read from the cancelable extra, default true.
   */
  public boolean cancelable = true;
  /** The page the WebView last started; only the platform's own pages get the session. */
  public volatile String pageUrl = null;

  public static ProgressBar getProgressBar(FVUpdateDialog dialog) {
    return dialog.progressBar;
  }

  @Override
  public void onBackPressed(){
    // When cancelable is false the back press does nothing and the dialog stays open.
    if (cancelable) {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setFinishOnTouchOutside(false);

    Bundle extras = getIntent().getExtras();

    // No default is given, so a missing urlPath reaches buildSecureUrl as null; absolute URLs are
    // not treated specially here.
    String urlPath = extras.getString("urlPath");

    Uri.Builder builder = ServerConfig.getInstance().buildSecureUrl(urlPath);

    cancelable = extras.getBoolean("cancelable", true);

    // The theme is set before setContentView so the layout inflates with the dialog style.
    setTheme(StyleIds.FVCustomDialog);
    setContentView(LayoutIds.fva_update_dialog);

    progressBar = findViewById(ViewIds.loading);
    exitButton = findViewById(ViewIds.btnExit);
    updateButton = findViewById(ViewIds.btnUpdate);

    if (!cancelable) {
      exitButton.setVisibility(View.GONE);
    }
    exitButton.setOnClickListener(new UpdateDialogCloseListener(this));
    updateButton.setOnClickListener(new UpdateDialogUpgradeListener(this));

    webView = findViewById(ViewIds.webview);

    webView.setWebViewClient(new UpdateWebViewClient(this));
    webView.setWebChromeClient(new UpdateChromeClient(this));

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setDatabaseEnabled(true);

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      webSettings.setLoadsImagesAutomatically(true);
    } else {
      webSettings.setLoadsImagesAutomatically(false);
      webSettings.setDatabasePath("/data/data/" +
        webView.getContext().getPackageName() + "/databases/");
    }

    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    // A fixed user agent string that replaces the default one.
    webSettings.setUserAgentString("fvacwebview android");
    webSettings.setAppCacheEnabled(true);
    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    webSettings.setUseWideViewPort(true);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    webSettings.setTextSize(WebSettings.TextSize.NORMAL);

    webView.setDownloadListener(new UpdateDownloadListener());
    webView.addJavascriptInterface(new UpdateJsBridge(), "AndroidNativeAPI");

    webView.setHorizontalScrollBarEnabled(false);
    webView.setVerticalScrollBarEnabled(false);
    webView.setBackgroundColor(Color.TRANSPARENT);

    // Loaded after clients, settings and bridge are in place.
    webView.loadUrl(builder.toString(), PrilarelSdk.buildHeaders());
  }

  @Override
  public void onDestroy() {

    // This WebView belongs to this instance alone, so it is torn down without any ownership check.
    if (webView != null) {
      webView.stopLoading();
      webView.destroy();
      webView = null;
    }

    super.onDestroy();

  }

  /**
   * The target class is fixed, so this works from any FVUpdateDialog object.
   */
  public void startWithExtras(Activity callActivity, Bundle extras) {
    Intent intent = new Intent();
    intent.setClass(callActivity, FVUpdateDialog.class);
    intent.putExtras(extras);
    callActivity.startActivity(intent);
  }


  private class UpdateDownloadListener implements DownloadListener {
    @Override
    public void onDownloadStart(String url,
                                String userAgent,
                                String contentDisposition,
                                String mimetype,
                                long contentLength) {
      // Downloads are handed to whatever app handles the URL through ACTION_VIEW.
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);
    }
  }

  public class UpdateJsBridge {
    public final FVUpdateDialog dialog = FVUpdateDialog.this;

    @JavascriptInterface
    public String getActiveSession() {
      // A page outside the secure origin gets a failure result instead of the session JSON.
      if (!ServerConfig.getInstance().isSecureOrigin(pageUrl)) {
        return SdkUtils.failureResult("page not allowed").toString();
      }
      return SessionManager.getInstance().getSession().toJson().toString();
    }

    @JavascriptInterface
    public void closeWebviewWithResult(String params) {
      // The params are only logged; FinishUpdateTask receives the bridge, not the params.
      Timber.d("JSInterface closeWebviewWithResult: %s", params);
      runOnUiThread(new FinishUpdateTask(this));
    }

    @JavascriptInterface
    public void showAlertDialog(String title, String message, String cancel, String confirm) {
      // The task receives confirm before cancel, the reverse of the JavaScript argument order.
      runOnUiThread(new ShowUpdateAlertTask(this, title, message, confirm, cancel));
    }

    @JavascriptInterface
    public void openBrowser(String url) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      startActivity(intent);
    }

  }
}
