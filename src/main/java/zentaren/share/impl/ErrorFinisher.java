package zentaren.share.impl;

/**
 * Finishes the activity held by the given SocialShareListener when run; posted by onError.
 */
public class ErrorFinisher implements Runnable {
  public final SocialShareListener listener;

  public ErrorFinisher(SocialShareListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    this.listener.activity.finish();
  }
}
