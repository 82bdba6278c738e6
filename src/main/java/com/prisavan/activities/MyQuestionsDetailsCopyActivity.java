/*
 * Shows the thread of one submitted question and lets the user finish, close, follow up on or rate
 * it. The question arrives as JSON in the launching intent, and loadConversation fetches the
 * thread. handleResponse parses the title rows, replies and optional complaint into detailsList
 * and the complaint field, then posts message 260 so that handleOtherMessage hands them to
 * QuestionDetailsAdapter2. Requests and their replies share an index: 259 for a state change and
 * 260 for the conversation. updateButtons turns an integer state into the visible bottom buttons,
 * and voice items play through the bound player service.
 */
package com.prisavan.activities;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.MyQuestions;
import com.prisavan.bean.QuestionComplain;
import com.prisavan.bean.QuestionDetailsCopyList;
import com.prisavan.bean.QuestionDetailsTitle;
import com.prisavan.bean.TiWenStar;
import com.prisavan.service.PlayerService;
import com.prisavan.view.QuestionEvaluationPopCopyWindow;
import com.prisavan.view.QuestionEvaluationPopWindow;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.QuestionDetailsAdapter2;
import app.ui.CustomToast;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.ShareHelper;

import cn.talnono.R;

/**
 * The evaluation popup built in initViews reports a finished rating through onEvaluated, which
 * hides the bottom bar and adds a rating row.
 */
public class MyQuestionsDetailsCopyActivity extends BaseApiActivity implements QuestionEvaluationPopWindow.EvaluateListener, QuestionEvaluationPopCopyWindow.EvaluateListener {
    /**
     * Read only by onBackPressed, where a value of 1 makes the back press report RESULT_OK to the
     * caller.
     */
    public int backResult = 0;
    public ListView listView;
    /**
     * Rebuilt by parseTitle on each load: title rows come first, then replies in server order,
     * then possibly a waiting-for-teacher row. The build helpers copy user fields from the first
     * row whose workerid is "-1".
     */
    public ArrayList<QuestionDetailsCopyList> detailsList;
    public QuestionDetailsAdapter2 adapter;
    public TextView doneButton, goOnButton, closeButton, commentButton;
    public QuestionEvaluationPopCopyWindow evaluationPopup;
    public LinearLayout relayoutContainer;
    public ImageView backButton;
    public ValueAnimator alphaOutAnimator, alphaInAnimator;
    public Dialog imageDialog;
    public ImagePagerAdapter imagePagerAdapter;
    public MyQuestions.ListBean question;
    /**
     * closeRequested is set by showConfirmDialog and decides how a 259 response is shown;
     * evaluated turns true once updateButtons sees state 3, 4 or 5, and it is passed to the
     * adapter with the list.
     */
    public boolean closeRequested, evaluated;
    public QuestionComplain complaint = null;
    /**
     * Player type captured when the service connects, so that onDestroy can restore it after voice
     * playback here has switched the type to 1.
     */
    public int playerId;
    public String orderGuid;
    /**
     * Duration in milliseconds shared by the fade-out and fade-in animators.
     */
    public final Integer animDuration = 300;
    /**
     * Copied from the last title row parsed and passed on to the follow-up screen.
     */
    public int replyState;
    /**
     * URL of the last voice clip started here. Tapping the same URL again toggles playback instead
     * of reloading the clip.
     */
    public String lastState = "";//最后一次播放语音的地址

    /**
     * One debounced listener serves all five buttons and dispatches on the view id.
     */
    public DebouncedClickListener clickListener = new DebouncedClickListener() {

        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.question_details_sure_done:
                    // The string "1" or "0" is sent unchanged to the server as the state parameter
                    // once the user confirms.
                    showConfirmDialog("1");
                    break;
                case R.id.close_question:
                    showConfirmDialog("0");
                    break;
                case R.id.question_details_go_on:
                    // Request code 2 makes onActivityResult add the new follow-up and a waiting
                    // row locally, without reloading the thread.
                    startActivityForResult(new Intent(context, SubmitQuestionsCopyActivity.class).putExtra("questionId", question.getOrderid()).putExtra("replyState", replyState).putExtra("courseId", question.getCourseid()).putExtra("categoryid", question.getCategoryid()).putExtra("courseName", question.getCourseName()).putExtra("orderGuid", orderGuid), 2);
                    break;
                case R.id.question_comment:
                    // Both are null until initViews and initAnimators have run; in that case a
                    // toast is shown instead of the popup.
                    if (evaluationPopup != null && alphaOutAnimator != null) {
                        // Anchored to the bottom of the root container. The fade-out dims the
                        // window to 0.6 while the popup is open, and the popup's dismiss listener
                        // fades it back.
                        evaluationPopup.showAtLocation((View) findViewById(R.id.my_question_details_containers), Gravity.BOTTOM, 0, 0);
                        alphaOutAnimator.start();
                    } else {
                        showToast(R.string.unknown_error);
                    }
                    break;
                case R.id.title_bar_back_img:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void handleOtherMessage(Message message) {
        switch (message.what) {
            case 260:
                // The adapter's update path is used only when a complaint was parsed and its star
                // rank is not empty; otherwise the plain list is shown.
                if ((complaint != null) && (!complaint.isEmptyStarRank())) {
                    QuestionDetailsCopyList starRank = null;
                    List<TiWenStar> stars = null;
                    // An evaluated complaint hides the bottom bar (state 5) and adds a rating row
                    // with its tag list. Otherwise a complaint row is built from the first user
                    // row and marked with close state 2.
                    if (complaint.isEvaluated()) { // 已经评论
                        updateButtons(5);
                        starRank = buildStarRank(complaint.getStarrank(), complaint.getComplainttime());
                        stars = buildStars(complaint.getStarrank(), complaint.getJudge());
                    } else { // 显示投诉内容
                        QuestionDetailsCopyList comment = buildCompleteReply(complaint.getComplainttime(), complaint.getContent());
                        comment.setCloseState(2);
                        starRank = comment;
                    }
                    adapter.updateQuestions(detailsList, evaluated, starRank, stars);
                } else {
                    // No complaint data, so the list is shown with only the evaluated flag.
                    adapter.setQuestions(detailsList, evaluated);
                }
                break;
            default:
                super.handleOtherMessage(message);
                break;
        }
    }

    @Override
    public void handleResponse(String response, int what, Object tag) throws Exception {
        JSONObject obj = new JSONObject(response);
        switch (what) {
            // Reply to modifyConversationState. The result is set first so the caller learns that
            // the question changed, whichever branch follows.
            case 259:
                setResult(RESULT_OK);
                // Closing hides the whole button container and adds a closed marker. Finishing
                // adds a finished marker, moves to state 4 and opens the rating popup at once.
                if (closeRequested) { // 关闭提问，隐藏追问和关闭两个按钮
                    relayoutContainer.setVisibility(View.GONE);
                    adapter.addClosedMarker();
                } else { // 确定完成，弹出评论
                    adapter.addFinishedMarker();
                    updateButtons(4);
                    evaluationPopup.showAtLocation((View) findViewById(R.id.my_question_details_containers), Gravity.BOTTOM, 0, 0);
                    alphaOutAnimator.start();
                }
                break;
            case 260:
                // The title rows are required: without them only a toast is shown, and message 260
                // is never posted, so the adapter is not fed.
                JSONArray titleArray = obj.optJSONArray("title");
                if (titleArray == null || titleArray.length() <= 0) {
                    showToastText(getString(R.string.unknown_error));
                    return;
                }
                parseTitle(titleArray);

                // With no reply items, a waiting-for-teacher row is appended, stamped with the
                // time of the last title row.
                JSONArray listArray = obj.optJSONArray("list");
                if (listArray != null && listArray.length() > 0) {
                    parseReplies(listArray);
                } else {
                    if (detailsList != null && detailsList.size() > 0) {
                        QuestionDetailsCopyList questionDetails = detailsList.get(detailsList.size() - 1);
                        QuestionDetailsCopyList teacherReply = buildTeacherReply(questionDetails.getAddtime());
                        detailsList.add(teacherReply);
                    }
                }
                //若有投诉信息，解析投诉内容
                if (obj.has("complaint")) {
                    // The complaint is optional; when it is absent, the complaint field keeps its
                    // earlier value.
                    JSONObject complaintObj = obj.optJSONObject("complaint");
                    if (complaintObj != null) {
                        parseComplaint(complaintObj);
                    }
                }
                // The adapter is not touched here. Message 260 makes handleOtherMessage combine
                // detailsList and the complaint.
                messageHandler.sendEmptyMessage(260);
                break;
            default:
                super.handleResponse(response, what, tag);
                break;
        }
    }

    /**
     * 确认完成或者关闭弹窗
     *
     * @param state "1" 确认完成，其他 关闭提问
     */
    public final void showConfirmDialog(String state) {
        // Neither an outside touch nor the back key closes this dialog; only its two buttons do.
        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        View confirmDialogView = inflater.inflate(R.layout.popup_view_tiwen, null);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            // The no-title feature is requested before setContentView further down, because
            // Android rejects window features once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            //获得窗口属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }

        TextView tishiyu = (TextView) confirmDialogView.findViewById(R.id.tishiyu);
        TextView titleTv = (TextView) confirmDialogView.findViewById(R.id.title_tv);
        // Any state other than "1" is treated as a close, and closeRequested records which one was
        // chosen for the 259 response.
        if ("1".equals(state)) {
            closeRequested = false;
            titleTv.setText("确认完成");
            tishiyu.setText("确认完成后，将结束此提问");
        } else {
            closeRequested = true;
            titleTv.setText("关闭提问");
            tishiyu.setText("此次提问还没为您解答！确定要关闭问题吗？");
        }
        // Confirm dismisses the dialog and sends the same state string to the server; cancel only
        // dismisses.
        confirmDialogView.findViewById(R.id.btn_confirm).setOnClickListener(v -> onConfirmState(dialog, state, v));
        confirmDialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.setContentView(confirmDialogView);
        dialog.show();
    }

    private void onConfirmState(Dialog dialog, String state, View v) {
        dialog.dismiss();
        // Sends the request for the current question's order id; the outcome is handled in
        // handleResponse under index 259.
        modifyConversationState(question.getOrderid(), state);
    }

    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 确认完成或关闭
     * @param state 0 关闭提问 1确认完成
     */
    public final void modifyConversationState(String orderId, String state) {
        // Session and user ids are read from the stored account on each call; the reply is routed
        // under index 259.
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("orderid", orderId);
        map.put("state", state);
        requestApiWithIndex(App.apiBaseUrl + "/study/modifyConversationState",
                "【新官网学习中心】确认完成或关闭", map, 259);
    }

    /**
     * Built on the first picture tap. The translucent status and navigation flags, together with
     * MATCH_PARENT on both sides, let the pager fill the screen, and the adapter is kept in a
     * field so later taps only swap images.
     */
    public final void initImageDialog() {
        imageDialog = new Dialog(context, R.style.dialog_style);
        LayoutInflater inflater = LayoutInflater.from(context);
        View fullImgView = inflater.inflate(R.layout.layout_full_img_details, null);
        Window dialogWindow = imageDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            dialogWindow.setGravity(Gravity.CENTER);
            imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            //获得窗口属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }

        ViewPager imagesPager = (ViewPager) fullImgView.findViewById(R.id.viewpager);
        imagePagerAdapter = new ImagePagerAdapter();
        imagesPager.setAdapter(imagePagerAdapter);

        imageDialog.setContentView(fullImgView);
    }

    public final void initViews() {
        // Without a question there is nothing to load, so the screen logs the problem, shows a
        // toast and closes itself.
        if (question == null) {
            AppLog.logError(className, "MyQuestionsDetailsActivity 提问详情页参数错误 ------- questions is null---------");
            showToast(R.string.unknown_error);
            finish();
            return;
        }

        doneButton = (TextView) findViewById(R.id.question_details_sure_done);
        closeButton = (TextView) findViewById(R.id.close_question);
        backButton = (ImageView) findViewById(R.id.title_bar_back_img);
        relayoutContainer = (LinearLayout) findViewById(R.id.question_details_relayout);
        goOnButton = (TextView) findViewById(R.id.question_details_go_on);
        commentButton = (TextView) findViewById(R.id.question_comment);

        // 根据状态设置按钮可见或隐藏
        int state = Integer.parseInt(question.getState());
        // The question's state string must be numeric, because Integer.parseInt throws on anything
        // else. Values outside 0 to 5 leave the buttons as the layout declares them.
        updateButtons(state);

        // The adapter must exist before bindAdapterClick, which does nothing when it is null.
        adapter = new QuestionDetailsAdapter2();
        listView = (ListView) findViewById(R.id.question_details_lv);
        listView.setAdapter(adapter);

        // The dismiss listener starts the fade-in, which restores the alpha that showing the popup
        // lowered.
        evaluationPopup = new QuestionEvaluationPopCopyWindow(question, this);
        evaluationPopup.setOnDismissListener(() -> onPopupDismissed());
        evaluationPopup.setListener(this);
        doneButton.setOnClickListener(clickListener);
        goOnButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        commentButton.setOnClickListener(clickListener);

        bindAdapterClick();
        // Loading starts last, once every view the response handlers use has been wired.
        loadConversation(question.getOrderid());
    }

    public final void initAnimators() {
        // Fades from 1 to 0.6 while the popup opens; the second animator runs the reverse, each
        // over animDuration.
        alphaOutAnimator = ValueAnimator.ofFloat(1f, 0.6f);
        alphaOutAnimator.setDuration(animDuration);
        alphaOutAnimator.addUpdateListener(animation -> onFadeOutUpdate(animation));

        alphaInAnimator = ValueAnimator.ofFloat(0.6f, 1f);
        alphaInAnimator.setDuration(animDuration);
        alphaInAnimator.addUpdateListener(animation -> onFadeInUpdate(animation));
    }

    private void onFadeInUpdate(ValueAnimator animation) {
        Float alpha = (Float) animation.getAnimatedValue();
        // Each animation frame writes the animated value to the window alpha.
        setWindowAlpha(alpha);
    }

    private void onFadeOutUpdate(ValueAnimator animation) {
        Float alpha = (Float) animation.getAnimatedValue();
        // Same as the fade-in, but driven by the 1 to 0.6 animator.
        setWindowAlpha(alpha);
    }

    /**
     * 根据状态更新 按钮
     */
    public final void updateButtons(int state) {
        // States 0 and 1 show close and follow-up, state 2 shows done and follow-up, state 3 shows
        // only the comment button, and states 4 and 5 hide the whole container. Views are only
        // hidden in states 4 and 5, never shown again.
        switch (state) {
            case 0:
            case 1:
                closeButton.setVisibility(View.VISIBLE);
                goOnButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
                commentButton.setVisibility(View.GONE);
                break;
            case 2:
                doneButton.setVisibility(View.VISIBLE);
                goOnButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.GONE);
                commentButton.setVisibility(View.GONE);
                break;
            // From state 3 on, the question counts as evaluated.
            case 3:
                commentButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
                goOnButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                if (!evaluated) {
                    evaluated = true;
                }
                break;
            case 4:
            case 5:
                relayoutContainer.setVisibility(View.GONE);
                if (!evaluated) {
                    evaluated = true;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // An OK result for request 1 is passed on to the caller, and this screen closes.
            if (requestCode == 1) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == 2) { // 来自追问界面回调
                if (data != null) {
                    String addTime = data.getStringExtra("addTime");
                    QuestionDetailsCopyList insetBeforeItem = buildAttachmentReply(data.getStringExtra("content"), addTime, data.getStringExtra("attachment"));
                    QuestionDetailsCopyList appendItem = buildTeacherReply(addTime);
                    adapter.appendQuestion(insetBeforeItem, appendItem);
                }
            }
        } else if ((1 == resultCode) && (requestCode == 1)) {
            // Result code 1 for request 1 carries a complaint. The code is forwarded to the
            // caller, a complaint row goes before the last row, and the bar is hidden with state
            // 5.
            setResult(1);
            if ((adapter != null) && (data != null)) {
                QuestionDetailsCopyList complete = buildCompleteReply(data.getStringExtra("complainTime"), data.getStringExtra("complainContent"));
                adapter.insertQuestionBeforeLast(complete);
                updateButtons(5);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back press reports OK only when backResult is 1; otherwise the result set earlier,
        // if any, is kept.
        if (backResult == 1) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding to the player is enabled for onStart, and any visible player UI is hidden while
        // on this screen.
        setContentView(R.layout.act_my_questions_details_copy);
        enableBindOnStart();
        setLoading(true);
        hideAndUnbind();
        setSuspendedDisabled();

        if (getIntent() != null) {
            // The question comes as JSON under "questions". If the extra is missing, Gson returns
            // null and initViews closes the screen.
            question = new Gson().fromJson(getIntent().getStringExtra("questions"), MyQuestions.ListBean.class);
            orderGuid = getIntent().getStringExtra("orderGuid");
        }

        // initViews runs before initAnimators, which is why the comment button checks that the
        // animator is not null.
        initViews();
        initAnimators();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the player type saved in onServiceConnected, because voice playback here sets
        // it to 1.
        playerBinder.setPlayType(playerId);
        hideAndUnbind();
        isPlaying = false;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        super.onServiceConnected(className, service);
        if (getPlayer() != null) {
            // Every status change clears the adapter's playing URL, so no row keeps showing itself
            // as playing.
            registerPlayerListener(new PlayerService.PlayStatusListener() {
                @Override
                public void onStatusChanged(int state) {
                    adapter.setPlayingUrl("");
                }
            });
            playerId = playerBinder.getPlayType();
        }
    }

    /**
     * 绑定跟踪界面 回调
     */
    public final void bindAdapterClick() {
        // Both callbacks need the adapter, so nothing is bound without it.
        if (adapter == null) {
            return;
        }
        adapter.setListener(new QuestionDetailsAdapter2.QuestionActionListener() {
            @Override
            public void onVoiceChanged(String voiceUrl) {
                List<String> urls = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                List<String> names = new ArrayList<>();
                // An empty URL means pause. A URL equal to lastState toggles play. Any other URL
                // replaces the playlist with that one clip, using a placeholder id and title, and
                // restarts from its start.
                if (voiceUrl.isEmpty()) {
                    playerBinder.pausePlayback();
                } else {
                    // The first clip and a changed clip go through the same steps to reload the
                    // player.
                    if (!lastState.isEmpty()) {
                        if (lastState.equals(voiceUrl)) {
                            playerBinder.setPlayType(1);
                            playerBinder.togglePlay();
                        } else {
                            urls.add(voiceUrl);
                            ids.add("noId");
                            names.add("语音");
                            playerBinder.stopPlayback();
                            playerBinder.setPlayType(1);
                            playerBinder.setMorningPaper(urls, 0, urls.size());
                            playerBinder.setIds(ids);
                            playerBinder.setTitles(names);
                            playerBinder.restartPlayback();
                        }
                    } else {
                        urls.add(voiceUrl);
                        ids.add("noId");
                        names.add("语音");
                        playerBinder.stopPlayback();
                        playerBinder.setPlayType(1);
                        playerBinder.setMorningPaper(urls, 0, urls.size());
                        playerBinder.setIds(ids);
                        playerBinder.setTitles(names);
                        playerBinder.restartPlayback();
                    }
                    // Recorded only for non-empty URLs, so pausing and then tapping the same clip
                    // toggles it again.
                    lastState = voiceUrl;
                }
            }

            @Override
            public void onQuestionClicked(View view, QuestionDetailsCopyList question) {
                if ((imagePagerAdapter == null) || (imageDialog == null)) {
                    // The dialog and pager adapter are created on the first picture tap and reused
                    // afterwards.
                    initImageDialog();
                }
                // Each tap rebuilds the image views from that row's picture URLs, replacing the
                // previous set.
                imagePagerAdapter.setImageViews(buildImageViews(question.getPicUrls()));
                imageDialog.show();
            }
        });
    }

    /**
     * 解析追问与回复数据
     */
    public final void parseReplies(JSONArray replies) {
        // detailsList must already hold at least one title row from parseTitle: the last row
        // supplies the starting follow-up time and the first row supplies the user name.
        if (detailsList == null) {
            return;
        }
        QuestionDetailsCopyList lastQuestion = detailsList.get(detailsList.size() - 1);
        String addTime = lastQuestion.getAddtime(); // 最近一次提问的时间
        String username = detailsList.get(0).getUsername();
        String lastReplyTime = "";

        for (int i = 0; i < replies.length(); i++) {
            JSONObject object = replies.optJSONObject(i);
            QuestionDetailsCopyList reply = new Gson().fromJson(object.toString(), QuestionDetailsCopyList.class);
            // A workerid of "0" marks the user's own follow-up. It is rewritten to "-1", like the
            // title rows, and takes the user name, so the build helpers can find it as a user row.
            if ("0".equals(reply.getWorkerid())) { // 追问
                reply.setWorkerid("-1");
                reply.setUsername(TextUtils.isEmpty(username) ? "" : username);
                addTime = reply.getAddtime();
            } else { // 老师回复内容
                lastReplyTime = reply.getAddtime();
            }
            try {
                // 内容先编码再解码
                String replyMessage = reply.getReply_content();

                // Encodes and then decodes with UTF-8; if either step throws, the content is set
                // back to its current value.
                String decode = URLDecoder.decode(URLEncoder.encode(replyMessage, "UTF-8"), "UTF-8");
                reply.setReply_content(decode);
            } catch (Exception e) {
                e.printStackTrace();
                reply.setReply_content(reply.getReply_content());
            }

            detailsList.add(reply);
        }

        // Times are compared as strings, so the order is right only when every time has the same
        // fixed-width format. With no teacher reply, lastReplyTime is "", so any non-empty
        // follow-up time is greater and a waiting row is added.
        if (!TextUtils.isEmpty(addTime) && (addTime.compareTo(lastReplyTime) > 0)) {
            // 最后的提问晚于老师回复，添加一个等待回复条目
            QuestionDetailsCopyList teacherReply = buildTeacherReply(addTime);
            detailsList.add(teacherReply);
        }
    }

    /**
     * 初始化【标题】数据
     */
    public final void parseTitle(JSONArray titles) {
        // Each call starts a new list, so reloading replaces the previous rows instead of adding
        // to them. Null entries are skipped.
        detailsList = new ArrayList<>();
        for (int i = 0; i < titles.length(); i++) {
            JSONObject object = titles.optJSONObject(i);
            QuestionDetailsTitle title = new Gson().fromJson(object.toString(), QuestionDetailsTitle.class);
            if (title != null) {
                QuestionDetailsCopyList titleItem = new QuestionDetailsCopyList();
                titleItem.setWorkerid("-1");
                titleItem.setUserid(title.getUserid());
                titleItem.setUsername(title.getUsername());
                titleItem.setReply_content(title.getProblem_description());
                titleItem.setReply_attachment(title.getProblem_attachment());
                titleItem.setAddtime(title.getAddtime());
                // Each row overwrites replyState, so the last non-null title row decides the
                // value.
                replyState = title.getState();
                detailsList.add(titleItem);
            }
        }
    }

    /**
     * 初始化【完成反馈】数据
     */
    public final QuestionDetailsCopyList buildStarRank(int ranks, String complainTime) {
        QuestionDetailsCopyList starRank = new QuestionDetailsCopyList();
        // A bare row that carries only the rating and its time; the adapter's update path places
        // it.
        starRank.setStarRank(ranks);
        starRank.setAddtime(complainTime);
        return starRank;
    }

    /**
     * 初始化评价详情数据
     */
    public final List<TiWenStar> buildStars(int starRank, String judge) {
        // Returns null when there is no judge text or the rank is zero or below. A rank above 5
        // gets an empty list instead of null.
        if (TextUtils.isEmpty(judge) || (starRank <= 0)) {
            return null;
        }

        List<TiWenStar> stars = new ArrayList<>();
        // The judge text is split on "|". For rank 5 with judge "讲解清晰|态度很好", the second and fourth
        // tags are marked selected.
        String[] comment = judge.split("\\|");
        switch (starRank) {
            case 4:
            case 5:
                stars.add(new TiWenStar("回答及时", false));
                stars.add(new TiWenStar("讲解清晰", false));
                stars.add(new TiWenStar("解题专业", false));
                stars.add(new TiWenStar("态度很好", false));
                break;
            case 3:
                stars.add(new TiWenStar("讲解一般", false));
                stars.add(new TiWenStar("逻辑还行", false));
                stars.add(new TiWenStar("回答一般", false));
                stars.add(new TiWenStar("态度一般", false));
                break;
            case 2:
            case 1:
                stars.add(new TiWenStar("答非所问", false));
                stars.add(new TiWenStar("逻辑混乱", false));
                stars.add(new TiWenStar("回答延迟", false));
                stars.add(new TiWenStar("态度不好", false));
                break;
        }

        for (int i = 0; i < stars.size(); i++) {
            for (int j = 0; j < comment.length; j++) {
                if (comment[j].equals(stars.get(i).getEvaluate())) {
                    stars.get(i).setSelected(true);
                    break;
                }
            }
        }

        return stars;
    }

    /**
     * 解析投诉信息
     */
    public final void parseComplaint(JSONObject js) {
        // The complaint is kept in a field and read later, when message 260 is handled.
        complaint = new Gson().fromJson(js.toString(), QuestionComplain.class);
    }

    /**
     * 创建【投诉】条目
     * @param complainTime 投诉时间
     * @param content 投诉内容
     */
    public final QuestionDetailsCopyList buildCompleteReply(String complainTime, String content) {
        QuestionDetailsCopyList complete = null;
        // Copies the identity fields of the first user row (workerid "-1"). Returns null when no
        // such row exists, for example when detailsList is empty.
        for (QuestionDetailsCopyList item : detailsList) {
            if ("-1".equals(item.getWorkerid())) {
                complete = new QuestionDetailsCopyList();;
                complete.setWorkerid(item.getWorkerid());
                complete.setWorkername(item.getWorkername());
                complete.setUserid(item.getUserid());
                complete.setUsername(item.getUsername());
                complete.setReply_content("【投诉成功】" + content);
                complete.setAddtime(complainTime);
                break;
            }
        }

        return complete;
    }

    /**
     * 创建 追问 条目
     * @param content 追问文字
     * @param addTime 生成时间
     * @param attachment 附件
     */
    public final QuestionDetailsCopyList buildAttachmentReply(String content, String addTime, String attachment) {
        QuestionDetailsCopyList insetBeforeItem = null;
        // Same lookup as buildCompleteReply, but the row carries the follow-up content and
        // attachment; it is null when detailsList has no user row.
        for (QuestionDetailsCopyList item : detailsList) {
            if ("-1".equals(item.getWorkerid())) {
                insetBeforeItem = new QuestionDetailsCopyList();;
                insetBeforeItem.setWorkerid(item.getWorkerid());
                insetBeforeItem.setWorkername(item.getWorkername());
                insetBeforeItem.setUserid(item.getUserid());
                insetBeforeItem.setUsername(item.getUsername());
                insetBeforeItem.setReply_attachment(attachment);
                insetBeforeItem.setReply_content(content);
                insetBeforeItem.setAddtime(addTime);
                break;
            }
        }
        return insetBeforeItem;
    }

    /**
     * 创建 【等待老师回复】 条目
     */
    public final QuestionDetailsCopyList buildTeacherReply(String addTime) {
        // Uses workerid "0" with a fixed teacher name and notice text. It also creates an adapter
        // if none exists yet.
        QuestionDetailsCopyList teacherReply = new QuestionDetailsCopyList();;
        teacherReply.setWorkerid("0");
        teacherReply.setWorkername("答疑老师");

        if (adapter == null) {
            adapter = new QuestionDetailsAdapter2();
        }
        teacherReply.setReply_content("您的问题已经收到，会尽快为您解答，请您耐心等待，谢谢！");
        teacherReply.setAddtime(addTime);
        return teacherReply;
    }

    public final void setWindowAlpha(float alpha) {
        Window window = getWindow();
        // The alpha applies to the whole activity window, which dims everything behind the popup.
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }

    private void onPopupDismissed() {
        alphaInAnimator.start();
    }

    /**
     * 获取答疑跟踪
     * @param questionId 订单id
     */
    public final void loadConversation(String questionId) {
        // The response comes back under index 260 and goes through the parsing in handleResponse.
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("orderid", questionId);
        map.put("from", "androidapp");

        requestApiWithIndex(App.apiBaseUrl + "/study/getConversation",
                "【新官网学习中心】提问详情", map, 260);
    }

    /**
     * 创建要显示的图片
     */
    public final List<NetworkImageView> buildImageViews(List<String> datas) {
        // One NetworkImageView per URL, loaded through the shared App.imageLoader, with an error
        // image when loading fails. An empty URL list gives an empty pager.
        List<NetworkImageView> imageViews = new ArrayList<>();
        for (String url : datas) {
            NetworkImageView iv = new NetworkImageView(this);
            iv.setImageUrl(url, App.imageLoader);
            iv.setErrorImageResId(R.mipmap.default_error);
            imageViews.add(iv);
        }
        return imageViews;
    }

    public final void showToastText(String text) {
        // Empty text is ignored. Posting to the handler lets response code call this method
        // without touching the UI directly.
        if (!TextUtils.isEmpty(text)) {
            messageHandler.post(() -> displayToast(text));
        }
    }

    private void displayToast(String text) {
        CustomToast.makeToast(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEvaluated(float rank, List<TiWenStar> stars, String content) {
        // The float rank is cut to an int, so 4.5 becomes 4.
        updateButtons(5);
        if (adapter != null) {
            adapter.addStarRankItem((int) rank, stars, content);
        }
    }

    /**
     * 大图浏览的图片分页适配器
     */
    public class ImagePagerAdapter extends PagerAdapter {
        /**
         * The views of the picture set now on screen; setImageViews replaces the whole list.
         */
        public List<NetworkImageView> imageViews;

        public void setImageViews(List<NetworkImageView> imageViews) {
            this.imageViews = imageViews;
            // Together with getItemPosition returning POSITION_NONE, this makes the pager drop
            // every old page and rebuild from the new list.
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NetworkImageView imageView = imageViews.get(position);
            // A tap closes the picture dialog; a long press asks whether to save this picture.
            imageView.setOnClickListener(v -> onImageClicked(v));
            imageView.setOnLongClickListener(v -> onImageLongClick(imageView, position, v));
            // The view is first removed from the container, so a view still attached there is not
            // added a second time.
            if (container.getParent() != null) {
                container.removeView(imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        private void onImageClicked(View v) {
            if (imageDialog != null) {
                imageDialog.dismiss();
            }
        }

        private boolean onImageLongClick(NetworkImageView iv, int position, View v) {
            showTwoButtonAlert(null, "是否保存当前图片？",
                    "确定", (index, v1) -> saveImage(iv, position, index, v1),
                    "取消", null);
            // Returns true so that the long press is consumed and no click follows.
            return true;
        }

        private void saveImage(NetworkImageView iv, int position, int index, View v1) {
            Drawable d = iv.getDrawable();
            // A picture still loading has no bitmap to save yet.
            if (!(d instanceof BitmapDrawable)) {
                return;
            }
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            // The name is the current time in the 14-digit pattern plus the 1-based page, so the
            // second picture ends in "_2.jpg".
            String fileName = AppUtils.formatNow("yyyyMMddHHmmss") + "_" + (position + 1) + ".jpg";
            ShareHelper.saveBitmapToGallery(context, bitmap, fileName);
            showToastText("保存成功~");
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Pages are detached when they leave the pager's range; instantiateItem adds the same
            // view back later.
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so any data change rebuilds all pages.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero pages.
            return ((imageViews != null) && (imageViews.size() > 0)) ? imageViews.size() : 0;
        }
    }
}
