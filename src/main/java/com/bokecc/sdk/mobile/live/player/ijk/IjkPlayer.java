/*
 * Wraps an IjkMediaPlayer behind the MediaPlayerBase interface, configures it for live or
 * on-demand playback, and forwards its events to the inherited playerCallback and listener
 * targets. init(live) must come first: it creates the native player, applies options built from
 * the live flag and cacheSeconds, and installs the listeners. The usual sequence after that is
 * setDataSource, prepareAsync and start2. Most calls that touch the player return early or return
 * zero while the field is null, and most control calls turn an IllegalStateException into
 * onError(-1). reset re-applies the stored options, codec flag, looping and listeners, and release
 * hands the native player to a background ReleaseThread.
 */
package com.bokecc.sdk.mobile.live.player.ijk;

import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bokecc.sdk.mobile.live.logging.ELog;
import com.bokecc.sdk.mobile.live.player.MediaPlayerBase;
import com.bokecc.sdk.mobile.live.util.ThreadUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayer extends MediaPlayerBase {

    /**
     * Defaults to true. setLogEnabled and configureListeners read it to choose between the info
     * and error native log levels.
     */
    private boolean logEnabled = true;
    private IjkMediaPlayer player;
    /**
     * -1 means no load start has been recorded, and infoListener reports load costs only after
     * setLoadStartTime stores another value. Nothing here resets it to -1.
     */
    private long loadStartTime = -1L;
    /**
     * Set by every seekTo and never cleared, so onSeekCost always measures from the most recent
     * seek call.
     */
    private long seekStartTime = -1L;
    /**
     * Remembered so that reset can restore the codec options after applyOptions rewrites them.
     */
    private boolean mediaCodecEnabled;
    private ThreadUtils.ThreadChecker threadChecker;
    /**
     * Updated from the rotation-changed info event and stays 0 until one arrives.
     */
    private int rotation;
    private boolean live;
    /**
     * applyOptions reads this value, so it only shapes the options if it is set before init or
     * reset.
     */
    private int cacheSeconds;
    /**
     * Kept so that reset can restore looping on the native player.
     */
    private boolean looping;
    /**
     * Holds the last background release thread, which release checks so it does not start a second
     * one for the same player.
     */
    private ReleaseThread releaseThread;

    @Override
    public int getRotation(){
        return rotation;
    }

    @Override
    public boolean isPlaying(){
        return player == null ? false : player.isPlaying();
    }

    @Override
    public long getCurrentPosition(){
        // This getter and the ones below return 0 before init and after release, because the field
        // is null then.
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public long getDuration(){
        return player == null ? 0 : player.getDuration();
    }

    @Override
    public void setDataSource(String dataSource) {
        // Unlike the other control calls, this catches any Exception and reports every failure as
        // onError(-1) instead of rethrowing.
        if(player == null) return;
        try{
            player.setDataSource(dataSource);
        }catch (Exception e) {
            playerCallback.onError(-1);
        }
    }

    @Override
    public void prepareAsync()  {
        if(player == null) return;
        try{
            player.prepareAsync();
        }catch (IllegalStateException e){
            playerCallback.onError(-1);
        }
    }

    @Override
    public void start2() {
        if(player == null) return;
        try {
            player.start();
        }catch (IllegalStateException e){
            playerCallback.onError(-1);
        }
    }

    @Override
    public void pause() {
        if(player == null) return;
        try {
            player.pause();
        }catch (IllegalStateException e){
            playerCallback.onError(-1);
        }
    }

    @Override
    public void stop(){
        if(player == null) return;
        try {
            player.stop();
        }catch (IllegalStateException e){
            playerCallback.onError(-1);
        }
    }

    /**
     * The native release runs on a background thread. The thread keeps its own reference to the
     * player, and the field here is cleared.
     */
    @Override
    public void release(){
        if(player == null) return;
        ELog.i("IjkPlayer","release start");
        // The null check above also guards this call, since threadChecker and player are both
        // created in init.
        threadChecker.checkIsOnValidThread();
        // Only one release thread runs per player. A call for a player whose thread is still
        // alive is logged and otherwise ignored.
        if (releaseThread == null || !releaseThread.isAlive() || releaseThread.player != player) {
            releaseThread =  new ReleaseThread(player);
            releaseThread.start();
        }else{
            ELog.i("IjkPlayer","release ReleaseThread is Alive");
        }
        // With the field cleared, a second release returns at the first check and every getter
        // reports zero. Only the thread still holds the native player.
        player = null;
    }

    /**
     * 释放player的后台线程
     */
    public static class ReleaseThread extends Thread {

        /**
         * Final reference taken at construction, so the thread keeps the player after the wrapper
         * clears its own field.
         */
        public final IjkMediaPlayer player;

        public ReleaseThread(IjkMediaPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            try {
                // Listeners are detached before the native release so that no further events from
                // this player reach the wrapper's callbacks during teardown.
                player.setOnErrorListener(null);
                player.setOnCompletionListener(null);
                player.setOnInfoListener(null);
                player.setOnBufferingUpdateListener(null);
                player.setOnPreparedListener(null);
                player.setOnVideoSizeChangedListener(null);
                player.release();
                ELog.i("IjiPlayer","player ReleaseThread end");
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reset(){
        if(player == null) return;
        try {
            player.reset();
            applyOptions();//需要重新赋值options
            // Runs after applyOptions, so the stored flag overrides the mediacodec settings
            // applyOptions just wrote. With the default false, a reset player has hardware
            // decoding off unless setMediaCodecEnabled(true) was called earlier.
            setMediaCodecEnabled(mediaCodecEnabled);
            player.setLooping(looping);
            // Listeners and the native log level are installed again on the reset player.
            configureListeners();
        }catch (Exception e){
            // Any failure during reset is only logged; no error reaches playerCallback.
            ELog.e("IjkPlayer","reset failed");
        }
    }

    @Override
    public void applyOptions() {
        if(player == null) return;
        try {
            // Hardware decoding is switched on only when the MediaCodecList class loads. The
            // auto-rotate and resolution-change options are added only for live streams.
            if(isMediaCodecAvailable()){
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L);
                if(live){
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L);//自动旋转
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L);
                }
            }

            //开启变速不变调
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"soundtouch", 1);

            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,"dns_cache_clear",1);//清理dns 缓存

            // There are three profiles. Live with cacheSeconds 0 gets the low-latency settings
            // below, live with any other value gets a bounded cache, and on-demand gets accurate
            // seeking and reconnects.
            if(live){
                if(cacheSeconds == 0){
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"overlay-format",IjkMediaPlayer.SDL_FCC_RV32);

                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"max-buffer-size",1L);//最大缓存大小

                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"sync-av-start", 0L);//关闭 音视频帧同时到

                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"start-on-prepared",1L); //prepareAsync成功后立即播放

                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,"fflags", "nobuffer");//减少延时

                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"infbuf", 1L);  // 无限读
                    
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 8L);
                    
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);//每一帧都刷新

                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"packet-buffering", 0L);//关闭缓冲

                    // The low-latency profile analyzes the stream for a shorter duration (800000)
                    // than the cached live profile (2000000).
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 800000L);
                }else {
                    // Cache bound in milliseconds with a floor of 3000. cacheSeconds 5 gives 5000,
                    // cacheSeconds 2 gives max(2000, 3000) = 3000, and a negative value also ends
                    // at 3000.
                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"max_cached_duration", Math.max(cacheSeconds * 1000, 3000));

                    player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 2000000L);
                }
            }else {
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"enable-accurate-seek",1L);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"reconnect",3L);//重连次数
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"max_cached_duration",1L);
                player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,"fflags", "fastseek");
            }
        }catch (Exception e){
            // An exception stops the remaining options from being applied and is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(long msec) {
        if(player == null) return;
        try {
            // Stamped before the seek is issued, so the time reported to onSeekCost includes the
            // native call itself.
            seekStartTime = System.currentTimeMillis();
            player.seekTo(msec);
        }catch (IllegalStateException e){
            playerCallback.onError(-1);
        }
    }

    @Override
    public void setLooping(boolean looping){
        if(player == null) return;
        // The flag is stored only when a player exists, so a call made before init is lost and
        // reset will not restore it.
        this.looping = looping;
        player.setLooping(looping);
    }

    @Override
    public void setSpeed(float speed) {
        // This setter has no null check. A call before init or after release fails inside the try,
        // and the exception is only printed.
        try {
            player.setSpeed(speed);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public float getSpeed(float speed){
        // The argument is passed unchanged to the native getSpeed, and 0 is returned when there is
        // no player.
        return player == null ? 0 : player.getSpeed(speed);
    }

    @Override
    public long getAudioCachedDuration(){
        return player == null ? 0 : player.getAudioCachedDuration();
    }

    @Override
    public long getVideoCachedDuration(){
        return player == null ? 0 : player.getVideoCachedDuration();
    }

    @Override
    public long getAudioCachedBytes(){
        return player == null ? 0 : player.getAudioCachedBytes();
    }

    @Override
    public long getBitRate(){
        return player == null ? 0 : player.getBitRate();
    }

    @Override
    public float getDropFrameRate(){
        return player == null ? 0 : player.getDropFrameRate();
    }

    @Override
    public void setLogEnabled(boolean flag){
        if(player == null) return;
        // The flag is saved only when a player exists. The level itself is set through a static
        // call rather than on this instance.
        logEnabled = flag;
        IjkMediaPlayer.native_setLogLevel(logEnabled ? IjkMediaPlayer.IJK_LOG_INFO : IjkMediaPlayer.IJK_LOG_ERROR);
    }

    @Override
    public float getVideoDecodeFps(){
        return player == null ? 0 : player.getVideoDecodeFramesPerSecond();
    }

    @Override
    public float getVideoOutputFps(){
        return player == null ? 0 : player.getVideoOutputFramesPerSecond();
    }

    @Override
    public void setVolume(float left, float right){
        if(player == null) return;
        player.setVolume(left, right);
    }

    @Override
    public long getTcpSpeed(){
        return player == null ? 0 : player.getTcpSpeed();
    }

    @Override
    public long getVideoCachedBytes(){
        return player == null ? 0 : player.getVideoCachedBytes();
    }

    @Override
    public void setSurface(Surface surface){
        if(player == null) return;
        player.setSurface(surface);
    }

    @Override
    public int getVideoHeight(){
        return player == null ? 0 : player.getVideoHeight();
    }

    @Override
    public int getVideoWidth(){
        return player == null ? 0 : player.getVideoWidth();
    }

    @Override
    public void setCacheSeconds(int cacheSeconds){
        // Only stored; there is no player check and no native call. The value takes effect at the
        // next applyOptions, which runs in init and reset.
        this.cacheSeconds = cacheSeconds;
    }

    @Override
    public void setMediaCodecEnabled(boolean enabled){
        if(player == null) return;
        this.mediaCodecEnabled = enabled;
        // All four codec options get the same 1 or 0, so disabling also clears the rotate,
        // resolution-change and HEVC flags that applyOptions may have set.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec",enabled ? 1 : 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"mediacodec-auto-rotate",enabled ? 1 : 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change",enabled ? 1 : 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc",enabled ? 1 : 0);
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder){
        if(player == null) return;
        player.setDisplay(surfaceHolder);
    }

    @Override
    public void setLoadStartTime(long loadStartTime) {
        this.loadStartTime = loadStartTime;
    }

    /**
     * Availability is detected by loading the MediaCodecList class by name. Any failure to load
     * leaves the result false.
     */
    private boolean isMediaCodecAvailable() {
        boolean isAvailable = false;
        try {
            Class<?> aClass = Class.forName("android.media.MediaCodecList");
            Log.i("ijkplayer", "aClass.getName() = " + aClass.getName());
            isAvailable = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAvailable;
    }

    private void configureListeners() {
        if(player == null) return;
        try{
            IjkMediaPlayer.native_setLogLevel(logEnabled ? IjkMediaPlayer.IJK_LOG_INFO : IjkMediaPlayer.IJK_LOG_ERROR);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnErrorListener(errorListener);
            player.setOnCompletionListener(completionListener);
            player.setOnInfoListener(infoListener);
            player.setOnBufferingUpdateListener(bufferingUpdateListener);
            player.setOnPreparedListener(preparedListener);
            player.setOnVideoSizeChangedListener(videoSizeChangedListener);
            // Every native invoke event is accepted by returning true, without looking at what or
            // at the bundle.
            player.setOnNativeInvokeListener(new IjkMediaPlayer.OnNativeInvokeListener() {
                @Override
                public boolean onNativeInvoke(int what, Bundle bundle) {
                    return true;
                }
            });
            player.setOnSeekCompleteListener(seekCompleteListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void init(boolean live) {
        // Must be set before applyOptions, which chooses its option profile from it.
        this.live = live;
        threadChecker = new ThreadUtils.ThreadChecker();
        player = new IjkMediaPlayer();
        applyOptions();
        configureListeners();
    }

    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            if (playerCallback!=null) {
                // The native what code is forwarded as is, and returning true marks the error as
                // handled.
                playerCallback.onError(what);
            }
            return true;
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (playerCallback!=null) {
                playerCallback.onCompletion();
            }
            // The inherited callback is notified before the external target, and either one may be
            // null.
            if (completionListenerTarget!=null) {
                completionListenerTarget.onCompletion(mp);
            }
        }
    };

    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
            // Load costs are wall-clock milliseconds since setLoadStartTime. A load start at 1000
            // with audio rendering at 1450 reports 450, and audio and video can each report once
            // per rendering start.
            if (arg1 == IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START && loadStartTime!=-1L && playerCallback!=null) {
                playerCallback.onLoadAudioCost(System.currentTimeMillis() - loadStartTime);
            }
            if (arg1 == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && loadStartTime!=-1L && playerCallback!=null) {
                playerCallback.onLoadVideoCost(System.currentTimeMillis() - loadStartTime);
            }
            if (arg1 == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                // arg2 carries the new rotation, which is stored for getRotation before the event
                // is forwarded.
                rotation = arg2;
            }
            // Every info event, including the ones timed above, goes to both receivers, and true
            // is always returned.
            if (playerCallback!=null) {
                playerCallback.onInfo(arg1, arg2);
            }
            if (infoListenerTarget !=null) {
                infoListenerTarget.onInfo(mp, arg1, arg2);
            }
            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (playerCallback!=null) {
                playerCallback.onBufferUpdate(percent);
            }
            if (bufferingListenerTarget!=null) {
                bufferingListenerTarget.onBufferingUpdate(mp, percent);
            }
        }
    };

    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (playerCallback!=null) {
                playerCallback.onPrepared();
            }
            if (preparedListenerTarget!=null) {
                preparedListenerTarget.onPrepared(mp);
            }
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                       int sarNum, int sarDen) {
            // The callback gets the player's current width and height, while the listener target
            // gets the raw event arguments. An event where either size is 0, such as 0x720,
            // reaches neither.
            final int outWidth = mp.getVideoWidth();
            final int outHeight = mp.getVideoHeight();
            if (outWidth != 0 && outHeight != 0) {
                if (playerCallback!=null) {
                    playerCallback.onVideoSizeChanged(outWidth, outHeight);
                }
                if (videoSizeListenerTarget !=null) {
                    videoSizeListenerTarget.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
                }
            }
        }
    };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            // The elapsed time is reported before the completion event. Because seekStartTime
            // stays set, a seek-complete that seekTo did not cause is timed from the last seekTo.
            if (playerCallback!=null && seekStartTime!=-1L) {
                playerCallback.onSeekCost(System.currentTimeMillis() - seekStartTime);
            }
            if (playerCallback !=null) {
                playerCallback.onSeekComplete(mp);
            }
        }
    };

}
