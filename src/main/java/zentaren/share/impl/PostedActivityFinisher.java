package zentaren.share.impl;

import com.prilarel.zentaren.share.SocialShareActivity;

/**
 * Runnable that finishes the held activity when run from a handler.
 */
public class PostedActivityFinisher implements Runnable {
  public final SocialShareActivity activity;

  public PostedActivityFinisher(SocialShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    this.activity.finish();
  }
}
