/*
 * Holds one downloaded-video record that is both a row in the xUtils table "baijiayunvod" and a
 * Parcelable passed between Android components. Persisted fields carry @Column names. The
 * thumbnail Bitmap has no column, so it survives only through a Parcel. writeToParcel and the
 * Parcel constructor must handle fields in the same order and with the same types. Equality and
 * hashing depend on id alone, so collections treat two records with the same id as one, whatever
 * their other fields.
 */
package com.prisavan.baijiayun;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.baijiayun.download.constant.TaskStatus;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The unique index is created along with the table, so the database rejects a second row with the
 * same label and vodid pair.
 */
@Table(name = "baijiayunvod",onCreated = "CREATE UNIQUE INDEX index_name ON baijiayunvod(label,vodid)")
public class BaijiayunDownloadInfo implements Parcelable {
    @Column(name = "autoRename")
    private boolean autoRename;
    @Column(name = "autoResume")
    private boolean autoResume;
    @Column(name = "categorylabel")
    private String categorylabel;
    @Column(name = "fileLength")
    private long fileLength;
    @Column(name = "fileSavePath")
    private String fileSavePath;//文件存储路径

    /**
     * The primary key, and the only field that equals and hashCode compare.
     */
    @Column(isId = true, name = "id")
    private long id;

    @Column(name = "label")
    private String label;
    @Column(name = "progress")
    private int progress;

    @Column(name = "state")
    private int state = TaskStatus.Pause.getType();//任务状态

    @Column(name = "token")
    private String token;

    @Column(name = "tvid")
    private String tvid;
    @Column(name = "type")
    private int type;

    private Bitmap videoThumbnail;//视频缩略图

    @Column(name = "vodid")
    private String vodid;

    public BaijiayunDownloadInfo() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof BaijiayunDownloadInfo)) {
            return false;
        }
        // Only ids are compared, so two records that both still hold the default id 0 are equal.
        return this.id== ((BaijiayunDownloadInfo) o).id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must match, in order and type, a read in the Parcel constructor below,
        // or every later field will be read from the wrong bytes.
        dest.writeLong(id);
        dest.writeString(label);
        dest.writeString(tvid);
        dest.writeString(vodid);
        dest.writeString(token);
        dest.writeString(categorylabel);
        dest.writeString(fileSavePath);
        dest.writeInt(progress);
        // The length travels as text and is read back with Long.parseLong, so 1048576 is written
        // as "1048576" and restored as 1048576L.
        dest.writeString(String.valueOf(fileLength));
        // Booleans are written as one byte each, 1 for true and 0 for false, and the reader treats
        // any non-zero byte as true.
        dest.writeByte(autoResume ? (byte) 1 : 0);
        dest.writeByte(autoRename ? (byte) 1 : 0);
        dest.writeInt(type);
        dest.writeInt(state);
        // A null thumbnail is allowed, and readParcelable then returns null.
        dest.writeParcelable(videoThumbnail, flags);


    }



    public BaijiayunDownloadInfo(Parcel in) {
        id = in.readLong();
        label = in.readString();
        tvid = in.readString();
        vodid= in.readString();
        token = in.readString();
        categorylabel = in.readString();
        fileSavePath = in.readString();
        progress = in.readInt();
        // This reverses the String.valueOf write; a value that is not numeric would make parseLong
        // throw NumberFormatException.
        fileLength=Long.parseLong(in.readString());
        autoResume = in.readByte() != 0;
        autoRename = in.readByte() != 0;
        type=in.readInt();
        state = in.readInt();
        // Bitmap's class loader is passed so the framework can rebuild the thumbnail object.
        videoThumbnail=in.readParcelable(Bitmap.class.getClassLoader());


    }




    public String getCategorylabel() {
        return categorylabel;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    public String getTvid() {
        return tvid;
    }

    public int getType() {
        return type;
    }

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    public String getVodid() {
        return vodid;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, the same way
        // Long.hashCode does; id 0x100000001 gives 0x100000000, which casts to 0.
        return (int) (this.id ^ (this.id >>> 32));
    }

    public boolean isAutoRename() {
        return this.autoRename;
    }

    public boolean isAutoResume() {
        return this.autoResume;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setCategorylabel(String categorylabel) {
        this.categorylabel = categorylabel;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }


    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTvid(String tvid) {
        this.tvid = tvid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public void setVodid(String vodid) {
        this.vodid = vodid;
    }
    /**
     * The framework calls this to rebuild records from a Parcel; newArray only allocates an array
     * of nulls.
     */
    public static final Creator<BaijiayunDownloadInfo> CREATOR = new Creator<BaijiayunDownloadInfo>() {
        @Override
        public BaijiayunDownloadInfo createFromParcel(Parcel in) {
            return new BaijiayunDownloadInfo(in);
        }

        @Override
        public BaijiayunDownloadInfo[] newArray(int size) {
            return new BaijiayunDownloadInfo[size];
        }
    };
}
