package zentaren.share.impl;

import com.prilarel.zentaren.share.SocialShareActivity;

/**
 * Runnable that finishes the held activity; the type itself sets no delay.
 */
public class DelayedActivityFinisher implements Runnable {

  public final SocialShareActivity activity;

  public DelayedActivityFinisher(SocialShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    this.activity.finish();
  }
}
