package zentaren.share.impl;

import app.social.callback.ShareListener;
import app.social.callback.ShareResult;

import com.prilarel.zentaren.share.SocialShareActivity;

/**
 * Turns share SDK outcomes into reports on SocialPlugin and closes the share activity. Each
 * callback posts two tasks to the activity's handler: a finish with no delay and the report 100 ms
 * later, so the activity is already finishing when the result goes out. Success is reported as
 * "qq", cancel as "cancel", and an error with its ShareResult message.
 */
public class SocialShareListener implements ShareListener {
  public final SocialShareActivity activity;

  public SocialShareListener(SocialShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSuccess(Object response) {
    SocialShareActivity.getHandler(activity).postDelayed(new DelayedQqReport(this), 100);
    SocialShareActivity.getHandler(activity).post(new QqFinisher(this));
  }

  @Override
  public void onCancel() {
    SocialShareActivity.getHandler(activity).postDelayed(new DelayedCancelReport(this), 100);
    SocialShareActivity.getHandler(activity).post(new CancelFinisher(this));
  }

  @Override
  public void onError(ShareResult result) {
    SocialShareActivity.getHandler(activity).postDelayed(new DelayedShareResultReport(this, result), 100);
    SocialShareActivity.getHandler(activity).post(new ErrorFinisher(this));
  }
}
