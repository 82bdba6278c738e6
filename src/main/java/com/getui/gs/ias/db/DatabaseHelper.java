/*
 * Opens the SQLite file "ias.db" at schema version 6 as a process-wide singleton built from
 * SdkConfig.context, and lets each DAO create and drop its own table. On first creation the
 * config, page-event, event and misc DAOs create their tables inside one transaction. Any upgrade
 * or downgrade drops the page-event, misc and event tables and then reruns onCreate, so rows
 * stored in those tables are discarded.
 */
package com.getui.gs.ias.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.getui.gs.ias.core.SdkConfig;
import com.getui.gs.ias.db.dao.ConfigStore;
import com.getui.gs.ias.db.dao.EventDao;
import com.getui.gs.ias.db.dao.MiscDao;
import com.getui.gs.ias.db.dao.PageEventDao;
import com.getui.gs.ias.util.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance = null;

    /**
     * Lazy double-checked creation; SdkConfig.context is read only on the first call, so it must
     * be set before any DAO is first obtained.
     */
    public static DatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(SdkConfig.context);
                }
            }
        }
        return instance;
    }

    /**
     * Changing the version number makes SQLiteOpenHelper call onUpgrade (or onDowngrade when it is
     * lowered) on the next open.
     */
    public DatabaseHelper(Context context) {
        super(context, "ias.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();

            ConfigStore.getInstance().createTable(db);

            PageEventDao.getInstance().createTable(db);

            EventDao.getInstance().createTable(db);
            
        MiscDao.getInstance().createTable(db);

            Logger.debug("DBHelper create tables success!");

            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Logger.debug("DBHelper create tables failed!");
            Logger.error(e);
            // setTransactionSuccessful was not reached, so endTransaction in finally rolls back
            // every table created so far and no partial schema is committed.
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Swaps the version arguments before delegating; onUpgrade ignores both, so a downgrade
        // also drops and recreates the tables.
        onUpgrade(db, newVersion, oldVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("DBHelper drop all tables!");
        // Each drop has its own try so that one failure still lets the other drops and onCreate
        // run.
        try {
        	 PageEventDao.getInstance().dropTable(db);
		} catch (Throwable e) {
			Logger.error(e);
		}
        try {
			 MiscDao.getInstance().dropTable(db);
		} catch (Exception e) {
			Logger.error(e);
		}
        try {
        	 EventDao.getInstance().dropTable(db);
		} catch (Exception e) {
			Logger.error(e);
		}
       
        // Recreates the tables; because onCreate rethrows, a failure here fails the database open.
        onCreate(db);
    }
}
