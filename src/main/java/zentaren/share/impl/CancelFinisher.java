package zentaren.share.impl;

/**
 * Finishes the activity held by the given SocialShareListener when run; posted by onCancel.
 */
public class CancelFinisher implements Runnable {
  public final SocialShareListener listener;

  public CancelFinisher(SocialShareListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    this.listener.activity.finish();
  }
}
