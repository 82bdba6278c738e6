/*
 * Collects four star ratings and an optional text of at most 200 characters for a video, then
 * posts them to one of two endpoints chosen by the "type" intent extra. onCreate reads the extras,
 * then wires the views, the rating listeners and the text watcher in that order. Each rating
 * callback stores its value in a field, and submitEvaluation refuses to send while any of the four
 * is still zero. The request is tagged 289, and that index routes the success, error and message
 * callbacks back here. A global-layout listener measures the soft keyboard and sizes a spacer view
 * so the input stays reachable by scrolling.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.App;
import cn.talnono.view.FullRatingBar;
import com.prisavan.view.MyScrollView;

import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

import app.ui.CustomToast;
import app.util.InputMethodHelper;
import app.util.PermissionUtil;

/**
 * @ClassName: VideoEvaluationActivity
 * @Description: 视频评价
 */
public class VideoEvaluationActivity extends BaseApiActivity implements View.OnClickListener {

    public FullRatingBar star1, star2, star3, star4;
    public EditText gradeEdit;
    public TextView wordCountView;
    public String module;
    public String videoId;
    public String type;
    public String courseId;
    public MyScrollView scrollView;
    public String content;
    /**
     * Each rating stays 0 until its bar reports a change; zero is the "not rated" marker that
     * submitEvaluation checks.
     */
    public float rating2 = 0F, rating3 = 0F, rating4 = 0F, rating1 = 0F;
    /**
     * Indices into PlayIntensiveLectureVideoActivityNew.index_data5 of the item being rated; -1
     * when the extras are absent, which the success handler treats as an out-of-range group.
     */
    public int childPosition, groupPosition;//位置


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_evaluation);
        readIntentExtras(getIntent());
        // initViews must run before initRatingListeners and initTextWatcher, which dereference
        // star1–star4 and gradeEdit.
        initViews();
        initRatingListeners();
        initTextWatcher();
    }

    /**
     * 读取传过来的数据
     */
    public final void readIntentExtras(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        type = intent.getStringExtra("type");
        module = intent.getStringExtra("module");
        videoId = intent.getStringExtra("videoid");
        groupPosition = intent.getIntExtra("groupPosition", -1);
        childPosition = intent.getIntExtra("childPosition", -1);

        // An empty or missing courseId falls back to the id of the app-wide first course. A
        // missing type becomes "1", which selects the chapter-video endpoint in
        // sendEvaluationRequest.
        if (TextUtils.isEmpty(courseId)) {
            courseId = App.getInstance().firstCourse.getId();
        }
        if (TextUtils.isEmpty(type)) {
            type = "1";
        }
    }

    public final void initViews() {
        findViewById(R.id.tv_send).setOnClickListener(this);
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
        star1 = (FullRatingBar) findViewById(R.id.star1);
        star2 = (FullRatingBar) findViewById(R.id.star2);
        star3 = (FullRatingBar) findViewById(R.id.star3);
        star4 = (FullRatingBar) findViewById(R.id.star4);
        gradeEdit = (EditText) findViewById(R.id.act_grade_edit);
        wordCountView = (TextView) findViewById(R.id.tv_wordnumber);
        scrollView = (MyScrollView) findViewById(R.id.scroll_layout);
        // 设置布局变化监听
        View softInputView = findViewById(R.id.soft_input_v);
        // Each layout pass re-measures the keyboard height and shows or hides the spacer view.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateSoftInputView(softInputView));
        // 设置滚动监听
        scrollView.setScrollViewListener(this::onScrollChanged);
    }

    /**
     * 滚动回调，向上滚动时收起键盘
     */
    private void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Fires only when the vertical offset decreases, so scrolling downward through the content
        // leaves the keyboard open.
        if (oldy > y) {
            InputMethodHelper.hideKeyboard(context);
        }
    }

    public final void initRatingListeners() {
        star1.setOnRatingChangeListener(this::onRating1Changed);
        star2.setOnRatingChangeListener(this::onRating2Changed);
        star3.setOnRatingChangeListener(this::onRating3Changed);
        star4.setOnRatingChangeListener(this::onRating4Changed);
    }

    public final void submitEvaluation() {
        // Captured before the rating check; an empty text is sent as an empty advise value.
        content = gradeEdit.getText().toString();

        // All four bars must be nonzero; any zero rating shows a hint toast and nothing is sent.
        if (rating2 != 0 && rating3 != 0 && rating4 != 0 && rating1 != 0) {
            sendEvaluationRequest();
        } else {
            CustomToast.makeToast(getApplicationContext(), "请给一下小星星哦~", Toast.LENGTH_SHORT).show();
        }
    }

    public void sendEvaluationRequest() {
        showLoadingDialog("发布中…");
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("courseid", courseId);
        params.put("module", module);
        params.put("advise", content);
        params.put("clientype", "androidapp");
        // Type "2" goes to the audition/live endpoint with keys "Type", "vid" and "evaluation".
        // Any other type goes to the chapter-video endpoint with "type", "xing" and "vod_id". Both
        // send the same rating string.
        if ("2".equals(type)) {
            params.put("Type", type);
            params.put("vid", videoId);
            // The order is rating2, rating3, rating4, a fixed 5, then rating1. For example,
            // star1=4.5, star2=3, star3=5, star4=2 gives "3.0,5.0,2.0,5,4.5".
            String evalText = rating2 + "," + rating3 + "," + rating4 + "," + "5" + "," + rating1;
            params.put("evaluation", evalText);
            String url = App.baseUrl + "/video/evaluateAuditionClass";
            requestApiWithIndex(url, "【直播】新题海官网评价视频、直播", params, 289);
        } else {
            params.put("type", type);
            params.put("xing", rating2 + "," + rating3 + "," + rating4 + "," + "5" + "," + rating1);
            params.put("vod_id", videoId);
            String url = App.baseUrl + "/knowPoint/evaluationKnowPointVideo";
            requestApiWithIndex(url, "【章节课】评价视频", params, 289);
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        // Runs for the 289 message that onJsonSuccess sends after a successful submit.
        if (msg.what == 289) {
            CustomToast.makeToast(getApplicationContext(), "发布成功，感谢您的评价~",
                    Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void sendErrorMessage(int index, int code, String message) {
        if (index == 289) {
            // Server code 40003 is shown as a fixed message about special characters in the text;
            // every other code shows the server's message.
            if (code != 40003) {
                showErrorMessage(message);
            } else {
                showErrorMessage("评价语不能包含特殊字符~");
            }
        }
    }

    @Override
    public void onJsonSuccess(JSONObject json, int index) {
        if (index == 289) {
            // Marks the player screen's state as finished and, when the group index is inside the
            // shared list, flags the rated child item as evaluated.
            PlayIntensiveLectureVideoActivityNew.isFinished = true;
            // The update is skipped when the shared list is null or groupPosition is negative or
            // past its end, such as the -1 default.
            if (PlayIntensiveLectureVideoActivityNew.index_data5 != null
                    && PlayIntensiveLectureVideoActivityNew.index_data5.getFst().size() > groupPosition
                    && groupPosition >= 0) {
                PlayIntensiveLectureVideoActivityNew.index_data5.getFst().get(groupPosition).getSnd()
                        .get(childPosition).setIsEvaluation("1");
            }
            finish();
            // Sends a message with what = 289, the value handleOtherMessage checks before showing
            // the success toast.
            messageHandler.obtainMessage(index).sendToTarget();
        } else {
            super.onJsonSuccess(json, index);
        }
    }

    /**
     * Each bar has its own handler so the value lands in the matching field and label.
     */
    private void onRating1Changed(float rating) {
        rating1 = rating;
        showRatingText(rating, R.id.text_star1);
    }

    private void onRating2Changed(float rating) {
        rating2 = rating;
        showRatingText(rating, R.id.text_star2);
    }

    private void onRating3Changed(float rating) {
        rating3 = rating;
        showRatingText(rating, R.id.text_star3);
    }

    private void onRating4Changed(float rating) {
        rating4 = rating;
        showRatingText(rating, R.id.text_star4);
    }

    /**
     * 根据星级显示评价
     */
    public final void showRatingText(float rating, int textViewId) {
        TextView textViews = null;
        String ratingText = null;
        // Maps the 0–5 star value to a score out of ten plus a word. For example, 3.5 stars gives
        // Math.rint(7.0) = 7.0, then "7.0分 满意", and after removing ".0" the label reads "7分 满意".
        // The bands include their upper end: 2.0 is "一般", 2.01 is "不错".
        if (rating > 0 && rating <= 1) {
            ratingText = Math.rint(rating * 2) + "分 不满意";
        } else if (rating > 1 && rating <= 2) {
            ratingText = Math.rint(rating * 2) + "分 一般";
        } else if (rating > 2 && rating <= 3) {
            ratingText = Math.rint(rating * 2) + "分 不错";
        } else if (rating > 3 && rating <= 4) {
            ratingText = Math.rint(rating * 2) + "分 满意";
        } else if (rating > 4 && rating <= 5) {
            ratingText = Math.rint(rating * 2) + "分 超赞";
        }
        textViews = (TextView) findViewById(textViewId);
        // A rating of 0, as on a cleared bar, shows the prompt to slide the stars instead of a
        // score.
        if (rating > 0) {
            textViews.setText(ratingText.replace(".0", ""));
        } else {
            textViews.setText("请滑动星星评价");
        }
    }

    // 键盘弹起高度
    public int softHeight = 300;

    /**
     * 布局变化回调，主要用以监听键盘弹出状态
     */
    private void updateSoftInputView(View view) {
        Rect rect = new Rect();
        scrollView.getWindowVisibleDisplayFrame(rect);
        int totalScreenHeight = scrollView.getRootView().getHeight();
        // Keyboard height is the gap between the root view's height and the visible frame's
        // bottom; for example, root 2000 px and visible bottom 1200 px give 800. This local
        // shadows the field, which keeps the threshold.
        int softHeight = totalScreenHeight - rect.bottom;

        if (softHeight > this.softHeight) {
            // The resize is posted only when the spacer was hidden or its height differs from the
            // target. Changing its layout params triggers another global layout, which would
            // otherwise post again on every pass.
            boolean needsUpdate = view.getVisibility() != View.VISIBLE
                    || view.getLayoutParams().height != softHeight - DensityUtil.dip2px(12);
            view.setVisibility(View.VISIBLE);
            if (needsUpdate) {
                // Posted so the resize and scroll run after the current layout pass completes.
                scrollView.post(() -> scrollToVisible(view, softHeight, totalScreenHeight));
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void scrollToVisible(View softInputView, int softHeight, int totalScreenHeight) {
        // The spacer height is the keyboard height minus 12 dp. Scrolling to the full screen
        // height drives the scroll view to its bottom, so the input sits above the keyboard.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, softHeight - DensityUtil.dip2px(12));
        softInputView.setLayoutParams(layoutParams);
        scrollView.smoothScrollTo(0, totalScreenHeight);
    }


    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When the light status-bar mode can't be applied, a translucent dark status-bar color is
        // set instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gobcak_iv) {
            finish();
        } else if (id == R.id.tv_send) {
            submitEvaluation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            // Clears pending callbacks and messages so none are delivered after the activity is
            // destroyed.
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Static accessors that the anonymous watcher below uses to reach this activity's views.
     */
    public static EditText getGradeEdit(VideoEvaluationActivity activity) {
        return activity.gradeEdit;
    }

    public static TextView getWordCountView(VideoEvaluationActivity activity) {
        return activity.wordCountView;
    }

    public final void initTextWatcher() {
        // temp holds the text passed to onTextChanged, and afterTextChanged uses it for the
        // "n/200" counter and the limit check.
        gradeEdit.addTextChangedListener(new TextWatcher() {

            public CharSequence temp;
            public int selectionStart;
            public int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                selectionStart = getGradeEdit(VideoEvaluationActivity.this)
                        .getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {

                getWordCountView(VideoEvaluationActivity.this).setText(temp.length() + "/200");
                selectionEnd = getGradeEdit(VideoEvaluationActivity.this)
                        .getSelectionEnd();
                // Past 200 characters, a toast is shown and the one character before the caret is
                // deleted. For example, typing a 201st character at the end gives selectionEnd 201
                // and deletes the range 200–201. That delete re-enters this watcher, which then
                // shows "200/200".
                if (temp.length() > 200) {
                    CustomToast.makeToast(getApplicationContext(),
                            "最多输入200字符哦~", Toast.LENGTH_SHORT).show();
                    Editable editable = getGradeEdit(
                            VideoEvaluationActivity.this).getText();
                    int tempSelection = selectionEnd;
                    editable.delete(tempSelection - 1, selectionEnd);
                }
            }
        });
    }


}
