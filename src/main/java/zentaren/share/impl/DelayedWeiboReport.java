package zentaren.share.impl;

import app.sdk.SdkUtils;
import app.social.SocialPlugin;

import com.prilarel.zentaren.share.SocialShareActivity;

/**
 * Reports a successful share labelled "weibo" to the shared SocialPlugin instance when run; it
 * does not finish the activity it holds.
 */
public class DelayedWeiboReport implements Runnable {

  public final SocialShareActivity activity;

  public DelayedWeiboReport(SocialShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    SocialPlugin.getSocialInstance().postShareResult(SdkUtils.successResult("weibo"));
  }
}
