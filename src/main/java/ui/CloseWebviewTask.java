/*
 * Closes the popup web activity after handing the page's final result, parsed as JSON, to the
 * activity's popup callback. A null result, the text "undefined" or text that does not parse as a
 * JSON object each become a failure result built by SdkUtils, which carries the raw text.
 */
package ui;

import app.sdk.SdkUtils;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseWebviewTask implements Runnable {

    public final FVPopupWebviewActivity.PopupJsBridge owner;
    public final String result;

    public CloseWebviewTask(FVPopupWebviewActivity.PopupJsBridge owner, String result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        JSONObject res = null;
        // A null result, the JavaScript string "undefined" or unparsable JSON becomes a failure
        // result.
        if (this.result != null && !this.result.equals("undefined")) {
            try {
                res = new JSONObject(this.result);
            } catch (JSONException e) {
                e.printStackTrace();
                res = SdkUtils.failureResult("JSInterface closeWebviewWithResult: " + this.result);
            }
        } else {
            res = SdkUtils.failureResult("JSInterface closeWebviewWithResult: " + this.result);
        }

        // set the result
        // finish self
        this.owner.activity.invokePopupCallback(res);
        // The callback receives the result before the activity finishes; zero transition ids then
        // suppress the exit animation.
        this.owner.activity.finish();
        this.owner.activity.overridePendingTransition(0, 0);

    }
}
