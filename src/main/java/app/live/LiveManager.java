/*
 * Connects the app to the live-streaming SDK through one shared manager. Callers hand it a
 * document view and a player, which it passes straight on to the SDK's DWLive singleton, then call
 * startLive to register an internal listener and begin the session. Of the listener's callbacks,
 * only stream start, stream end and play-status changes reach the app, through the
 * LiveEventHandler set by setEventHandler. destroy clears the handler and view references and
 * shuts the SDK down, while this manager object itself stays for the next session.
 */
package app.live;

import android.content.Context;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.DWLivePlayer;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.BanChatBroadcast;
import com.bokecc.sdk.mobile.live.pojo.BroadCastAction;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.LiveLineInfo;
import com.bokecc.sdk.mobile.live.pojo.LiveQualityInfo;
import com.bokecc.sdk.mobile.live.pojo.LotteryAction;
import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeRankInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeSubmitResultInfo;
import com.bokecc.sdk.mobile.live.pojo.PrivateChatInfo;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.SettingInfo;
import com.bokecc.sdk.mobile.live.pojo.TeacherInfo;
import com.bokecc.sdk.mobile.live.pojo.UserRedminAction;
import com.bokecc.sdk.mobile.live.widget.DocView;

import app.listener.LiveEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LiveManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and returns this same
     * object every time, including after destroy.
     */
    private static final LiveManager instance = new LiveManager();

    private DocView docView;
    private DWLivePlayer player;
    private DWLive live;
    /**
     * Receives the three forwarded stream events. While it is null, which is the state before
     * setEventHandler and after destroy, those events are dropped.
     */
    private LiveEventHandler eventHandler;

    public static LiveManager getInstance() {
        return instance;
    }

    /**
     * Null may be passed to stop forwarding; the listener checks for null on each event, so
     * clearing or replacing the handler mid-stream does not cause a null dereference there.
     */
    public void setEventHandler(LiveEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setLive(DWLive live) {
        this.live = live;
    }

    /**
     * The handler is cleared first, so a listener callback that arrives after this point finds no
     * handler and is dropped.
     */
    public void destroy() {
        eventHandler = null;

        if (docView != null) {
            docView = null;
        }

        if (player != null) {
            player = null;
        }

        // DWLive.getInstance() is checked for null before use here and in every other SDK call of
        // this class, so each such method does nothing when the SDK has no instance.
        DWLive dwLive = DWLive.getInstance();
        if (dwLive != null) {
            dwLive.onDestroy();
        }
    }

    /**
     * The SDK only sees the view passed at the time of this call. startLive does not pass it
     * again, so a view set while DWLive.getInstance() is null is kept here but never forwarded.
     */
    public void setDocView(DocView docView) {
        this.docView = docView;
        DWLive dwLive = DWLive.getInstance();
        if (dwLive != null) {
            dwLive.setDWLivePlayDocView(this.docView);
        }
    }

    /**
     * Same pattern as setDocView: the player reaches the SDK only if an SDK instance exists when
     * this is called.
     */
    public void setPlayer(DWLivePlayer player) {
        this.player = player;
        DWLive dwLive = DWLive.getInstance();
        if (dwLive != null) {
            dwLive.setDWLivePlayer(this.player);
        }
    }

    /**
     * Registers liveListener together with the given context and only then calls start, so the
     * session starts with this listener already in place.
     */
    public void startLive(Context context) {
        DWLive dwLive = DWLive.getInstance();
        if (dwLive != null) {
            dwLive.setDWLivePlayParams(liveListener, context);
            dwLive.start();
        }
    }

    /**
     * Unlike destroy, leaves the handler, view and player fields in place.
     */
    public void stopLive() {
        DWLive dwLive = DWLive.getInstance();
        if (dwLive != null) {
            dwLive.stop();
        }
    }

    /**
     * Created once with the manager. Because the manager is a singleton, every startLive registers
     * this same listener object, and it reads eventHandler at each call instead of capturing it,
     * so a handler set after startLive is still used.
     */
    private final DWLiveListener liveListener = new DWLiveListener() {
        // The callbacks from here through onRoomSettingInfo accept their SDK data without passing
        // any of it to eventHandler.
        @Override
        public void onAnnouncement(boolean isDelete, String msg) {

        }

        @Override
        public void onInformation(String msg) {

        }

        @Override
        public void onUserCountMessage(int userCount) {

        }

        @Override
        public void onKickOut(int reason) {

        }

        @Override
        public void onBanChat(int chatId) {

        }

        @Override
        public void onUnBanChat(int chatId) {

        }

        @Override
        public void HDBanChatBroadcastWithData(BanChatBroadcast banChatBroadcast) {

        }

        @Override
        public void HDUserRemindWithAction(UserRedminAction userRedminAction) {

        }

        @Override
        public void onQuestion(Question question) {

        }

        @Override
        public void onAnswer(Answer answer) {

        }

        @Override
        public void onException(DWLiveException e) {

        }

        @Override
        public void onLottery(LotteryAction lotteryAction) {

        }

        @Override
        public void onVoteStart(int count, int type) {

        }

        @Override
        public void onVoteStop() {

        }

        @Override
        public void onVoteResult(JSONObject result) {

        }

        @Override
        public void onStartLottery(String str) {

        }

        @Override
        public void onStopLottery(String str) {

        }

        @Override
        public void onPrizeSend(int type, String viewerId, String viewerName) {

        }

        @Override
        public void onLotteryResult(boolean succeed, String userName, String prizeName, String prizeLevel) {

        }

        @Override
        public void onPublishQuestion(String res) {

        }

        @Override
        public void onQuestionnairePublish(QuestionnaireInfo questionnaireInfo) {

        }

        @Override
        public void onPracticePublish(PracticeInfo practiceInfo) {

        }

        @Override
        public void onPracticeStop(String id) {

        }

        @Override
        public void onPracticStatis(PracticeStatisInfo practiceStatisInfo) {

        }

        @Override
        public void onPracticeSubmitResult(PracticeSubmitResultInfo practiceSubmitResultInfo) {

        }

        @Override
        public void onPracticRanking(PracticeRankInfo practiceRankInfo) {

        }

        @Override
        public void onQuestionnaireStop(String s) {

        }

        @Override
        public void onQuestionnaireStatis(QuestionnaireStatisInfo questionnaireStatisInfo) {

        }

        @Override
        public void onExeternalQuestionnairePublish(String s, String s1) {

        }

        @Override
        public void onPageChange(String docId, String fileName, int currentPage,
                                 int totalPage, int pptStep, int pptStatus) {

        }

        @Override
        public void onRollCall(int i) {

        }

        @Override
        public void onCustomMessage(String msg) {

        }

        @Override
        public void onBanStream(String someOne) {

        }

        @Override
        public void onUnbanStream() {

        }

        @Override
        public void onPublicChatMessage(ChatMessage msg) {

        }

        @Override
        public void onPrivateChat(PrivateChatInfo info) {

        }

        @Override
        public void onPrivateChatSelf(PrivateChatInfo info) {

        }

        @Override
        public void onSilenceUserChatMessage(ChatMessage msg) {

        }

        @Override
        public void onSwitchVideoDoc(boolean isVideo) {

        }

        @Override
        public void onInitFinished() {

        }

        @Override
        public void onOnlineTeachers(List<TeacherInfo> teacherInfos) {

        }

        @Override
        public void onHistoryChatMessage(ArrayList<ChatMessage> arrayList) {

        }

        @Override
        public void onHistoryBroadcastMsg(ArrayList<BroadCastMsg> arrayList) {

        }

        @Override
        public void onBroadcastMsg(BroadCastMsg broadCastMsg) {

        }

        @Override
        public void onBroadcastMsgAction(BroadCastAction broadCastAction) {

        }

        @Override
        public void onHistoryQuestionAnswer(List<Question> list, List<Answer> list1) {

        }

        @Override
        public void onChatMessageStatus(String s) {

        }

        @Override
        public void onLivePlayedTime(int second) {

        }

        @Override
        public void onLivePlayedTimeException(Exception e) {

        }

        @Override
        public void onRoomSettingInfo(SettingInfo info) {

        }

        @Override
        public void isPlayedBack(boolean isPlayBack) {
        }

        // Forwarded without arguments. The null check covers events that arrive before
        // setEventHandler or after destroy.
        @Override
        public void onStreamStart() {
            if (eventHandler != null) {
                eventHandler.onStreamStart();
            }
        }

        @Override
        public void onStreamEnd(boolean isClosed) {
            if (eventHandler != null) {
                eventHandler.onStreamEnd(isClosed);
            }
        }

        // Passes the SDK's DWLive.PlayStatus value through unmapped, so handlers work with the SDK
        // enum directly.
        @Override
        public void onLiveStatus(DWLive.PlayStatus playStatus) {
            if (eventHandler != null) {
                eventHandler.onLiveStatus(playStatus);
            }
        }

        // Audio mode, line and quality lists, source switches, notifications, chat deletion and
        // practice close events are not passed to eventHandler either.
        @Override
        public void onHDAudioMode(DWLive.LiveAudio liveAudio) {

        }

        @Override
        public void onHDReceivedVideoAudioLines(List<LiveLineInfo> list, int i) {

        }

        @Override
        public void onSwitchSource(String s) {

        }

        @Override
        public void onNotification(String s) {

        }

        @Override
        public void onHDReceivedVideoQuality(List<LiveQualityInfo> list, LiveQualityInfo liveQualityInfo) {

        }

        @Override
        public void onBanDeleteChat(String id) {

        }

        @Override
        public void onPracticeClose(String id) {

        }
    };

}
