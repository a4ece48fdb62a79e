/*
 * Forwards a WeChat Pay request from the popup page through a local broadcast. The page's JSON is
 * tagged with channel wechat; a null, "undefined" or unparsable payload becomes a failure result
 * from SdkUtils, and either form is sent whole as the "result" extra. Any other exception becomes
 * a long toast.
 */
package ui;

import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.sdk.SdkUtils;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenWechatPayTask implements Runnable {

    public final FVPopupWebviewActivity.PopupJsBridge owner;
    public final String json;

    public OpenWechatPayTask(FVPopupWebviewActivity.PopupJsBridge owner, String json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = null;
            try {
                if (this.json != null && !this.json.equals("undefined")) {
                    jsonObject = new JSONObject(this.json);
                    // The channel tag lets receivers tell this payload from other payment
                    // channels.
                    jsonObject.put("channel", "wechat");
                } else {
                    // A null, "undefined" or unparsable payload is still broadcast, but as a failure
                    // result.
                    jsonObject = SdkUtils.failureResult("JSInterface openWechatPay: " + this.json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse failures also yield a failure object, so a broadcast is still sent and the
                // receiver learns of the error.
                jsonObject = SdkUtils.failureResult("JSInterface openWechatPay: " + this.json);
            }
            Timber.d("-------------------- ready to load wechat pay");
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.prilarel.zentaren.wechat.openWechatPay");
            // The whole object is sent as text, unlike the Alipay task which sends only its
            // "result" entry.
            broadcastIntent.putExtra("result", jsonObject.toString());

            // The local broadcast is limited to this app's process; receivers must listen for the
            // action set above.
            LocalBroadcastManager.getInstance(owner.activity).sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            // Any failure before or during sending is reported to the user instead of thrown.
            Toast.makeText(owner.activity, "openWechatPay error:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
