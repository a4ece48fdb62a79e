package zentaren.share.impl;

import android.view.View;

import com.prilarel.zentaren.share.SocialShareActivity;

/**
 * Click listener that sets the activity result code and then closes the activity.
 */
public class ResultClickListener implements View.OnClickListener {
  public final SocialShareActivity.ShareItemAdapter owner;
  public final int resultCode;
  public ResultClickListener(SocialShareActivity.ShareItemAdapter owner, int resultCode) {
    this.owner = owner;
    this.resultCode = resultCode;
  }

  @Override
  public void onClick(View view) {
    // Weibo, QQ and QZone are shared from the sheet, which closes once their outcome arrives.
    if (this.owner.activity.startShare(this.resultCode)) {
      return;
    }
    // setResult must come before finish, or the result code is not passed back to the caller.
    this.owner.activity.setResult(this.resultCode);
    this.owner.activity.finish();
  }
}
