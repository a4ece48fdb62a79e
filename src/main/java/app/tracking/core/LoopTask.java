package app.tracking.core;

import android.os.Handler;

import dataeye.sdk.core.SdkCore;

/**
 * One tick of the tracking loop. It uploads, then posts itself again on the loop handler.
 */
public class LoopTask implements Runnable {
    public LoopTask() {
    }

    @Override
    public void run() {
        DebugLog.logMessage("LoopThread run , time:" + System.currentTimeMillis());
        StringBuilder sb = new StringBuilder();
        sb.append("LoopThread run , duration:");
        sb.append(SdkCore.getTimeSinceUpload());
        DebugLog.logMessage(sb.toString());
        // The first tick at or past 10 units since upload uploads once and leaves fast mode. Later
        // ticks then use the longer delays.
        if (TrackingLoop.fastMode && SdkCore.initialized && SdkCore.getTimeSinceUpload() >= 10) {
            TrackingUploader.uploadAsync(SdkCore.getAppContext());
            TrackingLoop.fastMode = false;
        }
        // slowIntervalMs / 1000 is 60 with the default value, so uploads happen on every tick once
        // getTimeSinceUpload() reaches 60. This is compared in the same units as that method.
        if (SdkCore.getTimeSinceUpload() >= TrackingLoop.slowIntervalMs / 1000) {
            DebugLog.logMessage("LoopThread uploadAsync , time:" + System.currentTimeMillis());
            TrackingUploader.uploadAsync(SdkCore.getAppContext());
        }
        // Pick the delay before the next run: fast mode, a set upload interval, or the slow interval
        Handler loopHandler;
        long delay;
        if (TrackingLoop.fastMode) {
            loopHandler = TrackingLoop.getLoopHandler();
            delay = TrackingLoop.fastIntervalMs;
        } else if (SdkCore.uploadInterval != 60000) {
            loopHandler = TrackingLoop.getLoopHandler();
            delay = SdkCore.uploadInterval;
        } else {
            loopHandler = TrackingLoop.getLoopHandler();
            delay = TrackingLoop.slowIntervalMs;
        }
        // Rescheduling happens after every run, so the loop only ends when stopLoop removes the
        // pending callback.
        loopHandler.postDelayed(this, delay);
    }
}
