package zentaren.share.impl;

import app.sdk.SdkUtils;
import app.social.SocialPlugin;

/**
 * Reports a successful share labelled "qq" when run; SocialShareListener.onSuccess posts it 100 ms
 * after its finish task.
 */
public class DelayedQqReport implements Runnable {
  public final SocialShareListener listener;

  public DelayedQqReport(SocialShareListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    SocialPlugin.getSocialInstance().postShareResult(SdkUtils.successResult("qq"));
  }
}
