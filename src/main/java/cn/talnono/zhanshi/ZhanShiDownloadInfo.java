/*
 * Holds one downloaded-video record. xUtils annotations map it to a row of the zhanshivod table,
 * and as a Parcelable it can be passed between Android components. writeToParcel writes the table
 * fields and the thumbnail to a Parcel, and the Parcel constructor, called through CREATOR, reads
 * them back in the same order. A unique index on (label, vodid) makes the database reject a second
 * row with the same pair, while equals and hashCode compare only the id.
 */
package cn.talnono.zhanshi;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.gensee.download.VodDownLoadStatus;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 下载记录类(数据库中的表)
 */
@Table(name = "zhanshivod", onCreated = "CREATE UNIQUE INDEX index_name ON zhanshivod(label,vodid)")
public class ZhanShiDownloadInfo implements Parcelable {

    /**
     * Primary key column. equals and hashCode depend on it alone, so two unsaved records that both
     * still hold the default 0 compare equal.
     */
    @Column(name = "id", isId = true)
    private long id;

    @Column(name = "label")
    private String label;

    @Column(name = "vodid")
    private String vodid;

    /**
     * Defaults to the STOP status of VodDownLoadStatus, so a newly built record counts as stopped
     * until setState changes it.
     */
    @Column(name = "state")
    private int state = VodDownLoadStatus.STOP.getStatus();

    @Column(name = "categorylabel")
    private String categorylabel; //类标签

    @Column(name = "fileSavePath")
    private String fileSavePath; //文件存储路径

    @Column(name = "progress")
    private int progress; //下载进度

    @Column(name = "fileLength")
    private long fileLength; //文件长度

    @Column(name = "autoResume")
    private boolean autoResume; //是否支持断点续传

    @Column(name = "autoRename")
    private boolean autoRename; //是否自动命名

    private Bitmap videoThumbnail; //下载记录缩略图

    public ZhanShiDownloadInfo() {
    }

    /**
     * Read order must match writeToParcel exactly.
     */
    protected ZhanShiDownloadInfo(Parcel in) {
        // state is read after the two booleans rather than in column order, because that is where
        // writeToParcel puts it; reading any field early would shift every later one.
        id = in.readLong();
        label = in.readString();
        vodid = in.readString();
        categorylabel = in.readString();
        fileSavePath = in.readString();
        progress = in.readInt();
        fileLength = in.readLong();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        autoResume = in.readByte() != 0;
        autoRename = in.readByte() != 0;
        state = in.readInt();
        videoThumbnail = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract: createFromParcel delegates to the Parcel constructor,
     * and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<ZhanShiDownloadInfo> CREATOR = new Parcelable.Creator<ZhanShiDownloadInfo>() {
        public ZhanShiDownloadInfo createFromParcel(
                android.os.Parcel source) {
            return new ZhanShiDownloadInfo(source);
        }

        public ZhanShiDownloadInfo[] newArray(int size) {
            return new ZhanShiDownloadInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(label);
        dest.writeString(vodid);
        dest.writeString(categorylabel);
        dest.writeString(fileSavePath);
        dest.writeInt(progress);
        dest.writeLong(fileLength);
        dest.writeByte((byte) (autoResume ? 1 : 0));
        dest.writeByte((byte) (autoRename ? 1 : 0));
        dest.writeInt(state);
        // The thumbnail, which may be null, is written last with the caller's flags, so it is also
        // the last value the constructor reads.
        dest.writeParcelable(videoThumbnail, flags);
    }

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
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

    public String getVodid() {
        return vodid;
    }

    public void setVodid(String vodid) {
        this.vodid = vodid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getCategorylabel() {
        return categorylabel;
    }

    public void setCategorylabel(String categorylabel) {
        this.categorylabel = categorylabel;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ZhanShiDownloadInfo)) return false;
        ZhanShiDownloadInfo tClass = (ZhanShiDownloadInfo) o;
        // Every other field is ignored: two records with the same id but different paths or
        // progress are equal.
        return id == tClass.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, the same result as
        // Long.hashCode. For id 5 the high half is 0, so the hash is 5.
        return (int) (id ^ (id >>> 32));
    }

}
