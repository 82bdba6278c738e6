/*
 * Shows a course's practice totals (total questions, questions done, accuracy) above a two-page
 * pager of StudyHistoryFragment instances. onCreate takes the course from App, builds the views,
 * then posts a form request. A successful response stores the three totals and sends message 2 to
 * the handler, whose handleMessage calls showStats to fill the text views. The two tab labels and
 * two underline views are kept in step with the pager from both sides: a label click moves the
 * pager, and a page change recolours the lines and toggles which label is enabled.
 */
package cn.talnono.pc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.StudyHistoryFragment;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;

import java.util.ArrayList;

import app.net.CloudApiClient;

import org.json.JSONObject;

public class PracticeRecordsAct extends BaseActivity implements View.OnClickListener {

    /**
     * Read from App in onCreate before requestTotalData runs; when it is null no request is sent
     * and the three stat views keep their layout text.
     */
    public Course course;
    private TextView brushNumText,brushAccuracyText,totalQuestionsText;
    private String accuracy;//正确率
    private int totalQuestionNumber,shuatiCount;//总题数 刷题数
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * showStats and the posted showMessage calls run there; only what == 2 is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 2) {
                showStats();
            }
        }
    };
    /**
     * Shrinks only the last character of accuracy to half size, e.g. "85%" shows the "%" at 0.5x.
     * accuracy must be non-null; an empty string is shown without a span.
     */
    private void showStats() {
        SpannableString spannableString = new SpannableString(accuracy);
        if (accuracy.length() > 0) {
            spannableString.setSpan(new RelativeSizeSpan(0.5f), accuracy.length() - 1, accuracy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        brushAccuracyText.setText(spannableString);
        // The ints are turned into strings by concatenation, so zero is shown as "0".
        brushNumText.setText(shuatiCount+"");
        totalQuestionsText.setText(totalQuestionNumber+"");
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_records);
        course = App.getInstance().course;
        initViews();
        requestTotalData();
    }

    /**
     * tabLabels and tabLines are parallel lists whose index matches the pager page: index 0 is the
     * lbl_end label and line, index 1 the lbl_continue pair.
     */
    private ArrayList<TextView> tabLabels;
    private ArrayList<View> tabLines;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;

    private void initViews() {
        findViewById(R.id.title_bar_back_img).setOnClickListener(this);
        brushNumText = (TextView) findViewById(R.id.brush_num);
        brushAccuracyText = (TextView) findViewById(R.id.brush_accuracy);
        totalQuestionsText = (TextView) findViewById(R.id.The_total_number_of_questions);
        tabLabels = new ArrayList<>();
        tabLines = new ArrayList<>();
        tabLabels.add((TextView) findViewById(R.id.lbl_end));
        tabLabels.add((TextView) findViewById(R.id.lbl_continue));
        tabLines.add(findViewById(R.id.line_lbl_end));
        tabLines.add(findViewById(R.id.line_lbl_continue));
        for (int i = 0; i < tabLabels.size(); i++) {
            tabLabels.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < tabLabels.size(); j++) {
                        if (v == tabLabels.get(j)) {
                            // viewPager is only assigned further down in initViews, but the
                            // listener runs on a later click, so it is set by then; the page
                            // change also reaches PageChangeListener.
                            viewPager.setCurrentItem(j);
                            tabLines.get(j).setBackgroundColor(getResources().getColor(R.color.g3880e6));
                            tabLines.get(tabLines.size()-j-1).setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
                        }
                    }
                }
            });
        }


        viewPager = (ViewPager) findViewById(R.id.viewPager);
        fragments = new ArrayList<>();
        // Page 0 holds the instance made with 1, page 1 the instance made with 2.
        fragments.add(StudyHistoryFragment.newInstance(1));
        fragments.add(StudyHistoryFragment.newInstance(2));
        viewPager.setAdapter(new RecordsPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so that call cannot reach it; the
        // first line colours and label enabled states come from the layout.
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_back_img) {
            finish();
        }

    }
    //请求刷题主数据
    private void requestTotalData() {
        if (course == null) return;
        final ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/shuati/getShuatiDataTotal");
        // Session id, uid and course id all go in the form body; the account from App.getAccount
        // must be non-null here.
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(course.getCourseId()), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback() {
            @Override
            public void onFailure(ApiRequest request, Exception e) {
                dismissLoading();
                e.printStackTrace();
                // The failure message goes through handler so showMessage runs on the handler's
                // thread rather than in the callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("网络请求失败");
                    }
                });
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                dismissLoading();
                try {
                    String body = CloudApiClient.readResponse(response, request);
                    JSONObject jsonObject = new JSONObject(body);
                    // optInt yields 0 when "errcode" is absent, so a body without it is treated as
                    // success.
                    final int errcode = jsonObject.optInt("errcode");
                    final String errmsg = jsonObject.optString("errmsg");
                    // The three fields are written before sendEmptyMessage so showStats sees a
                    // consistent set; a missing "accuracy" key leaves an empty string, which
                    // showStats shows without a span.
                    if (errcode == 0) {
                        totalQuestionNumber = jsonObject.optInt("totalquestionnumber");
                        accuracy = jsonObject.optString("accuracy");
                        shuatiCount = jsonObject.optInt("shuaticount");
                        handler.sendEmptyMessage(2);
                    }else if (40051 == errcode){
                        setSessionId(App.getAccount(appContext).getSessionid());
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMessage(errmsg);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Syncs the tabs with swipes: the label of the selected page is disabled and all others
     * enabled; for index 0 or 1 the matching line is highlighted and the other greyed, while any
     * other index changes no colours.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            for (int i = 0; i < tabLabels.size(); i++) {
                tabLabels.get(i).setEnabled(index != i);
                }
            if(index == 0 ){
                tabLines.get(0).setBackgroundColor(getResources().getColor(R.color.g3880e6));
                tabLines.get(1).setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
            }
            if(index == 1 ){
                tabLines.get(1).setBackgroundColor(getResources().getColor(R.color.g3880e6));
                tabLines.get(0).setBackgroundColor(getResources().getColor(R.color.ge6e6e6));
             }
            }
        }


    /**
     * Serves the fragments that initViews builds ahead of time, so getItem returns the same
     * instance for a position and never creates one; a null list gives a count of 0.
     */
    public class RecordsPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        public RecordsPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Defers to the base class, whose default reports every page as unchanged, so the
            // pages are kept when the adapter is notified.
            return super.getItemPosition(object);
        }
    }
}
