/*
 * Saves replay drawing records as rows of the SQLite draws table through one lazily created
 * instance whose helper is built from the engine's context. save accepts any object but writes a
 * row only for ReplayDrawData, storing its time, data, page number and toString form; null and
 * other types are ignored, exceptions are printed, and the database is closed after every call.
 * save is synchronized, so calls through the instance run one at a time.
 */
package com.bokecc.sdk.mobile.live.draw.store;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bokecc.sdk.mobile.live.DWLiveEngine;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayDrawData;

/**
 * 回放画笔数据的本地存储
 * 
 */
public class DrawDataStore {

	public static final String TABLE_NAME = "draws";

	private static final String COLUMN_ID = "id";

	private static final String COLUMN_TIME = "time";

	private static final String COLUMN_DATA = "data";

	private static final String COLUMN_PAGE_NUM = "pageNum";

	private static final String COLUMN_DRAW_DATA = "drawData";

	public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement," + COLUMN_TIME + " integer," + COLUMN_DATA + " text," + COLUMN_PAGE_NUM
			+ " PAGE_NUM," + COLUMN_DRAW_DATA + " text)";

	private DrawDataDbHelper dbHelper;

	private DrawDataStore() {
		// The engine instance must already have a context when getInstance is first called,
		// because the holder class builds the store during its initialization.
		dbHelper = new DrawDataDbHelper(DWLiveEngine.getInstance().getContext());
	}

	public static class InstanceHolder {
		public static DrawDataStore INSTANCE = new DrawDataStore();

		public static DrawDataStore getInstance() {
			return INSTANCE;
		}
	}

	public static DrawDataStore getInstance() {
		return InstanceHolder.getInstance();
	}

	/**
	 * 保存
	 * 
	 * @param t T
	 * @param <T> 泛型参数
	 */
	public synchronized <T> void save(T t) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			if (t != null) {
				if (t instanceof ReplayDrawData) {
					ReplayDrawData drawData = (ReplayDrawData) t;
					ContentValues values = new ContentValues();
					values.put(COLUMN_TIME, drawData.getTime());
					values.put(COLUMN_DATA, drawData.getData());
					values.put(COLUMN_PAGE_NUM, drawData.getPageNum());
					values.put(COLUMN_DRAW_DATA, drawData.toString());
					db.insert(TABLE_NAME, null, values);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}
