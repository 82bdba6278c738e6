/*
 * A bound Android service that owns one MediaPlayer and plays a list of audio paths for the
 * morning and evening paper screens. Clients bind, get a PlayerBinder, load the list with
 * setMorningPaper, setTitles and setIds, register a PlayerCallback and PlayStatusListener, and
 * then call restartPlayback. prepare loads a track asynchronously and onPrepared starts it. The
 * completion listener then uses playMode, state and remainingLoops to pick the next step: advance,
 * replay the same track, or stop. A sleep timer can pause playback after a set number of minutes.
 * openDetails reads the same shared fields to open the matching detail screen.
 */
package com.prisavan.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.prisavan.activities.EveningPaperDetailsActivity;
import com.prisavan.activities.MorningDetailsActivity;
import com.prisavan.bean.EveningPaper;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class PlayerService extends Service {
    /**
     * One player is reused for every track: each change calls reset, setDataSource and then
     * prepare(), which calls prepareAsync.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();   //播放器实例
    public int playType;            //作为 pageIndex 传给晚报详情页
    public List<String> ids;        //传入的id列表
    /**
     * Stored by setEveningPaper and forwarded unchanged as "listIndex" to the evening details
     * screen.
     */
    public int listIndex;
    /**
     * Only values 0 and 1 are handled on completion; with any other value a finished track leads
     * to no further action.
     */
    public int playMode = 0;        //默认顺序模式：0，循环：1
    public int sourceType;             //来源页面 0：晚报 1：早报　
    public Boolean windowMode;
    public List<EveningPaper.EveningList> paperList;  //晚报列表
    /**
     * getCurrentId and getCurrentTitle check bounds, but advanceTrack and the completion listener
     * index audioPaths and titles directly, so those lists need at least count entries.
     */
    public int index;   //当前播放的索引，从0开始
    public String type, label, sortType;
    /**
     * Used for navigation wrap-around: advanceTrack goes back to 0 once index reaches count, and
     * playPrevious goes to count - 1.
     */
    public int count;  //播放总数量
    public int state;  //为 0、4、5 时不限播放次数，否则按 remainingLoops 计数
    public boolean paused;
    public boolean useIdList;
    public List<String> audioPaths;
    public List<String> titles;
    public CountDownTimer countDownTimer;
    /**
     * Set on every onTick of the sleep timer; cancelling the timer leaves the last ticked value in
     * place.
     */
    public long timeRemaining;               //定时剩余时长
    /**
     * Applied again in onPrepared after each track load, so a chosen speed carries over to later
     * tracks.
     */
    public float speed = 1f;
    public PlayerBinder binder = new PlayerBinder();
    /**
     * Copied from state by selectPage and startSleepTimer. Each completion in a counted state
     * lowers it by one. Example: state 2 gives 2; the first completion leaves 1 and plays on; the
     * second reaches 0, pauses, and sets state back to 0.
     */
    public int remainingLoops;
    /**
     * True from onPrepared or resumePlayback until the next completion. The completion listener
     * clears it first and returns early when it is already false, so a second completion before
     * the next start is ignored.
     */
    public boolean active;
    public PlayerCallback callback;
    public PlayStatusListener statusListener;

    public interface PlayerCallback {
        void onPreparedChanged(boolean ready);

        void onPausedChanged(boolean paused);

        void onPlayingChanged(boolean playing);

        void showTitle(String title);
    }

    public interface PlayStatusListener {
        void onStatusChanged(int status);
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returning true makes the system call onRebind, not onBind, when clients bind again after all
     * have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public float getSpeed() {
        return speed;
    }

    public int getPlayMode() {
        return playMode;
    }

    public long getTimeRemaining() {
        return timeRemaining;
    }

    public int getState() {
        return state;
    }

    /**
     * Only restartPlayback sets useIdList, so "" is returned until playback has been started that
     * way.
     */
    public String getCurrentId() {
        if (useIdList && ids != null && ids.size() > index) {
            return ids.get(index);
        }
        return "";
    }

    public String getCurrentTitle() {
        if (titles != null && titles.size() > index) {
            return titles.get(index);
        }
        return "";
    }

    /**
     * Returned to every client from onBind. Its methods act directly on the outer service's player
     * and fields, so all clients share one playback state.
     */
    public class PlayerBinder extends Binder {

        public boolean isPlaying() {
            return mediaPlayer.isPlaying();
        }

        public void seekTo(int position) {
            mediaPlayer.seekTo(position);
        }

        public void setPlayMode(int playMode) {
            PlayerService.this.playMode = playMode;
        }

        /**
         * Steps back 15,000 ms and clamps at 0. Example: 40,000 goes to 25,000, and 10,000 goes to
         * 0.
         */
        public void seekBack() {
            if (mediaPlayer != null) {
                int current = mediaPlayer.getCurrentPosition();
                if (current > 15000) {
                    current -= 15000;
                } else {
                    current = 0;
                }
                mediaPlayer.seekTo(current);
            }
        }

        /**
         * Steps 15,000 ms ahead; unlike seekBack, the target goes to seekTo unclamped.
         */
        public void seekForward() {
            if (mediaPlayer != null) {
                int current = mediaPlayer.getCurrentPosition();
                mediaPlayer.seekTo(current + 15000);
            }
        }

        /**
         * Stores only what openDetails forwards to the evening screen and does not change what
         * plays. The lable parameter lands in label and is sent under the key "lable".
         */
        public void setEveningPaper(String type, String lable, String sortType, int playType, int listIndex,
                                    List<EveningPaper.EveningList> paperList) {
            PlayerService.this.type = type;
            PlayerService.this.label = lable;
            PlayerService.this.sortType = sortType;
            PlayerService.this.playType = playType;
            PlayerService.this.listIndex = listIndex;
            PlayerService.this.paperList = paperList;
        }

        /**
         * Sets the play list, the start index and count; playback begins only with
         * restartPlayback.
         */
        public void setMorningPaper(List<String> paths, int index, int count) {
            audioPaths = paths;
            PlayerService.this.index = index;
            PlayerService.this.count = count;
        }

        public void pausePlayback() {
            // Acts only while actually playing, so the callback reports a real change.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                paused = true;
                if (callback != null) {
                    callback.onPlayingChanged(false);
                }
            }
        }

        public void resumePlayback() {
            if (mediaPlayer != null) {
                // start is called without checking the prepared state. Setting active re-arms the
                // completion handling for this track.
                mediaPlayer.start();
                active = true;
                paused = false;
                if (callback != null) {
                    callback.onPlayingChanged(true);
                }
            }
        }

        /**
         * Reloads audioPaths at index from scratch. Audio begins in onPrepared, but
         * onPlayingChanged(true) is reported as soon as the load is queued. A failed setDataSource
         * is only printed.
         */
        public void restartPlayback() {
            useIdList = true;
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioPaths.get(index));
                prepare();
                if (callback != null) {
                    callback.onPlayingChanged(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets the loop count for the chosen page and cancels any sleep timer, so the two limits
         * do not run together.
         */
        public void selectPage(int page) {
            state = page;
            remainingLoops = page;
            cancelTimer();
        }

        /**
         * Replaces any running timer. Example: 30 minutes gives 1,800,000 ms with a tick every
         * 1,000 ms. When it runs out, it clears the timer, pauses and reports status 3.
         */
        public void startSleepTimer(int type, int minutes) {
            PlayerService.this.state = type;
            remainingLoops = type;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            countDownTimer = new CountDownTimer(minutes * 60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    timeRemaining = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    cancelTimer();
                    mediaPlayer.pause();
                    if (statusListener != null) {
                        statusListener.onStatusChanged(3);
                    }
                }
            };
            countDownTimer.start();
        }

        /**
         * Both branches apply the speed. In the idle branch, the pause that follows leaves a
         * non-playing player paused after the change.
         */
        public void setPlaybackSpeed(float newSpeed) {
            speed = newSpeed;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(newSpeed));
            } else {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(newSpeed));
                mediaPlayer.pause();
            }
        }

        /** Pauses when playing, else plays on. */
        public void togglePlay() {
            if (isPlaying()) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        }

        /** The next track; after the last one, the first, as when a track ends. */
        public void playNext() {
            advanceTrack();
        }

        /** The track before this one; before the first one, the last. */
        public void playPrevious() {
            // Example: with count 5, index 0 moves to 4 and index 3 moves to 2.
            index = index > 0 ? index - 1 : count - 1;
            restartPlayback();
            if (callback != null && titles != null && index < titles.size()) {
                callback.showTitle(titles.get(index));
            }
        }

        public PlayerService getService() {
            return PlayerService.this;
        }

        /**
         * After stop the player must be reset and prepared again before it can play;
         * restartPlayback and advanceTrack both do that.
         */
        public void stopPlayback() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                if (callback != null) {
                    callback.onPlayingChanged(false);
                }
            }
        }

        public int getDuration() {
            return mediaPlayer.getDuration();
        }

        public int getPosition() {
            return mediaPlayer.getCurrentPosition();
        }

        public void setWindowMode(boolean mode) {
            windowMode = mode;
        }

        public void setTitles(List<String> titles) {
            PlayerService.this.titles = titles;
        }

        public void setIds(List<String> ids) {
            PlayerService.this.ids = ids;
        }

        /**
         * Reads and writes sourceType (0 evening, 1 morning), not the playType field sent as
         * pageIndex.
         */
        public int getPlayType() {
            return sourceType;
        }

        public void setPlayType(int mark) {
            sourceType = mark;
        }
    }

    /**
     * Pushes the current title straight away, so a newly attached screen shows the track already
     * playing.
     */
    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
        if (titles != null && titles.size() > index) {
            callback.showTitle(titles.get(index));
        }
    }

    /**
     * Points index back to the first track without loading it; the loaded source stays until the
     * next restartPlayback or advanceTrack.
     */
    public void pauseAndReset() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            index = 0;
        }
    }

    /**
     * Does nothing when index has reached count or sourceType is neither 0 nor 1. Each branch
     * reads ids at index, so ids must cover it.
     */
    public void openDetails(Context context) {
        if (index < count) {
            if (sourceType == 0) {   //晚报 
                // windowMode is a Boolean, so a null value throws here when unboxed. Each branch
                // passes isWindow matching windowMode.
                if (windowMode) {
                    Intent intent = new Intent(context, EveningPaperDetailsActivity.class);
                    intent.putExtra("id", ids.get(index));
                    intent.putExtra("type", type);
                    intent.putExtra("lable", label);
                    intent.putExtra("sortType", sortType);
                    intent.putExtra("pageIndex", playType);
                    intent.putExtra("listIndex", listIndex);
                    intent.putExtra("list", (Serializable) paperList);
                    intent.putExtra("isWindow",true);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, EveningPaperDetailsActivity.class);
                    intent.putExtra("id", ids.get(index));
                    intent.putExtra("type", type);
                    intent.putExtra("lable", label);
                    intent.putExtra("sortType", sortType);
                    intent.putExtra("pageIndex", playType);
                    intent.putExtra("listIndex", listIndex);
                    intent.putExtra("list", (Serializable) paperList);
                    intent.putExtra("isWindow",false);
                    context.startActivity(intent);
                }
            } else if (sourceType == 1) {  //早报
                Intent intent = new Intent(context, MorningDetailsActivity.class);
                intent.putExtra("id", ids.get(index));
                // The morning screen always gets listIndex 1, not the stored listIndex.
                intent.putExtra("listIndex", 1);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Example: with count 3 and index 2, index becomes 3, which is not below count, so the else
     * branch wraps to 0 and plays the first track.
     */
    public final void advanceTrack() {
        index++;
        if (index < count) {
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(audioPaths.get(index));
                prepare();
                if (callback != null) {
                    callback.showTitle(titles.get(index));
                    callback.onPlayingChanged(true);
                }
                if (statusListener != null) {
                    statusListener.onStatusChanged(7);
                }
            } catch (IOException e) {
                // On a failed load it pauses and reports status 12 instead of moving on.
                mediaPlayer.pause();
                if (statusListener != null) {
                    statusListener.onStatusChanged(12);
                    callback.onPlayingChanged(false);
                }
                e.printStackTrace();
            }
        } else {
            index = 0;
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(audioPaths.get(index));
                prepare();
                if (callback != null) {
                    callback.showTitle(titles.get(index));
                    callback.onPlayingChanged(true);
                }
                if (statusListener != null) {
                    statusListener.onStatusChanged(7);
                }
            } catch (IOException e) {
                mediaPlayer.pause();
                if (statusListener != null) {
                    statusListener.onStatusChanged(12);
                    callback.onPlayingChanged(false);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * callback is used without a null check, so it must be set before any track loads. The
     * prepared listener is attached before prepareAsync so the start cannot be missed, and the
     * completion listener is attached again on each load.
     */
    public final void prepare() throws IOException {
        callback.onPreparedChanged(false);
        active = false;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                active = true;
                callback.onPreparedChanged(true);
                // Run after start so the stored speed applies to the newly loaded track.
                binder.setPlaybackSpeed(speed);
            }
        });
        mediaPlayer.prepareAsync();
        setCompletionListener();
    }

    public final void setCompletionListener() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Returns early when no prepared start has set active since the last completion.
                if (!active) {
                    return;
                }
                active = false;
                // Only handles the end of the track when the player has really stopped.
                if (!mp.isPlaying()) {
                    if (playMode == 0) {
                        // States 0, 4 and 5 place no limit on the number of tracks; any other
                        // state counts down remainingLoops.
                        if (state == 0 || state == 4 || state == 5) {
                            advanceTrack();
                        } else {
                            remainingLoops--;
                            if (remainingLoops == 0) {
                                state = 0;
                                mp.pause();
                                if (statusListener != null) {
                                    statusListener.onStatusChanged(12);
                                }
                                if (callback != null) {
                                    callback.onPlayingChanged(false);
                                    callback.onPausedChanged(true);
                                }
                            } else {
                                advanceTrack();
                            }
                        }
                    } else if (playMode == 1) {
                        if (state == 0 || state == 4 || state == 5) {
                            // Repeat mode reloads the same index instead of advancing.
                            mp.reset();
                            try {
                                mp.setDataSource(audioPaths.get(index));
                                prepare();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            remainingLoops--;
                            // Reaching zero stops the repeat, resets state to 0, and reports the
                            // stop and pause the same way as in sequential mode.
                            if (remainingLoops == 0) {
                                state = 0;
                                mp.pause();
                                if (statusListener != null) {
                                    statusListener.onStatusChanged(12);
                                }
                                if (callback != null) {
                                    callback.onPlayingChanged(false);
                                    callback.onPausedChanged(true);
                                }
                            } else {
                                mp.reset();
                                try {
                                    mp.setDataSource(audioPaths.get(index));
                                    prepare();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    public void setStatusListener(PlayStatusListener listener) {
        statusListener = listener;
    }

    @Override
    public void onDestroy() {
        // The player is stopped and released, so it cannot be used after this; the timer is also
        // cancelled so onFinish cannot touch the released player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        cancelTimer();
        stopForeground(true);
    }

    /**
     * Used by selectPage, the timer's own onFinish and onDestroy. Clearing the reference lets
     * later code see that no timer is running.
     */
    public final void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
