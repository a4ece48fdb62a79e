package zentaren.share.impl;

import android.view.View;

import app.sdk.SdkUtils;
import app.social.SocialPlugin;

import com.prilarel.zentaren.share.SocialShareActivity;

/**
 * On click, reports a failed share with reason "cancelled" and then finishes the share activity,
 * so the report is sent before the activity closes.
 */
public class CancelClickListener implements View.OnClickListener {
  public final SocialShareActivity activity;
  public CancelClickListener(SocialShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    SocialPlugin.getSocialInstance().postShareResult(SdkUtils.failureResult("cancelled"));
    this.activity.finish();
  }
}
