/*
 * Holds one video download both as a row of the videodownload table, mapped through xUtils @Column
 * annotations, and as an Android Parcelable. It has the same layout as the PDF record plus an
 * extra urlnodef column. Equality and hashing use only the database id. loadingdata, currentold
 * and the thumbnail travel in the parcel but are not stored in the table. writeToParcel and the
 * Parcel constructor must stay in step field by field.
 */
package com.prisavan.offline;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import app.download3.DownloadState;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * After the table is created, this unique index makes SQLite reject any insert that repeats an
 * existing (label, fileSavePath) pair.
 */
@Table(name = "videodownload",
        onCreated = "CREATE UNIQUE INDEX index_name ON videodownload(label,fileSavePath)")
public class  DownloadVideoInfo implements Parcelable{

    public DownloadVideoInfo() {
    }
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof DownloadVideoInfo)) return false;
        DownloadVideoInfo other = (DownloadVideoInfo) obj;
        // Only id is compared. Every other field can differ and the instances still count as
        // equal, and two unsaved instances both carry id 0.
        return this.id == other.id;
    }

    @Override
    public int hashCode() {

        // XORs the upper 32 bits of id onto the lower 32 and truncates the result to an int, so
        // equal ids give equal hashes. For example, a small id such as 5 has a zero upper half and
        // hashes to 5.
        return (int)(id ^(id>>>32));
    }

    /**
     * 数据库主键/表中的字段名
     */
    @Column(isId = true, name = "id")
    private long id;

    @Column(name="url")
    private String url;
    /**
     * A second address kept alongside url. It has its own column and is the third value in the
     * parcel.
     */
    @Column(name="urlnodef")
    private String urlnodef;
    @Column(name="label")
    private String label;
    @Column(name="urlid")
    private String urlid;
    @Column(name="categorylabel")
    private String categorylabel;

    /**
     * 文件在本地的保存路径
     */
    @Column(name = "fileSavePath")
    private String fileSavePath;
    /**
     * 下载总进度
     */
    @Column(name = "progress")
    private int progress;
    /**
     * 下载文件的总长度
     */
    @Column(name = "fileLength")
    private long fileLength;
    /**
     * 是否支持断点续传
     */
    @Column(name = "autoResume")
    private boolean autoResume;
    /**
     * 是否以原文件名保存
     */
    @Column(name = "autoRename")
    private boolean autoRename;
    /**
     * 下载状态
     */
    @Column(name = "state")
    private DownloadState state = DownloadState.STOPPED;

    private long loadingdata;
    private long currentold;



    /**
     * The bitmap is not persisted. It reaches another component only through writeParcelable and
     * readParcelable below.
     */
    private Bitmap videoThumbnail;

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }


    public long getLoadingdata() {
        return loadingdata;
    }

    public void setLoadingdata(long loadingdata) {
        this.loadingdata = loadingdata;
    }

    public long getCurrentold() {
        return currentold;
    }

    public void setCurrentold(long currentold) {
        this.currentold = currentold;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }


    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrlid() {
        return urlid;
    }

    public void setUrlid(String urlid) {
        this.urlid = urlid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategorylabel() {
        return categorylabel;
    }

    public void setCategorylabel(String categorylabel) {
        this.categorylabel = categorylabel;
    }

    public String getUrlnodef() {
        return urlnodef;
    }

    public void setUrlnodef(String urlnodef) {
        this.urlnodef = urlnodef;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly, including urlnodef in third
        // place.
        dest.writeLong(this.id);
        dest.writeString(this.url);
        dest.writeString(this.urlnodef);
        dest.writeString(this.label);
        dest.writeString(this.urlid);
        dest.writeString(this.categorylabel);
        dest.writeString(this.fileSavePath);
        dest.writeInt(this.progress);
        dest.writeLong(this.fileLength);
        // Booleans are encoded as one byte each (1 or 0) and decoded as "byte != 0".
        dest.writeByte(this.autoResume ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoRename ? (byte) 1 : (byte) 0);
        dest.writeLong(this.currentold);
        dest.writeLong(this.loadingdata);
        // null is encoded as -1. Any other state is encoded as its ordinal, which is valid only
        // while the reader has the same DownloadState declaration order.
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
        // flags are passed through to the bitmap's own writeToParcel. A null bitmap round-trips as
        // null.
        dest.writeParcelable(this.videoThumbnail, flags);
    }

    public DownloadVideoInfo(Parcel in) {
        this.id = in.readLong();
        this.url = in.readString();
        this.urlnodef = in.readString();
        this.label = in.readString();
        this.urlid = in.readString();
        this.categorylabel = in.readString();
        this.fileSavePath = in.readString();
        this.progress = in.readInt();
        this.fileLength = in.readLong();
        this.autoResume = in.readByte() != 0;
        this.autoRename = in.readByte() != 0;
        this.currentold = in.readLong();
        this.loadingdata = in.readLong();
        int tmpState = in.readInt();
        // Reverses the encoding above. -1 restores null and any other number indexes
        // DownloadState.values(), so a number outside that range throws.
        this.state = tmpState == -1 ? null : DownloadState.values()[tmpState];
        this.videoThumbnail = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * This is the factory Android requires under the exact name CREATOR. It rebuilds a record
     * through the Parcel constructor and creates typed arrays of the requested size.
     */
    public static final Creator<DownloadVideoInfo> CREATOR = new Parcelable.Creator<DownloadVideoInfo>() {
        @Override
        public DownloadVideoInfo createFromParcel(Parcel source) {
            return new DownloadVideoInfo(source);
        }

        @Override
        public DownloadVideoInfo[] newArray(int size) {
            return new DownloadVideoInfo[size];
        }
    };
}
