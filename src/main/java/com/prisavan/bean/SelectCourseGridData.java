/*
 * Holds one selectable grid cell with a title, a selected flag, an id, a card status and a short
 * title. It can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must agree on field order, because a Parcel carries values in sequence without field
 * names.
 */
package com.prisavan.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectCourseGridData implements Parcelable {

    /**
     * title : 国家
     * state : true    //是否选中
     * id : 1
     * cardState: "可用" // 卡的状态
     */

    private String title;
    private boolean state;
    private int id;
    private String cardState;
    private String shortTitle;

    @Override
    public int describeContents() {
        // 0 means the parcelled contents include no file descriptors.
        return 0;
    }

    // 序列化功能对象
    public static final Creator<SelectCourseGridData> CREATOR = new Creator<SelectCourseGridData>() {
        @Override
        public SelectCourseGridData createFromParcel(Parcel source) {
            return new SelectCourseGridData(source);
        }

        @Override
        public SelectCourseGridData[] newArray(int size) {
            return new SelectCourseGridData[size];
        }
    };

    // 将对象数据写到Parcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order id, title, state, cardState. shortTitle is not written,
        // so a copy rebuilt from a Parcel has it null.
        dest.writeInt(id);
        dest.writeString(title);
        // The boolean travels as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (state ? 1 : 0));
        dest.writeString(cardState);
    }

    // 对象数据从Parcel中读出
    public SelectCourseGridData(Parcel source) {
        id = source.readInt();
        title = source.readString();
        // Any non-zero byte reads back as true.
        state = source.readByte() != 0;
        cardState = source.readString();
    }


    public SelectCourseGridData() {

    }

    /**
     * Leaves id at 0, and cardState and shortTitle null.
     */
    public SelectCourseGridData(String title, boolean state) {
        this.title = title;
        this.state = state;
    }

    public SelectCourseGridData(String title, String cardState) {
        this.title = title;
        this.cardState = cardState;
    }

    public String getCardState() {
        return cardState;
    }

    public int getId() {
        return id;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isState() {
        return state;
    }

    public void setCardState(String cardState) {
        this.cardState = cardState;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
