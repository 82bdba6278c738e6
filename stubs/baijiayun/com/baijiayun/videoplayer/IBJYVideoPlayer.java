/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.videoplayer;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

public interface IBJYVideoPlayer {
    void setupOnlineVideoWithId(long videoId, String token);

    void setupLocalVideoWithFilePath(String path);

    void bindPlayerView(BJYPlayerView playerView);

    void play();

    void play(int startSecond);

    void rePlay();

    void pause();

    void stop();

    void release();

    void seek(int second);

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    void setPlayRate(float rate);

    void supportLooping(boolean looping);

    void changeDefinition(VideoDefinition definition);

    void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener);
}
