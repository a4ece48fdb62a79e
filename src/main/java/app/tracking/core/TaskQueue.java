/*
 * Runs database tasks one after another on a single background HandlerThread, created lazily on
 * the first enqueue. Each enqueue first reserves a slot in pendingCount, and DbTask.run gives it
 * back when the task ends. This caps queued plus running tasks at maxPending, 500 by default, and
 * any task beyond that cap is dropped without notice.
 */
package app.tracking.core;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.atomic.AtomicInteger;

public class TaskQueue {
    public static HandlerThread queueThread;
    public static Handler queueHandler;
    public static AtomicInteger pendingCount = new AtomicInteger(0);
    public static int maxPending = 500;

    public static HandlerThread getQueueThread() {
        try {
            if (queueThread == null) {
                queueThread = new HandlerThread("DC_Tracking_Queue");
            }
            // The thread is started only when it is not alive; getLooper on a started
            // HandlerThread waits until its looper is ready.
            if (queueThread != null && !queueThread.isAlive()) {
                queueThread.start();
            }
            return queueThread;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts a QueryTask so the callback runs on the queue thread with an open database, or drops
     * it when the queue is full.
     */
    public static void enqueueCallback(ResultCallback callback) {
        if (!isQueueFull()) {
            getQueueHandler().post(new QueryTask(callback));
        }
    }

    public static void enqueueSql(String sql, Object[] args) {
        if (!isQueueFull()) {
            getQueueHandler().post(new ExecTask(sql, args));
        }
    }

    public static Handler getQueueHandler() {
        if (queueHandler == null) {
            queueHandler = new Handler(getQueueThread().getLooper());
        }
        return queueHandler;
    }

    public static AtomicInteger getPendingCount() {
        return pendingCount;
    }

    // Reserves a pending slot when there is room; the task releases it when it finishes
    public static boolean isQueueFull() {
        if (pendingCount.intValue() >= maxPending) {
            return true;
        }
        pendingCount.incrementAndGet();
        return false;
    }
}
