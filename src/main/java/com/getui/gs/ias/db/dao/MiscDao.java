/*
 * Singleton DAO that only declares table "t" with columns y, d and t for the helper to create and
 * drop; it has no query or insert methods of its own.
 */
package com.getui.gs.ias.db.dao;

public class MiscDao extends BaseDao {
	private static MiscDao instance;

	private MiscDao() {
	}

	public static synchronized MiscDao getInstance() {
		if (instance == null) {
			instance = new MiscDao();
		}
		return instance;
	}

	@Override
	public String getTableName() {
		return "t";
	}

	@Override
	public String getCreateTableSql() {
		return "create table if not exists t("
				+ "_id integer primary key autoincrement, "
				+ "y integer, "
				+ "d text, "
				+ "t text)";
	}
}
