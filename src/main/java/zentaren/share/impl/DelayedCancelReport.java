package zentaren.share.impl;

import app.sdk.SdkUtils;
import app.social.SocialPlugin;

/**
 * Reports a failed share with reason "cancel" when run; SocialShareListener.onCancel posts it 100
 * ms after its finish task.
 */
public class DelayedCancelReport implements Runnable {
  public final SocialShareListener listener;

  public DelayedCancelReport(SocialShareListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    SocialPlugin.getSocialInstance().postShareResult(SdkUtils.failureResult("cancel"));
  }
}
