/*
 * A click listener that closes the popup web activity straight away, with no exit animation.
 */
package ui;

import android.view.View;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

public class ActivityFinishListener implements View.OnClickListener {
    public final FVPopupWebviewActivity activity;

    public ActivityFinishListener(FVPopupWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        // Zero resource ids turn off the transition animation for this finish.
        activity.overridePendingTransition(0, 0);
    }
}
