/*
 * Hosts a popup WebView that loads a platform page and exposes native features to it through a
 * JavaScript bridge named AndroidNativeAPI. onCreate reads the intent extras and sizes the window.
 * It probes which payment and login apps are usable into static flags, then builds the page URL
 * and loads it with SDK headers. Bridge methods run off the UI thread and post UI work with
 * runOnUiThread; image picking goes from the bridge through ImagePicker and onActivityResult, then
 * back into the page as a JavaScript call. The current WebView, the pending ResultCallback and the
 * capability flags are static and shared across popups, and invokePopupCallback hands the pending
 * callback one result and clears it.
 */
package com.prilarel.fvsdkbase.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.sdk.AccountSdk;
import app.sdk.PrilarelSdk;
import app.sdk.ImageLoader;
import app.sdk.ImagePicker;
import app.sdk.LayoutIds;
import app.sdk.ServerConfig;
import app.sdk.SdkUtils;
import app.sdk.Session;
import app.sdk.SessionManager;
import app.sdk.ViewIds;
import ui.ActivityFinishListener;
import ui.BackPressListener;
import ui.CanGoBackCallbackTask;
import ui.CloseWebviewTask;
import ui.OpenAlipayTask;
import ui.OpenWechatPayTask;
import ui.PopupChromeClient;
import ui.PopupWebViewClient;
import ui.ResultCallback;
import ui.SetTitleTask;
import ui.ShowAlertTask;
import ui.UpdateBackButtonTask;

import java.lang.reflect.Method;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class FVPopupWebviewActivity extends Activity {

  /**
   * Shared slot read by peekInstance from the bridge methods; getInstance fills it lazily under a
   * class lock when it is empty.
   */
  public static FVPopupWebviewActivity instance = null;
  /**
   * Static, so it points at the WebView of the most recently created popup; onDestroy compares it
   * with its own view to tell whether this popup still owns it.
   */
  public static WebView webView = null;
  /**
   * Pending receiver for this popup's result; invokePopupCallback takes it and sets it back to
   * null.
   */
  public static ResultCallback callback;
  /**
   * Each flag is written only when its probe in onCreate succeeds, so a true value from an earlier
   * popup stays true if a later probe fails.
   */
  public static boolean isWechatSupported;
  public static boolean isWeiboSupported;
  public static boolean isQQSupported;
  public static boolean isAlipaySupported;
  public static boolean isGGPlayPaySupported;
  public ProgressBar progressBar = null;
  public ImagePicker imagePicker = null;
  /**
   * Read from the canclose extra, default true; false hides both the back and close buttons.
   */
  public boolean canClose = true;
  public TextView titleView;
  public ImageButton backButton;
  public ImageButton closeButton;
  /** The page the WebView last started; only the platform's own pages get the session. */
  public volatile String pageUrl = null;

  public static FVPopupWebviewActivity getInstance() {

    if (instance == null) {
      synchronized (FVPopupWebviewActivity.class) {
        if (instance == null) {

          instance = new FVPopupWebviewActivity();

        }
      }
    }
    return instance;
  }

  public static FVPopupWebviewActivity peekInstance() {
    return instance;
  }

  public static ImagePicker setImagePicker(FVPopupWebviewActivity context, ImagePicker picker) {
    context.imagePicker = picker;
    return picker;
  }

  public static ImagePicker getImagePicker(FVPopupWebviewActivity context) {
    return context.imagePicker;
  }

  /**
   * The target class comes from instance, so instance must already be set before this is called.
   */
  public void startWithExtras(Activity callActivity, Bundle extras) {

    Intent intent = new Intent();
    intent.setClass(callActivity, instance.getClass());
    intent.putExtras(extras);
    callActivity.startActivity(intent);
  }

  public static boolean getCanClose(FVPopupWebviewActivity context) {
    return context.canClose;
  }

  public static TextView getTitleView(FVPopupWebviewActivity context) {
    return context.titleView;
  }

  public static ImageButton getBackButton(FVPopupWebviewActivity context) {
    return context.backButton;
  }

  /**
   * 回调给js
   */
  public void invokePopupCallback(JSONObject json) {
    // Example: a back press sends "user cancelled" and clears the callback, so the onDestroy that
    // follows finds it null and only logs.
    if (callback != null) {
      // cleared before the call, which may set the callback of a next popup
      ResultCallback current = callback;
      callback = null;
      current.handleResult(json);
    } else {
      Timber.i("-------------callback is null");
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled or failed results fall through here, so the page gets no image reply in that case.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == ImagePicker.REQUEST_IMAGE_CAPTURE) {
        // A capture that returns no data URI is cropped from the picker's source URI; otherwise
        // the picker handles the returned data.
        if (data == null || data.getData() == null) {
          imagePicker.startCrop(imagePicker.getSourceUri());
        } else {
          imagePicker.onImagePicked(data);
        }
        // Without cropping the source image is sent at once; with cropping it is sent later, when
        // REQUEST_CROP comes back.
        if (!imagePicker.isCropEnabled()) {
          sendPickedImage(imagePicker.getSourceUri());
        }
      } else if (requestCode == ImagePicker.REQUEST_CROP) {
        // The crop output is read from the pending URI; sendPickedImage scales an image only when
        // its URI equals the source URI.
        sendPickedImage(imagePicker.getPendingUri());
      }

    }
  }

  @Override
  public void onBackPressed() {
    // The failure goes out before super finishes the activity, so the popup's caller hears about
    // the cancel first.
    invokePopupCallback(SdkUtils.failureResult("user cancelled"));
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Touches outside the window don't finish it, so the popup closes only through the buttons,
    // back or the page.
    this.setFinishOnTouchOutside(false);

    Bundle extras = getIntent().getExtras();
    // Only 1 changes the layout below; any other value, including the default 3, keeps the
    // full-window parent.
    final int popupSize = extras.getInt("popupSize", 3);
    canClose = extras.getBoolean("canclose", true);

    setContentView(LayoutIds.fva_popup_webview);

    backButton = findViewById(ViewIds.btnBack);
    closeButton = findViewById(ViewIds.btnClose);
    titleView = findViewById(ViewIds.txtTitle);
    titleView.setText("");

    if (canClose) {
      backButton.setVisibility(View.VISIBLE);
      closeButton.setVisibility(View.VISIBLE);
    } else {
      backButton.setVisibility(View.INVISIBLE);
      closeButton.setVisibility(View.INVISIBLE);
    }

    Window window = this.getWindow();
    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    closeButton.setOnClickListener(new ActivityFinishListener(this));
    backButton.setOnClickListener(new BackPressListener(this));

    RelativeLayout webviewParent = findViewById(ViewIds.webview_parent);

    // Gives the WebView parent a fixed 328 by 238 dp box centred in the window.
    if (popupSize == 1) {
      // webview size
      RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
              dpToPx(328), dpToPx(238));
      mParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

      webviewParent.setLayoutParams(mParams);
    }


    // WeChat counts as supported only when the host app's two wxapi classes and the SDK factory
    // class all load and the SDK flag is on; the first missing class skips the assignment.
    try {
      String packageName = this.getPackageName();
      Class.forName(packageName + ".wxapi.WXEntryActivity");
      Class.forName(packageName + ".wxapi.WXPayEntryActivity");
      Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");

      isWechatSupported = PrilarelSdk.wechatEnabled;

    } catch (ClassNotFoundException e) {
    }
    Timber.d("--------------- wechat is supported: %s", isWechatSupported);

    // Play billing is probed by reflection so the library can be absent; the static
    // isIabServiceAvailable is invoked with a null receiver, and any exception leaves the flag as
    // it was.
    try {
      Class.forName("com.prilarel.zentaren.FVGGPlayPurchase");
      Class<?> billingProcessorMethod = Class.forName("com.anjlab.android.iab.v3.BillingProcessor");
      Method method = billingProcessorMethod.getMethod("isIabServiceAvailable", Context.class);
      isGGPlayPaySupported = (Boolean) method.invoke(null, getApplicationContext());
    } catch (Exception e) {
    }

    try {
      String alipayScheme = "alipays://platformapi/startApp";
      Uri alipayUri = Uri.parse(alipayScheme);
      Intent alipayIntent = new Intent(Intent.ACTION_VIEW, alipayUri);
      // resolveActivity returns null when no installed app handles the scheme, leaving the flag
      // unchanged.
      if (alipayIntent.resolveActivity(getPackageManager()) != null) {
        // Alipay needs no app id from the platform, unlike WeChat and Weibo.
        isAlipaySupported = PrilarelSdk.alipayEnabled;
      }
    } catch (Exception e) {
    }
    Timber.d("--------------- alipay_app is supported: %s", isAlipaySupported);

    isWeiboSupported = PrilarelSdk.weiboEnabled;

    int fragmentCode = extras.getInt("fragmentCode", 1);
    String urlPath = extras.getString("urlPath", "");

    Uri.Builder builder = null;
    // Absolute http or https URLs are used as given; anything else, including the empty default,
    // is resolved by ServerConfig.buildSecureUrl.
    if (urlPath.startsWith("http")) {
      builder = Uri.parse(urlPath).buildUpon();
    } else {
      builder = ServerConfig.getInstance().buildSecureUrl(urlPath);
    }

    // For fragment code 6 the order id, empty if absent, and version=3 are appended to the query.
    if (6 == fragmentCode) {
      builder.appendQueryParameter("order_id", extras.getString("orderId", ""));
      builder.appendQueryParameter("version", "3");
    }

    webView = findViewById(ViewIds.webview);
    webView.setWebViewClient(new PopupWebViewClient(this));
    webView.setWebChromeClient(new PopupChromeClient(this));

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setDatabaseEnabled(true);

    // From KitKat on, remote WebView debugging is switched off; older versions instead get an
    // explicit database path under the app's data directory.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      webSettings.setLoadsImagesAutomatically(true);
      WebView.setWebContentsDebuggingEnabled(false);
    } else {
      webSettings.setLoadsImagesAutomatically(false);
      webSettings.setDatabasePath("/data/data/" +
              webView.getContext().getPackageName() + "/databases/");
    }

    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    // Replaces the default user agent entirely, so pages see only this fixed string.
    webSettings.setUserAgentString("fvacwebbrowser android");
    webSettings.setAppCacheEnabled(true);
    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    webSettings.setUseWideViewPort(true);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    webSettings.setTextSize(WebSettings.TextSize.NORMAL);

    webView.setDownloadListener(new FileDownloadListener());
    // Pages reach PopupJsBridge's annotated methods as window.AndroidNativeAPI.
    webView.addJavascriptInterface(new PopupJsBridge(), "AndroidNativeAPI");

    webView.setHorizontalScrollBarEnabled(false);
    webView.setVerticalScrollBarEnabled(false);
    webView.setBackgroundColor(Color.TRANSPARENT);

    // Loaded last so that the clients, settings, download listener and bridge are all in place
    // before the first request.
    webView.loadUrl(builder.toString(), PrilarelSdk.buildHeaders());
  }

  public final int dpToPx(int dp) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    // Multiplies before dividing so integer division loses less; 328 dp at 480 dpi gives 328 * 480
    // / 160 = 984 px, and 238 dp gives 714 px.
    return dp * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
  }

  @Override
  public void onDestroy() {
    Timber.d("popWebview on destory");
    // a popup that opened the next one leaves that popup's callback and WebView alone
    if (webView != null && webView != findViewById(ViewIds.webview)) {
      super.onDestroy();
      return;
    }
    // Only the popup that owns the static WebView gets here; it reports "closed" unless a result
    // was already delivered, then stops, destroys and clears the WebView.
    invokePopupCallback(SdkUtils.failureResult("closed"));

    if (webView != null) {
      webView.stopLoading();
      webView.destroy();
      webView = null;
    }

    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == ImagePicker.REQUEST_CAMERA_PERMISSION) {
      // Only the first grant result is checked; on denial nothing starts and the page gets no
      // reply.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        imagePicker.startCameraIntent();
      }
    } else if (requestCode == ImagePicker.REQUEST_STORAGE_PERMISSION) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        imagePicker.startPickIntent();
      }
    }
  }

  public final void sendPickedImage(Uri image) {
    Bitmap bitmap = ImageLoader.loadBitmap(this, image);
    // only uncropped images are scaled down before sending
    if (image.equals(imagePicker.getSourceUri())) {
      bitmap = ImageLoader.scaleBitmap(bitmap, 1136.0f, 640.0f);
    }

    // The encoded image is placed in a JSON object that is passed inside a single-quoted
    // JavaScript string argument.
    String raw = ImageLoader.encodeBitmap(bitmap);

    JSONObject result = buildImageResult(raw);
    // pickAvatarFrom hands true to the picker and pickImageFrom hands false; the picker's crop
    // setting decides which page callback receives the image.
    if (imagePicker.isCropEnabled()) {
      webView.loadUrl("javascript:window.acsConfig.pickAvatarFromCallback('" + result.toString() + "')");
    } else {
      webView.loadUrl("javascript:window.acsConfig.pickImageFromCallback('" + result.toString() + "')");
    }
  }

  /**
   * If put throws, the stack trace is printed and the partly filled object is still returned.
   */
  public final JSONObject buildImageResult(String raw) {

    JSONObject json = new JSONObject();
    try {
      json.put("success", true);
      json.put("image", raw);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  public void wechatLogin(String shareToken, String userSessionToken) {
    // Passes both tokens to the page's login callback as quoted string arguments.
    webView.loadUrl("javascript:window.acsConfig.wechatLoginCallback('" + shareToken + "', '" + userSessionToken + "')");
  }

  public void showOrder(JSONObject result) {
    webView.loadUrl("javascript:window.acsConfig.showSuccessCallback('" + result.toString() + "')");
  }


  /**
   * Downloads go to whatever app handles the URL through ACTION_VIEW; the WebView itself saves
   * nothing.
   */
  private class FileDownloadListener implements DownloadListener {
    @Override
    public void onDownloadStart(String url,
                                String userAgent,
                                String contentDisposition,
                                String mimetype,
                                long contentLength) {
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);
    }
  }

  /**
   * Methods annotated with JavascriptInterface are called on a WebView background thread, so the
   * ones that change views post a task to the UI thread. The activity field exposes the enclosing
   * popup to code that holds the bridge.
   */
  public class PopupJsBridge {
    public final FVPopupWebviewActivity activity = FVPopupWebviewActivity.this;

    @JavascriptInterface
    public void pickAvatarFrom(String source) {
      // Each call replaces the picker, so the result and permission callbacks use the one from the
      // latest request; an unknown source replaces it but starts nothing.
      setImagePicker(FVPopupWebviewActivity.this, new ImagePicker(FVPopupWebviewActivity.this));
      switch (source) {
        case "camera":
          getImagePicker(FVPopupWebviewActivity.this).takePhoto(true);
          break;

        case "photoLib":
          getImagePicker(FVPopupWebviewActivity.this).pickImage(true);
          break;
      }
    }

    /**
     * Same as pickAvatarFrom except that false is passed to the picker calls.
     */
    @JavascriptInterface
    public void pickImageFrom(String source) {
      setImagePicker(FVPopupWebviewActivity.this, new ImagePicker(FVPopupWebviewActivity.this));
      switch (source) {
        case "camera":
          getImagePicker(FVPopupWebviewActivity.this).takePhoto(false);
          break;

        case "photoLib":
          getImagePicker(FVPopupWebviewActivity.this).pickImage(false);
          break;
      }
    }

    @JavascriptInterface
    public boolean isWechatPaySupport() {
      return isWechatSupported;
    }

    @JavascriptInterface
    public boolean isWeiboSupport() {
      return isWeiboSupported;
    }

    @JavascriptInterface
    public boolean isGGPlayPaySupported() {
      return isGGPlayPaySupported;
    }

    @JavascriptInterface
    public boolean isAlipayAppSupport() {
      return isAlipaySupported;
    }

    @JavascriptInterface
    public String openAliPayApp(String params) {
      if (isAlipaySupported) {
        // Success only means the task was queued on the UI thread; the app launch happens
        // afterwards.
        peekInstance().runOnUiThread(new OpenAlipayTask(this, params));
        return SdkUtils.successResult("ok").toString();
      } else {
        return SdkUtils.failureResult("not support alipay or params error").toString();
      }
    }

    @JavascriptInterface
    public String openWechatPay(String params) {
      if (isWechatSupported) {
        peekInstance().runOnUiThread(new OpenWechatPayTask(this, params));
        return SdkUtils.successResult("ok").toString();
      } else {
        return SdkUtils.failureResult("not support wechat pay or params error").toString();
      }
    }

    @JavascriptInterface
    public String getActiveSession() {
      // pageUrl is volatile because it is read here on the bridge thread; a page outside the
      // secure origin gets a failure result instead of the session JSON.
      if (!ServerConfig.getInstance().isSecureOrigin(pageUrl)) {
        return SdkUtils.failureResult("page not allowed").toString();
      }
      return SessionManager.getInstance().getSession().toJson().toString();
    }

    @JavascriptInterface
    public void closeWebviewWithResult(String params) {
      Timber.i("JSInterface closeWebviewWithResult: %s", params);
      // Posts through the shared instance rather than the enclosing activity.
      peekInstance().runOnUiThread(new CloseWebviewTask(this, params));
    }

    @JavascriptInterface
    public void showAlertDialog(String title, String message, String cancel, String confirm) {
      // The task receives confirm before cancel, the reverse of the JavaScript argument order.
      peekInstance().runOnUiThread(new ShowAlertTask(this, title, message, confirm, cancel));
    }

    @JavascriptInterface
    public void updateAvatar(String uri) {
      // The new URL is stored and saved before the avatar download starts.
      SessionManager.getInstance().getSession().setAvatarUrl(uri);
      SessionManager.getInstance().saveSession(getApplicationContext());
      AccountSdk.downloadAvatar();
    }

    @JavascriptInterface
    public boolean isMediaSourceTypeAvailable(String source) {
      // Reports every source as available without checking it.
      return true;
    }

    @JavascriptInterface
    public void setPageTitle(String title) {
      peekInstance().runOnUiThread(new SetTitleTask(this, title));
    }

    @JavascriptInterface
    public void openBrowser(String url) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      startActivity(intent);
    }

    @JavascriptInterface
    public void canGoback1() {
      // Posts through the enclosing activity, not through peekInstance.
      runOnUiThread(new CanGoBackCallbackTask(this));
    }

    @JavascriptInterface
    public void updateBtnBack() {
      runOnUiThread(new UpdateBackButtonTask(this));
    }

    @JavascriptInterface
    public void updateResidentInfo(String residentId, String residentName) {
      // Both fields change on the shared session before a single save.
      Session session = SessionManager.getInstance().getSession();
      session.setResidentId(residentId);
      session.setResidentName(residentName);
      SessionManager.getInstance().saveSession(getApplicationContext());
    }

    @JavascriptInterface
    public void updateNickname(String nickname) {
      SessionManager.getInstance().getSession().setUserLoginName(nickname);
      SessionManager.getInstance().saveSession(getApplicationContext());
    }
  }

}
