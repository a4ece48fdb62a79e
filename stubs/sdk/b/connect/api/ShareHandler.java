package b.connect.api;

import android.app.Activity;
import android.content.Intent;

import app.social.callback.ShareListener;
import app.social.callback.ShareResult;

/**
 * Stand-in for the QQ Connect SDK's share handle; the QQ Connect SDK is not served. A handle is made
 * for the QQ app id and the activity that shares, and the result the QQ app hands back to that
 * activity (request code REQUEST_SHARE) is turned into the listener's success, cancel or error.
 */
public class ShareHandler {
  /** Request code of a share sent to QQ or QZone. */
  public static final int REQUEST_SHARE = 10103;
  /** Result extras: the QQ app's return code (0 means shared) and its message. */
  public static final String EXTRA_RET = "ret";
  public static final String EXTRA_MSG = "msg";

  public final String appId;
  public final Activity activity;

  public ShareHandler(String appId, Activity activity) {
    this.appId = appId;
    this.activity = activity;
  }

  public static ShareHandler create(String appId, Activity activity) {
    return new ShareHandler(appId, activity);
  }

  /**
   * Reports a share result to the listener; results of other requests are left alone (false).
   */
  public static boolean handleActivityResult(int requestCode, int resultCode, Intent data,
      ShareListener listener) {
    if (requestCode != REQUEST_SHARE) {
      return false;
    }
    if (resultCode == Activity.RESULT_CANCELED) {
      listener.onCancel();
    } else if (data == null) {
      listener.onError(new ShareResult("no answer from QQ"));
    } else if (data.getIntExtra(EXTRA_RET, -1) == 0) {
      listener.onSuccess(data.getExtras());
    } else {
      listener.onError(new ShareResult(data.getStringExtra(EXTRA_MSG)));
    }
    return true;
  }
}
