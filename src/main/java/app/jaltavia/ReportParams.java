/*
 * Holds the fields ErrorReporter places into a report URL; the copy constructor copies all eight
 * fields one by one from another instance.
 */
package app.jaltavia;

public class ReportParams {
    public String appId;
    public String roomId;
    public String userId;
    public int rtcType;
    public String sign;
    public String sdkVersion;
    public int errorCode;
    public String errorMessage;


    public ReportParams(){};
    public ReportParams(ReportParams other) {
        appId = other.appId;
        roomId = other.roomId;
        userId = other.userId;
        rtcType = other.rtcType;
        sign = other.sign;
        sdkVersion = other.sdkVersion;
        errorCode = other.errorCode;
        errorMessage = other.errorMessage;
    }
}
