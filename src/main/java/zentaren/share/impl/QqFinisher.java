package zentaren.share.impl;

/**
 * Finishes the activity held by the given SocialShareListener when run; posted by onSuccess.
 */
public class QqFinisher implements Runnable {
  public final SocialShareListener listener;

  public QqFinisher(SocialShareListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    this.listener.activity.finish();
  }
}
