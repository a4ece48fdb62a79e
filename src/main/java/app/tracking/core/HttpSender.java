/*
 * Posts an empty UTF-8 form to a URL, so any data travels in the URL itself, and reports the
 * outcome to an optional callback. Success needs both HTTP 200 and a JSON body whose statusCode
 * field is 200. Anything else, including exceptions, goes to onError with a message. A fresh
 * client is built per request and shut down in finally.
 */
package app.tracking.core;

import android.text.TextUtils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Http 客户端请求类
 */
public class HttpSender {

	public static void send(String url) {

		sendWithCallback(url, null);
	}

	public static void sendWithCallback(String urlStr, ResponseCallback callback) {
		DebugLog.logMessage("url:" + urlStr);
		HttpPost httpPost = new HttpPost(urlStr);
		ArrayList lvp = new ArrayList();
		DefaultHttpClient client = null;
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(lvp, "UTF-8"));
			client = new DefaultHttpClient();
			HttpResponse response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseResult = EntityUtils.toString(response.getEntity());
				// An empty 200 body returns without calling either callback method.
				if (TextUtils.isEmpty(responseResult)) {
					return;
				}
				JSONObject json = new JSONObject(responseResult);
				// A body that is not JSON or lacks statusCode throws and lands in the catch,
				// reported as a request exception.
				int statusCode = json.getInt("statusCode");
				if (statusCode == 200) {
					if (callback != null) {
						callback.onSuccess(responseResult);
					}
					return;
				} else {
					if (callback != null) {
						callback.onError("http response error , " + json.getString("msg"));
					}
					return;
				}

			} else {
				if (callback != null) {
					callback.onError("http response error , status code:"
							+ response.getStatusLine().getStatusCode());
				}
				return;
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onError("http request exception , exception:" + e.getMessage());
			}
			return;
		} finally {
			// releases the connection, whether or not its response was read
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

	}
}
