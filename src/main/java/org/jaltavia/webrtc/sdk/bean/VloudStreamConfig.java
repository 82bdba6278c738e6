/*
 * Holds the settings for publishing a stream: audio and video presence and enable flags, codecs,
 * bandwidth limits, frame rate, resolutions with per-resolution bitrates, and extra string
 * parameters. Callers fill a Builder. Its build step adds an optional width and height pair, sorts
 * resolutions from smallest to largest area, derives the video bandwidth from their bitrates, logs
 * the settings and then constructs the config. The constructor and the getters for fps,
 * resolutions and stream count are marked @CalledByNative, so native code creates and reads these
 * objects. Most fields stay public and mutable after construction.
 */
package org.jaltavia.webrtc.sdk.bean;

import org.webrtc.CalledByNative;
import com.baijiayun.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布流时需要的配置。
 */
public class VloudStreamConfig {
    /**
     * 流id
     */
    public final String streamId;

    /**
     * 是否有视频
     */
    public boolean hasVideo;

    /**
     * 是否有音频
     */
    public boolean hasAudio;

    /**
     * 视频是否开启
     */
    public boolean videoEnable;

    /**
     * 音频是否开启
     */
    public boolean audioEnable;

    /**
     * 音频的编码方式
     */
    public String audioCodec;

    /**
     * 视频的编码方式
     */
    public String videoCodec;

    /**
     * 音频的最大带宽
     */
    public int audioBandwidth;

    /**
     * 视频的最大带宽
     */
    public int videoBandwidth;

    /**
     * 帧率
     */
    public int fps;

    /**
     * 视频流的数量
     */
    public final int videoStreamCount;

    /**
     * 视频流优先级，表明哪条流是大流，哪条流是小流。
     */
    public VideoStreamType videoStreamType;

    /**
     * 音频数据处理
     */
    public boolean audioProcessing;

    /**
     * 音频是否打开nack
     */
    public boolean audioNack;

    /**
     * 音频是否打开冗余
     */
    public boolean audioRedundancy;

    /**
     * 流等级
     */
    public StreamLevel streamLevel;

    /**
     * 流分析
     */
    public String analysis;

    /**
     * 分辨率
     */
    public ArrayList<Resolution> resolutions;

    /**
     * 额外参数
     */
    public Map<String, String> extras;

    /**
     * 码率降级策略
     */
    public DegradationPreference degradationPreference;

    /**
     * Builds a single log line of semicolon-separated fields. The videoStreamCount shown is the
     * current size of resolutions, not the stored field, so the two can differ once the list is
     * changed.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("streamId: ").append(streamId).append("; ");
        builder.append("hasVideo: ").append(hasVideo).append("; ");
        builder.append("hasAudio: ").append(hasAudio).append("; ");
        builder.append("videoEnable: ").append(videoEnable).append("; ");
        builder.append("audioEnable: ").append(audioEnable).append("; ");
        builder.append("audioCodec: ").append(audioCodec).append("; ");
        builder.append("videoCodec: ").append(videoCodec).append("; ");
        builder.append("audioBandWidth: ").append(audioBandwidth).append("; ");
        builder.append("videoBandWidth: ").append(videoBandwidth).append("; ");
        builder.append("fps: ").append(fps).append("; ");
        builder.append("resolutions: ");
        // Each resolution prints as [WxH], so 640x360 and 1280x720 give [640x360][1280x720];
        // bitrates are not printed.
        for (Resolution resolution : resolutions) {
            builder.append("[").append(resolution.getWidth())
                    .append("x").append(resolution.getHeight()).append("]");
        }
        builder.append("; ");
        builder.append("videoStreamCount: ").append(resolutions.size()).append("; ");
        builder.append("videoStreamType: ").append(videoStreamType).append("; ");
        builder.append("audioProcessing: ").append(audioProcessing).append("; ");
        builder.append("audioNack: ").append(audioNack).append("; ");
        builder.append("analysis: ").append(analysis).append("; ");
        builder.append("audioRedundancy: ").append(audioRedundancy).append("; ");
        builder.append("degradationPreference: ").append(degradationPreference).append("; ");
        return builder.toString();
    }

    @CalledByNative
    public VloudStreamConfig(String streamId, boolean hasVideo, boolean hasAudio, boolean videoEnable,
                             boolean audioEnable, String audioCodec, String videoCodec, int fps, int audioBandwidth,
                             int videoBandwidth, Resolution[] resolutions, int videoStreamCount,
                             VideoStreamType videoStreamType, boolean audioProcessing, boolean audioNack,
                             boolean audioRedundancy, StreamLevel streamLevel, String analysis, Map<String, String> extras,
                             DegradationPreference degradationPreference) {
        this.streamId = streamId;
        this.hasVideo = hasVideo;
        this.hasAudio = hasAudio;
        this.videoEnable = videoEnable;
        this.audioEnable = audioEnable;
        this.audioCodec = audioCodec;
        this.videoCodec = videoCodec;
        this.audioBandwidth = audioBandwidth;
        this.videoBandwidth = videoBandwidth;
        this.fps = fps;
        // Stored as given. Configs from build() get the resolution count, but other callers may
        // pass a different number.
        this.videoStreamCount = videoStreamCount;
        this.videoStreamType = videoStreamType;
        this.audioProcessing = audioProcessing;
        this.audioNack = audioNack;
        this.audioRedundancy = audioRedundancy;
        this.streamLevel = streamLevel;
        this.analysis = analysis;
        // Copies the array into a new ArrayList so the list can grow and shrink independently of
        // the caller's array. A null array throws NullPointerException in Arrays.asList.
        this.resolutions = new ArrayList<>(Arrays.asList(resolutions));
        this.extras = extras;
        this.degradationPreference = degradationPreference;
    }

    @CalledByNative
    public int getFps() {
        return fps;
    }

    /**
     * 分辨率。
     */
    @CalledByNative
    public ArrayList<Resolution> getResolutions() {
        // Returns the live list, so changes made by callers alter this config and what toString
        // prints.
        return resolutions;
    }

    @CalledByNative
    public int getVideoStreamCount() {
        return videoStreamCount;
    }

    /**
     * 码率降级策略
     */
    public enum DegradationPreference {
        DISABLED,
        MAINTAIN_FRAMERATE,
        MAINTAIN_RESOLUTION,
        BALANCED
    }

    /**
     * 流等级。
     */
    public enum StreamLevel {
        MAIN,
        MID,
        LOW,
        TINY,
        NONE
    }

    /**
     * 视频类型标识。
     */
    public enum VideoStreamType {
        SUB, BIG
    }

    /**
     * 发布流时视频分辨率。
     */
    public static class Resolution implements Comparable<Resolution> {
        public int width;
        public int height;
        /**
         * A bitrate of -1 marks a resolution without its own bitrate. When build() sees one, it
         * keeps the explicitly set video bandwidth instead of summing bitrates.
         */
        public int bitrate;

        @CalledByNative("VideoInfo")
        public Resolution(int width, int height, int bitrate) {
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
        }

        @Override
        public int compareTo(Resolution o) {
            // Orders by pixel area: 640x360 (230400) against 1280x720 (921600) gives a negative
            // result, so smaller resolutions sort first. Equal areas with different shapes compare
            // as equal.
            return width * height - o.width * o.height;
        }

        @CalledByNative("VideoInfo")
        public int getBitrate() {
            return bitrate;
        }

        @CalledByNative("VideoInfo")
        public int getHeight() {
            return height;
        }

        @CalledByNative("VideoInfo")
        public int getWidth() {
            return width;
        }
    }

    /**
     * The only setter on the config. It lets the stream type change after construction.
     */
    public void setVideoStreamType(VideoStreamType videoStreamType) {
        this.videoStreamType = videoStreamType;
    }

    /**
     * 外部创建
     */
    public static class Builder {
        public String streamId;
        public boolean hasVideo;
        public boolean hasAudio;
        public boolean videoEnable;
        public boolean audioEnable;
        public String audioCodec;
        public String videoCodec;
        public int audioBandwidth;
        public int videoBandwidth;
        public int fps;
        public boolean audioNack;
        public String analysis;
        public VideoStreamType videoStreamType;
        public boolean audioProcessing;
        public boolean audioRedundancy;
        /**
         * When both width and height are nonzero, build() appends one extra resolution of this
         * size with bitrate -1.
         */
        public int width;
        public int height;
        public ArrayList<Resolution> resolutions;
        public Map<String, String> extras;
        public DegradationPreference degradationPreference;

        /**
         * Defaults: both media present and enabled, empty codec strings, audio processing on, NACK
         * and redundancy off, BIG stream type and MAINTAIN_FRAMERATE. streamId, bandwidths and fps
         * keep Java defaults (null or 0) until set.
         */
        public Builder() {
            audioCodec = "";
            videoCodec = "";
            videoStreamType = VideoStreamType.BIG;
            audioProcessing = true;
            audioNack = false;
            audioRedundancy = false;
            degradationPreference = DegradationPreference.MAINTAIN_FRAMERATE;
            hasVideo = true;
            hasAudio = true;
            videoEnable = true;
            audioEnable = true;
            resolutions = new ArrayList<>();
            extras = new HashMap<>();
            width = 0;
            height = 0;
        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * 分辨率宽高和码率
         */
        public Builder addResolution(int width, int height, int bitrate) {
            // Entries are appended in call order; build() sorts them by area. Duplicates are kept,
            // and their bitrates are added twice.
            resolutions.add(new Resolution(width, height, bitrate));
            return this;
        }

        /**
         * 设置音频的最大带宽
         * @param audioBandwidth 音频带宽
         */
        public Builder setAudioBandwidth(int audioBandwidth) {
            // This value reaches the config unchanged; only videoBandwidth is recomputed by
            // build().
            this.audioBandwidth = audioBandwidth;
            return this;
        }

        public Builder setAudioCodec(String audioCodec) {
            this.audioCodec = audioCodec;
            return this;
        }

        public Builder setAudioEnable(boolean audioEnable) {
            this.audioEnable = audioEnable;
            return this;
        }

        public Builder setAudioNack(boolean audioNack) {
            this.audioNack = audioNack;
            return this;
        }

        public Builder setAudioProcessing(boolean audioProcessing) {
            this.audioProcessing = audioProcessing;
            return this;
        }

        /**
         * 设置帧率
         * @param fps 帧率
         */
        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setHasAudio(boolean hasAudio) {
            this.hasAudio = hasAudio;
            return this;
        }

        public Builder setHasVideo(boolean hasVideo) {
            this.hasVideo = hasVideo;
            return this;
        }

        /**
         * 设置流 ID
         * @param streamId 视频流id
         */
        public Builder setStreamId(String streamId) {
            this.streamId = streamId;
            return this;
        }

        /**
         * 设置视频编码
         *
         * @param videoCodec 视频编码
         */
        public Builder setVideoCodec(String videoCodec) {
            this.videoCodec = videoCodec;
            return this;
        }

        /**
         * 设置流的视频是否开启
         * @param videoEnable 是否启用该视频流
         */
        public Builder setVideoEnable(boolean videoEnable) {
            this.videoEnable = videoEnable;
            return this;
        }

        public Builder setDegradationPreference(DegradationPreference degradationPreference) {
            this.degradationPreference = degradationPreference;
            return this;
        }

        /**
         * Converts each Boolean to its string form, "true" or "false", and merges it into the
         * existing extras, replacing values for repeated keys. A null value throws
         * NullPointerException at toString().
         */
        public Builder putExtras(Map<String, Boolean> extras) {
            for (Map.Entry<String, Boolean> entry : extras.entrySet()) {
                this.extras.put(entry.getKey(), entry.getValue().toString());
            }
            return this;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("streamId: ").append(streamId).append("; ");
            builder.append("hasVideo: ").append(hasVideo).append("; ");
            builder.append("hasAudio: ").append(hasAudio).append("; ");
            builder.append("videoEnable: ").append(videoEnable).append("; ");
            builder.append("audioEnable: ").append(audioEnable).append("; ");
            builder.append("audioCodec: ").append(audioCodec).append("; ");
            builder.append("videoCodec: ").append(videoCodec).append("; ");
            builder.append("audioBandWidth: ").append(audioBandwidth).append("; ");
            builder.append("videoBandWidth: ").append(videoBandwidth).append("; ");
            builder.append("fps: ").append(fps).append("; ");
            builder.append("resolutions: ");
            for (Resolution resolution : resolutions) {
                builder.append("[").append(resolution.getWidth())
                        .append("x").append(resolution.getHeight()).append("]");
            }
            builder.append("; ");
            builder.append("videoStreamCount: ").append(resolutions.size()).append("; ");
            builder.append("videoStreamType: ").append(videoStreamType).append("; ");
            builder.append("audioProcessing: ").append(audioProcessing).append("; ");
            builder.append("audioNack: ").append(audioNack).append("; ");
            builder.append("analysis: ").append(analysis).append("; ");
            builder.append("audioRedundancy: ").append(audioRedundancy).append("; ");
            builder.append("degradationPreference: ").append(degradationPreference).append("; ");
            return builder.toString();
        }

        public VloudStreamConfig build() {
            // Both dimensions must be nonzero to add the entry. Because the list belongs to the
            // builder, each call to build() appends another such entry.
            if (height != 0 && width != 0) {
                resolutions.add(new Resolution(width, height, -1));
            }
            // Sorting happens on the builder's own list, so the array passed to the constructor is
            // ordered from smallest to largest area.
            Collections.sort(resolutions);
            Resolution[] res = new Resolution[resolutions.size()];
            resolutions.toArray(res);
            // Sums every bitrate, including any -1 values. For 320x180 at 200 and 640x360 at 500
            // the sum is 700.
            int bitrate = 0;
            boolean autoBitrateFound = false;
            for (Resolution resolution : res) {
                if (resolution.getBitrate() == -1) {
                    autoBitrateFound = true;
                }
                bitrate += resolution.getBitrate();
            }
            // With no -1 entry, the sum replaces videoBandwidth, so the example above yields 700
            // whatever was set. With a -1 entry, the sum is discarded and the set value is kept,
            // defaulting to 0.
            videoBandwidth = autoBitrateFound ? videoBandwidth : bitrate;
            // Restores BIG if the public field was set to null.
            if (videoStreamType == null) {
                videoStreamType = VideoStreamType.BIG;
            }
            // Logs the builder after bandwidth and stream type are final, so the log matches the
            // values passed below.
            LogUtil.i("VloudStreamConfig", toString());
            // The stream count is the array length. Stream level is always NONE and analysis is
            // always empty from this path, whatever the builder's analysis field holds.
            return new VloudStreamConfig(streamId, hasVideo, hasAudio, videoEnable, audioEnable,
                    audioCodec, videoCodec, fps, audioBandwidth, videoBandwidth,
                    res, res.length, videoStreamType, audioProcessing, audioNack, audioRedundancy, StreamLevel.NONE,
                    "", extras, degradationPreference);
        }
    }
}
