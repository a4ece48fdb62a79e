/*
 * Sets the popup activity's title view to text supplied by the page.
 */
package ui;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

public class SetTitleTask implements Runnable {

    public final FVPopupWebviewActivity.PopupJsBridge owner;
    public final String text;

    public SetTitleTask(FVPopupWebviewActivity.PopupJsBridge owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        // The title view is reached through a static accessor on the activity.
        FVPopupWebviewActivity.getTitleView(owner.activity).setText(this.text);
    }
}
