/*
 * Extends ConnectParams; the constructor passes only appId, room, user, sign and role to the
 * superclass. The other fields, such as roomId, userId, context, platformName, rtcType,
 * autoPublish and autoSubscribe, which EngineAdapter reads, keep their defaults until the caller
 * sets them. In particular, context must be set before an EngineAdapter is built from this config.
 */
package app.jaltavia;

import android.content.Context;

import rtc.model.ConnectParams;

public class RtcConfig extends ConnectParams{

    public String platformName;
    public int rtcType;
    public Context context;
    public String callId;
    public String userRole;
    public String deviceId;
    public String roomId;
    public String userId;
    public String streamId;
    public int frameRate = 30;
    public long startTime;
    public int captureFps = 30;
    public int encodeFps = 30;
    public int renderFps = 30;
    public int maxRetry = 2;
    public int reportIntervalSec = 600;
    public int reportBatchSize = 200;
    public int logLevel = 1;
    public String sdkAppName;
    public String sdkToken;
    public boolean enableDebug;
    public boolean enableEncrypt;
    public int retryCount = 3;
    public float volume;
    public boolean autoPublish = true;
    public boolean autoSubscribe = true;
    public int sampleRate;


    public RtcConfig(ConnectParams params) {
        super(params.appId, params.room, params.user, params.sign, params.role);
    }
}
