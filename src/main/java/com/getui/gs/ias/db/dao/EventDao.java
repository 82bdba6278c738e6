/*
 * Stores events in table "e" and reads them back in batches for upload. save turns the event id,
 * details and data into blobs through encrypt, tags each row with the current channel (q), version
 * (v) and a flag g, trims the table toward 2000 rows and asks IasCoreManager to check its upload
 * strategy when the network is up. queryEvents returns one batch for a channel/version pair,
 * holding back rows whose g is "1" until ten seconds after their begin time; markSent clears g.
 * Rows can also be removed by id list, by begin time or by insertion order.
 */
package com.getui.gs.ias.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.getui.gs.ias.core.IasCoreManager;
import com.getui.gs.ias.core.SdkConfig;
import com.getui.gs.ias.entities.Event;
import com.getui.gs.ias.util.Logger;
import com.getui.gs.ias.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EventDao extends BaseDao {
	private static EventDao instance;

	private EventDao() {
	}

	public static synchronized EventDao getInstance() {
		if (instance == null) {
			instance = new EventDao();
		}
		return instance;
	}
	
    /**
     * 从本地查询事件
     */
    public List<Event> queryEvents(HashMap<String, String> requestChain){
    	// If requestChain is null the exception is caught after the list is created, so callers
    	// get an empty list rather than null; other failures return whatever rows were read so
    	// far.
    	List<Event> events = null;
        Cursor c = null;
        try {
        	events = new ArrayList<Event>();
            // w is ten seconds ago; a row with g = "1" is returned only once its begin time is
            // before w, e.g. at now = 100000 a g=1 row with b = 95000 is skipped and one with b =
            // 85000 is included.
            long w = System.currentTimeMillis() - 10*1000;
            String q = requestChain.get("q");
            String v = requestChain.get("v");
            // Arguments follow the placeholder order: q and v only when non-null, matching the "is
            // null" branches, then "1" for g and w for b.
            List<String> args = new ArrayList<String>();
            if (q != null) {
                args.add(q);
            }
            if (v != null) {
                args.add(v);
            }
            args.add("1");
            args.add(String.valueOf(w));
            // The limit is SdkConfig.eventBatchSize and no order is given, so which rows form the
            // batch is left to SQLite.
            c = dbHelper.getReadableDatabase().query("e", null, (q == null ? "q is null" : "q = ?") +
                    (v == null ? " and v is null " : " and v = ? ") +
                    "and ((g != ?) or (b < ?))",
                    args.toArray(new String[0]), null, null, null , String.valueOf(SdkConfig.eventBatchSize));
            if (c != null) {
                while (c.moveToNext()) {
                	Event event = new Event();
                	// Columns are read by position in create order: _id, i, b, e, y, p, d, c, q,
                	// v; ex and g are not read.
                	int id = c.getInt(0);
                	byte[] eventId = c.getBlob(1);
                	// A NULL b or e reads back as 0 and the > 0 checks below leave it unset on the
                	// event.
                	long begin = c.getLong(2);
                	long end = c.getLong(3);
                	int type = c.getInt(4);
                	byte[] json = c.getBlob(5);
                	byte[] data = c.getBlob(6);
                	int category = c.getInt(7);
                	String channelId = c.getString(8);
                	String versionName = c.getString(9);

                	if (id != -1) {
                		event.setId(id);
                	}

                	if (eventId != null) {
                		event.setEventId(decryptToString(eventId));
                	}

                	if (begin > 0) {
                		event.setBeginTime(begin);
                	}

                	if (end > 0) {
                		event.setEndTime(end);
                	}

                	if (type != -1) {
                		event.setType(type);
                	}

                	if (category != -1) {
                		event.setCategory(category);
                	}

                	if (json != null) {
                		try {
							// Details that do not decode to valid JSON are logged and the event is
							// still added without them.
							event.setJsonObject(new JSONObject(new String(decryptToString(json))));
						} catch (Exception e) {
							Logger.error(e);
						}
                	}

                	if (data != null) {
                		event.setData(decryptToString(data));
                	}
                	
                	if (channelId != null) {
                		event.setQudao(channelId);
                	}
                	
                	if (versionName != null) {
                		event.setVersion(versionName);
                	}

                	events.add(event);
                }
            }
        } catch (Exception e) {
        	Logger.error(e);
        } finally {
        	try {
        		if (c != null) {
        			c.close();
        		}
			} catch (Throwable e) {
				Logger.error(e);
			}
        }
        return events;
    }


	/**
	 * Deletes the count rows with the lowest _id, the earliest inserted; a count of 0 deletes
	 * nothing.
	 */
	public void deleteOldest(int count) {
		try {
			dbHelper.getWritableDatabase().delete(getTableName(),
					"_id in (select _id from e order by _id ASC limit ?)",
					new String[] { String.valueOf(count) });
			Logger.debug("--- count count count ---");
		} catch (Throwable throwable) {
			Logger.error(throwable);
		}
	}

	/**
	 * 按开始时间删除事件
	 * @param bt
	 * @return
	 */
	public boolean deleteByBeginTime(long bt) {
		try {
			
				 // bt is concatenated into the IN clause, so every row with that begin time is
				 // removed; true is returned whether or not the delete succeeded.
				 dbHelper.getWritableDatabase().delete(getTableName(),"b IN ("+bt+")", new String[]{});	
		} catch (Exception e) {
			Logger.error(e);
		} 
		return true;
	}

	

	/**
	 * Returns false without writing when the SDK is disabled, and on any exception.
	 */
	public boolean save(Event e, boolean g) {
       try {
           if (!SdkConfig.enabled) {
               return false;
           }

           boolean ok = false;
           int type = e.getType();
           String eventId = e.getEventId();
           long begin = e.getBeginTime();
           long end = e.getEndTime();
           JSONObject details = e.getJsonObject();
           String data = e.getData();
           int category = e.getCategory();

           // A type 1 event keeps its category only when it is 1; any other value, including -1,
           // is stored as 0.
           if (type == 1 && category != 1) {
               category = 0;
           }

           ContentValues cv = new ContentValues();

           // Only non-empty or positive values are put, so absent fields stay NULL and are skipped
           // by the guards in queryEvents.
           if (!TextUtils.isEmpty(eventId)) {
               cv.put("i", encrypt(eventId.getBytes()));
           }

           if (begin > 0) {
               cv.put("b", begin);
           }

           if (end > 0) {
               cv.put("e", end);
           }

           if (type != -1) {
               cv.put("y", type);
           }

           if (category != -1) {
               cv.put("c", category);
           }

           if (details != null) {
               cv.put("p", encrypt(details.toString().getBytes()));
           }

           if (!TextUtils.isEmpty(data)) {
               cv.put("d", encrypt(data.getBytes()));
           }

           // q and v come from SdkConfig at save time, not from the event, so queryEvents and
           // getLastChannelVersion group rows by the channel and version in effect when they were
           // recorded.
           if (!TextUtils.isEmpty(SdkConfig.channelId)) {
               cv.put("q", SdkConfig.channelId);
           }

           if (!TextUtils.isEmpty(SdkConfig.versionName)) {
               cv.put("v", SdkConfig.versionName);
           }
		   // g is stored as "1" or "0"; queryEvents and getCount hold back "1" rows for ten
		   // seconds after their begin time, and markSent resets it to "0".
		   cv.put("g", g ? "1" : "0");

           Logger.debug("save channelId: " + SdkConfig.channelId + " and versionName: " + SdkConfig.versionName);

           long res = dbHelper.getWritableDatabase().insert("e", null, cv);

           // Types 13, 14 and 15 report success whatever the insert returned and skip trimming and
           // the upload check.
           if (type == 13 || type == 15 || type == 14) {
               ok = true;
           } else if (res > 0) {
               ok = true;

               // getCount counts only rows queryEvents could return, so held-back rows are outside
               // the 2000 cap, while deleteOldest removes by _id alone; e.g. 2005 counted rows
               // delete the 5 lowest _id rows, and exactly 2000 deletes none.
               int count = this.getCount();

               if (count >= 2000) {
                   EventDao.getInstance().deleteOldest(count - 2000);
               }

               if (NetworkUtil.isNetworkAvailable(SdkConfig.context)) {
                   IasCoreManager.getInstance().checkUploadStrategy();
               }
           }

           return ok;
       } catch (Exception e2) {
           Logger.error(e2);
           return false;
       }
   }
    
    /**
     * Builds a list such as "3,7,9" by cutting the trailing comma; an empty list makes substring
     * throw, which is logged, and true is returned in every case.
     */
    public boolean deleteByIds(List<Integer> ids){
		try {
			StringBuilder builder = new StringBuilder();
			for (Integer integer : ids) {
				builder.append(integer);
				builder.append(",");
			}
			dbHelper.getWritableDatabase().delete(getTableName(), "_id IN ("+ builder.toString().substring(0, builder.toString().length()-1)+")",new String[]{});
		} catch (Exception e) {
			Logger.error(e);
		}
		return true;
	}

	@Override
	public String getTableName() {
		return "e";
	}

	/**
	 * Sets g to "0" on every row with this begin time, making those rows eligible for queryEvents
	 * at once.
	 */
	public void markSent(long beginTime) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL(String.format("UPDATE %s SET g = ? WHERE b = ?", getTableName()), new String[]{"0", String.valueOf(beginTime)});
		} catch (Throwable throwable) {
			Logger.error(throwable);
		}
	}

	/**
	 * queryEvents reads these columns by index, so their order up to v must stay as is.
	 */
	@Override
	public String getCreateTableSql() {
		return "create table if not exists e("
				+ "_id integer primary key autoincrement, "
				+ "i text, "
				+ "b text, "
				+ "e text, "
				+ "y integer, "
				+ "p text, "
				+ "d text,"
				+ "c text, "
				+ "q text, "
				+ "v text,"
				+ "ex text,"
				+ "g text"
				+ ")";
	}
	
    /**
     * Counts through the cursor using the same g/b filter as queryEvents but without the q/v
     * restriction.
     */
    public int getCount() {
        int count = 0;

        Cursor c = null;
        try {
            long w = System.currentTimeMillis() - 10*1000;
            c = dbHelper.getReadableDatabase().query(getTableName(), null, "(g != ?) or (b < ?)", new String[]{"1", String.valueOf(w)}, null, null,null, null);
            if (c != null) {
                count = c.getCount();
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

        return count;
    }

    /**
     * Groups rows by (q, v) and orders the groups by their highest _id, so the cursor's last row
     * is the most recently saved pair; an empty table gives an empty map, and NULL q or v values
     * are put as null.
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
                    "max(_id)"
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
}
