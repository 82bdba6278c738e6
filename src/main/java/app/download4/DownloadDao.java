/*
 * Reads the download records stored as DownloadInfo rows in a local xUtils database, through one
 * lazily created shared instance. Each query builds a selector on the same DbManager and filters
 * by commodity, course, module, terrace, pdftype or alystate. Some queries return whole rows;
 * others return grouped DbModel rows for summaries. Every query catches DbException, logs it and
 * returns an empty list, so callers get a non-null list whether there are results, no results or a
 * database failure.
 */
package app.download4;

import com.prisavan.download.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

import app.download3.DownloadState;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.db.table.DbModel;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 缓存数据操作
 */
public class DownloadDao {

    /**
     * Shared instance filled by getInstance; it stays null until the first call.
     */
    public static volatile DownloadDao instance;
    /**
     * Database handle that every query in this class uses; it is set once in the constructor.
     */
    public DbManager db;

    public DownloadDao() {
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbName("bkktdownload")
                .setDbVersion(2);
        db = x.getDb(config);
    }

    public static DownloadDao getInstance() {
        // Double-checked lazy creation. The field is volatile, so the check outside the lock
        // sees a fully constructed instance on another thread.
        if (instance == null) {
            synchronized (DownloadDao.class) {
                if (instance == null) {
                    instance = new DownloadDao();
                }
            }
        }
        return instance;
    }

    /**
     * 获取缓存课件汇总列表
     *
     * @return 缓存列表
     */
    public List<DbModel> getCommoditySummaries() {
        List<DbModel> list = null;
        try {
            // Groups all rows by commodityid and returns one DbModel per commodity holding its
            // category and title, geshu as the row count and daxiao as the summed filelength; for
            // example, three rows of 100, 200 and 300 bytes give geshu 3 and daxiao 600.
            list = db.selector(DownloadInfo.class)
                    .groupBy("commodityid")
                    .select("categorytitle,commoditytitle,commodityid,count(commodityid) as geshu,SUM(filelength) as daxiao")
                    .findAll();
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
        // A null result, whether from findAll or from a caught DbException, is replaced by an
        // empty list; every query below ends with the same fallback.
        return list == null ? new ArrayList<DbModel>() : list;
    }


    /**
     * 获取课件缓存的pdf
     */
    public List<DownloadInfo> findFinishedPdfs(String commodityId, String pdfType) {
        List<DownloadInfo> list = null;
        try {
            // Matches one commodity with terrace '4', the given pdftype and the FINISHED alystate;
            // all four conditions must hold.
            list = db.selector(DownloadInfo.class)
                    .where("commodityid", "=", commodityId)
                    .and("terrace", "=", "4")
                    .and("pdftype", "=", pdfType)
                    .and("alystate", "=", DownloadState.FINISHED)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<DownloadInfo>() : list;
    }

    /**
     * 获取课件缓存数据列表
     *
     * @param commodityId 课件ID
     * @return 缓存列表
     */
    public List<DownloadInfo> findByCommodity(String commodityId) {
        List<DownloadInfo> list = null;
        try {
            list = db.selector(DownloadInfo.class)
                    .where("commodityid", "=", commodityId)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<DownloadInfo>() : list;
    }


    /**
     * 获取课件完成缓存的课件
     */
    public List<DownloadInfo> findFinishedByCommodity(String commodityId) {
        List<DownloadInfo> list = null;
        try {
            // Uses the same filter as findFinishedPdfs without the pdftype condition, so it
            // returns finished terrace-4 rows of every type.
            list = db.selector(DownloadInfo.class)
                    .where("commodityid", "=", commodityId)
                    .and("terrace", "=", "4")
                    .and("alystate", "=", DownloadState.FINISHED)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<DownloadInfo>() : list;
    }


    /**
     * 获取课件中缓存的pdf类型
     */
    public List<DbModel> findPdfTypes(String commodityId) {
        List<DbModel> list = null;
        try {
            // Grouping by pdftype and selecting only that column yields one DbModel per distinct
            // type among the finished terrace-4 rows; two PDFs of type A and one of type B give
            // two rows.
            list = db.selector(DownloadInfo.class)
                    .where("commodityid", "=", commodityId)
                    .and("terrace", "=", "4")
                    .and("alystate", "=", DownloadState.FINISHED)
                    .groupBy("pdftype")
                    .select("pdftype")
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<DbModel>() : list;
    }


    /**
     * 获取模块缓存汇总列表
     */
    public List<DbModel> getModuleSummaries(String commodityId) {
        List<DbModel> list = null;
        try {
            // The raw group-by clause groups on courseid and moduleid together, so a module id
            // that appears under two courses yields two rows; daxiao sums filelength within each
            // pair.
            list = db.selector(DownloadInfo.class)
                    .where("commodityid", "=", commodityId)
                    .expr("group by courseid,moduleid")
                    .select("courseid,coursetitle,moduleid,moduletitle,SUM(filelength) as daxiao")
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<DbModel>() : list;
    }


    /**
     * 获取模块缓存列表
     */
    public List<DownloadInfo> findByModule(String commodityId, String courseId, String moduleId) {
        List<DownloadInfo> list = null;
        try {
            // All three ids must match, because a module is identified by commodity, course and
            // module together.
            list = db.selector(DownloadInfo.class)
                    .where("commodityid", "=", commodityId)
                    .and("courseid", "=", courseId)
                    .and("moduleid", "=", moduleId)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<DownloadInfo>() : list;
    }


    /**
     * 获取模块中终端类型为4的缓存列表
     */
    public List<DownloadInfo> findFinishedByModule(String commodityId, String courseId, String moduleId) {
        List<DownloadInfo> list = null;
        try {
            // Narrows findByModule to terrace '4' rows, in any download state.
            list = db.selector(DownloadInfo.class)
                    .where("commodityid", "=", commodityId)
                    .and("courseid", "=", courseId)
                    .and("moduleid", "=", moduleId)
                    .and("terrace", "=", "4")
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<DownloadInfo>() : list;
    }


    /**
     * 获取模块缓存其他终端视频课件列表
     */
    public List<DownloadInfo> findOtherTerraceByModule(String commodityId, String courseId, String moduleId) {
        List<DownloadInfo> list = null;
        try {
            // The parentheses turn the four terrace alternatives into one condition, so the ANDs
            // that follow apply to all of them; without the parentheses SQL binds AND tighter than
            // OR and would match terrace '1', '2' or '3' rows of any commodity.
            list = db.selector(DownloadInfo.class)
                    .expr("(terrace = '1' or terrace = '2' or terrace = '3' or terrace = '5')")
                    .and("commodityid", "=", commodityId)
                    .and("courseid", "=", courseId)
                    .and("moduleid", "=", moduleId)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<DownloadInfo>() : list;
    }
}
