/*
 * Plain record of a pen board's capabilities and identity: device type, coordinate and pressure
 * maxima, serial number, vendor, product, version, firmware and model. All fields are public, and
 * the constructors and setters only assign them, with no range or null checks. toString builds a
 * text form for logging.
 */
package pen;

public class DeviceInfo2 {

    /**
     * 设备类型
     */
    public int deviceType;

    /**
     * 笔坐标系X的最大值
     */
    public int maxX;
    /**
     * 笔坐标系Y的最大值
     */
    public int maxY;
    /**
     * 笔压感的最大值
     */
    public int maxPressure;

    /**
     * 序列号
     */
    public String serialnum;

    /**
     * 厂商名称
     */
    public String vendor = "ACMEPAD";

    /**
     * 板卡
     */
    public String product;

    /**
     * 版本
     */
    public String version = "1.0.10";


    /**
     * firmware and model have no accessors and are left out of toString.
     */
    public String firmware;

    public String model;



    /**
     * Leaves the numeric fields at 0 and every string except vendor and version null.
     */
    public DeviceInfo2() {
    }
    /**
     * @param deviceType   描述：设备类型
     * @param maxX       描述：笔坐标系X的最大值
     * @param maxY       描述：笔坐标系Y的最大值
     * @param maxPressure  描述：笔压感的最大值
     */
    public DeviceInfo2(int deviceType, int maxX, int maxY, int maxPressure) {
        // The identity strings stay null here until set, while vendor and version keep their
        // defaults.
        this.deviceType = deviceType;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxPressure = maxPressure;
    }

    public String getSerialnum() {
        return serialnum;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setMaxPressure(int maxPressure) {
        this.maxPressure = maxPressure;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public void setSerialnum(String serialnum) {
        this.serialnum = serialnum;
    }

    @Override
    public String toString() {
        // The output is labelled DeviceInfo, and unset strings such as serialnum or product print
        // as null.
        return "DeviceInfo{" +
                "deviceType=" + deviceType +
                ", maxX=" + maxX +
                ", maxY=" + maxY +
                ", maxPressure=" + maxPressure +
                ", serialnum='" + serialnum + '\'' +
                ", vendor='" + vendor + '\'' +
                ", product='" + product + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
