package zentaren.share.impl;

import app.sdk.SdkUtils;
import app.social.SocialPlugin;

import app.social.callback.ShareResult;

/**
 * Reports a failed share carrying the message of the ShareResult given at construction;
 * SocialShareListener.onError posts it 100 ms after its finish task. Only the message is passed
 * on.
 */
public class DelayedShareResultReport implements Runnable {
  public final SocialShareListener listener;
  public final ShareResult result;

  public DelayedShareResultReport(SocialShareListener listener, ShareResult result) {
    this.listener = listener;
    this.result = result;
  }

  @Override
  public void run() {
    SocialPlugin.getSocialInstance().postShareResult(SdkUtils.failureResult(this.result.message));
  }
}
