/*
 * Holds one download record. It is mapped to the "download" table, where a unique index allows
 * only one row per (label, fileSavePath) pair. It can also be passed between components as a
 * Parcelable. Fields with @Column are stored. videoThumbnail, currentold and loadingdata carry no
 * annotation and live only in memory and in parcels. Equality and hashing use id alone.
 */
package cn.talnono.offline;

import app.download3.DownloadState;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 下载任务
 * Item
 */
@Table(name = "download", onCreated = "CREATE UNIQUE INDEX index_name ON download(label,fileSavePath)")
public class DownloadInfo implements Parcelable {

    /**
     * Primary key column. It is 0 on a new, unsaved object, and equals/hashCode use only this
     * value.
     */
    @Column(name = "id", isId = true)
    private long id;

    @Column(name = "url")
    private String url;
    /**
     * Stored separately from url in its own column, and written and read next to url in the
     * parcel.
     */
    @Column(name = "urlnodef")
    private String urlnodef;

    @Column(name = "label")
    private String label;

    @Column(name = "urlid")
    private String urlid;

    @Column(name = "categorylabel")
    private String categorylabel;

    /**
     * Local path of the file. It is also part of the unique index with label, and the offline list
     * uses it as the key for watch history.
     */
    @Column(name = "fileSavePath")
    private String fileSavePath;

    @Column(name = "progress")
    private int progress;

    @Column(name = "fileLength")
    private long fileLength;

    /**
     * New records start as STOPPED. Through a parcel, the state travels as its enum ordinal.
     */
    @Column(name = "state")
    private DownloadState state = DownloadState.STOPPED;

    @Column(name = "autoResume")
    private boolean autoResume;

    public DownloadInfo() {
    }

    @Column(name = "autoRename")
    private boolean autoRename;

    /**
     * Not a column. It is filled in memory, for example by the offline list's thumbnail thread,
     * yet it is copied into parcels.
     */
    private Bitmap videoThumbnail;

    private long currentold;

    private long loadingdata;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field needs
     * the same change in both methods, or every later value is misread.
     */
    protected DownloadInfo(Parcel in) {
        id = in.readLong();
        url = in.readString();
        urlnodef = in.readString();
        label = in.readString();
        urlid = in.readString();
        categorylabel = in.readString();
        fileSavePath = in.readString();
        progress = in.readInt();
        fileLength = in.readLong();
        // Booleans travel as a single byte: 1 for true, 0 for false, and any nonzero byte reads
        // back as true.
        autoResume = in.readByte() != 0;
        autoRename = in.readByte() != 0;
        currentold = in.readLong();
        loadingdata = in.readLong();
        int tmpState = in.readInt();
        // -1 marks a null state. Any other value indexes DownloadState.values(), so the writer and
        // the reader must share the same constant order.
        state = tmpState == -1 ? null : DownloadState.values()[tmpState];
        videoThumbnail = in.readParcelable(Bitmap.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeString(urlnodef);
        dest.writeString(label);
        dest.writeString(urlid);
        dest.writeString(categorylabel);
        dest.writeString(fileSavePath);
        dest.writeInt(progress);
        dest.writeLong(fileLength);
        dest.writeByte((byte) (autoResume ? 1 : 0));
        dest.writeByte((byte) (autoRename ? 1 : 0));
        dest.writeLong(currentold);
        dest.writeLong(loadingdata);
        // Writes the ordinal, or -1 for null, to match the decoding in the parcel constructor.
        dest.writeInt(state == null ? -1 : state.ordinal());
        dest.writeParcelable(videoThumbnail, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable. Intent extras such as getParcelableArrayListExtra use it to rebuild
     * each DownloadInfo through the protected constructor.
     */
    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        @Override
        public DownloadInfo createFromParcel(Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

    public String getUrlnodef() {
        return urlnodef;
    }

    public void setUrlnodef(String urlnodef) {
        this.urlnodef = urlnodef;
    }

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public long getCurrentold() {
        return currentold;
    }

    public void setCurrentold(long currentold) {
        this.currentold = currentold;
    }

    public long getLoadingdata() {
        return loadingdata;
    }

    public void setLoadingdata(long loadingdata) {
        this.loadingdata = loadingdata;
    }

    public long getId() {

        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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
        if (!(o instanceof DownloadInfo)) return false;

        DownloadInfo that = (DownloadInfo) o;

        // Only ids are compared. Two unsaved objects, both with id 0, are equal even if their url
        // and path differ, which affects list remove() and contains().
        return id == that.id;

    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of id into the low 32 bits, as Long.hashCode does. For example,
        // id 5 gives 5, and id 1L<<32 gives 1.
        return (int) (id ^ (id >>> 32));
    }
}
