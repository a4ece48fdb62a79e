/*
 * Runs the periodic upload loop: one shared LoopTask posted on its own HandlerThread, which
 * reposts itself after each run. startLoop posts it at once and sets fastMode, so the short
 * interval applies until the first upload. stopLoop removes any pending run. loopScheduled keeps a
 * second startLoop from posting another copy.
 */
package app.tracking.core;

import android.os.Handler;
import android.os.HandlerThread;

public class TrackingLoop {
    public static HandlerThread loopThread;
    public static Handler loopHandler;
    public static int fastIntervalMs = 6000;
    public static int slowIntervalMs = 60000;
    public static boolean fastMode = true;
    public static final Runnable loopTask = new LoopTask();
    public static boolean loopScheduled = false;

    public static HandlerThread getLoopThread() {
        try {
            if (loopThread == null) {
                loopThread = new HandlerThread("DC_Tracking_LoopThread");
            }
            if (loopThread != null && !loopThread.isAlive()) {
                loopThread.start();
            }
            return loopThread;
        } catch (Exception e) {
            return null;
        }
    }

    public static void startLoop() {
        if (!loopScheduled) {
            obtainHandler().removeCallbacks(loopTask);
            obtainHandler().post(loopTask);
            loopScheduled = true;
            fastMode = true;
        }
    }

    public static void stopLoop() {
        if (loopScheduled) {
            obtainHandler().removeCallbacks(loopTask);
            loopScheduled = false;
        }
    }

    /**
     * Returns loopHandler without creating it, so LoopTask depends on startLoop having created it
     * through obtainHandler.
     */
    public static Handler getLoopHandler() {
        return loopHandler;
    }

    public static Handler obtainHandler() {
        if (loopHandler == null) {
            loopHandler = new Handler(getLoopThread().getLooper());
        }
        return loopHandler;
    }
}
