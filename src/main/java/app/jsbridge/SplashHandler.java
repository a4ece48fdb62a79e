/*
 * Main-looper handler that drives SplashDialog. Message 0 shows the next tip with the current
 * percent and re-posts itself after one second. Message 1 stops that loop and dismisses the
 * dialog.
 */
package app.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SplashHandler extends Handler {
    public final SplashDialog owner;

    public SplashHandler(SplashDialog owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0: {
                int tipsSize = owner.tips.length;
                // Dropping queued 0s first keeps a single loop running even if message 0 was sent
                // more than once.
                owner.handler.removeMessages(0);
                if (tipsSize > 0) {
                    if (owner.tipIndex >= tipsSize) {
                        owner.tipIndex = 0;
                    }
    
                    owner.tipsView.setText(owner.tips[owner.tipIndex] + "(" + owner.percent + "%)");
                    // The index may reach the array length here; it wraps to 0 on the next tick.
                    owner.tipIndex++;
                }
                owner.handler.sendEmptyMessageDelayed(0, 1000);
                break;
            }
            case 1: {
                owner.handler.removeMessages(0);
                owner.handler.removeMessages(1);
                owner.dismiss();
                break;
            }
        }
    }
}
