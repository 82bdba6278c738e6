/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.livecore.context;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.imodels.ILoginConflictModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * A live room kept on this device, in place of the live-class server (a host): it launches in four
 * steps, knows the user who entered, starts and ends the class on request, and keeps the list of
 * users who publish media (nobody, until a teacher's stream could reach this device).
 */
public class LocalLiveRoom implements LiveRoom, SpeakQueueVM, ChatVM, LPPlayer {
    private static final int LAUNCH_STEPS = 4;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final IUserModel currentUser;
    private final PartnerConfig partnerConfig = new PartnerConfig();
    private final PublishSubject<ILoginConflictModel> loginConflict = PublishSubject.create();
    private final PublishSubject<Integer> classStart = PublishSubject.create();
    private final PublishSubject<Integer> classEnd = PublishSubject.create();
    private final PublishSubject<List<IMediaModel>> activeUsers = PublishSubject.create();
    private final PublishSubject<IMediaModel> mediaPublish = PublishSubject.create();
    private final PublishSubject<IMessageModel> messages = PublishSubject.create();
    private final List<IMediaModel> publishers = new ArrayList<>();
    private OnLiveRoomListener roomListener;
    private boolean inClass;
    private boolean quit;
    private String playingUserId;

    public LocalLiveRoom(LPSignEnterRoomModel model) {
        currentUser = new User(model.userNumber, model.userName, model.userAvatar, model.userType);
    }

    /** Reports the launch steps, then success, on the main thread as the SDK does. */
    public void launch(LPLaunchListener listener) {
        for (int step = 1; step <= LAUNCH_STEPS; step++) {
            final int current = step;
            main.post(() -> {
                if (!quit && listener != null) {
                    listener.onLaunchSteps(current, LAUNCH_STEPS);
                }
            });
        }
        main.post(() -> {
            if (!quit && listener != null) {
                listener.onLaunchSuccess(this);
            }
        });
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
    public ChatVM getChatVM() {
        return this;
    }

    @Override
    public LPPlayer getPlayer() {
        return this;
    }

    @Override
    public PartnerConfig getPartnerConfig() {
        return partnerConfig;
    }

    @Override
    public Observable<ILoginConflictModel> getObservableOfLoginConflict() {
        return loginConflict;
    }

    @Override
    public Observable<Integer> getObservableOfClassStart() {
        return classStart;
    }

    @Override
    public Observable<Integer> getObservableOfClassEnd() {
        return classEnd;
    }

    @Override
    public void requestClassStart() {
        if (!inClass && !quit && currentUser.getType() == LPConstants.LPUserType.Teacher) {
            inClass = true;
            classStart.onNext(0);
        }
    }

    @Override
    public void requestClassEnd() {
        if (inClass && !quit && currentUser.getType() == LPConstants.LPUserType.Teacher) {
            inClass = false;
            classEnd.onNext(0);
        }
    }

    @Override
    public void setOnLiveRoomListener(OnLiveRoomListener listener) {
        roomListener = listener;
    }

    @Override
    public void quitRoom() {
        quit = true;
        main.removeCallbacksAndMessages(null);
        playingUserId = null;
    }

    @Override
    public Observable<List<IMediaModel>> getObservableOfActiveUsers() {
        return activeUsers;
    }

    @Override
    public Observable<IMediaModel> getObservableOfMediaPublish() {
        return mediaPublish;
    }

    @Override
    public void requestActiveUsers() {
        if (!quit) {
            activeUsers.onNext(new ArrayList<>(publishers));
        }
    }

    @Override
    public Observable<IMessageModel> getObservableOfReceiveMessage() {
        return messages;
    }

    /**
     * A message the room's server hands everyone in the room (another user's line, a teacher's notice, the platform's
     * control messages): the server is not rebuilt, so whoever stands in for it (a test) hands it here; it arrives
     * on the main thread, as the SDK delivers.
     */
    public void relay(IMessageModel message) {
        main.post(() -> {
            if (!quit) {
                messages.onNext(message);
            }
        });
    }

    @Override
    public void playVideo(String userId, LPVideoView view) {
        if (quit) {
            if (roomListener != null) {
                roomListener.onError(new LPError(-1, "room closed"));
            }
            return;
        }
        playingUserId = userId;
    }

    @Override
    public void changeVideoDefinition(String userId, LPConstants.VideoDefinition definition) {
    }

    static final class User implements IUserModel {
        private final String id;
        private final String name;
        private final String avatar;
        private final LPConstants.LPUserType type;

        User(String id, String name, String avatar, LPConstants.LPUserType type) {
            this.id = id;
            this.name = name;
            this.avatar = avatar;
            this.type = type == null ? LPConstants.LPUserType.Student : type;
        }

        @Override
        public String getUserId() {
            return id;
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
