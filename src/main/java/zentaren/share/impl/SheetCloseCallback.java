/*
 * Treats hiding of the share bottom sheet as a cancel: on the hidden state it reports a failed
 * share with reason "cancelled" and then finishes the activity. Every other state is ignored, and
 * so is slide movement.
 */
package zentaren.share.impl;

import android.view.View;

import androidx.annotation.NonNull;

import app.sdk.SdkUtils;
import app.social.SocialPlugin;

import com.prilarel.zentaren.share.SocialShareActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class SheetCloseCallback extends BottomSheetBehavior.BottomSheetCallback {
  public final SocialShareActivity activity;

  public SheetCloseCallback(SocialShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onStateChanged(@NonNull View bottomSheet, int newState) {
    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
      SocialPlugin.getSocialInstance().postShareResult(SdkUtils.failureResult("cancelled"));
      this.activity.finish();
    }
  }

  @Override
  public void onSlide(@NonNull View bottomSheet, float slideOffset) {
  }
}
