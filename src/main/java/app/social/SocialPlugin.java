/*
 * Connects an account SDK to WeChat, Weibo and Alipay for login, payment and image sharing. Login
 * replies reach onLoginSuccess, which either completes the login or starts a WeChat, Weibo or
 * code-entry flow; WeChat auth codes come back through handleAuthResponse, and both WeChat and
 * Weibo credentials are sent to the server via ApiClient.bindSdkLogin. Payment requests arrive as
 * local broadcasts caught by PayReceiver, which onCreate registers, and WeChat payment outcomes
 * return through handlePayResponse. Sharing stores a bitmap and callback in fields, opens a share
 * sheet, and reads the user's choice back in onActivityResult to send the image to a WeChat chat
 * or timeline.
 */
package app.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.sdk.AccountSdk;
import app.sdk.ApiClient;
import app.sdk.PrilarelSdk;
import app.sdk.ImageLoader;
import zentaren.share.impl.ShareImage;
import zentaren.share.impl.WeChatImageSender;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.prilarel.zentaren.share.SocialShareActivity;
import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialPlugin extends AccountSdk
{
    /**
     * Created in onCreate and null until then, so every WeChat login, pay or share call must come
     * after onCreate or it throws a NullPointerException.
     */
    public IWXAPI wxApi = null;
    public boolean initialized = false;
    public Oauth2AccessToken weiboSession;
    /**
     * Used by authorizeWeibo and by onActivityResult, which skips the Weibo callback while this is
     * null.
     */
    public IWBAPI authManager;

    public PayReceiver payReceiver;
    public IntentFilter receiverFilter;
    /**
     * Passed to authManager.authorize whenever authorizeWeibo needs a fresh Weibo authorization.
     */
    public WbAuthListener loginListener = new WeiboAuthCallback(this);

    /**
     * Set by shareImage and read in onActivityResult; it is sent only when shareMedia is null.
     */
    public Bitmap shareBitmap;
    public ShareImage shareMedia;
    public ApiClient.ApiCallback shareCallback;

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new AlipayResultHandler(this);

    /**
     * Shared single instance; PayReceiver calls startWechatPay on it.
     */
    public static SocialPlugin instance;

    /**
     * Creates the instance lazily and checks it again inside the class lock, so two threads that
     * both see null still build only one object.
     */
    public static SocialPlugin getSocialInstance() {
        if (instance == null) {
            synchronized (SocialPlugin.class) {
                if (instance == null) {
                    instance = new SocialPlugin();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(PrilarelSdk.InitCallback initCallback, PrilarelSdk.LoginStateListener loginStateListener)
    {
        // Wraps the caller's listener so login state changes pass through PlatformSetupListener
        // before they reach the caller.
        super.init(initCallback, new PlatformSetupListener(this, loginStateListener));
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean shouldCheckUpdate()
    {
        // Reports an update only when the configured download URL passes URLUtil.isValidUrl;
        // openDownloadUrl relies on this before parsing the same URL.
        return URLUtil.isValidUrl(appConfig.getDownloadUrl());
    }

    @Override
    public void openDownloadUrl(Activity activity)
    {
        Uri uri = Uri.parse(appConfig.getDownloadUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        super.onCreate(activity, savedInstanceState);

        // Must come before the receiver is registered, because a pay broadcast leads to
        // startWechatPay, which reads wxApi.
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        payReceiver = new PayReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.prilarel.zentaren.wechat.openWechatPay");
        receiverFilter.addAction("com.prilarel.zentaren.alipay.openAlipay");
        // Both pay actions share one receiver; unregisterPayReceiver is the matching call that
        // removes it.
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(payReceiver, receiverFilter);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded so the Weibo auth flow can pick up its own request code (32973), before the
        // share check.
        if(authManager != null && requestCode == 32973) {
            authManager.authorizeCallback(activity, requestCode, resultCode, data);
        }

        // result of the social share activity
        if(requestCode == 996638) {
            // share to chat
            if(resultCode == 1) {
                // A prepared ShareImage takes precedence over a raw bitmap.
                if(shareMedia != null) {
                    WeChatImageSender sender = new WeChatImageSender(wxApi);
                    sender.sendShareImage(shareMedia, SendMessageToWX.Req.WXSceneSession);
                }
                else if(shareBitmap != null) {
                    WeChatImageSender sender = new WeChatImageSender(wxApi);
                    sender.sendImage(shareBitmap, SendMessageToWX.Req.WXSceneSession);
                    shareBitmap = null;
                }
                // Returns true even when neither shareMedia nor shareBitmap is set, so the result
                // counts as handled with nothing sent.
                return true;
            }
            // share to timeline
            else if(resultCode == 2) {
                if(shareMedia != null) {
                    WeChatImageSender sender = new WeChatImageSender(wxApi);
                    sender.sendShareImage(shareMedia, SendMessageToWX.Req.WXSceneTimeline);
                }
                else if(shareBitmap != null) {
                    WeChatImageSender sender = new WeChatImageSender(wxApi);
                    sender.sendImage(shareBitmap, SendMessageToWX.Req.WXSceneTimeline);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Handles both pay actions in one pass. A "result" extra that is not valid JSON is logged and
     * no WeChat payment starts.
     */
    private class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(action != null && action.equals("com.prilarel.zentaren.wechat.openWechatPay"))
            {
                String json = intent.getStringExtra("result");
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    getSocialInstance().startWechatPay(jsonObject);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            if(action != null && action.equals("com.prilarel.zentaren.alipay.openAlipay"))
            {
                String orderInfo = intent.getStringExtra("orderInfo");

                startAlipay(orderInfo);
            }
        }
    }

    public void unregisterPayReceiver(){
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(payReceiver);
    }

    @Override
    public void onLoginSuccess(JSONObject userData)
    {
        // A reply with "success" true finishes the login in the base class. Any other reply is
        // routed by its "action" value; a missing or unknown action also goes to the base class.
        if(userData.optBoolean("success", false)) {
            super.onLoginSuccess(userData);
            return;
        }

        // 生成多种不同的登录方式
        final String action = userData.optString("action", "");
        switch(action)
        {
            case "show_login_code":
                // Sets the static callback before the popup opens, so the code-entry page has a
                // handler when it reports success.
                FVPopupWebviewActivity.callback = new AuthSuccessCallback(this);
                Bundle bundle = new Bundle();
                bundle.putInt("fragmentCode", 2);
                bundle.putString("urlPath", "/login/inputCode");
                bundle.putInt("popupSize", 1);
                FVPopupWebviewActivity.getInstance().startWithExtras(activity, bundle);
                break;

            case "wechat":
                // For example, {"action":"wechat","state":"abc"} starts a WeChat auth request
                // carrying state "abc", which later returns through handleAuthResponse.
                final String state = userData.optString("state", "");
                startWechatLogin(state);
                break;

            case "weibo":
                authorizeWeibo();
                break;

            default:
                super.onLoginSuccess(userData);
        }
    }

    public final void startWechatLogin(String state)
    {
        int wxSdkVersion = wxApi.getWXAppSupportAPI();
        // minimum supported WeChat API level
        if (wxSdkVersion >= 553779201)
        {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = state;
            wxApi.sendReq(req);
            Timber.i("load wechat login...");
        } else {
            // The toast shows the detected API level in hexadecimal; no auth request is sent.
            Toast.makeText(activity,
                    "微信版本太低(" + Integer.toHexString(wxSdkVersion) + ")或未安装，请升级微信为最新版！",
                    Toast.LENGTH_LONG).show();
        }
    }

    public void startAlipay(String orderInfo)
    {
        // The payment task runs on a new thread so the caller is not blocked while it runs.
        final Runnable authRunnable = new AlipayPayTask(this, orderInfo);

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    public void startWechatPay(JSONObject payRequest)
    {
        int wxSdkVersion = wxApi.getWXAppSupportAPI();
        // minimum supported WeChat API level
        if (wxSdkVersion >= 553779201)
        {
            // Each order field is read from the server JSON by key; a missing key becomes an empty
            // string rather than failing, and packageValue is always the fixed "Sign=WXPay".
            PayReq req = new PayReq();
            req.appId	= getWeixinAppId();
            req.nonceStr	= payRequest.optString("noncestr", "");
            req.packageValue = "Sign=WXPay";
            req.partnerId	= payRequest.optString("partnerid", "");
            req.prepayId	= payRequest.optString("prepay_id", "");
            req.timeStamp	= payRequest.optString("timestamp", "");
            req.sign	= payRequest.optString("sign", "");
            wxApi.sendReq(req);
        }
        else
        {
            Toast.makeText(activity,
                    "微信版本太低(" + Integer.toHexString(wxSdkVersion) + ")或未安装，请升级微信为最新版！",
                    Toast.LENGTH_LONG).show();
        }
    }

    public void handleAuthResponse(Bundle resp)
    {
        // Reads state and code from the WeChat response bundle keys, then sends them to the server
        // to bind the WeChat login.
        String state = resp.getString("_wxapi_sendauth_resp_state");
        String code = resp.getString("_wxapi_sendauth_resp_token");
        bindWechatLogin(state, code);
    }

    public final void bindWechatLogin(String state, String code)
    {
        RequestParams params = new RequestParams();
        params.put("state", state);
        params.put("code", code);
        ApiClient.bindSdkLogin("wechat", params, new BindResultCallback(this));
    }

    public void handlePayResponse(Bundle resp)
    {
        try
        {
            JSONObject result = new JSONObject();
            int errCode = resp.getInt("_wxapi_baseresp_errcode");
            // An error code of 0 yields {"success":true,"transaction":id}; any other code yields
            // {"success":false,"message":errstr}, where errstr falls back to "unknown error".
            if(errCode == 0)
            {
                String traId = resp.getString("_wxapi_baseresp_transaction");
                result.put("success", true);
                result.put("transaction", traId);
            }
            else
            {
                String errStr = resp.getString("_wxapi_baseresp_errstr", "unknown error");
                result.put("success", false);
                result.put("message", errStr);
            }

            // The same result object both updates the order popup and is reported through
            // postPurchaseResult; a JSONException skips both.
            FVPopupWebviewActivity.getInstance().showOrder(result);
            postPurchaseResult(result);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void postShareResult(JSONObject data)
    {
        // Queues ShareResultTask on the SDK's main handler instead of running it on the calling
        // thread.
        PrilarelSdk.mainHandler.post(new ShareResultTask(this, data));
    }

    public void shareImage(String imageUri, ApiClient.ApiCallback callback)
    {
        // For "data:image/png;base64,AAAA", splitting on commas puts "AAAA" at index 1, which is
        // decoded as the image bytes; input with no comma throws ArrayIndexOutOfBoundsException.
        if(imageUri.startsWith("data:image")) {
            byte[] decode = Base64.decode(imageUri.split(",")[1], Base64.DEFAULT);
            shareBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        }
        else {
            shareBitmap = ImageLoader.loadBitmap(activity.getApplicationContext(), Uri.parse(imageUri));
        }
        // the sheet shares it to Weibo, QQ and QZone
        SocialShareActivity.bitmap = shareBitmap;
        shareCallback = callback;

        Intent intent = SocialShareActivity.newIntent(activity);
        // Uses the request code that onActivityResult checks to pick the WeChat chat or timeline
        // target.
        activity.startActivityForResult(intent, 996638);
    }

    public final void authorizeWeibo()
    {
        // Without a stored session, or an invalid one, a new authorization starts. Otherwise
        // the stored session is used directly.
        if(weiboSession == null || !weiboSession.isSessionValid()) {
            authManager.authorize(activity, loginListener);
        }
        else {
            bindWeiboLogin();
        }
    }


    public void bindWeiboLogin()
    {
        final RequestParams params = new RequestParams();
        // Needs weiboSession set; it sends the stored uid and access token for the server to bind
        // as a Weibo login.
        params.put("wb_uid", weiboSession.getUid());
        params.put("wb_access_token", weiboSession.getAccessToken());
        ApiClient.bindSdkLogin("weibo", params, new BindResultCallback(this));
    }
}
