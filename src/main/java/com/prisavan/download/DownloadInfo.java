/*
 * Stores one download record as a row of the xUtils table "download" and carries the same record
 * between Android components as a Parcelable. The unique index on (downloadtitle, filesavepath)
 * allows only one row for each pair of title and save path. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, or values end up in the wrong
 * fields. Equality and hashing use only id, so lists and selections match records by primary key.
 * alycurrentold, alyloadingdata and videoThumbnail travel through a Parcel but have no column, so
 * a record read back from the database has them at 0 or null.
 */
package com.prisavan.download;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baijiayun.download.constant.TaskStatus;

import app.download3.DownloadState;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 下载数据实体
 */
@Table(name = "download", onCreated = "CREATE UNIQUE INDEX index_name ON download(downloadtitle,filesavepath)")
public class DownloadInfo implements Parcelable {
    /**
     * 阿里上的原来的路径
     */
    @Column(name = "alyurl")
    private String alyurl;
    /**
     * A second column kept beside alyurl; it is only stored and returned here, and nothing in this
     * class reads or checks it.
     */
    @Column(name = "alyurlid")
    private String alyurlid;
    //下载平台
    @Column(name = "terrace")
    private String terrace;
    //当前分类名称
    @Column(name = "categorytitle")
    private String categorytitle;
    //当前分类id
    @Column(name = "categoryid")
    private String categoryid;
    //当前所处课程名称
    @Column(name = "coursetitle")
    private String coursetitle;
    //当前所处课程id
    @Column(name = "courseid")
    private String courseid;
    //当前所处商品名称
    @Column(name = "commoditytitle")
    private String commoditytitle;
    //当前所处商品id
    @Column(name = "commodityid")
    private String commodityid;
    //模块名称
    @Column(name = "moduletitle")
    private String moduletitle;
    //模块Id
    @Column(name = "moduleid")
    private String moduleid;
    //下载标题
    @Column(name = "downloadtitle")
    private String downloadtitle;
    //层级
    @Column(name = "tier")
    private String tier;
    //第一类别标题
    @Column(name = "firsttitle")
    private String firsttitle;
    //第二类别标题
    @Column(name = "secondtitle")
    private String secondtitle;
    //类型
    @Column(name = "pdftype")
    private String pdftype;
    //本地文件路径
    @Column(name = "filesavepath")
    private String filesavepath;
    /**
     * Stored as whatever setProgress receives; this class sets no range on it.
     */
    @Column(name = "progress")
    private int progress;
    /**
     * Written by setDownloadedlength and kept next to filelength; nothing here keeps the two
     * consistent.
     */
    @Column(name = "downloadedlength")
    private long downloadedlength;
    /**
     * Persisted under the camel-case column name "lastPosition", unlike the all-lowercase names of
     * the other columns.
     */
    @Column(name = "lastPosition")
    private long lastPosition;
    //状态表示的是当前的下载状态，是阿里的
    @Column(name = "alystate")
    private int alystate = DownloadState.STOPPED.getValue();
    //状态表示的是当前的下载状态，是百家云的
    @Column(name = "bjystate")
    private int bjystate = TaskStatus.Pause.getType();
    //文件总长度
    @Column(name = "filelength")
    private long filelength;
    /**
     * Start and finish times are plain strings; this class applies no format to them.
     */
    @Column(name = "starttime")
    private String starttime;
    @Column(name = "finishtime")
    private String finishtime;
    /**
     * The three bjy* string columns and bjytype are only stored and returned here.
     */
    @Column(name = "bjytvid")
    private String bjytvid;
    @Column(name = "bjyvodid")
    private String bjyvodid;
    @Column(name = "bjytoken")
    private String bjytoken;
    @Column(name = "bjytype")
    private int bjytype;
    // 断点续传属性
    @Column(name = "autoResume")
    private boolean autoResume;
    /**
     * Persisted alongside autoResume; this class only stores the flag.
     */
    @Column(name = "autoRename")
    private boolean autoRename;
    //主键id
    @Column(isId = true, name = "id")
    private long id;
    // 以下字段不存入数据库
    private long alycurrentold;
    /**
     * Filled only through setAlyloadingdata; it survives a Parcel round trip but not a database
     * round trip.
     */
    private long alyloadingdata;
    //下载时的视频封面图
    private Bitmap videoThumbnail;

    /**
     * Returns 0, so no special content flags are declared for this Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is a contract with DownloadInfo(Parcel): id comes first, filelength follows
     * lastPosition, and bjytype comes before the two state ints. Any new field must be added at
     * the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.alyurl);
        dest.writeString(this.alyurlid);
        dest.writeString(this.terrace);
        dest.writeString(this.categorytitle);
        dest.writeString(this.categoryid);
        dest.writeString(this.coursetitle);
        dest.writeString(this.courseid);
        dest.writeString(this.commoditytitle);
        dest.writeString(this.commodityid);
        dest.writeString(this.moduletitle);
        dest.writeString(this.moduleid);
        dest.writeString(this.downloadtitle);
        dest.writeString(this.tier);
        dest.writeString(this.firsttitle);
        dest.writeString(this.secondtitle);
        dest.writeString(this.pdftype);
        dest.writeString(this.filesavepath);
        dest.writeInt(this.progress);
        dest.writeLong(this.downloadedlength);
        dest.writeLong(this.lastPosition);
        dest.writeLong(this.filelength);
        dest.writeString(this.starttime);
        dest.writeString(this.finishtime);
        dest.writeString(this.bjytvid);
        dest.writeString(this.bjyvodid);
        dest.writeString(this.bjytoken);
        dest.writeInt(this.bjytype);
        dest.writeInt(this.alystate);
        dest.writeInt(this.bjystate);
        // Each boolean is written as one byte, 1 or 0; the reader treats any non-zero byte as
        // true.
        dest.writeByte(this.autoResume ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoRename ? (byte) 1 : (byte) 0);
        dest.writeLong(this.alycurrentold);
        dest.writeLong(this.alyloadingdata);
        // A null thumbnail is written as a null marker, and readParcelable returns null for it.
        dest.writeParcelable(this.videoThumbnail, flags);
    }

    /**
     * Leaves every field at its default: alystate is STOPPED, bjystate is Pause, numbers are zero,
     * and strings and the thumbnail are null.
     */
    public DownloadInfo() {
    }

    /**
     * Reads in the exact order that writeToParcel writes. The fields are assigned directly, so a
     * null commoditytitle in the Parcel stays null and skips the "未分类" default in the setter.
     */
    public DownloadInfo(Parcel in) {
        this.id = in.readLong();
        this.alyurl = in.readString();
        this.alyurlid = in.readString();
        this.terrace = in.readString();
        this.categorytitle = in.readString();
        this.categoryid = in.readString();
        this.coursetitle = in.readString();
        this.courseid = in.readString();
        this.commoditytitle = in.readString();
        this.commodityid = in.readString();
        this.moduletitle = in.readString();
        this.moduleid = in.readString();
        this.downloadtitle = in.readString();
        this.tier = in.readString();
        this.firsttitle = in.readString();
        this.secondtitle = in.readString();
        this.pdftype = in.readString();
        this.filesavepath = in.readString();
        this.progress = in.readInt();
        this.downloadedlength = in.readLong();
        this.lastPosition = in.readLong();
        this.filelength = in.readLong();
        this.starttime = in.readString();
        this.finishtime = in.readString();
        this.bjytvid = in.readString();
        this.bjyvodid = in.readString();
        this.bjytoken = in.readString();
        this.bjytype = in.readInt();
        this.alystate = in.readInt();
        this.bjystate = in.readInt();
        this.autoResume = in.readByte() != 0;
        this.autoRename = in.readByte() != 0;
        this.alycurrentold = in.readLong();
        this.alyloadingdata = in.readLong();
        // Uses Bitmap's class loader so the Parcel can rebuild the thumbnail object.
        this.videoThumbnail = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Parcelable needs this CREATOR for Parcel.readParcelable and Intent extras to rebuild
     * instances.
     */
    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new DownloadInfo[size];
        }
    };

    /**
     * Runtime-only value: it is 0 on any instance loaded from the database.
     */
    public long getAlycurrentold() {
        return alycurrentold;
    }

    public long getAlyloadingdata() {
        return alyloadingdata;
    }

    public int getAlystate() {
        return alystate;
    }

    public String getAlyurl() {
        return alyurl;
    }

    public String getAlyurlid() {
        return alyurlid;
    }

    public int getBjystate() {
        return bjystate;
    }

    public String getBjytoken() {
        return bjytoken;
    }

    public String getBjytvid() {
        return bjytvid;
    }

    public int getBjytype() {
        return bjytype;
    }

    public String getBjyvodid() {
        return bjyvodid;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public String getCategorytitle() {
        return categorytitle;
    }

    public String getCommodityid() {
        return commodityid;
    }

    public String getCommoditytitle() {
        return commoditytitle;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getCoursetitle() {
        return coursetitle;
    }

    public long getDownloadedlength() {
        return downloadedlength;
    }

    public String getDownloadtitle() {
        return downloadtitle;
    }

    public long getFilelength() {
        return filelength;
    }

    public String getFilesavepath() {
        return filesavepath;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public String getFirsttitle() {
        return firsttitle;
    }

    public long getId() {
        return id;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public String getModuleid() {
        return moduleid;
    }

    public String getModuletitle() {
        return moduletitle;
    }

    public String getPdftype() {
        return pdftype;
    }

    public int getProgress() {
        return progress;
    }

    public String getSecondtitle() {
        return secondtitle;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getTerrace() {
        return terrace;
    }

    public String getTier() {
        return tier;
    }

    /**
     * Returns null for records loaded from the database, because the bitmap is never stored there.
     */
    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAlycurrentold(long alycurrentold) {
        this.alycurrentold = alycurrentold;
    }

    public void setAlyloadingdata(long alyloadingdata) {
        this.alyloadingdata = alyloadingdata;
    }

    public void setAlystate(int alystate) {
        this.alystate = alystate;
    }

    public void setAlyurl(String alyurl) {
        this.alyurl = alyurl;
    }

    public void setAlyurlid(String alyurlid) {
        this.alyurlid = alyurlid;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setBjystate(int bjystate) {
        this.bjystate = bjystate;
    }

    public void setBjytoken(String bjytoken) {
        this.bjytoken = bjytoken;
    }

    public void setBjytvid(String bjytvid) {
        this.bjytvid = bjytvid;
    }

    public void setBjytype(int bjytype) {
        this.bjytype = bjytype;
    }

    public void setBjyvodid(String bjyvodid) {
        this.bjyvodid = bjyvodid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public void setCategorytitle(String categorytitle) {
        this.categorytitle = categorytitle;
    }

    public void setCommodityid(String commodityid) {
        this.commodityid = commodityid;
    }

    /**
     * Replaces null or "" with the placeholder "未分类". For example, setCommoditytitle("") makes
     * getCommoditytitle() return "未分类", while setCommoditytitle("A") stores "A".
     */
    public void setCommoditytitle(String commoditytitle) {
        if (TextUtils.isEmpty(commoditytitle) == true) {
            this.commoditytitle = "未分类";
        } else {
            this.commoditytitle = commoditytitle;
        }
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setCoursetitle(String coursetitle) {
        this.coursetitle = coursetitle;
    }

    public void setDownloadedlength(long downloadedlength) {
        this.downloadedlength = downloadedlength;
    }

    public void setDownloadtitle(String downloadtitle) {
        this.downloadtitle = downloadtitle;
    }

    public void setFilelength(long filelength) {
        this.filelength = filelength;
    }

    public void setFilesavepath(String filesavepath) {
        this.filesavepath = filesavepath;
    }

    public void setFinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

    public void setFirsttitle(String firsttitle) {
        this.firsttitle = firsttitle;
    }

    /**
     * id is both the primary key and the only input to equals and hashCode. Changing it while the
     * object is in a hash-based collection makes later lookups miss it.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public void setModuleid(String moduleid) {
        this.moduleid = moduleid;
    }

    public void setModuletitle(String moduletitle) {
        this.moduletitle = moduletitle;
    }

    public void setPdftype(String pdftype) {
        this.pdftype = pdftype;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSecondtitle(String secondtitle) {
        this.secondtitle = secondtitle;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setTerrace(String terrace) {
        this.terrace = terrace;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    /**
     * Folds the 64-bit id into an int by XOR-ing its high and low halves, the same result
     * Long.hashCode gives. For example, id 5 gives 5, and id (1L<<32)|1 gives 1^1 = 0.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Only id is compared. Two unsaved records that both still have id 0 count as equal, even if
     * all their other fields differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // A null argument fails this instanceof check, so equals returns false; a subclass
        // instance with the same id counts as equal.
        if (obj instanceof DownloadInfo) {
            DownloadInfo entity = (DownloadInfo) obj;
            return id == entity.getId();
        }
        return false;
    }
}
