/*
 * Opens the SDK's SQLite database at schema version 12, named per app id as
 * dataeye_tracking_database_<appId>.db. It holds an agenda table and a history table, each with an
 * autoincrement _id plus one text payload column. Creating the database, or upgrading from any
 * version below 12, drops and recreates both tables, discarding stored rows.
 */
package app.tracking.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import dataeye.sdk.core.SdkConfig;

public class TrackingDbHelper extends SQLiteOpenHelper {

	public static String DB_NAME_FORMAT = "dataeye_tracking_database_%1$s.db";

	public final String dropAgendaSql = "DROP TABLE IF EXISTS dataeye_agenda_log";

	public final String dropHistorySql = "DROP TABLE IF EXISTS dataeye_history_log";

	public final String createAgendaSql = "CREATE TABLE dataeye_agenda_log  "
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, agenda_data TEXT not null default ''   )";

	public final String createHistorySql = "CREATE TABLE dataeye_history_log  "
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, history_data VARCHAR not null default ''   )";

	/**
	 * Returns null instead of throwing when the database cannot be opened, so callers must check
	 * for null.
	 */
	public SQLiteDatabase getWritableDb() {
		try {
			return getWritableDatabase();
		} catch (Exception ex) {
			DebugLog.logWithThread("Invoke getSQLiteDatabase error, reason:" + ex.getMessage(), ex);
			return null;
		}
	}

	public void closeDb(SQLiteDatabase db) {

		if (db != null) {
			db.close();
		}

	}

	/**
	 * @param ctx
	 *            Context object
	 */
	public TrackingDbHelper(Context ctx) {

		// The name comes from getAppId, which reads preferences until the SDK is initialized, so
		// the app id must be saved before this runs.
		super(ctx,
				String.format(DB_NAME_FORMAT, SdkConfig.getAppId(ctx)), null,
				12);

	}

	public final void createAgendaTable(SQLiteDatabase db) {

		db.execSQL(dropAgendaSql);
		db.execSQL(createAgendaSql);

	}

	public final void createHistoryTable(SQLiteDatabase db) {

		db.execSQL(dropHistorySql);
		db.execSQL(createHistorySql);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		createAgendaTable(db);
		createHistoryTable(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (oldVersion < 12) {
			// upgrade
			createAgendaTable(db);
			createHistoryTable(db);

		}

	}
}
