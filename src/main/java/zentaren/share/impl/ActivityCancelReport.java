package zentaren.share.impl;

import app.sdk.SdkUtils;
import app.social.SocialPlugin;

import com.prilarel.zentaren.share.SocialShareActivity;

/**
 * When run, reports a failed share with reason "cancel" to the shared SocialPlugin instance; it
 * does not finish the activity it holds.
 */
public class ActivityCancelReport implements Runnable {

  public final SocialShareActivity activity;

  public ActivityCancelReport(SocialShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    SocialPlugin.getSocialInstance().postShareResult(SdkUtils.failureResult("cancel"));
  }
}
