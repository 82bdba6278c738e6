/*
 * Shared base for the table DAOs: holds the database helper singleton, builds create and drop
 * statements from each subclass's table name and SQL, and transforms stored blobs with a fixed
 * key.
 */
package com.getui.gs.ias.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.getui.gs.ias.db.DatabaseHelper;
import com.getui.gs.ias.util.Rc4Crypto;

public abstract class BaseDao {
	public DatabaseHelper dbHelper;

	public BaseDao() {
		dbHelper = DatabaseHelper.getInstance();
	}
	
	/**
	 * Runs the bytes through the same encrypt call used when writing; the String is built with the
	 * platform default charset.
	 */
	public String decryptToString(byte[] src){
		return new String(encrypt(src));
	}
	
	public byte[] encrypt(byte[] src){
		String key  = "DB_CRYPT_KEY_PLACEHOLDER";
		return Rc4Crypto.crypt(src, key);
	}
	
	public abstract String getCreateTableSql();
	
	public abstract String getTableName();

	public String getDropTableSql() {
		return "drop table if exists " + getTableName();
	}

	public void createTable(SQLiteDatabase db) {
		db.execSQL(getCreateTableSql());
	}

	public void dropTable(SQLiteDatabase db) {
		db.execSQL(getDropTableSql());
	}
	
	
}
