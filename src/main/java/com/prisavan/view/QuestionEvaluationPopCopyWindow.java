/*
 * Shows a popup where the user rates an answered question with stars, picks tags that fit the star
 * level, and posts the result to the study/addjudge endpoint. The rating bar drives the flow: each
 * change refills the shared stars list that the grid adapter draws, and turns the submit button on
 * only for whole ratings from 1 to 5. A tag tap flips the selected flag of one list entry and
 * recolors its text. Submit joins the selected tags with "|" and sends them with the rating and
 * order id. A JSON reply with errcode 0 dismisses the window and informs the EvaluateListener,
 * while the complaint link stays hidden in every rating branch here.
 */
package com.prisavan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.ComplainActivity;
import com.prisavan.activities.MyQuestionsDetailsCopyActivity;
import com.prisavan.bean.MyQuestions;
import com.prisavan.bean.TiWenStar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.TiWenStarAdapter2;
import app.ui.CustomToast;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.VolleyHttpUtil;
import cn.talnono.view.FullRatingBar;
import androidx.core.content.ContextCompat;

/**
 * @Desprition 我的提问详情--评价窗口
 */

public class QuestionEvaluationPopCopyWindow extends PopupWindow {

    /**
     * Used for inflation, toasts, account lookup and the request; the constructor casts this same
     * object to the details activity.
     */
    public Context context;
    public final View contentView;
    public FullRatingBar ratingBar;
    public TextView submitButton;
    public GridView gridView;
    public TextView tipTextView;
    public TextView complaintTextView;
    /**
     * Last value from the rating bar; it stays 0 until the user rates, and below 1 both tag taps
     * and submit are refused.
     */
    public float rating = 0;
    /**
     * Holds a reference to stars rather than a copy, so notifyDataSetChanged after changing that
     * list is enough to redraw the grid.
     */
    public TiWenStarAdapter2 adapter;
    public MyQuestions.ListBean question;
    public MyQuestionsDetailsCopyActivity activity;
    /**
     * Set to "" on each whole rating and rebuilt from the selected tags on each submit press, so
     * it only holds real text between a press and the next rating change.
     */
    public String judgeText;
    /**
     * Shared with the adapter as its data. The load methods clear and refill this one object
     * instead of assigning a new list; assigning a new list would leave the grid drawing the old
     * one.
     */
    public List<TiWenStar> stars = new ArrayList<>();

    public EvaluateListener listener;

    /**
     * Called once per successful submission, after dismiss, with the rating that was sent, the
     * live stars list and the time from AppUtils.nowDateTime.
     */
    public interface EvaluateListener {
        /**
         * 评分成功回调
         */
        void onEvaluated(float rating, List<TiWenStar> stars, String evaluateTime);

    }

    @SuppressLint("ClickableViewAccessibility")
    public QuestionEvaluationPopCopyWindow(MyQuestions.ListBean question, Context context) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.question = question;
        this.context = context;
        // The context must be a MyQuestionsDetailsCopyActivity; any other Context makes this cast
        // throw ClassCastException.
        this.activity = (MyQuestionsDetailsCopyActivity) context;
        // The color value has alpha 0, so the popup gets a fully transparent background drawable.
        ColorDrawable dw = new ColorDrawable(0x00000);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
        contentView = LayoutInflater.from(context).inflate(R.layout.assess_tiwen_copy, null);
        setContentView(contentView);
        setAnimationStyle(R.style.pop_animation);
        // initViews must run before setListeners, because setListeners uses submitButton,
        // ratingBar and gridView, which are only assigned in initViews; reversing the order throws
        // NullPointerException.
        initViews();
        setListeners();
    }

    /**
     * 监听列表项点击
     */
    private void onTagItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 文字颜色与 tag 的选择状态保持一致
        TextView tx = (TextView) view.findViewById(R.id.assess_tx);
        // Until a whole rating loads tags, stars is empty, so this early return also keeps
        // position from indexing an empty list.
        if (rating < 1f) {
            return;
        }
        // The grid position indexes stars directly, in load order; with 5 stars, a tap on position
        // 1 toggles "讲解清晰".
        if (!stars.get(position).isSelected()) { // 如果当前没有勾选，那么久勾选该 tag
            // The color is set on the tapped row's view right away, and the selected flag in stars
            // is what getEvaluateText later reads.
            tx.setTextColor(Color.parseColor("#ECAC4B"));
            stars.get(position).setSelected(true);
        } else { // 增则，取消该 tag 的勾选
            tx.setTextColor(Color.parseColor("#999999"));
            stars.get(position).setSelected(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 提交评分并发布评论回调
     */
    private void handleSubmitResponse(float rating, String responseInfo) {
        try {
            JSONObject object = new JSONObject(responseInfo);
            // A missing errcode reads as 0 through optInt, so a JSON reply without that field
            // counts as success. Any non-zero code shows a message and leaves the window open.
            if (object.optInt("errcode") == 0) {
                CustomToast.makeToast(context, "您已成功评价！", Toast.LENGTH_SHORT).show();
                dismiss();
                if (listener != null) {
                    listener.onEvaluated(rating, stars, AppUtils.nowDateTime());
                }
            } else {
                CustomToast.makeToast(context, TextUtils.isEmpty(object.optString("errmsg")) ? "评价失败，请稍后重试！" : object.optString("errmsg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A reply that is not JSON is logged, and the window stays open with a message.
            e.printStackTrace();
            CustomToast.makeToast(context, "评价失败，请稍后重试！", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 为相关view设置监听
     */
    public final void setListeners() {
        contentView.findViewById(R.id.close_iv).setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        // Every rating change goes through onRatingChanged, which replaces the tag set and clears
        // earlier tag choices.
        ratingBar.setOnRatingChangeListener(rating -> onRatingChanged(rating)); // 监听评分变化

        gridView.setOnItemClickListener((parent, view, position, id) -> onTagItemClick(parent, view, position, id));

    }


    /**
     * 监听评分变化
     */
    private void onRatingChanged(float rating) {
        // The tip is also the grid's empty view; hiding it here keeps it hidden once tags appear.
        tipTextView.setVisibility(View.GONE);
        submitButton.setText("提交评论");
        submitButton.setSelected(true);
        submitButton.setClickable(true);
        // 根据不同的评分加载不同的 tag
        if (rating == 5 || rating == 4) {
            judgeText = "";
            loadPositiveTags();
            adapter.notifyDataSetChanged();
            complaintTextView.setVisibility(View.GONE);
        } else if (rating == 3) {
            judgeText = "";
            loadNormalTags();
            adapter.notifyDataSetChanged();
            complaintTextView.setVisibility(View.GONE);
        } else if (rating == 1 || rating == 2) {
            judgeText = "";
            loadNegativeTags();
            adapter.notifyDataSetChanged();
            complaintTextView.setVisibility(View.GONE);
        } else {
            // This undoes the enabling done above, so submit is clickable only after a whole
            // rating from 1 to 5.
            submitButton.setSelected(false);
            submitButton.setClickable(false);
        }
        // The value is stored after the branches, even when submit was disabled, and both tag taps
        // and submit check this field.
        this.rating = rating;
    }

    public DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // The listener routes by view id, so only the close icon and the submit button react.
            switch (v.getId()) {
                case R.id.close_iv:
                    dismiss();
                    break;
                case R.id.submit_assess:
                    // The text is rebuilt from the current tags on each press, so the value set in
                    // onRatingChanged is always replaced before it is used.
                    judgeText = getEvaluateText();
                    // A rating alone is not enough: with 4 stars and no tag selected the text is
                    // empty and the request is not sent.
                    if (rating < 1 || TextUtils.isEmpty(judgeText)) {
                        CustomToast.makeToast(context, "您还未评价，请先选择评价！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The window stays open until the reply arrives; handleSubmitResponse decides
                    // whether it closes.
                    requestJudge(rating, judgeText);
                    break;

            }
        }

    };

    /**
     * 初始化界面
     */
    public final void initViews() {

        submitButton = (TextView) contentView.findViewById(R.id.submit_assess);
        ratingBar = (FullRatingBar) contentView.findViewById(R.id.question_details_star);
        gridView = (GridView) contentView.findViewById(R.id.gridview);
        tipTextView = (TextView) contentView.findViewById(R.id.evaluate_tip_tv);
        complaintTextView = (TextView) contentView.findViewById(R.id.complaint_tv);

        // The last two characters of the layout text become the link, so that text needs at least
        // two characters, or the span start is negative and setSpan throws.
        SpannableString spannableString = new SpannableString(complaintTextView.getText());
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (activity != null && context != null) {
                    // The question is sent as Gson JSON under "questions", and the result returns
                    // to the activity with request code 1; the popup closes right after the
                    // launch.
                    activity.startActivityForResult(new Intent(context, ComplainActivity.class).putExtra("questions", new Gson().toJson(question)), 1);
                    dismiss();
                }
            }
        }, spannableString.length() - 2, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

        // This UnderlineSpan subclass turns the underline off, so on those two characters it only
        // applies the theme color.
        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.theme_home_button_end));
                ds.setUnderlineText(false);
            }
        }, spannableString.length() - 2, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        complaintTextView.setText(spannableString);
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
        complaintTextView.setMovementMethod(LinkMovementMethod.getInstance());
        complaintTextView.setVisibility(View.GONE);
        // 初始化 adapter2 加载 tag 数据
        adapter = new TiWenStarAdapter2(context, stars);
        gridView.setAdapter(adapter);
        // Since stars starts empty, the tip shows until the first whole rating fills the list.
        gridView.setEmptyView(tipTextView);


    }


    /**
     * Fills stars in place with four unselected negative tags, used for 1 or 2 stars; positions 0
     * to 3 follow this order.
     */
    public final void loadNegativeTags() {
        stars.clear();
        for (int i = 0; i < 4; i++) {
            TiWenStar star = new TiWenStar();
            switch (i) {
                case 0:
                    star.setEvaluate("答非所问");
                    star.setSelected(false);
                    break;
                case 1:
                    star.setEvaluate("逻辑混乱");
                    star.setSelected(false);
                    break;
                case 2:
                    star.setEvaluate("回答延迟");
                    star.setSelected(false);
                    break;
                case 3:
                    star.setEvaluate("态度不好");
                    star.setSelected(false);
                    break;
            }

            stars.add(star);
        }
    }

    /**
     * Same in-place refill with four neutral tags, used for exactly 3 stars.
     */
    public final void loadNormalTags() {
        stars.clear();
        for (int i = 0; i < 4; i++) {
            TiWenStar star = new TiWenStar();
            switch (i) {
                case 0:
                    star.setEvaluate("讲解一般");
                    star.setSelected(false);
                    break;
                case 1:
                    star.setEvaluate("逻辑还行");
                    star.setSelected(false);
                    break;
                case 2:
                    star.setEvaluate("回答一般");

                    star.setSelected(false);
                    break;
                case 3:
                    star.setEvaluate("态度一般");
                    star.setSelected(false);
                    break;
            }

            stars.add(star);
        }
    }

    /**
     * Same in-place refill with four positive tags, used for 4 or 5 stars.
     */
    public final void loadPositiveTags() {
        stars.clear();
        for (int i = 0; i < 4; i++) {
            TiWenStar star = new TiWenStar();
            switch (i) {
                case 0:
                    star.setEvaluate("回答及时");
                    star.setSelected(false);
                    break;
                case 1:
                    star.setEvaluate("讲解清晰");
                    star.setSelected(false);
                    break;
                case 2:
                    star.setEvaluate("解题专业");
                    star.setSelected(false);
                    break;
                case 3:
                    star.setEvaluate("态度很好");
                    star.setSelected(false);
                    break;
            }

            stars.add(star);
        }
    }


    /**
     * 评价提交
     */
    public final void requestJudge(float rating, String judge) {
        HashMap<String, String> mParams = new HashMap<>();
        // The account is loaded again for each field and on each submit, so session and uid are
        // read at send time.
        mParams.put("sessionid", App.loadAccount(context).getSessionid());
        mParams.put("uid", App.loadAccount(context).getUid());
        // Float concatenation gives decimal text: a 4-star rating is sent as "4.0".
        mParams.put("starrank", rating + "");
        mParams.put("orderid", question.getOrderid());
        mParams.put("judge", judge);
        // The simple class name is passed as the request tag; the reply callback receives the
        // rating captured here, not a later field value.
        VolleyHttpUtil.sendPostRequest(context,
                this.getClass().getSimpleName(),
                App.baseUrl + "/study/addjudge", "【新官网学习中心】评价",

                mParams, response -> handleSubmitResponse(rating, response),
                error -> onRequestError(error)
        );
    }

    /**
     * 评价拼接
     */
    public final String getEvaluateText() {
        // With positive tags and positions 0 and 2 selected, the result is "回答及时|解题专业"; with none
        // selected it is "", which blocks submit.
        StringBuffer stringBuffer = new StringBuffer();
        boolean hasSelectedTags = false;
        for (int i = 0; i < stars.size(); i++) {
            if (stars.get(i).isSelected()) { // 拼接所有选中的 tag
                // stars starts as an ArrayList, whose toString ends with "]", so this check passes
                // and "|" goes before every selected tag after the first.
                if (hasSelectedTags && stars.size() > 0) { // 如果是选择了多个 tag，那么在 tag 之间添加分隔符 "|"
                    // 检查 stars 的字符串形式末尾是否是分隔符 "|"
                    if (!stars.toString().endsWith("|")) {
                        // 如果不是分隔符 "|"，则添加分隔符 "|"
                        stringBuffer.append("|");
                    }
                }
                stringBuffer.append(stars.get(i).getEvaluate());
                hasSelectedTags = true; // 表示至少已经拼接了一个 tag
            }
        }
        return stringBuffer.toString();
    }


    /**
     * 网络请求失败
     */
    public static void onRequestError(VolleyError error) {

        // Failure is only logged: the window stays open with no message, and submit can be pressed
        // again.
        AppLog.logError("提问", "提问——评价" + error.getMessage());

    }

    /**
     * 设置评价回调
     */
    public void setListener(EvaluateListener listener) {
        // Only one listener is held; a later call replaces it, and null is allowed because the
        // success path checks for it.
        this.listener = listener;
    }

}
