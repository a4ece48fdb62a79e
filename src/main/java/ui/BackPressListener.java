package ui;

import android.view.View;

import com.prilarel.fvsdkbase.ui.FVPopupWebviewActivity;

public class BackPressListener implements View.OnClickListener {
    public final FVPopupWebviewActivity activity;

    public BackPressListener(FVPopupWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The button first walks back through the WebView history; only once that is exhausted
        // does it close the activity, and only if getCanClose allows it.
        if (FVPopupWebviewActivity.webView.canGoBack()) {
            FVPopupWebviewActivity.webView.goBack();
        } else {
            if (FVPopupWebviewActivity.getCanClose(activity)) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
