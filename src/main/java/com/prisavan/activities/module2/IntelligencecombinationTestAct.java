/*
 * Builds an intelligently assembled practice paper. The user picks a question count, a time limit,
 * a question source, a difficulty and a knowledge-point scope, then the settings are posted to the
 * server and the answering screen opens with the returned paper. onCreate binds the views and then
 * reads the intent extras, and reading the extras starts the chapter request. The reply to that
 * request, routed by action id 21, fills chapterList. The partial-scope dialog shows chapterList,
 * and applyUnitSelection turns its flagged entries into selectedUnitIds. createTest reads every
 * selection field at click time, so the listeners only need to keep those fields current.
 */
package com.prisavan.activities.module2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.bean.ChapterUnti;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.question.QuestionAct;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ChapterAdapter;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.DebouncedClickListener;
import app.util.VolleyHttpUtil;

/**
 * An activity that reacts to clicks on its option buttons through onClick. The count and time
 * options use the lambda listener fields instead, and network replies arrive through the
 * BaseApiActivity callbacks.
 */
public class IntelligencecombinationTestAct extends BaseApiActivity implements View.OnClickListener {
    /**
     * Each count option (10/20/30/60) and each time option (30/45/60/90/120) is drawn with three
     * views: a round marker, a bubble and a text label. The round view carries the selected
     * background, and the bubble is shown only for the current choice.
     */
    public TextView
            round10Num, round20Num, round30Num, round60Num,
            bubble10Num, bubble20Num, bubble30Num, bubble60Num,
            text10Num, text20Num, text30Num, text60Num,
            round30Time, bubble30Time, text30Time,
            round45Time, bubble45Time, text45Time,
            round60Time, bubble60Time, text60Time,
            round90Time, bubble90Time, text90Time,
            round120Time, bubble120Time, text120Time;

    public TextView testHistoryTv;//测试历史
    public TextView allKnowPointTv;//全部知识点
    public TextView partKnowPointTv;//部分知识点
    public TextView randomTv;//随机
    public TextView notDoneTv;//未做过的
    public TextView wrongQuestionsTv;//错题集
    public TextView randomTitleTv;//随机
    public TextView difficultyTv;//难
    public TextView middleTv;//中
    public TextView easyTv;//易
    public TextView createTestBtn;//创建新组卷

    public ChapterAdapter historyAdapter;
    public String courseId, categoryId, typeTitle;
    public EditText testNameEditText;
    /**
     * This default is overwritten before any click, because initIntentData sets the value from the
     * "type" extra or to 0. The value is sent to the server as "type" and forwarded as "zqtype".
     */
    public int testType = 1;//1为随机 2为未做过的 3为错题集
    /**
     * Sent as "level" and forwarded as "zqlevel". Only updateDifficultyButtons changes it.
     */
    public int difficultyLevel = 0;//0为全部 1为最难 2为中等 3为最简单
    /**
     * Starts at 60 to match the initial selectedTimeTv = round60Time in bindBubbleViews, so change
     * both together.
     */
    public int timeLimit = 60;//答题时长
    /**
     * Starts at 30 to match the initial selectedQuestionNumTv = round30Num in bindBubbleViews, so
     * change both together.
     */
    public int questionCount = 30;//问题个数
    /**
     * Set by createTest to exactly the string sent as "unitid", which is "0" when no unit is
     * chosen. It is then passed on to QuestionAct.
     */
    public String unitIds;//主考点id传给作答页
    public String paperTitle;//试卷题目名称
    public String defaultPaperTitle;//默认的试卷题目名称
    /**
     * Taken from the top-level "id" of a successful create response, or set to the empty string
     * when that key is absent.
     */
    public String paperId;//试卷id
    /**
     * These four fields always point at the currently highlighted round view and bubble. Each
     * listener compares against them, clears them, then re-points them, so they must be set before
     * the first click.
     */
    public TextView selectedQuestionNumTv;//初始化当前选择的问题个数
    public TextView selectedQuestionNumBubble;//初始化当前选择的问题个数的提示泡
    public TextView selectedTimeTv;//初始化当前选择的答题时长
    public TextView selectedTimeBubble;//初始化当前选择的答题时长的提示泡
    /**
     * Read as "modelType" for the history screen and as "learnType" for QuestionAct. This class
     * never assigns it.
     */
    public int modelType;
    /**
     * A new Dialog is created on every opening of the partial-scope picker. The cancel and confirm
     * handlers act on whichever instance is current.
     */
    public Dialog historyDialog;
    /**
     * Cleared and refilled by onJsonSuccess for action 21. The same list object is handed to the
     * adapter, and applyUnitSelection reads each entry's isHas flag.
     */
    public List<ChapterUnti> chapterList = new ArrayList<>();
    /**
     * A null value means all knowledge points. updateKnowPointButtons(true) resets it to null, and
     * applyUnitSelection(false) fills it only when at least one unit is flagged.
     */
    public List<String> selectedUnitIds;

    /**
     * Looks up the round, bubble and text views for every count and time option and gives all
     * three views of one option the same listener. A tap anywhere on an option therefore has the
     * same effect.
     */
    public final void bindBubbleViews() {
        //10题
        bubble10Num = (TextView) findViewById(R.id.bubble_10_num);
        //20
        bubble20Num = (TextView) findViewById(R.id.bubble_20_num);
        //30
        bubble30Num = (TextView) findViewById(R.id.bubble_30_num);
        //60
        bubble60Num = (TextView) findViewById(R.id.bubble_60_num);

        bubble10Num.setOnClickListener(count10Listener);
        bubble20Num.setOnClickListener(count20Listener);
        bubble30Num.setOnClickListener(count30Listener);
        bubble60Num.setOnClickListener(count60Listener);

        //30分钟
        bubble30Time = (TextView) findViewById(R.id.bubble_30_time);
        //45
        bubble45Time = (TextView) findViewById(R.id.bubble_45_time);
        //60
        bubble60Time = (TextView) findViewById(R.id.bubble_60_time);
        //90
        bubble90Time = (TextView) findViewById(R.id.bubble_90_time);
        //120
        bubble120Time = (TextView) findViewById(R.id.bubble_120_time);

        bubble30Time.setOnClickListener(time30Listener);
        bubble45Time.setOnClickListener(time45Listener);
        bubble60Time.setOnClickListener(time60Listener);
        bubble90Time.setOnClickListener(time90Listener);
        bubble120Time.setOnClickListener(time120Listener);

        //10题
        round10Num = (TextView) findViewById(R.id.round_10_num);
        //20
        round20Num = (TextView) findViewById(R.id.round_20_num);
        //30
        round30Num = (TextView) findViewById(R.id.round_30_num);
        //60
        round60Num = (TextView) findViewById(R.id.round_60_num);

        round10Num.setOnClickListener(count10Listener);
        round20Num.setOnClickListener(count20Listener);
        round30Num.setOnClickListener(count30Listener);
        round60Num.setOnClickListener(count60Listener);

        //30分钟
        round30Time = (TextView) findViewById(R.id.round_30_time);
        //45
        round45Time = (TextView) findViewById(R.id.round_45_time);
        //60
        round60Time = (TextView) findViewById(R.id.round_60_time);
        //90
        round90Time = (TextView) findViewById(R.id.round_90_time);
        //120
        round120Time = (TextView) findViewById(R.id.round_120_time);

        round30Time.setOnClickListener(time30Listener);
        round45Time.setOnClickListener(time45Listener);
        round60Time.setOnClickListener(time60Listener);
        round90Time.setOnClickListener(time90Listener);
        round120Time.setOnClickListener(time120Listener);

        //10题
        text10Num = (TextView) findViewById(R.id.text_10_num);
        //20
        text20Num = (TextView) findViewById(R.id.text_20_num);
        //30
        text30Num = (TextView) findViewById(R.id.text_30_num);
        //60
        text60Num = (TextView) findViewById(R.id.text_60_num);

        text10Num.setOnClickListener(count10Listener);
        text20Num.setOnClickListener(count20Listener);
        text30Num.setOnClickListener(count30Listener);
        text60Num.setOnClickListener(count60Listener);

        //30分钟
        text30Time = (TextView) findViewById(R.id.text_30_time);
        //45
        text45Time = (TextView) findViewById(R.id.text_45_time);
        //60
        text60Time = (TextView) findViewById(R.id.text_60_time);
        //90
        text90Time = (TextView) findViewById(R.id.text_90_time);
        //120
        text120Time = (TextView) findViewById(R.id.text_120_time);

        text30Time.setOnClickListener(time30Listener);
        text45Time.setOnClickListener(time45Listener);
        text60Time.setOnClickListener(time60Listener);
        text90Time.setOnClickListener(time90Listener);
        text120Time.setOnClickListener(time120Listener);

        //初始化当前选择的问题个数
        selectedQuestionNumTv = round30Num;
        // Seeds the tracking fields with the 30-question and 60-minute views. The listeners
        // dereference these fields on the first tap, so this method must run before any option can
        // be clicked.
        selectedQuestionNumBubble = bubble30Num;
        //初始化当前选择的答题时长
        selectedTimeTv = round60Time;
        selectedTimeBubble = bubble60Time;

    }

    /**
     * Opens a bottom sheet listing chapterList through ChapterAdapter. Cancel reverts the scope to
     * all knowledge points, and confirm applies the flagged units.
     */
    public final void showPartKnowPointDialog() {

        //自定义布局
        final View dialogView = View.inflate(context, R.layout.dialog_intelligencecom_bination, null);
        //创建对话框
        historyDialog = new Dialog(context, R.style.dialog_style);
        // Cancel is not a plain close: it calls applyUnitSelection(true), which clears
        // selectedUnitIds and re-highlights the "all" button.
        dialogView.findViewById(R.id.cancel_tv).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (historyDialog != null){
                    applyUnitSelection(true);
                    historyDialog.dismiss();
                }

            }
        });

        // Confirm collects the flagged units. If none are flagged, applyUnitSelection falls back
        // to "all", so confirming an empty choice behaves like cancel.
        dialogView.findViewById(R.id.sure_btn).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (historyDialog != null){
                    applyUnitSelection(false);
                    historyDialog.dismiss();
                }
            }
        });
        ListView mListView = (ListView) dialogView.findViewById(R.id.test_history_lists);

        //创建数据适配器
        if (historyAdapter == null) {
            // The adapter is created once and reused on later openings, so it keeps its chapter
            // data between dialogs.
            historyAdapter = new ChapterAdapter(context);
        }
        mListView.setAdapter(historyAdapter);
        // The adapter gets the list only when it is non-empty. If the chapter reply has not
        // arrived yet, the dialog opens with whatever the adapter already holds, and reopening it
        // later picks up the loaded list.
        if (chapterList.size() > 0) {
            historyAdapter.setChapters(chapterList);
        }

        //设置对话框的界面
        historyDialog.setContentView(dialogView);
        //设置点击对话框外部框体也可以关闭对话框
        historyDialog.setCanceledOnTouchOutside(true);
        historyDialog.show();
        Window window = historyDialog.getWindow();
        // The window is pinned to the bottom of the screen. Its height is then adjusted once the
        // content has been measured.
        if (historyDialog != null && window != null) {
            window.setGravity(Gravity.BOTTOM);
            //点击到对话框计算内容的高宽需要等自定义的对话框初始化完成后才能正确获得
            dialogView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                //这里面方法会在对话框加载完成后回调
                @Override
                public boolean onPreDraw() {
                    //获取去对话框中的布局的高度
                    int height = dialogView.getMeasuredHeight();

                    // The height is capped at 70% of the screen. For example, with heightPixels
                    // 2000 the cap is 1400: a measured height of 900 stays 900, while 1600 is
                    // clipped to 1400. The width is always MATCH_PARENT.
                    int width = dialogView.getMeasuredWidth();
                    //得到窗口管理器
                    WindowManager m = (WindowManager) context.getSystemService(WINDOW_SERVICE);
                    DisplayMetrics metrics = new DisplayMetrics();
                    if (m != null) {
                        // 默认本应用显示的窗口,占屏幕的面积（高度为例）
                        m.getDefaultDisplay().getMetrics(metrics);
                    }

                    //判断如果获取的是自定义对话框内容的高度大于屏幕的70%
                    if (height < (int) (metrics.heightPixels * 0.7)) {
                        window.setLayout(LayoutParams.MATCH_PARENT, height);
                    } else {
                        window.setLayout(LayoutParams.MATCH_PARENT, (int) (metrics.heightPixels * 0.7));
                    }
                    // Returning true lets the draw go ahead. The listener is never removed, so it
                    // runs before every draw of dialogView and reapplies the capped height each
                    // time.
                    return true;
                }
            });
            //设置对话框窗口的背景色
            historyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
            // This line runs synchronously after show(), before the pre-draw callback.
            // WRAP_CONTENT is therefore only the starting height until the callback replaces it
            // with the measured or capped value.
            historyDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Maps a dialog result onto selectedUnitIds and the two scope buttons. For example, with three
     * chapters of which two have isHas true, the list ends up holding those two unit ids and the
     * "part" button is highlighted. When chapterList is empty and allKnowledge is false, nothing
     * changes and the previous scope stays in force.
     */
    public final void applyUnitSelection(boolean allKnowledge) {
        if (allKnowledge) {
            updateKnowPointButtons(true);
        } else {
            if (chapterList != null && chapterList.size() > 0) {
                if (selectedUnitIds == null) {
                    selectedUnitIds = new ArrayList<>();
                } else {
                    // The existing list is cleared rather than appended to, so confirming twice
                    // does not duplicate ids.
                    selectedUnitIds.clear();
                }

                for (int i = 0; i < chapterList.size(); i++) {
                    if (chapterList.get(i).isHas()) {
                        selectedUnitIds.add(chapterList.get(i).getUnitid());
                    }
                }

                // No flagged unit means the scope falls back to "all", which also nulls
                // selectedUnitIds.
                if (selectedUnitIds.size() > 0) {
                    updateKnowPointButtons(false);
                } else {
                    updateKnowPointButtons(true);
                }
            }
        }
    }


    /**
     * The count is stored before the early return, so it stays correct when the current option is
     * tapped again. The comparison uses the round view's id because selectedQuestionNumTv always
     * holds a round view. Without this guard, re-tapping would show and then immediately hide the
     * option's own bubble and reset its background. The new views are highlighted first, then the
     * old ones are cleared, and then the tracking fields are re-pointed.
     */
    public View.OnClickListener count30Listener = (v) -> {
        questionCount = 30;
        if (selectedQuestionNumTv.getId() == round30Num.getId()) {
            return;
        }
        bubble30Num.setVisibility(View.VISIBLE);
        round30Num.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedQuestionNumBubble.setVisibility(View.INVISIBLE);
        selectedQuestionNumTv.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedQuestionNumBubble = bubble30Num;
        selectedQuestionNumTv = round30Num;
    };

    /**
     * The same pattern as count30Listener, for 10 questions.
     */
    public View.OnClickListener count10Listener = (v) -> {
        questionCount = 10;
        if (selectedQuestionNumTv.getId() == round10Num.getId()) {
            return;
        }
        bubble10Num.setVisibility(View.VISIBLE);
        round10Num.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedQuestionNumBubble.setVisibility(View.INVISIBLE);
        selectedQuestionNumTv.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedQuestionNumBubble = bubble10Num;
        selectedQuestionNumTv = round10Num;
    };

    /**
     * The same pattern as count30Listener, for 20 questions.
     */
    public View.OnClickListener count20Listener = (v) -> {
        questionCount = 20;
        if (selectedQuestionNumTv.getId() == round20Num.getId()) {
            return;
        }
        bubble20Num.setVisibility(View.VISIBLE);
        round20Num.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedQuestionNumBubble.setVisibility(View.INVISIBLE);
        selectedQuestionNumTv.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedQuestionNumBubble = bubble20Num;
        selectedQuestionNumTv = round20Num;
    };

    /**
     * The same pattern as count30Listener, for 60 questions.
     */
    public View.OnClickListener count60Listener = (v) -> {
        questionCount = 60;
        if (selectedQuestionNumTv.getId() == round60Num.getId()) {
            return;
        }
        bubble60Num.setVisibility(View.VISIBLE);
        round60Num.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedQuestionNumBubble.setVisibility(View.INVISIBLE);
        selectedQuestionNumTv.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedQuestionNumBubble = bubble60Num;
        selectedQuestionNumTv = round60Num;
    };

    /**
     * The time options follow the same pattern as the count listeners, using selectedTimeTv and
     * selectedTimeBubble. Here timeLimit becomes 30, and that value is sent as "time" and
     * forwarded as "zqtimer".
     */
    public View.OnClickListener time30Listener = (v) -> {
        timeLimit = 30;
        if (selectedTimeTv.getId() == round30Time.getId()) {
            return;
        }
        bubble30Time.setVisibility(View.VISIBLE);
        round30Time.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedTimeBubble.setVisibility(View.INVISIBLE);
        selectedTimeTv.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedTimeBubble = bubble30Time;
        selectedTimeTv = round30Time;
    };

    /**
     * The same pattern as time30Listener, for 45.
     */
    public View.OnClickListener time45Listener = (v) -> {
        timeLimit = 45;
        if (selectedTimeTv.getId() == round45Time.getId()) {
            return;
        }
        bubble45Time.setVisibility(View.VISIBLE);
        round45Time.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedTimeBubble.setVisibility(View.INVISIBLE);
        selectedTimeTv.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedTimeBubble = bubble45Time;
        selectedTimeTv = round45Time;
    };

    /**
     * The same pattern as time30Listener, for 60, which is the initial choice.
     */
    public View.OnClickListener time60Listener = (v) -> {
        timeLimit = 60;
        if (selectedTimeTv.getId() == round60Time.getId()) {
            return;
        }
        bubble60Time.setVisibility(View.VISIBLE);
        round60Time.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedTimeBubble.setVisibility(View.INVISIBLE);
        selectedTimeTv.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedTimeBubble = bubble60Time;
        selectedTimeTv = round60Time;
    };

    /**
     * The same pattern as time30Listener, for 90.
     */
    public View.OnClickListener time90Listener = (v) -> {
        timeLimit = 90;
        if (selectedTimeTv.getId() == round90Time.getId()) {
            return;
        }
        bubble90Time.setVisibility(View.VISIBLE);
        round90Time.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedTimeBubble.setVisibility(View.INVISIBLE);
        selectedTimeTv.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedTimeBubble = bubble90Time;
        selectedTimeTv = round90Time;
    };

    /**
     * The same pattern as time30Listener, for 120.
     */
    public View.OnClickListener time120Listener = (v) -> {
        timeLimit = 120;
        if (selectedTimeTv.getId() == round120Time.getId()) {
            return;
        }
        bubble120Time.setVisibility(View.VISIBLE);
        round120Time.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_selected_round));
        selectedTimeBubble.setVisibility(View.INVISIBLE);
        selectedTimeTv.setBackground(this.getResources().getDrawable(R.drawable.adapter_study_select_round));
        selectedTimeBubble = bubble120Time;
        selectedTimeTv = round120Time;
    };


    /**
     * Shown when the create request returns errcode 20004. The dialog can be closed neither by the
     * back key nor by an outside touch, so the user must either go to login or leave this screen.
     */
    public void showLoginDialog(){
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.com_brush_login_popw, null);


        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        //无标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // The window attributes are sized to the default display's height and width, so the
        // transparent, padding-free dialog covers the whole screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = getWindowManager().getDefaultDisplay();
        lp  = window.getAttributes();
        lp.height = d.getHeight();
        lp.width  = d.getWidth();
        window.setAttributes(lp);
        view.findViewById(R.id.popw_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login mode chooser and then dismisses the dialog. This activity stays
                // open underneath.
                Intent intent = new Intent(context, ChooseLoginModeActivity.class);
                startActivity(intent);

                dialog.dismiss();
            }
        });
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the prompt also finishes this activity, so the user returns to the
                // previous screen.
                finish();
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Only code 10003 gets extra handling here: an agreement prompt offering the signing screen,
     * with every other code handled by the base class alone.
     */
    @Override
    public void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        if (requestCode == 10003) {
            showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int which, View contentView) {
                    // The signing screen receives the current courseId together with "from" set to
                    // false.
                    context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseId).putExtra("from", false));
                }
            }, "返 回", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int which, View contentView) {
                    dismissDialogs();
                }
            }, true);
        }
    }

    /**
     * Handles the reply for index 21, which is the index used by loadChapterList. Other action ids
     * get only the base-class handling.
     */
    @Override
    public void onJsonSuccess(JSONObject json, int actionId) {
        super.onJsonSuccess(json, actionId);
        if (actionId == 21) {//获取课程下章考点列表
            // If the reply has no "unitlist" array, the list is left empty after the clear, and
            // the dialog will show no chapters.
            JSONArray unitlist = json.optJSONArray("unitlist");
            if (chapterList != null) {
                chapterList.clear();
            }

            if (unitlist != null) {
                for (int i = 0; i < unitlist.length(); i++) {
                    // Each array element's JSON text is converted into a ChapterUnti with Gson and
                    // appended in server order.
                    ChapterUnti mBean = new Gson().fromJson(unitlist.opt(i).toString(), ChapterUnti.class);
                    chapterList.add(mBean);
                }
            }
        }
    }

    /**
     * Reads the launch extras and then starts the chapter request, which needs courseId to be set
     * first.
     */
    public final void initIntentData() {
        courseId = getIntent().getStringExtra("courseId");
        if (getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").isEmpty()) {
            // A non-empty "type" extra must be a decimal integer string, because Integer.parseInt
            // throws NumberFormatException otherwise. A missing or empty extra leaves testType at
            // 0, which is none of the values 1 to 3 that the type buttons set.
            testType = Integer.parseInt(getIntent().getStringExtra("type"));//字符串解析成int类型
        } else {
            testType = 0;
        }
        typeTitle = getIntent().getStringExtra("typeTitle");
        categoryId = getIntent().getStringExtra("categoryId");
        if (categoryId == null || categoryId.isEmpty()) {
            // Without a category extra, the category is taken from the course currently selected
            // on the home screen in App's saved category state.
            categoryId = "" + App.loadSelectedCategory().homeSelectCourse.getCategoryId();
        }
        loadChapterList();
    }

    /**
     * All the non-option buttons route to onClick. The method ends by binding the count and time
     * views, which also seeds the tracking fields.
     */
    public final void bindViews() {
        testHistoryTv = (TextView) findViewById(R.id.test_history_tv);//测试历史
        testHistoryTv.setOnClickListener(this);
        allKnowPointTv = (TextView) findViewById(R.id.all_know_point);//全部知识点
        allKnowPointTv.setOnClickListener(this);
        partKnowPointTv = (TextView) findViewById(R.id.part_know_point);//部分知识点
        partKnowPointTv.setOnClickListener(this);
        randomTv = (TextView) findViewById(R.id.random);//随机
        randomTv.setOnClickListener(this);
        notDoneTv = (TextView) findViewById(R.id.notdone);//未做过的
        notDoneTv.setOnClickListener(this);
        wrongQuestionsTv = (TextView) findViewById(R.id.wrongquestions);//错题集
        wrongQuestionsTv.setOnClickListener(this);
        randomTitleTv = (TextView) findViewById(R.id.random_t);//随机
        randomTitleTv.setOnClickListener(this);
        difficultyTv = (TextView) findViewById(R.id.difficulty);//难
        difficultyTv.setOnClickListener(this);
        middleTv = (TextView) findViewById(R.id.middle);//中
        middleTv.setOnClickListener(this);
        easyTv = (TextView) findViewById(R.id.easy);//易
        easyTv.setOnClickListener(this);
        createTestBtn = (TextView) findViewById(R.id.create_new_test_btn);//创建新的组卷
        createTestBtn.setOnClickListener(this);
        testNameEditText = (EditText) findViewById(R.id.test_name_et);
        bindBubbleViews();
    }

    @Override
    public void onClick(View v) {
        // Only the scope, history, type, difficulty and create buttons reach this switch. The
        // count and time views use their own lambda listeners.
        switch (v.getId()) {
            case (R.id.all_know_point)://全部知识点
                updateKnowPointButtons(true);
                break;
            case (R.id.test_history_tv)://测试历史
                // Opens the combination-test history for the current course, passing the title and
                // modelType along with it.
                startActivity(new Intent(this,CombinationTestHistory.class).putExtra("courseId", courseId)//获取课程Id和课程类型
                        .putExtra("typeTitle", typeTitle).putExtra("modelType", modelType));
                break;
            case (R.id.part_know_point)://部分知识点
                showPartKnowPointDialog();
                break;
            case (R.id.random)://随机
                updateTestTypeButtons(R.id.random);
                break;
            case (R.id.notdone)://未做过的
                updateTestTypeButtons(R.id.notdone);
                break;
            case (R.id.wrongquestions)://错题集
                updateTestTypeButtons(R.id.wrongquestions);
                break;
            case (R.id.difficulty)://难
                updateDifficultyButtons(R.id.difficulty);
                break;
            case (R.id.random_t)://随机
                updateDifficultyButtons(R.id.random_t);
                break;
            case (R.id.middle)://中
                updateDifficultyButtons(R.id.middle);
                break;
            case (R.id.easy)://易
                updateDifficultyButtons(R.id.easy);
                break;
            case R.id.create_new_test_btn://创建新的组卷
                createTest();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_intelligencecombinationtest);
        // The default title is eight digits (year, month and day in the device's current date),
        // followed by a space and the suffix. createTest uses it when the name field is left
        // empty.
        defaultPaperTitle = new SimpleDateFormat("yyyyMMdd").format(new Date());//当前系统yyyyMMdd格式
        defaultPaperTitle += " 智能组卷";
        // The views must be bound before initIntentData runs, because the listeners and fields it
        // leads to depend on them.
        bindViews();
        initIntentData();
    }

    /**
     * Highlights one of the two scope buttons. Choosing "all" also nulls selectedUnitIds, so
     * createTest then sends "0". Choosing "part" leaves selectedUnitIds exactly as
     * applyUnitSelection built it.
     */
    public final void updateKnowPointButtons(boolean all) {
        if (all) {
            selectedUnitIds = null;
            allKnowPointTv.setBackgroundResource(R.drawable.act_test_sectled);
            allKnowPointTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
            partKnowPointTv.setBackgroundResource(R.drawable.act_test);
            partKnowPointTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
        } else {
            partKnowPointTv.setBackgroundResource(R.drawable.act_test_sectled);
            partKnowPointTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
            allKnowPointTv.setBackgroundResource(R.drawable.act_test);
            allKnowPointTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
        }
    }

    /**
     * Maps a button id to testType: random is 1, not-done is 2 and wrong-questions is 3. It
     * selects that button and unselects the other two. Any other id changes nothing.
     */
    public final void updateTestTypeButtons(int which) {
        switch (which) {
            case R.id.random:
                testType = 1;
                randomTv.setBackgroundResource(R.drawable.act_test_sectled);
                randomTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                notDoneTv.setBackgroundResource(R.drawable.act_test);
                notDoneTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                wrongQuestionsTv.setBackgroundResource(R.drawable.act_test);
                wrongQuestionsTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                break;
            case R.id.notdone:
                testType = 2;
                randomTv.setBackgroundResource(R.drawable.act_test);
                randomTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                notDoneTv.setBackgroundResource(R.drawable.act_test_sectled);
                notDoneTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                wrongQuestionsTv.setBackgroundResource(R.drawable.act_test);
                wrongQuestionsTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                break;
            case R.id.wrongquestions:
                testType = 3;
                randomTv.setBackgroundResource(R.drawable.act_test);
                randomTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                notDoneTv.setBackgroundResource(R.drawable.act_test);
                notDoneTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                wrongQuestionsTv.setBackgroundResource(R.drawable.act_test_sectled);
                wrongQuestionsTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            default:
                break;
        }

    }

    /**
     * Maps a button id to difficultyLevel: random_t is 0, difficulty is 1, middle is 2 and easy is
     * 3. It selects that button and unselects the other three. An unmatched id changes nothing.
     */
    public final void updateDifficultyButtons(int which) {
        switch (which) {
            case R.id.difficulty:
                difficultyLevel = 1;
                randomTitleTv.setBackgroundResource(R.drawable.act_test);
                randomTitleTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                difficultyTv.setBackgroundResource(R.drawable.act_test_sectled);
                difficultyTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                middleTv.setBackgroundResource(R.drawable.act_test);
                middleTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                easyTv.setBackgroundResource(R.drawable.act_test);
                easyTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                break;
            case R.id.random_t:
                difficultyLevel = 0;
                randomTitleTv.setBackgroundResource(R.drawable.act_test_sectled);
                randomTitleTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                difficultyTv.setBackgroundResource(R.drawable.act_test);
                difficultyTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                middleTv.setBackgroundResource(R.drawable.act_test);
                middleTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                easyTv.setBackgroundResource(R.drawable.act_test);
                easyTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                break;
            case R.id.middle:
                difficultyLevel = 2;
                randomTitleTv.setBackgroundResource(R.drawable.act_test);
                randomTitleTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                difficultyTv.setBackgroundResource(R.drawable.act_test);
                difficultyTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                middleTv.setBackgroundResource(R.drawable.act_test_sectled);
                middleTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                easyTv.setBackgroundResource(R.drawable.act_test);
                easyTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                break;
            case R.id.easy:
                difficultyLevel = 3;
                randomTitleTv.setBackgroundResource(R.drawable.act_test);
                randomTitleTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                difficultyTv.setBackgroundResource(R.drawable.act_test);
                difficultyTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                middleTv.setBackgroundResource(R.drawable.act_test);
                middleTv.setTextColor(getResources().getColor(R.color.theme_bar_other_title_text));
                easyTv.setBackgroundResource(R.drawable.act_test_sectled);
                easyTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
        }
    }

    /**
     * Collects every current selection into the form parameters for the paper-creation endpoint
     * and posts them. On success it opens QuestionAct with the parsed paper and the same settings
     * as string extras.
     */
    public final void createTest() {
        paperTitle = testNameEditText.getText().toString();
        if (paperTitle.isEmpty()) {
            paperTitle = defaultPaperTitle;
        }
        // The unit id string defaults to "0" when no units are selected. Otherwise it is rebuilt
        // as a comma-joined list, so ["12","15","20"] becomes "12,15,20".
        StringBuilder unitId = new StringBuilder();
        unitId.append("0");
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseId", courseId);
        map.put("categoryId", categoryId);
        map.put("market", App.channelName);
        map.put("title", paperTitle);
        map.put("questionNum", "" + questionCount);//题目数量
        if (selectedUnitIds != null && selectedUnitIds.size() > 0){
            unitId = new StringBuilder();
            for (int i = 0; i < selectedUnitIds.size(); i++) {
                // The last id is appended without a trailing comma, so a single id like "7" is
                // sent as "7".
                if (selectedUnitIds.size() - 1 == i) {
                    unitId.append(selectedUnitIds.get(i));
                } else {
                    unitId.append(selectedUnitIds.get(i));
                    unitId.append(",");
                }
            }
        }
        map.put("unitid", unitId.toString());
        // The joined string is kept in unitIds so the success callback can forward it as "unitid".
        unitIds = unitId.toString();
        map.put("type", "" + testType);//1为随机,2为未做过的,3为错题集
        map.put("level", "" + difficultyLevel);//0为全部,1为最难,2为中等,3为最简单
        map.put("time", "" + timeLimit);//答题时长

        // The reply arrives as a string. Its errcode selects the branch: 0 means success, 10004
        // leads to the purchase prompt, 10003 to the agreement prompt, 20004 to the login dialog,
        // and anything else shows the server's errmsg.
        VolleyHttpUtil.sendPostRequest(context, requestTag, App.baseUrl + "/study/loadIntelnewpaper", "【考点练习】创建智能组卷", map
                , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            final JSONObject object = new JSONObject(response.toString());
                            int errcode = object.optInt("errcode");
                            String errmsg = object.optString("errmsg");
                            if (errcode == 0) {
                                //成功创建新组卷

                                CustomToast.makeToast(context, "创建新智能组卷成功！", Toast.LENGTH_SHORT).show();
                                TestPaperNew tpn = null;
                                // If parsing throws, an error toast is shown and QuestionAct is
                                // not started.
                                try {
                                    tpn = TestPaperNew.parse(object);
                                    // The paper id is read from the top level of the reply and is
                                    // sent to QuestionAct as "zqId".
                                    if (object.has("id")) {//id为试卷id
                                        paperId = object.optString("id");
                                    } else {
                                        paperId = "";
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();//打印程序中的异常信息
                                    showToast(R.string.network_error);
                                    return;
                                }
                                Intent intent;
                                intent = new Intent(IntelligencecombinationTestAct.this, QuestionAct.class);
                                // The parsed paper is stored in App's selected-category state and
                                // is also passed as Gson JSON in the "testpaper" extra.
                                App.loadSelectedCategory().testPaper = tpn;
                                // Every setting is forwarded as a string extra, with numbers
                                // converted through concatenation or String.valueOf.
                                intent.putExtra("isAnalysisMode", "0");
                                intent.putExtra("testpaper", new Gson().toJson(tpn));
                                intent.putExtra("learnType", String.valueOf(modelType));
                                intent.putExtra("typetitle", typeTitle);
                                intent.putExtra("unitid", unitIds);//主考点id
                                intent.putExtra("courseId", courseId);//获取课程id
                                intent.putExtra("kpId", "");
                                intent.putExtra("zqtimer", timeLimit + "");//答题时长
                                intent.putExtra("zqtitle", paperTitle);//试卷题目名称
                                intent.putExtra("zqquestionNum", questionCount + "");//问题个数
                                intent.putExtra("zqtype", testType + "");
                                intent.putExtra("zqlevel", difficultyLevel + "");
                                intent.putExtra("zqId", paperId);
                                startActivity(intent);

                            } else if (errcode == 10004){ //未购买课程
                                context.getResources();

                                // The purchase prompt's confirm button opens the VIP course list
                                // with "CateID" set to the current categoryId. Its other button
                                // dismisses the dialogs.
                                showTwoButtonAlertCancelable(context.getResources().getString(R.string.buy_course_title),
                                        context.getResources().getString(R.string.buy_course_content),
                                        context.getResources().getString( R.string.buy_course_title),
                                        new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int which, View contentView) {
                                                Intent intent = new Intent(context, VIPCoursesActivity.class);
                                                intent.putExtra("CateID", categoryId);
                                                context.startActivity(intent);
                                            }
                                        },
                                        context.getResources().getString( R.string.buy_course_cancel),
                                        new BaseDialog.ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int which, View contentView) {
                                                dismissDialogs();
                                            }
                                        }, true);
                            } else if (errcode == 10003) {
                                //弹出签署协议的提示框
                                getResources();
                                // This is the same agreement prompt that onRequestError shows for
                                // request code 10003.
                                showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "立即签署", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View contentView) {
                                        context.startActivity(new Intent(context, SignAnAgreementActivity.class).putExtra("courseId", courseId)
                                                .putExtra("from", false));
                                    }
                                }, "返 回", new BaseDialog.ButtonCallback() {
                                    @Override
                                    public void onButtonClick(int which, View contentView) {
                                        dismissDialogs();
                                    }
                                }, true);

                            } else if (errcode == 20004) {
                                // A login problem reported by the server shows the full-screen
                                // login dialog.
                                showLoginDialog();

                            }else {
                                // Any other non-zero errcode shows the server's own errmsg text.
                                showErrorMessage(errmsg);
                            }

                        } catch (JSONException e) {
                            // A reply that is not valid JSON shows the generic network error
                            // toast.
                            e.printStackTrace();//打印程序中的异常信息
                            showToast(R.string.network_error);
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure closes any open dialogs and shows the network error
                        // toast.
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }

    /**
     * 获取课程章考点列表
     */
    public void loadChapterList() {
        // Without a course id no request is made, so chapterList stays empty and the partial-scope
        // dialog has nothing to list.
        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("courseid", courseId);
        map.put("market", App.channelName);
        map.put("type", "1");
        map.put("isPageing", "0");
        map.put("version", "1");
        // Index 21 ties the reply to the chapter-parsing branch in onJsonSuccess, so both places
        // must use the same number.
        requestApiWithIndex(App.baseUrl + "/study/getUnitlist", "【考试与课程】获取课程下章考点列表", map, 21);
    }

}
