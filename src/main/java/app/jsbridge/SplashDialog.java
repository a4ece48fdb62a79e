/*
 * Splash dialog that shows rotating tips with a load percentage and closes no sooner than a
 * minimum time after it appears. showSplash records the start time and starts the tip loop on a
 * SplashHandler bound to the main looper. setPercent clamps and displays progress and, at 100,
 * schedules the dismissal. The handler, tips, tip index and percent are fields shared with
 * SplashHandler, which reads and updates them directly.
 */
package app.jsbridge;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prilarel.apcc.R;

/**
 * 启动界面提示框
 */
public class SplashDialog extends Dialog {
    public Context context;
    public long shownAt;
    /**
     * Minimum visible time in seconds; it is multiplied by 1000 when compared with millisecond
     * timestamps.
     */
    public long minDurationSeconds = 2;

    public SplashDialog(Context context) {
        super(context, R.style.Splash);
        this.context = context;
    }

    /**
     * Empty by default, so no tip text is shown until a caller assigns an array.
     */
    public String[] tips = new String[0];
    public int tipIndex = 0;
    public int percent = 0;
    public View layout;
    public TextView tipsView;

    public Handler handler = new SplashHandler(this, Looper.getMainLooper());

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the back key so it cannot close the splash; all other keys are handled
        // normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_dialog);
        tipsView = findViewById(R.id.tipsView);
        layout = findViewById(R.id.layout);
    }

    public void onFocusChanged(boolean hasFocus) {
    }

    public void setTipsTextColor(int color) {
        tipsView.setTextColor(color);
    }

    public void setTextInfoVisible(boolean visible) {
        tipsView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Clamps the value to 0..100, e.g. 120 becomes 100 and -5 becomes 0. It then redraws the
     * current tip without advancing tipIndex. With non-empty tips, tipsView must already be set by
     * onCreate.
     */
    public void setPercent(int percent) {
        this.percent = percent;
        if (this.percent > 100) {
            this.percent = 100;
        }
        if (this.percent < 0) {
            this.percent = 0;
        }

        if (tips.length > 0) {
            if (tipIndex >= tips.length) {
                tipIndex = 0;
            }
            tipsView.setText(tips[tipIndex] + "(" + this.percent + "%)");
        }

        // Any value clamped to 100 starts the dismissal. Repeated calls at 100 queue extra
        // messages of type 1, which are removed when the first one is handled.
        if (this.percent == 100) {
            this.dismissAfterMinimum();
        }
    }

    public void setLayoutColor(int color) {
        layout.setBackgroundColor(color);
    }

    public void showSplash() {
        SplashDialog.this.show();
        shownAt = System.currentTimeMillis();
        // Message 0 starts the tip loop, which re-posts itself every second until message 1
        // arrives.
        handler.sendEmptyMessage(0);
    }

    public void dismissAfterMinimum() {
        final long now = System.currentTimeMillis();
        final long duration = now - shownAt;
        // Example: if the dialog was shown 500 ms ago with the 2 s minimum, message 1 is delayed
        // 1500 ms; at 2000 ms or more it is sent at once. If showSplash was never called, shownAt
        // is 0, so dismissal is immediate.
        if (duration >= (minDurationSeconds * 1000L)) {
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessageDelayed(1, (minDurationSeconds * 1000L - duration));
        }
    }
}
