package stats;

import java.util.ArrayList;

/**
 * One statistics snapshot of an RTC engine, handed to RtcEngineListener.onStatistics: the call's
 * transport figures and one entry per local and per remote stream.
 */
public class RtcStatistics {
    public int appCpu;
    public int rtt;
    public int upLoss;
    public int downLoss;
    public long sendBytes;
    public long receiveBytes;
    public ArrayList<LocalStatistics> localStats = new ArrayList<>();
    public ArrayList<RemoteStatistics> remoteStats = new ArrayList<>();

    public static class LocalStatistics {
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioSampleRate;
        public int audioBitrate;
        public int streamType;
    }

    public static class RemoteStatistics {
        public String userId;
        public int finalLoss;
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioSampleRate;
        public int audioBitrate;
        public int delay;
        public int streamType;
    }
}
