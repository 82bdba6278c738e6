/*
 * Stores page visits in table "p" and reads them back in batches for upload. save turns page name,
 * source and titles into blobs through encrypt, writing the marker "null" for an empty source or
 * web title, tags the row with the current channel and version, trims the table to 2000 rows and
 * triggers an upload check when online. queryPageEvents selects rows for one channel/version pair
 * and buildPageEvent turns each row into a PageInfo; deleteEvents removes such rows by row id
 * inside one transaction.
 */
package com.getui.gs.ias.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.getui.gs.ias.core.IasCoreManager;
import com.getui.gs.ias.core.SdkConfig;
import com.getui.gs.ias.data.db.model.PageInfo;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageEventDao extends BaseDao {
	private static PageEventDao instance = null;

	private PageEventDao() {
	}

	public static PageEventDao getInstance() {
		if (instance == null) {
			synchronized (PageEventDao.class) {
				if (instance == null) {
					instance = new PageEventDao();
				}
			}
		}
		return instance;
	}

	/**
	 * 按渠道号和版本号查询最多 limit 条页面事件，出错时返回 null
	 * @param limit
	 * @param requestChain
	 */
	public List<PageInfo> queryPageEvents(int limit, HashMap<String,String> requestChain) {
		List<PageInfo> list = null;

		Cursor c = null;
		try {
			list = new ArrayList<PageInfo>();
			String q = requestChain.get("q");
			String v = requestChain.get("v");
			List<String> args = new ArrayList<String>();
			// Empty strings count as absent here, while EventDao.queryEvents tests only for null;
			// save never stores an empty q or v, so both forms match rows saved without a channel
			// or version.
			if (!TextUtils.isEmpty(q)) args.add(q);
			if (!TextUtils.isEmpty(v)) args.add(v);
			// No order is given, so which rows fill the limit is left to SQLite.
			c = dbHelper.getReadableDatabase().query("p", null,
					(TextUtils.isEmpty(q) ? "q is null" : "q = ?") + " and " + (TextUtils.isEmpty(v) ? "v is null" : "v = ?"),
					args.toArray(new String[0]), null, null, null, limit + "");

			if (c != null && c.moveToFirst()) {
				do {
					list.add(buildPageEvent(c));
				} while (c.moveToNext());
			}

		} catch (Throwable throwable) {
			Logger.error(throwable);
			// Any failure, including a null requestChain, discards rows already read and returns
			// null, so callers must check for null.
			list = null;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Throwable throwable) {
				Logger.error(throwable);
			}
		}
		return list;
	}


	/**
	 * Picks rows purely by insertion order: the count lowest _id values; a count of 0 deletes
	 * nothing.
	 */
	public void clearOutTimeData(int count) {
		try {
			dbHelper.getWritableDatabase().delete(getTableName(),
					"_id in (select _id from p order by _id ASC limit ?)",
					new String[]{String.valueOf(count)});
			Logger.debug("--- pageEventDao clearOutTimeData count ---" + count);
		} catch (Throwable throwable) {
			Logger.error(throwable);
		}
	}
	
	 /**
	  * The deletes share one transaction; deleteByRowId catches its own errors, so a failed row is
	  * logged and the remaining deletes still commit. A null list is caught and the transaction is
	  * rolled back.
	  */
	 public void deleteEvents(List<PageInfo> ited) {
	       SQLiteDatabase db = null;

	       try {
	           db = dbHelper.getWritableDatabase();
	           db.beginTransaction();

	           for (PageInfo p : ited) {
	               deleteByRowId(p.getRowId());
	           }

	           db.setTransactionSuccessful();
	       } catch (Throwable throwable) {
	           Logger.error(throwable);
	       } finally {
	           if (db != null) {
	               db.endTransaction();
	           }
	       }

	   }

	private void deleteByRowId(long rowId){
	       try {
	           // rowid is the alias of the integer primary key _id, so this matches the value
	           // buildPageEvent read from column 0.
	           dbHelper.getWritableDatabase().delete(getTableName(),"rowid=?", new String[]{""+rowId});
	       } catch (Throwable throwable) {
	           Logger.error(throwable);
	       }
	   }

	/**
	 * e holds the enter time and k the exit time; their difference is only logged, not stored.
	 */
	public boolean save(PageInfo page) {
		try {
			boolean ok = false;
			long res = -1l;

			ContentValues cv = new ContentValues();

			// 当前页面的进入时间保存为此条数据中 e 字段的时间戳
			cv.put("e", String.valueOf(page.getEnterTime()));

			String pageName = page.getPageName();
			if (!TextUtils.isEmpty(pageName)) {
				cv.put("i", encrypt(pageName.getBytes()));
				Logger.debug("page... pageName insert: " + pageName);
			}

			// from 为空时保存 "null"
			if (!TextUtils.isEmpty(page.getFrom())) {
				cv.put("j", encrypt(page.getFrom().getBytes()));
				Logger.debug("page... from insert: " +page.getFrom());
			} else {
				// The "null" marker keeps j and w non-NULL; buildPageEvent maps a decoded "null"
				// web title back to "", while a "null" source is handed on as the text "null".
				cv.put("j", encrypt("null".getBytes()));
			}

			// 退出的时间
			cv.put("k", page.getExitTime());

			String title = page.getTitle();

			if (!TextUtils.isEmpty(title)) {
				cv.put("t", encrypt(title.getBytes()));
			}

			String webTitle = page.getWebViewTitle();
			if (!TextUtils.isEmpty(webTitle)) {
				cv.put("w", encrypt(webTitle.getBytes()));
				Logger.debug("page... webview insert: " +webTitle);
			} else {
				cv.put("w", encrypt("null".getBytes()));
			}

			cv.put("p", page.getIsExit());

			if(!TextUtils.isEmpty(SdkConfig.channelId)) {
				cv.put("q", SdkConfig.channelId);
			}

			if(!TextUtils.isEmpty(SdkConfig.versionName)) {
				cv.put("v", SdkConfig.versionName);
			}

			long timeInterval = page.getExitTime() - page.getEnterTime();
			Logger.debug("page... 上条记录界面的时间间隔为: " + timeInterval +
					" 毫秒，isExit 字段为: " + page.getIsExit());

			res = dbHelper.getWritableDatabase().insert("p", null, cv);

			// page数据插入成功后进行判断，如果 PageEvent 条数过多，清除 PageEvent if insert ok
			if (res > 0) {
				ok = true;

				// The count here covers every row and trimming starts only above 2000; e.g. 2003
				// rows delete the 3 lowest _id rows.
				int count = getCount();
				if (count > 2000) {
					getInstance().clearOutTimeData(count - 2000);
				}

				// 尝试发送
				if (NetworkUtil.isNetworkAvailable(SdkConfig.context)) {	//尝试上传
					IasCoreManager.getInstance().checkUploadStrategy();
				}
			}
			return ok;
		} catch (Throwable throwable) {
			Logger.error(throwable);
		}
		return false;
	}

	private PageInfo buildPageEvent(Cursor cursor){
		PageInfo x = new PageInfo();
       // Column 0 is _id because the query selects all columns; the other fields are looked up by
       // name. e and k were saved as text and getLong converts them back to numbers.
       long rowId = cursor.getLong(0);
		long entertime = cursor.getLong(cursor.getColumnIndexOrThrow("e"));
		long exittime = cursor.getLong(cursor.getColumnIndexOrThrow("k"));
		String isExit = cursor.getString(cursor.getColumnIndexOrThrow("p"));
		byte[] pageName = cursor.getBlob(cursor.getColumnIndexOrThrow("i"));
		byte[] from = cursor.getBlob(cursor.getColumnIndexOrThrow("j"));
		byte[] title = cursor.getBlob(cursor.getColumnIndex("t"));
		byte[] webTitle = cursor.getBlob(cursor.getColumnIndex("w"));
		String qudao = cursor.getString(cursor.getColumnIndex("q"));
		String versionName = cursor.getString(cursor.getColumnIndex("v"));

		String titleStr = "";
		String pageNameStr = "";
		String fromStr = "";
		String webviewTitleStr = "";
		// Title and page name are set only when present; from is always set, as "" when its column
		// is NULL.
		if (title != null) {
			titleStr = decryptToString(title);
			x.setTitle(titleStr);
		}

		if (webTitle != null) {
			webviewTitleStr = decryptToString(webTitle);
			x.setWebViewTitle(webviewTitleStr);
		}

		// The web title set above is replaced by "" when it decodes to the "null" marker written
		// by save.
		if (webTitle != null) {
			if (decryptToString(webTitle).equals("null")) {
				x.setWebViewTitle("");
			}
		}

		if (from != null) {
			fromStr = decryptToString(from);
		}

		if (pageName != null) {
			pageNameStr = decryptToString(pageName);
			x.setPageName(pageNameStr);
		}

		x.setRowId(rowId);
		x.setEnterTime(entertime);
		x.setExitTime(exittime);
		x.setFrom(fromStr);
		x.setIsExit(isExit);

		Logger.log("read page event from db," +
						"rowId :" + rowId +
						",from :" + fromStr +
						",pageName : " + pageNameStr +
						",title : " + titleStr +
						",webview title : " + webviewTitleStr +
						",entertime : " + entertime +
						",exittime : " + exittime,
				",isExit :" + isExit +
						",qudao : " + qudao +
						",version : " + versionName);

		return x;
	}

	@Override
	public String getTableName() {
		return "p";
	}

	/**
	 * Only column 0 is read by position, as _id in buildPageEvent; all other columns are read by
	 * name.
	 */
	@Override
	public String getCreateTableSql() {
		return "create table if not exists p("
				+ "_id integer primary key autoincrement, "
				+ "e text, " //enter time
				+ "i text, " //pageName
				+ "t text, " //title
				+ "w text, " //webview page title
				+ "p text, " //isExit
				+ "j text, " //from
				+ "k text,"
				+ "q text,"   //qudao
				+ "v text" //versionName
				+ ")";
	}
	
    /**
     * Groups rows by (q, v) and returns the pair from the cursor's last row; an empty table or a
     * failed query gives an empty map.
     */
    public HashMap<String,String> getLastChannelVersion(){
        HashMap<String,String> map = new HashMap<String, String>();

        Cursor c = null;

        try {
            c = dbHelper.getReadableDatabase().query(
                    getTableName(),
                    new String[]{
                            "q",
                            "v"
                    },
                    null,
                    new String[0],
                    "q,v",
                    null,
                    null
            );

            if (c != null && c.moveToLast()) {
                map.put("q",c.getString(0));
                map.put("v",c.getString(1));
            }
        } catch (Throwable throwable) {
            Logger.error(throwable);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Throwable throwable) {
                Logger.error(throwable);
            }
        }
        return map;
    }

    /**
     * Counts every row in p with no filter; save compares this total against the 2000-row cap.
     */
    public int getCount() {
        int size = 0;

        Cursor c = null;
        try {
            c = dbHelper.getReadableDatabase().query(getTableName(), null, null, new String[0], null, null, null, null);
            if (c != null) {
                size = c.getCount();
            }
        } catch (Throwable throwable) {
            Logger.error(throwable);
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Throwable throwable) {
                Logger.error(throwable);
            }
        }

        return size;
    }
}
