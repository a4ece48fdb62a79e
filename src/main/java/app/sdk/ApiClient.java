package app.sdk;

import android.net.Uri;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import b.f.a.a.d_2;
import b.f.a.a.v;
import b.f.a.a.z;
import c.a.a.a.e_2;
import f.a.b_2;

/**
 * Utility class for sending client api requests.
 */
public class ApiClient {

  /**
   * Result with success false and networkError true, so callers can tell transport failures apart
   * from server errors.
   */
  public static JSONObject networkErrorResult(String message) {
    return buildNetworkErrorJson(message);
  }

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
   * Every request gets a fresh client; extra headers are added after the common ones.
   */
  public static void postForm(
      Uri.Builder builder, ApiCallback callback, Map<String, String> extraHeaders) {
    d_2 client = new d_2();
    client.a(false);
    // add common headers
    addCommonHeaders(client);

    if (extraHeaders != null && extraHeaders.size() > 0) {
      for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
        // A null header value throws NullPointerException through toString.
        client.a(entry.getKey().toString(), entry.getValue().toString());
      }
    }

    client.a(builder.build().toString(), new ApiResponseHandler(callback));
    return;
  }

  public static void postWithParams(
      Uri.Builder builder,
      ApiCallback callback,
      v params,
      Map<String, String> extraHeaders) {
    d_2 client = new d_2();
    client.a(false);
    // add common headers
    addCommonHeaders(client);

    if (extraHeaders != null && extraHeaders.size() > 0) {
      for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
        client.a(entry.getKey().toString(), entry.getValue().toString());
      }
    }

    client.a(builder.build().toString(), params, new ApiResponseHandler(callback));
    return;
  }

  /**
   * The response reaches the callback as JSON, or as a network error result when the body does not
   * parse.
   */
  public static void getAppInfo(String sdk, ApiCallback callback) {
    b_2.a("getAppInfo...");
    Uri.Builder builder = ServerConfig.getInstance().buildSecureUrl("/api/client/get_app_config");
    builder.appendQueryParameter("sdk", sdk);
    postForm(builder, callback, null);
  }

  public static void updateFvSession(ApiCallback callback) {
    b_2.a("updateFVSession...");
    Uri.Builder builder = ServerConfig.getInstance().buildSecureUrl("/api/auth/update_token");
    v param = new v();
    // Needs a session to exist already; its access token is sent as a form field.
    param.a("access_token", SessionManager.getInstance().getSession().getAccessToken());
    postWithParams(builder, callback, param, null);
  }

  public static void bindSdkLogin(String sdk, v params, ApiCallback callback) {
    b_2.a("bindSdkLogin...");
    Uri.Builder builder =
        ServerConfig.getInstance().buildSecureUrl("/api/auth/bind/" + sdk);
    postWithParams(builder, callback, params, null);
  }

  /**
   * Header values come from SdkCore.buildHeaders; a key that is missing there is passed on as
   * null.
   */
  public static d_2 addCommonHeaders(d_2 client) {
    Map<String, String> headers = SdkCore.buildHeaders();
    client.b("fvacwebview android");
    client.a("acs-app-id", headers.get("acs-app-id"));
    client.a("acs-locale", headers.get("acs-locale"));
    client.a("acs-device-id", headers.get("acs-device-id"));
    client.a("acs-device-memory", headers.get("acs-device-memory"));
    client.a("acs-location", headers.get("acs-location"));
    client.a("acs-device-model", headers.get("acs-device-model"));
    client.a("acs-os-ver", headers.get("acs-os-ver"));
    client.a("acs-timezone", headers.get("acs-timezone"));
    client.a("acs-package-id", headers.get("acs-package-id"));
    client.a("acs-package-version", headers.get("acs-package-version"));
    client.a("acs-api-version", "4");
    client.a("acs-platform", "android");
    // The zone id header carries the screen width taken from DeviceInfo.
    client.a("acs-zone-id", String.valueOf(DeviceInfo.getInstance().getScreenWidth()));
    // fill optional headers from current session
    Session session = SessionManager.getInstance().getSession();
    // User, token and channel headers go only with a valid session, so requests before login carry
    // none of them.
    if (session.isValid()) {
      client.a("acs-user-id", session.getUserId());
      client.a("acs-access-token", session.getAccessToken());
      client.a("acs-channel", session.getSdk());
    }
    return client;
  }

  public interface ApiCallback {
    void onResult(JSONObject res);
  }

  static class ApiResponseHandler extends z {
    public ApiCallback callback;

    public ApiResponseHandler(ApiCallback callback) {
      super("utf-8");
      this.callback = callback;
    }

    @Override
    public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
      b_2.a(
          "request "
              + super.g().toString()
              + " failed, statusCode="
              + statusCode
              + ", error="
              + throwable.getLocalizedMessage()
              + ", responseString="
              + responseString);
      if (this.callback != null) {
        this.callback.onResult(networkErrorResult(throwable.getLocalizedMessage()));
      }
    }

    @Override
    public void a(int statusCode, e_2[] headers, String responseString) {
      b_2.a(
          "request "
              + super.g().toString()
              + " success, statusCode="
              + statusCode
              + ", responseString="
              + responseString);
      try {
        // A body that is not JSON object text is reported to the callback as a network error.
        JSONObject resJson = new JSONObject(responseString);
        if (this.callback != null) {
          this.callback.onResult(resJson);
        }
      } catch (JSONException e) {
        if (this.callback != null) {
          this.callback.onResult(
              networkErrorResult(responseString + " is not a valid json string"));
        }
      }
    }
  }
}
