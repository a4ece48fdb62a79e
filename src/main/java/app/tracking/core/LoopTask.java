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
        sb.append(SdkCore.getUptime());
        DebugLog.logMessage(sb.toString());
        // The first tick at or past 10 units of uptime uploads once and leaves fast mode. Later
        // ticks then use the longer delays.
        if (TrackingLoop.fastMode && SdkCore.initialized && SdkCore.getUptime() >= 10) {
            TrackingUploader.uploadAsync(SdkCore.getAppContext());
            TrackingLoop.fastMode = false;
        }
        // slowIntervalMs / 1000 is 60 with the default value, so uploads happen on every tick once
        // uptime reaches 60. This is compared in the same units as getUptime.
        if (SdkCore.getUptime() >= ((long) (TrackingLoop.slowIntervalMs / 1000))) {
            DebugLog.logMessage("LoopThread uploadAsync , time:" + System.currentTimeMillis());
            TrackingUploader.uploadAsync(SdkCore.getAppContext());
        }
        // Pick the delay before the next run: fast mode, a configured idle time, or the slow interval
        Handler loopHandler;
        long j;
        if (TrackingLoop.fastMode) {
            loopHandler = TrackingLoop.getLoopHandler();
            j = (long) TrackingLoop.fastIntervalMs;
        } else if (SdkCore.maxIdleTime != 60000) {
            loopHandler = TrackingLoop.getLoopHandler();
            j = SdkCore.maxIdleTime;
        } else {
            loopHandler = TrackingLoop.getLoopHandler();
            j = (long) TrackingLoop.slowIntervalMs;
        }
        // Rescheduling happens after every run, so the loop only ends when stopLoop removes the
        // pending callback.
        loopHandler.postDelayed(this, j);
    }
}
