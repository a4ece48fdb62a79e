package b.connect.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.social.callback.ShareListener;
import app.social.callback.ShareResult;

/**
 * Stand-in for the QQ Connect SDK's share handle; the QQ Connect SDK is not served. A handle is made
 * for the QQ app id and the activity that shares; a share to QQ or QZone goes to the QQ app as an
 * intent carrying the params (the image file), the app id and the target, and the result the QQ
 * app hands back to that activity (request code REQUEST_SHARE) is turned into the listener's
 * success, cancel or error.
 */
public class ShareHandler {
  /** Request code of a share sent to QQ or QZone. */
  public static final int REQUEST_SHARE = 10103;
  /** Result extras: the QQ app's return code (0 means shared) and its message. */
  public static final String EXTRA_RET = "ret";
  public static final String EXTRA_MSG = "msg";

  /** Params key of the image to share: a local file path. */
  public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
  /** Extras of the intent to the QQ app: the QQ app id and the target ("qq" or "qzone"). */
  public static final String EXTRA_APP_ID = "appId";
  public static final String EXTRA_TARGET = "target";
  public static final String QQ_PACKAGE = "com.tencent.mobileqq";

  public final String appId;
  public final Activity activity;

  public ShareHandler(String appId, Activity activity) {
    this.appId = appId;
    this.activity = activity;
  }

  public static ShareHandler create(String appId, Activity activity) {
    return new ShareHandler(appId, activity);
  }

  /** Shares to a QQ chat; the outcome comes back through handleActivityResult. */
  public void shareToQQ(Activity activity, Bundle params, ShareListener listener) {
    send(activity, params, listener, "qq");
  }

  /** Shares to QZone; the outcome comes back through handleActivityResult. */
  public void shareToQzone(Activity activity, Bundle params, ShareListener listener) {
    send(activity, params, listener, "qzone");
  }

  void send(Activity activity, Bundle params, ShareListener listener, String target) {
    Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("image/*")
        .putExtras(params).putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_TARGET, target);
    if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
      listener.onError(new ShareResult("QQ is not installed"));
    } else {
      activity.startActivityForResult(intent, REQUEST_SHARE);
    }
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
