/* Stand-in for the CC live SDK (not served by any registry): a stream's quality figures as a live
   manager reports them. */
package com.bokecc.common.stream.bean;

public class StreamStats {
    private int delay;
    private int packetLossRate;
    private int uplinkQuality;
    private int downlinkQuality;
    private int audioBitrate;
    private int videoBitrate;

    public void setDelay(int delay) { this.delay = delay; }
    public void setPacketLossRate(int packetLossRate) { this.packetLossRate = packetLossRate; }
    public void setUplinkQuality(int uplinkQuality) { this.uplinkQuality = uplinkQuality; }
    public void setDownlinkQuality(int downlinkQuality) { this.downlinkQuality = downlinkQuality; }
    public void setAudioBitrate(int audioBitrate) { this.audioBitrate = audioBitrate; }
    public void setVideoBitrate(int videoBitrate) { this.videoBitrate = videoBitrate; }
}
