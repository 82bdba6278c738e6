/*
 * Runs an eight-page insurance questionnaire in a ViewPager, with one fragment per question. Three
 * header labels show the current question and up to two earlier ones, next to an "n/8" page
 * counter. The page-change listener drives every header update and refuses to leave the first page
 * until a name has been stored through setUserName. Fragments and other callers share the static
 * answers and userName, so these values outlive a single activity instance; onDestroy clears only
 * the name. Results given to postMessage or sendResult go through a main-thread Handler to the
 * MessageCallback registered with setResultCallback.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.prisavan.fragments.insurance.InsuranceEightFragment;
import com.prisavan.fragments.insurance.InsuranceFiveFragment;
import com.prisavan.fragments.insurance.InsuranceFourFragment;
import com.prisavan.fragments.insurance.InsuranceOneFragment;
import com.prisavan.fragments.insurance.InsuranceSevenFragment;
import com.prisavan.fragments.insurance.InsuranceSixFragment;
import com.prisavan.fragments.insurance.InsuranceThreeFragment;
import com.prisavan.fragments.insurance.InsuranceTwoFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.CustomToast;

import app.adapter.FragmentListPagerAdapter;

public class QuestionnaireActivity extends com.prisavan.activities.BaseApiActivity {

    /**
     * Eight question fragments in display order; the list size sets the page count used by the
     * wrapping in nextPage and previousPage.
     */
    public List<Fragment> fragments;
    public FragmentListPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    /**
     * Header trail: erjiwenziset holds the current question, gengdegongjutv the one before it and
     * saizixuantv the one before that.
     */
    public TextView saizixuantv;
    public TextView gengdegongjutv;
    public TextView erjiwenziset;
    public TextView ye_tv;
    /**
     * Index of the page on screen, kept in step with the pager by onPageSelected.
     */
    public int currentPage = 0;
    /**
     * Static, so answers set by one instance stay visible to later instances; onDestroy does not
     * reset them.
     */
    public static String[] answers;
    public MessageCallback resultCallback;
    public Handler messageHandler3;
    public String firstNote;
    public String secondNote;
    public HashMap pendingExtras;
    public HashMap pendingParams;

    /**
     * Static name checked before page 2 may be shown; a null or empty value blocks the move.
     */
    public static String userName;


    /**
     * Advances one page and wraps past the last, e.g. from index 7 the result is (7 + 1) % 8 = 0.
     */
    public void nextPage() {
        currentPage = (currentPage + 1) % fragments.size();
        viewPager.setCurrentItem(currentPage);
    }

    /**
     * Steps back one page; the page-2 guard calls it with currentPage 1, giving (1 - 1) % 8 = 0.
     */
    public void previousPage() {
        currentPage = (currentPage - 1) % fragments.size();
        viewPager.setCurrentItem(currentPage);
    }

    /**
     * Hands a result to the main-thread handler, so it can be called from any thread.
     * setResultCallback must have been called before the message is handled, because handleMessage
     * invokes resultCallback without a check.
     */
    public void postMessage(Object result) {
        // 在需要发送信息的地方调用该函数

        Message msg = messageHandler3.obtainMessage();
        msg.obj = result;
        messageHandler3.sendMessage(msg);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);

        initViews();

    }

    @Override
    public void onDestroy() {

        // Resets the shared name so the next questionnaire again needs a name before page 2;
        // answers are left as they are.
        userName = "";

        super.onDestroy();
    }

    public final void initViews() {

        findViewById(R.id.gobcak_iv).setOnClickListener(this::onBackClicked);

        // Bound to the main looper, so onResult runs on the UI thread whichever thread posted the
        // message.
        messageHandler3 = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // 收到信息后执行该函数
                QuestionnaireActivity.this.resultCallback.onResult(msg.obj);
            }
        };


        saizixuantv = findViewById(R.id.txt1_id);
        gengdegongjutv = findViewById(R.id.txt2_id);
        erjiwenziset = findViewById(R.id.txt3_id);
        ye_tv = findViewById(R.id.page_id);

        // The two history labels are drawn in translucent black, the older one (alpha 80 of 255)
        // fainter than the newer one (alpha 90).
        saizixuantv.setTextColor(Color.argb(80, 0, 0, 0));
        gengdegongjutv.setTextColor(Color.argb(90, 0, 0, 0));

        viewPager = findViewById(R.id.view_pager);

        fragments = new ArrayList<>();

        fragments.add(new InsuranceOneFragment());
        fragments.add(new InsuranceTwoFragment());
        fragments.add(new InsuranceThreeFragment());
        fragments.add(new InsuranceFourFragment());
        fragments.add(new InsuranceFiveFragment());
        fragments.add(new InsuranceSixFragment());
        fragments.add(new InsuranceSevenFragment());
        fragments.add(new InsuranceEightFragment());

        // The pager receives the fragments in list order, so a list index equals the page position
        // and the "n/8" text set below.
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments, null);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // 页面滑动过程中的回调
            }

            @Override
            public void onPageSelected(int position) {
                // 页面被选中时的回调
                if (position == 0) {
                    currentPage = 0;

                    saizixuantv.setVisibility(View.INVISIBLE);
                    gengdegongjutv.setVisibility(View.INVISIBLE);
                    erjiwenziset.setVisibility(View.VISIBLE);

                    erjiwenziset.setText("请问怎么称呼您");
                    ye_tv.setText("1/8");
                } else if (position == 1) {

                    // Swiping to page 2 without a name shows a toast, sends the pager back to page
                    // 1 and redraws the first page's header.
                    if (userName == "" || userName == null || userName.length() == 0) {

                        CustomToast.makeToast(QuestionnaireActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();

                        previousPage();
                        currentPage = 0;

                        saizixuantv.setVisibility(View.INVISIBLE);
                        gengdegongjutv.setVisibility(View.INVISIBLE);
                        erjiwenziset.setVisibility(View.VISIBLE);

                        erjiwenziset.setText("请问怎么称呼您");
                        ye_tv.setText("1/8");

                    } else {
                        currentPage = 1;

                        saizixuantv.setVisibility(View.INVISIBLE);
                        gengdegongjutv.setVisibility(View.VISIBLE);
                        erjiwenziset.setVisibility(View.VISIBLE);

                        gengdegongjutv.setText("请问怎么称呼您");
                        erjiwenziset.setText("准备为谁买保险(多选)");

                        ye_tv.setText("2/8");
                    }

                } else if (position == 2) {
                    currentPage = 2;

                    // Posts "--" to the registered callback each time page 3 is selected, so a
                    // callback must be set by then.
                    sendResult("--");
                    saizixuantv.setVisibility(View.VISIBLE);
                    gengdegongjutv.setVisibility(View.VISIBLE);
                    erjiwenziset.setVisibility(View.VISIBLE);

                    saizixuantv.setText("请问怎么称呼您");
                    gengdegongjutv.setText("准备为谁买保险(多选)");
                    erjiwenziset.setText("请选择家人的出生日期");

                    ye_tv.setText("3/8");
                } else if (position == 3) {
                    currentPage = 3;
                    saizixuantv.setText("准备为谁买保险(多选)");
                    gengdegongjutv.setText("请选择家人的出生日期");
                    erjiwenziset.setText("请选择家人是否具有社保");

                    ye_tv.setText("4/8");
                } else if (position == 4) {
                    currentPage = 4;

                    saizixuantv.setText("请选择家人的出生日期");
                    gengdegongjutv.setText("请选择家人是否具有社保");
                    erjiwenziset.setText("请选择年收入");

                    ye_tv.setText("5/8");
                } else if (position == 5) {
                    currentPage = 5;

                    saizixuantv.setText("请选择家人是否具有社保");
                    gengdegongjutv.setText("请选择年收入");
                    erjiwenziset.setText("请问每月要还多少房贷呢");

                    ye_tv.setText("6/8");
                } else if (position == 6) {
                    currentPage = 6;

                    saizixuantv.setText("请选择年收入");
                    gengdegongjutv.setText("请问每月要还多少房贷呢");
                    erjiwenziset.setText("请选择您的居住城市");

                    ye_tv.setText("7/8");
                } else if (position == 7) {
                    currentPage = 7;

                    saizixuantv.setText("请问每月要还多少房贷呢");

                    gengdegongjutv.setText("请选择您的居住城市");
                    erjiwenziset.setText("您主要想解决哪方面的问题了");


                    ye_tv.setText("8/8");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 页面滚动状态改变时的回调

            }
        });

    }



    private void onBackClicked(View v) {
        finish();
    }

    // 设置回调监听器
    public interface MessageCallback {
        void onResult(Object result);
    }



    public String[] getAnswers() {
        return answers;
    }

    /**
     * Replaces the shared array reference for every instance, storing the array as given.
     */
    public void setAnswers(String[] strings) {
        answers = strings;
    }

    public void setUserName(String str) {
        userName = str;
    }


    // 设置回调的函数
    public void setResultCallback(QuestionnaireActivity.MessageCallback callback) {
        this.resultCallback = callback;
    }

    public void sendResult(String result) {

        postMessage(result);

    }

    // 将数据保存到SharedPreferences中的函数
    public void saveToPreferences(String key, String value, Context context) {
        // Writes to the private "data" preferences file through the given context; commit() blocks
        // until the value is written.
        SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
