/*
 * Holds one pen sample built from the board's data and handed to PenCallback.onXYPackDataProc:
 * status, board and screen positions, pressure, timestamp and the two button fields. The fields
 * are public and written directly. Only the button fields have accessors, and toString prints
 * every field.
 */
package pen;

import java.io.Serializable;

/**
 * 数据实体
 * 根据板卡返回的字节缓存转换为实体，供业务层的利用回调取得
 */
public class XYDataPacket implements Serializable {

    /**
     * 笔的状态
     */
    public int penStatus;



    /**
     * 笔在板卡上的坐标
     */
    public float x;
    public float y;

    /**
     * 笔在屏幕上的坐标
     */
    public float tx;
    public float ty;


    public float sx;
    public float sy;

    /**
     * 压感
     */
    public float pressure;

    /**
     * 时间戳
     */
    public long timestamp;
    /**
     * 翻页开关
     */
    public int buttonIndex;
    /**
     * 按钮
     */
    public int softKey;

    /**
     * These accessors only read and write the public fields, adding no checks or conversion.
     */
    public int getButtonIndex() {
        return buttonIndex;
    }

    public int getSoftKey() {
        return softKey;
    }

    public void setButtonIndex(int buttonIndex) {
        this.buttonIndex = buttonIndex;
    }

    public void setSoftKey(int softKey) {
        this.softKey = softKey;
    }

    @Override
    public String toString() {
        return "XYDataPacket{" +
                "penStatus=" + penStatus +
                ", x=" + x +
                ", y=" + y +
                ", tx=" + tx +
                ", ty=" + ty +
                ", sx=" + sx +
                ", sy=" + sy +
                ", pressure=" + pressure +
                ", timestamp=" + timestamp +
                ", buttonIndex=" + buttonIndex +
                ", softKey=" + softKey +
                '}';
    }
}
