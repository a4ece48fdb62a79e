/*
 * Base class for work posted to the database queue thread. run opens the writable database and
 * calls the subclass query. If a callback is set, it passes the result and the open database to
 * that callback. The finally block then releases the pending slot and closes the cursor and
 * database, even when query throws.
 */
package app.tracking.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DbTask implements Runnable {
    public ResultCallback callback;

    public Cursor cursor;

    public SQLiteDatabase database;

    public abstract Object query(SQLiteDatabase db);

    @Override
    public void run() {
        try {
            database = LogStorage.getDbHelper().getWritableDb();
            if (callback != null) {
                callback.onResult(query(database), database);
            } else {
                query(database);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // This must run on every path: isQueueFull reserved this slot, and a leaked slot stays
            // counted until the queue refuses all tasks at maxPending.
            TaskQueue.getPendingCount().decrementAndGet();
            closeResources(database, cursor);
        }
    }

    public void closeResources(SQLiteDatabase database, Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                LogStorage.getDbHelper().closeDb(database);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
