/*
 * Sends POST requests to the SDK server with loopj's AsyncHttpClient and turns each reply into a
 * JSONObject for an ApiCallback. The endpoint helpers build a URL from ServerConfig, then call
 * postForm or postWithParams. Both make a fresh client, stamp the common acs-* headers from
 * PrilarelSdk, DeviceInfo and the current session, add any extra headers, and post.
 * ApiResponseHandler passes a valid JSON body through as-is. HTTP failures and non-JSON bodies
 * both become a networkError object, so a callback sees one shape for every error.
 */
package app.sdk;

import android.net.Uri;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import timber.log.Timber;

/**
 * Utility class for sending client api requests.
 */
public class ApiClient {

  /**
   * Returns the same object as buildNetworkErrorJson; the response handler calls it by this name.
   */
  public static JSONObject networkErrorResult(String message) {
    return buildNetworkErrorJson(message);
  }

  /**
   * Builds {"success":false,"networkError":true} and adds message only when it is non-null, e.g.
   * "timeout" gives {"success":false,"networkError":true,"message":"timeout"}. The catch only
   * logs, so the object is returned as far as it was filled.
   */
  public static JSONObject buildNetworkErrorJson(String message) {
    JSONObject result = new JSONObject();
    try {
      result.put("success", false);
      result.put("networkError", true);
      if (message != null) {
        result.put("message", message);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }


  /**
   * Posts with no body parameters, so any request data must already be in the builder's query
   * string, as getAppInfo puts it there.
   */
  public static void postForm(
      Uri.Builder builder, ApiCallback callback, Map<String, String> extraHeaders) {
    AsyncHttpClient client = new AsyncHttpClient();
    client.setLoggingEnabled(false);
    // add common headers
    addCommonHeaders(client);

    // A null or empty map adds nothing, and extra headers are added only after the common ones.
    if (extraHeaders != null && extraHeaders.size() > 0) {
      for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
        client.addHeader(entry.getKey().toString(), entry.getValue().toString());
      }
    }

    client.post(builder.build().toString(), new ApiResponseHandler(callback));
    return;
  }

  /**
   * Same steps as postForm, except that params is sent as the form body.
   */
  public static void postWithParams(
      Uri.Builder builder,
      ApiCallback callback,
      RequestParams params,
      Map<String, String> extraHeaders) {
    AsyncHttpClient client = new AsyncHttpClient();
    client.setLoggingEnabled(false);
    // add common headers
    addCommonHeaders(client);

    if (extraHeaders != null && extraHeaders.size() > 0) {
      for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
        client.addHeader(entry.getKey().toString(), entry.getValue().toString());
      }
    }

    client.post(builder.build().toString(), params, new ApiResponseHandler(callback));
    return;
  }

  /**
   * The sdk name goes in the query string, not the body.
   */
  public static void getAppInfo(String sdk, ApiCallback callback) {
    Timber.d("getAppInfo...");
    Uri.Builder builder = ServerConfig.getInstance().buildSecureUrl("/api/client/get_app_config");
    builder.appendQueryParameter("sdk", sdk);
    postForm(builder, callback, null);
  }

  public static void updateFvSession(ApiCallback callback) {
    Timber.d("updateFVSession...");
    Uri.Builder builder = ServerConfig.getInstance().buildSecureUrl("/api/auth/update_token");
    RequestParams param = new RequestParams();
    // The token is read from the stored session when this method is called, and addCommonHeaders
    // also sends it as acs-access-token when the session is valid.
    param.put("access_token", SessionManager.getInstance().getSession().getAccessToken());
    postWithParams(builder, callback, param, null);
  }

  public static void bindSdkLogin(String sdk, RequestParams params, ApiCallback callback) {
    Timber.d("bindSdkLogin...");
    Uri.Builder builder =
        ServerConfig.getInstance().buildSecureUrl("/api/auth/bind/" + sdk);
    postWithParams(builder, callback, params, null);
  }

  /**
   * Header values come from PrilarelSdk.buildHeaders; a key that is missing there is passed on as
   * null.
   */
  public static AsyncHttpClient addCommonHeaders(AsyncHttpClient client) {
    Map<String, String> headers = PrilarelSdk.buildHeaders();
    client.setUserAgent("fvacwebview android");
    client.addHeader("acs-app-id", headers.get("acs-app-id"));
    client.addHeader("acs-locale", headers.get("acs-locale"));
    client.addHeader("acs-device-id", headers.get("acs-device-id"));
    client.addHeader("acs-device-memory", headers.get("acs-device-memory"));
    client.addHeader("acs-location", headers.get("acs-location"));
    client.addHeader("acs-device-model", headers.get("acs-device-model"));
    client.addHeader("acs-os-ver", headers.get("acs-os-ver"));
    client.addHeader("acs-timezone", headers.get("acs-timezone"));
    client.addHeader("acs-package-id", headers.get("acs-package-id"));
    client.addHeader("acs-package-version", headers.get("acs-package-version"));
    // The api version and platform are fixed; the zone id comes from DeviceInfo and is 0 until a
    // zone is set there.
    client.addHeader("acs-api-version", "4");
    client.addHeader("acs-platform", "android");
    client.addHeader("acs-zone-id", String.valueOf(DeviceInfo.getInstance().getZoneId()));
    // fill optional headers from current session
    Session session = SessionManager.getInstance().getSession();
    // User id, token and channel are sent only for a valid session, so requests made before login
    // carry no identity headers.
    if (session.isValid()) {
      client.addHeader("acs-user-id", session.getUserId());
      client.addHeader("acs-access-token", session.getAccessToken());
      client.addHeader("acs-channel", session.getSdk());
    }
    return client;
  }

  public interface ApiCallback {
    void onResult(JSONObject res);
  }

  /**
   * Adapts loopj's success and failure callbacks to a single ApiCallback; with a null callback the
   * result is only logged.
   */
  static class ApiResponseHandler extends TextHttpResponseHandler {
    public ApiCallback callback;

    public ApiResponseHandler(ApiCallback callback) {
      // Response bodies are decoded to text as UTF-8.
      super("utf-8");
      this.callback = callback;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
      Timber.d(
          "request "
              + super.getRequestURI().toString()
              + " failed, statusCode="
              + statusCode
              + ", error="
              + throwable.getLocalizedMessage()
              + ", responseString="
              + responseString);
      if (this.callback != null) {
        // Any transport failure or non-2xx status becomes a networkError result carrying the
        // throwable's message; the status code and body are only logged.
        this.callback.onResult(networkErrorResult(throwable.getLocalizedMessage()));
      }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
      Timber.d(
          "request "
              + super.getRequestURI().toString()
              + " success, statusCode="
              + statusCode
              + ", responseString="
              + responseString);
      try {
        // A body that parses as a JSON object is passed on unchanged, whatever its own success
        // field says.
        JSONObject resJson = new JSONObject(responseString);
        if (this.callback != null) {
          this.callback.onResult(resJson);
        }
      } catch (JSONException e) {
        if (this.callback != null) {
          // A 2xx response whose body is not a JSON object is reported like a network error with
          // the raw body in the message, e.g. "OK" gives "OK is not a valid json string".
          this.callback.onResult(
              networkErrorResult(responseString + " is not a valid json string"));
        }
      }
    }
  }
}
