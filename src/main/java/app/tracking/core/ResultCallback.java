package app.tracking.core;

import android.database.sqlite.SQLiteDatabase;

/**
 * Receives the task's result together with the database the task used.
 */
public interface ResultCallback {

    /**
     * CRUD 返回结果回调接口
     *
     * @param result 返回结果
     * @param db     数据库操作类
     */
    void onResult(Object result, SQLiteDatabase db);
}
