/*
 * Listener handed to the advertising-id request; onResult ignores its code and value and reports
 * activation using the context and act time captured at construction.
 */
package app.tracking.core;

import android.content.Context;

import device.ids.ResultListener;

public class ActivationCallback implements ResultListener {
    public final int actTime;
    public final Context context;

    public ActivationCallback(Context context, int actTime) {
        this.context = context;
        this.actTime = actTime;
    }

    @Override
    public void onResult(int code, String value) {
        UidManager.reportActivation(this.context, this.actTime);
    }
}
