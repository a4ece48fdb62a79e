/*
 * Forwards a payment order from the popup page to an Alipay handler through a local broadcast. The
 * page's JSON is tagged with channel alipay_app, its "result" value becomes the orderInfo extra,
 * and any exception along the way is shown to the user as a long toast.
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

public class OpenAlipayTask implements Runnable {

    public final FVPopupWebviewActivity.PopupJsBridge owner;
    public final String json;

    public OpenAlipayTask(FVPopupWebviewActivity.PopupJsBridge owner, String json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = null;

            try {
                // "undefined" is what a JavaScript caller passes for a missing value, so it is
                // handled like null.
                if (this.json != null && !this.json.equals("undefined")) {
                    jsonObject = new JSONObject(this.json);
                    // The channel tag marks the payload as an Alipay app order.
                    jsonObject.put("channel", "alipay_app");
                } else {
                    jsonObject = SdkUtils.failureResult("JSInterface openAlipay: " + this.json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Timber.d("-------------------- ready to load alipay app");
            // Only the "result" entry is sent on; get throws if that key is absent, and the outer
            // catch then shows the toast.
            String orderInfo = jsonObject.get("result").toString();

            Intent broadcastIntent = new Intent();
            // Receivers register for this exact action string, so it must match theirs.
            broadcastIntent.setAction("com.prilarel.zentaren.alipay.openAlipay");
            broadcastIntent.putExtra("orderInfo", orderInfo);

            // A local broadcast stays inside this app's process.
            LocalBroadcastManager.getInstance(owner.activity).sendBroadcast(broadcastIntent);
        } catch (Exception e) {
            // The toast shows the exception message so a failed launch is visible to the user.
            Toast.makeText(owner.activity, "openAlipay app error:" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
