/*
 * Static helpers: logging the hash of the app's signing key, building the small {success, message}
 * result objects passed to callbacks, and a test for blank strings.
 */
package app.sdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SdkUtils {
  public static void printKeyHash(Activity context) {
    try {
      PackageInfo info =
          context.getPackageManager()
              .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      // Takes one SHA digest per signing certificate and logs it in Base64 with DEFAULT flags,
      // which end the text with a newline.
      for (Signature signature : info.signatures) {
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        Timber.i("keyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
      }
    } catch (PackageManager.NameNotFoundException e) {
      Timber.w("name not found: " + e.toString());
    } catch (NoSuchAlgorithmException e) {
      Timber.w("no such an algorithm: " + e.toString());
    }
  }

  /**
   * Gives {"success":false} plus message when it is non-null; unlike ApiClient's network error it
   * has no networkError key, so the two results can be told apart.
   */
  public static JSONObject failureResult(String message) {
    JSONObject result = new JSONObject();
    try {
      result.put("success", false);
      if (message != null) {
        result.put("message", message);
      }
    } catch (JSONException e) {
      Timber.w("construct json result failed" + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * Same shape as failureResult but with success set to true.
   */
  public static JSONObject successResult(String message) {
    JSONObject result = new JSONObject();
    try {
      result.put("success", true);
      if (message != null) {
        result.put("message", message);
      }
    } catch (JSONException e) {
      Timber.w("construct json result failed" + e.getLocalizedMessage());
    }
    return result;
  }

  /**
   * Null, empty and whitespace-only strings all count as blank, e.g. "  " trims to "" and returns
   * true.
   */
  public static boolean isBlank(String s) {
    return s == null || TextUtils.isEmpty(s.trim());
  }
}
