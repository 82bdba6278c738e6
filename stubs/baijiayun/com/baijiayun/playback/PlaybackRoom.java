/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.playback.viewmodels.PBChatVM;
import com.baijiayun.videoplayer.IBJYVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * A playback room. The playback server (a host) can't be had: an online room hands its bound player
 * the room's video by id and token; an offline room hands it the downloaded file, and fails to launch
 * when that file is gone. The chat of a playback comes with the server's signal data, so it starts
 * empty here.
 */
public class PlaybackRoom implements PBRoom, PBChatVM {
    private static final int LAUNCH_STEPS = 4;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final long roomId;
    private final String token;
    private final DownloadModel video;
    private final List<IMessageModel> messages = new ArrayList<>();
    private final BehaviorSubject<List<IMessageModel>> notify = BehaviorSubject.create();
    private IBJYVideoPlayer player;
    private boolean quit;

    public PlaybackRoom(Context context, long roomId, long sessionId, String token, DownloadModel video, DownloadModel signal) {
        this.roomId = roomId;
        this.token = token;
        this.video = video;
    }

    @Override
    public void bindPlayer(IBJYVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void enterRoom(LPLaunchListener listener) {
        for (int step = 1; step <= LAUNCH_STEPS; step++) {
            final int current = step;
            main.post(() -> {
                if (!quit) {
                    listener.onLaunchSteps(current, LAUNCH_STEPS);
                }
            });
        }
        main.post(() -> {
            if (quit) {
                return;
            }
            String path = video == null || video.targetFolder == null ? null : new File(video.targetFolder, video.targetName).getPath();
            if (video != null && (path == null || !new File(path).isFile())) {
                listener.onLaunchError(new LPError(-1, "playback file missing"));
                return;
            }
            if (player != null) {
                if (path != null) {
                    player.setupLocalVideoWithFilePath(path);
                } else {
                    player.setupOnlineVideoWithId(roomId, token);
                }
            }
            notify.onNext(new ArrayList<>(messages));
            listener.onLaunchSuccess(this);
        });
    }

    @Override
    public IUserModel getCurrentUser() {
        return new IUserModel() {
            @Override
            public String getUserId() {
                return "0";
            }

            @Override
            public String getName() {
                return "";
            }

            @Override
            public String getAvatar() {
                return "";
            }

            @Override
            public LPConstants.LPUserType getType() {
                return LPConstants.LPUserType.Student;
            }
        };
    }

    @Override
    public PBChatVM getChatVM() {
        return this;
    }

    @Override
    public void requestAnnouncement() {
    }

    @Override
    public void quitRoom() {
        quit = true;
        main.removeCallbacksAndMessages(null);
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public int getMessageCount() {
        return messages.size();
    }

    @Override
    public IMessageModel getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public Observable<List<IMessageModel>> getObservableOfNotifyDataChange() {
        return notify;
    }
}
