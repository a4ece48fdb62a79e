/*
 * Turns the Alipay result map carried in a Message into a JSON result, shows it in the popup
 * webview's order view and then passes the same object to the owner's postPurchaseResult.
 */
package app.social;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class AlipayResultHandler extends Handler {

	public final SocialPlugin owner;

	public AlipayResultHandler(SocialPlugin owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			JSONObject result = new JSONObject();
			@SuppressWarnings("unchecked")
			Map<String, String> payResult = (Map<String, String>) msg.obj;
			if (payResult == null) {
				result.put("success", false);
				result.put("message", "unknown error");
				return;
			}
			String resultInfo = "";
			String resultStatus = "";
			String memo = "";
			// Only resultStatus, result and memo are read and other keys are ignored; a key absent
			// from the map leaves its value as the empty string.
			Set<String> keySet = payResult.keySet();
			Iterator<String> ite = keySet.iterator();
			while (ite.hasNext()) {
				String key = ite.next();
				if (TextUtils.equals(key, "resultStatus")) {
					resultStatus = payResult.get(key);
				} else if (TextUtils.equals(key, "result")) {
					resultInfo = payResult.get(key);
				} else if (TextUtils.equals(key, "memo")) {
					memo = payResult.get(key);
				}
			}
			Timber.i("-------------------- on alipay result, %s", payResult);
			// 判断resultStatus 为9000则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				result.put("success", true);
				result.put("transaction", "支付成功");
			} else {
				result.put("success", false);
				result.put("message", memo);
			}
			// The popup is updated before the owner is told; a JSONException while building the
			// result skips both.
			FVPopupWebviewActivity.getInstance().showOrder(result);
			this.owner.postPurchaseResult(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
};
