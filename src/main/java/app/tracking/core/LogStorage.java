/*
 * Stores encoded events in an agenda table and upload history in a history table, each row holding
 * a payload as hex text. The database is the one opened through TrackingDbHelper. init creates one
 * instance, whose constructor sets the static dbHelper, and the load methods decode rows back
 * through PayloadReader. saveAgenda only queues its insert through TaskQueue. The load and delete
 * methods run directly on the database handle the caller passes in.
 */
package app.tracking.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import tracker.sdk.android.codec.EncodedPayload;
import tracker.sdk.android.codec.HexUtil;
import tracker.sdk.android.codec.PayloadReader;
import tracker.sdk.android.model.EventRecord;
import tracker.sdk.android.model.HistoryRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * agenda
 * 
 * history
 */
public class LogStorage {

	/**
	 * Ids of agenda rows read by loadAgendaLogs, gathered across calls until clearLoadedIds. An id
	 * is added before its row is decoded, so rows that fail to decode are listed too.
	 */
	public static ArrayList loadedIds = new ArrayList();

	public static void clearLoadedIds() {
		loadedIds.clear();
	}

	/**
	 * 事件存储表
	 */
	private static final String EVENT_LOG_TABLE = "dataeye_agenda_log";

	/**
	 * DB
	 */
	public static TrackingDbHelper dbHelper;

	public static TrackingDbHelper getDbHelper() {
		return dbHelper;
	}

	/**
	 * 日志存储类
	 */
	public LogStorage(Context context) {

		// Each construction replaces the shared helper; the null check in init keeps this to one
		// construction.
		dbHelper = new TrackingDbHelper(context);
	}

	public static void init(Context context) {
		if (instance != null) {
			return;
		}
		instance = new LogStorage(context);
	}

	public static LogStorage instance;

	/**
	 * @return instance of LogStorage
	 */
	public static LogStorage getInstance() {
		return instance;
	}

	/**
	 * 读取agenda表中的全部事件，按_id倒序，并记录已读取的_id
	 */
	public ArrayList loadAgendaLogs(Context context, SQLiteDatabase db) {

		// Newest rows first, since _id autoincrements.
		String orderBy = " _id desc ";
		Cursor cursor = db.query(EVENT_LOG_TABLE, null, null, null, null, null,
				orderBy, null);

		ArrayList logsList = new ArrayList();

		// Any error while reading ends the loop; rows decoded so far are still returned and the
		// cursor is still closed.
		try {

			int rowsCount = cursor.getCount();

			if (rowsCount != 0) {

				cursor.moveToFirst();

				do {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));

					loadedIds.add(id);

					String valueStr = cursor.getString(cursor
							.getColumnIndex("agenda_data"));
					EventRecord event = new EventRecord();
					try {
						event.readFrom(new PayloadReader(HexUtil.fromHex(valueStr)));
						logsList.add(event);
					} catch (Throwable ex) {
						// a row that fails to decode is left out; the rows after it are still read
					}

				} while (cursor.moveToNext());
			}

		} catch (Throwable ex) {
		} finally {
			cursor.close();
		}

		return logsList;
	}

	public void saveHistory(Context context, SQLiteDatabase db,
			EncodedPayload payload) {

		if (instance == null) {
			LogStorage.init(context);
		}

		db.execSQL(
				"insert  or replace into dataeye_history_log( history_data )  values( ? )",
				new Object[] { HexUtil.toHex(payload.toBytes()) });
	}

	public void deleteHistory(Context context, SQLiteDatabase db, Integer id) {

		if (instance == null) {
			LogStorage.init(context);
		}

		// The id is formatted into the SQL text; a null id gives _id = null, which matches no row.
		String sql = String.format("DELETE FROM dataeye_history_log WHERE _id = %s", id + "");
		db.execSQL(sql);
	}

	public void deleteAgenda(Context context, SQLiteDatabase db,
			List ids) {
		if (instance == null) {
			LogStorage.init(context);
		}

		// Example: ids [4, 7, 9] give WHERE _id IN (4,7,9).
		String sql = String.format("DELETE FROM dataeye_agenda_log WHERE _id IN (%s)",
						TextUtils.join(",", ids.toArray()));
		db.execSQL(sql);
	}

	/**
	 * 从agenda队列中保存事件数据
	 */
	public void saveAgenda(Context context, EncodedPayload payload) {

		if (instance == null) {
			LogStorage.init(context);
		}

		String sql = "insert  or replace into dataeye_agenda_log(agenda_data)  values(?)";
		// The payload bytes are stored as a hex string, the same form loadAgendaLogs decodes with
		// fromHex.
		Object[] bindArgs = new Object[] { HexUtil.toHex(payload.toBytes()) };
		// The statement is handed to TaskQueue rather than run on a database here.
		TaskQueue.enqueueSql(sql, bindArgs);
	}

	/**
	 * history表
	 */
	public HashMap loadHistoryLogs(Context context, SQLiteDatabase db) {

		if (instance == null) {
			LogStorage.init(context);
		}

		String orderBy = " _id desc ";
		Cursor cursor = db.query("dataeye_history_log", new String[] { "*" },
				null, null, null, null, orderBy, null);

		// Keyed by row _id, the same value deleteHistory takes.
		HashMap logsList = new HashMap();

		try {

			int rowsCount = cursor.getCount();

			if (rowsCount != 0) {

				cursor.moveToFirst();

				do {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));

					String historyHex = cursor.getString(cursor
							.getColumnIndex("history_data"));

					HistoryRecord record = new HistoryRecord();
					try {
						record.readFrom(new PayloadReader(HexUtil.fromHex(historyHex)));
						logsList.put(id, record);
					} catch (Throwable ex) {
						// a row that fails to decode is left out; the rows after it are still read
					}

				} while (cursor.moveToNext());
			}

		} catch (Throwable ex) {
		} finally {
			cursor.close();
		}

		return logsList;
	}

}
