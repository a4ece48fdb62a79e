/*
 * Task whose query only returns a new Object, used to hand the open database to its callback.
 */
package app.tracking.core;

import android.database.sqlite.SQLiteDatabase;

public class QueryTask extends DbTask {
    public QueryTask(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object query(SQLiteDatabase db) {
        return new Object();
    }
}
