/*
 * Runs when the queue supplies a database: sends the current data, then stored history only if
 * that first upload succeeded.
 */
package app.tracking.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 后台执行上报任务
 * 
 */
public class UploadTask implements ResultCallback {
	public final Context context;

	public UploadTask(Context ctx) {
		context = ctx;
	}

	@Override
	public void onResult(Object result, SQLiteDatabase db) {
		if (TrackingUploader.uploadRealtime(context, db))
			TrackingUploader.uploadHistory(context, db);
	}

}
