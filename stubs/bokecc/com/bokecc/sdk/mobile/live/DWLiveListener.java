/* Stand-in for the CC live SDK (not served by any registry): only the members this app calls. */
package com.bokecc.sdk.mobile.live;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.*;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public interface DWLiveListener {
    void onAnnouncement(boolean isDelete, String msg);

    void onInformation(String msg);

    void onUserCountMessage(int userCount);

    void onKickOut(int reason);

    void onBanChat(int chatId);

    void onUnBanChat(int chatId);

    void HDBanChatBroadcastWithData(BanChatBroadcast banChatBroadcast);

    void HDUserRemindWithAction(UserRedminAction userRedminAction);

    void onQuestion(Question question);

    void onAnswer(Answer answer);

    void onException(DWLiveException e);

    void onLottery(LotteryAction lotteryAction);

    void onVoteStart(int count, int type);

    void onVoteStop();

    void onVoteResult(JSONObject result);

    void onStartLottery(String str);

    void onStopLottery(String str);

    void onPrizeSend(int type, String viewerId, String viewerName);

    void onLotteryResult(boolean succeed, String userName, String prizeName, String prizeLevel);

    void onPublishQuestion(String res);

    void onQuestionnairePublish(QuestionnaireInfo questionnaireInfo);

    void onPracticePublish(PracticeInfo practiceInfo);

    void onPracticeStop(String id);

    void onPracticStatis(PracticeStatisInfo practiceStatisInfo);

    void onPracticeSubmitResult(PracticeSubmitResultInfo practiceSubmitResultInfo);

    void onPracticRanking(PracticeRankInfo practiceRankInfo);

    void onQuestionnaireStop(String s);

    void onQuestionnaireStatis(QuestionnaireStatisInfo questionnaireStatisInfo);

    void onExeternalQuestionnairePublish(String s, String s1);

    void onPageChange(String docId, String fileName, int currentPage,

                                 int totalPage, int pptStep, int pptStatus);

    void onRollCall(int i);

    void onCustomMessage(String msg);

    void onBanStream(String someOne);

    void onUnbanStream();

    void onPublicChatMessage(ChatMessage msg);

    void onPrivateChat(PrivateChatInfo info);

    void onPrivateChatSelf(PrivateChatInfo info);

    void onSilenceUserChatMessage(ChatMessage msg);

    void onSwitchVideoDoc(boolean isVideo);

    void onInitFinished();

    void onOnlineTeachers(List<TeacherInfo> teacherInfos);

    void onHistoryChatMessage(ArrayList<ChatMessage> arrayList);

    void onHistoryBroadcastMsg(ArrayList<BroadCastMsg> arrayList);

    void onBroadcastMsg(BroadCastMsg broadCastMsg);

    /** A broadcast's text (the older form; onBroadcastMsg(BroadCastMsg) follows it). */
    default void onBroadcastMsg(String msg) {
    }

    void onBroadcastMsgAction(BroadCastAction broadCastAction);

    void onHistoryQuestionAnswer(List<Question> list, List<Answer> list1);

    void onChatMessageStatus(String s);

    void onLivePlayedTime(int second);

    void onLivePlayedTimeException(Exception e);

    void onRoomSettingInfo(SettingInfo info);

    void isPlayedBack(boolean isPlayBack);

    void onStreamStart();

    void onStreamEnd(boolean isClosed);

    void onLiveStatus(DWLive.PlayStatus playStatus);

    void onHDAudioMode(DWLive.LiveAudio liveAudio);

    void onHDReceivedVideoAudioLines(List<LiveLineInfo> list, int i);

    void onSwitchSource(String s);

    void onNotification(String s);

    void onHDReceivedVideoQuality(List<LiveQualityInfo> list, LiveQualityInfo liveQualityInfo);

    void onBanDeleteChat(String id);

    void onPracticeClose(String id);
}
