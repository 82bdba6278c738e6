/* Stand-in for the Baijiayun SDK, old livecore package (not served by any registry): only the members this app calls. */
package com.baijiahulian.livecore.context;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TextureView;

import com.baijiahulian.livecore.launch.LPLaunchListener;
import com.baijiahulian.livecore.models.imodels.ILoginConflictModel;
import com.baijiahulian.livecore.models.imodels.IMediaModel;
import com.baijiahulian.livecore.models.imodels.IUserModel;
import com.baijiahulian.livecore.wrapper.LPPlayer;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * A live room kept on this device, in place of the live-class server (a host): it launches in four
 * steps (a room without id or sign is refused as the server would), knows the user who entered,
 * starts and ends the class on a teacher's request, and keeps the list of users who publish media
 * (nobody, until a teacher's stream could reach this device).
 */
public class LocalLiveRoom implements LiveRoom, LiveRoom.SpeakQueueVM, LPPlayer {
    private static final int LAUNCH_STEPS = 4;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final long roomId;
    private final String sign;
    private final IUserModel currentUser;
    private final PublishSubject<ILoginConflictModel> loginConflict = PublishSubject.create();
    private final PublishSubject<Void> classStart = PublishSubject.create();
    private final PublishSubject<Void> classEnd = PublishSubject.create();
    private final PublishSubject<List<IMediaModel>> activeUsers = PublishSubject.create();
    private final PublishSubject<IMediaModel> mediaNew = PublishSubject.create();
    private final List<IMediaModel> publishers = new ArrayList<>();
    private OnLiveRoomListener roomListener;
    private boolean inClass;
    private boolean quit;
    private String playingUserId;

    public LocalLiveRoom(long roomId, String userNumber, String userName, LPConstants.LPUserType userType,
                         String userAvatar, String sign) {
        this.roomId = roomId;
        this.sign = sign;
        this.currentUser = new User(userNumber, userName, userAvatar, userType);
    }

    /** Reports the launch steps, then success or the refusal, on the main thread as the SDK does. */
    public void launch(final LPLaunchListener listener) {
        quit = false;
        for (int step = 1; step <= LAUNCH_STEPS; step++) {
            final int current = step;
            main.post(() -> {
                if (!quit && listener != null) {
                    listener.onLaunchSteps(current, LAUNCH_STEPS);
                }
            });
        }
        main.post(() -> {
            if (quit || listener == null) {
                return;
            }
            if (roomId <= 0) {
                listener.onLaunchError(new LPError(LPError.CODE_ERROR_ROOM_ID, "room id " + roomId + " not found"));
            } else if (TextUtils.isEmpty(sign)) {
                listener.onLaunchError(new LPError(LPError.CODE_ERROR_SIGN, "sign missing"));
            } else {
                listener.onLaunchSuccess(this);
            }
        });
    }

    @Override
    public long getRoomId() {
        return roomId;
    }

    @Override
    public IUserModel getCurrentUser() {
        return currentUser;
    }

    @Override
    public SpeakQueueVM getSpeakQueueVM() {
        return this;
    }

    @Override
    public LPPlayer getPlayer() {
        return this;
    }

    @Override
    public Observable<ILoginConflictModel> getObservableOfLoginConflict() {
        return loginConflict;
    }

    @Override
    public Observable<Void> getObservableOfClassStart() {
        return classStart;
    }

    @Override
    public Observable<Void> getObservableOfClassEnd() {
        return classEnd;
    }

    @Override
    public void requestClassStart() {
        if (!inClass && !quit && currentUser.getType() == LPConstants.LPUserType.Teacher) {
            inClass = true;
            classStart.onNext(null);
        }
    }

    @Override
    public void requestClassEnd() {
        if (inClass && !quit && currentUser.getType() == LPConstants.LPUserType.Teacher) {
            inClass = false;
            classEnd.onNext(null);
        }
    }

    @Override
    public void setOnLiveRoomListener(OnLiveRoomListener listener) {
        roomListener = listener;
    }

    /** Leaves and enters the same room again, reporting the launch as on first entry. */
    @Override
    public void switchRoom(LPLaunchListener listener) {
        main.removeCallbacksAndMessages(null);
        playingUserId = null;
        launch(listener);
    }

    @Override
    public void quitRoom() {
        quit = true;
        inClass = false;
        main.removeCallbacksAndMessages(null);
        playingUserId = null;
    }

    @Override
    public Observable<List<IMediaModel>> getObservableOfActiveUsers() {
        return activeUsers;
    }

    @Override
    public Observable<IMediaModel> getObservableOfMediaNew() {
        return mediaNew;
    }

    @Override
    public void requestActiveUsers() {
        if (!quit) {
            activeUsers.onNext(new ArrayList<>(publishers));
        }
    }

    @Override
    public void playVideo(String userId, TextureView view) {
        if (quit) {
            if (roomListener != null) {
                roomListener.onError(new LPError(LPError.CODE_ERROR_ROOM_CLOSED, "room closed"));
            }
            return;
        }
        playingUserId = userId;
    }

    /** The newer package's call: the same stream, drawn on that package's video view. */
    @Override
    public void playVideo(String userId, com.baijiayun.livecore.wrapper.impl.LPVideoView view) {
        playVideo(userId, (TextureView) null);
    }

    /** Picks the stream quality; no stream reaches this device, so there is nothing to switch. */
    @Override
    public void changeVideoDefinition(String userId, com.baijiayun.livecore.context.LPConstants.VideoDefinition definition) {
    }

    @Override
    public void playAVClose(String userId) {
        if (userId != null && userId.equals(playingUserId)) {
            playingUserId = null;
        }
    }

    @Override
    public String getPlayingUserId() {
        return playingUserId;
    }

    static final class User implements IUserModel {
        private final String number;
        private final String name;
        private final String avatar;
        private final LPConstants.LPUserType type;

        User(String number, String name, String avatar, LPConstants.LPUserType type) {
            this.number = number;
            this.name = name;
            this.avatar = avatar;
            this.type = type == null ? LPConstants.LPUserType.Student : type;
        }

        @Override
        public String getUserId() {
            return number;
        }

        @Override
        public String getNumber() {
            return number;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }

        @Override
        public LPConstants.LPUserType getType() {
            return type;
        }
    }
}
