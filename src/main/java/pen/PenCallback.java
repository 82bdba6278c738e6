package pen;

/**
 * Receives pen events from whichever transport setPenCallback assigned it to.
 */
public interface PenCallback {
    /**
     * @param dataPacket
     * 数据回调
     */
    void onXYPackDataProc(XYDataPacket dataPacket);

    /**
     * @param i
     * 按钮回调
     */
    void onSoftKeyCallBack(int i);

    /**
     * @param i
     * 翻页开关回调
     */
    void onBtnIndexCallBack(int i);
}
