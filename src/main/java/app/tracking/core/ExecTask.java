/*
 * Database task that executes one SQL statement, using bind arguments only when bindArgs is
 * non-null. It then calls onComplete with the still-open database before DbTask closes it, and
 * returns null.
 */
package app.tracking.core;

import android.database.sqlite.SQLiteDatabase;

public class ExecTask extends DbTask {
    public DbCallback onComplete;

    public String sql;

    public Object[] bindArgs;

    public ExecTask(String sql, Object[] args) {
        this.sql = sql;
        this.bindArgs = args;
    }

    @Override
    public Object query(SQLiteDatabase db) {

        if (bindArgs == null)
            db.execSQL(sql);
        else
            db.execSQL(sql, bindArgs);

        if (onComplete != null) {
            onComplete.onDatabaseReady(db);
        }

        return null;
    }


}
