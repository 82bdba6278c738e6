/*
 * Describes one video download record, persisted by xUtils DB in table zhanshivodytk and passable
 * between components as a Parcelable. The unique index on (label, vodid) allows at most one row
 * per pair, while id is the primary key and the sole basis of equals and hashCode. The thumbnail
 * is not a column, so it travels only through a parcel and is never stored.
 */
package com.prisavan.zhanshi;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 展视下载实体类
 */
@Table(name = "zhanshivodytk", onCreated = "CREATE UNIQUE INDEX index_name ON zhanshivodytk(label,vodid)")
public class ZhanShiDownloadInfo implements Parcelable {
    @Column(name = "id", isId = true)
    private long id;
    @Column(name = "label")
    private String label;
    @Column(name = "vodid")
    private String vodid;
    @Column(name = "fileSavePath")
    private String fileSavePath;
    @Column(name = "progress")
    private int progress;
    @Column(name = "fileLength")
    private long fileLength;
    /**
     * New records start with state 0 until a caller sets another.
     */
    @Column(name = "state")
    private int state = 0;
    @Column(name = "autoResume")
    private boolean autoResume;
    @Column(name = "autoRename")
    private boolean autoRename;
    @Column(name = "categorylabel")
    private String categorylabel;
    /**
     * Has no Column annotation, so it is not saved to the table.
     */
    private Bitmap videoThumbnail;

    public ZhanShiDownloadInfo() {
    }

    public String getVodid() {
        return vodid;
    }

    public void setVodid(String vodid) {
        this.vodid = vodid;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public String getCategorylabel() {
        return categorylabel;
    }

    public void setCategorylabel(String categorylabel) {
        this.categorylabel = categorylabel;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ZhanShiDownloadInfo)) return false;
        ZhanShiDownloadInfo that = (ZhanShiDownloadInfo) o;
        // Equality depends on id alone, so records not yet given an id all share 0 and compare
        // equal.
        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int; for example, id 0x100000001 gives 0x100000000 after the
        // xor, which casts to 0.
        return (int) (id ^ (id >>> 32));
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

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly;
        // categorylabel comes right after vodid, not in field declaration order.
        dest.writeLong(this.id);
        dest.writeString(this.label);
        dest.writeString(this.vodid);
        dest.writeString(this.categorylabel);
        dest.writeString(this.fileSavePath);
        dest.writeInt(this.progress);
        dest.writeLong(this.fileLength);
        // Booleans are written as single bytes and read back as true for any nonzero byte.
        dest.writeByte((byte) (this.autoResume ? 1 : 0));
        dest.writeByte((byte) (this.autoRename ? 1 : 0));
        dest.writeInt(this.state);
        // A null thumbnail is written as a null marker, and readParcelable then returns null.
        dest.writeParcelable(this.videoThumbnail, flags);
    }

    public ZhanShiDownloadInfo(Parcel in) {
        this.id = in.readLong();
        this.label = in.readString();
        this.vodid = in.readString();
        this.categorylabel = in.readString();
        this.fileSavePath = in.readString();
        this.progress = in.readInt();
        this.fileLength = in.readLong();
        this.autoResume = in.readByte() != 0;
        this.autoRename = in.readByte() != 0;
        this.state = in.readInt();
        // Uses Bitmap's class loader so the thumbnail can be recreated.
        this.videoThumbnail = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Required by the Parcelable framework to rebuild records and arrays of them from a parcel.
     */
    public static final Parcelable.Creator<ZhanShiDownloadInfo> CREATOR =
            new Parcelable.Creator<ZhanShiDownloadInfo>() {
                @Override
                public ZhanShiDownloadInfo createFromParcel(Parcel source) {
                    return new ZhanShiDownloadInfo(source);
                }

                @Override
                public ZhanShiDownloadInfo[] newArray(int size) {
                    return new ZhanShiDownloadInfo[size];
                }
            };
}
