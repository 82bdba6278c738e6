/*
 * Holds photo picker settings (select mode, maximum count, last-modified time and cropped image
 * paths) and carries them between components as a Parcelable.
 */
package com.prisavan.photopicker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 【图片】全局配置
 *
 */
public class ImageConfig implements Parcelable {

    /**
     * 选择模式
     */
    public int selectMode;

    /**
     * 最大图片选择数量
     */
    public int maxCount;

    /**
     * 最近一张修改的图片的时间
     */
    public long lastModified;
	
	//【剪切的图片】
	public String[] paths;
    public ImageConfig() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back in the same
        // order; changing one side alone would shift every later value.
        dest.writeInt(this.selectMode);
        dest.writeInt(this.maxCount);
        dest.writeLong(this.lastModified);
		dest.writeStringArray(this.paths);

    }

    public ImageConfig(Parcel in) {
        this.selectMode = in.readInt();
        this.maxCount = in.readInt();
        this.lastModified = in.readLong();
		// createStringArray gives null when a null array was written, so a null paths value
		// survives the round trip.
		this.paths = in.createStringArray();

    }

    public static final Creator<ImageConfig> CREATOR = new Creator<ImageConfig>() {
        @Override
        public ImageConfig createFromParcel(Parcel source) {
            return new ImageConfig(source);
        }

        @Override
        public ImageConfig[] newArray(int size) {
            return new ImageConfig[size];
        }
    };
}
