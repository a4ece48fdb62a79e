package zentaren.share.impl;

import com.prilarel.zentaren.share.SocialShareActivity;

/**
 * Finishes the held share activity when run, so that closing can be posted to a handler as its own
 * task.
 */
public class ActivityFinisher implements Runnable {
  public final SocialShareActivity activity;

  public ActivityFinisher(SocialShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    this.activity.finish();
  }
}
