package app.tracking.core;

import android.database.sqlite.SQLiteDatabase;

/**
 * Called with the open database after an ExecTask has run its statement.
 */
public interface DbCallback {

    /**
     * 数据库准备好回调
     *
     * @param db 数据库
     */
    void onDatabaseReady(SQLiteDatabase db);
}
