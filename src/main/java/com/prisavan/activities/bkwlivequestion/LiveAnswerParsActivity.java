/*
 * Shows a pager of answer-review pages, one per item in the HomeworkResult passed in the launching
 * intent. It has previous and next buttons, plus a button that opens LiveScoreReportActivity.
 * onCreate binds the views, reads the extras and then builds the pager. The page-change listener
 * keeps currentPage and the visibility of the three buttons in step with the selected page, and
 * onClick uses currentPage to move one page either way.
 */
package com.prisavan.activities.bkwlivequestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.HomeworkResult;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;

import app.adapter.FragmentListPagerAdapter2;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class LiveAnswerParsActivity extends BaseApiActivity implements View.OnClickListener {


    public MyViewPager viewPager;
    public HomeworkResult homeworkResult;
    /**
     * Zero-based index of the selected page, written only in onPageSelected; onClick steps from
     * it, and the listener compares against it to tell the swipe direction.
     */
    public int currentPage = 0;
    public int startPage = 1;
    public TextView preQuestions;
    public TextView nextQuestions;
    public LiveAnswerParsFragment fragment;
    public TextView tvSeeReport;
    /**
     * paperId and id come from the "mPaperId" and "id" extras and are only passed on unchanged to
     * the report screen.
     */
    public String paperId;
    public String  id;
    /**
     * 初始化视图数据
     */
    public final void initViews() {
        findViewById(R.id.image_back).setOnClickListener(v -> onBackClicked(v));
        viewPager = findViewById(R.id.viewPager);
        preQuestions = findViewById(R.id.pre_questions);
        nextQuestions = findViewById(R.id.next_questions);
        tvSeeReport = findViewById(R.id.tv_see_report);
        preQuestions.setOnClickListener(this);
        nextQuestions.setOnClickListener(this);
        tvSeeReport.setOnClickListener(this);

    }

    public final void readIntentExtras() {
        // The launching intent must carry a serializable HomeworkResult under "HomeworkResult"; if
        // it is absent this field stays null and setupViewPager fails when it calls getList.
        homeworkResult= (HomeworkResult) getIntent().getSerializableExtra("HomeworkResult");
        paperId = getIntent().getStringExtra("mPaperId");
        id = getIntent().getStringExtra("id");
    }
    public void  setupViewPager(final HomeworkResult  homeworkResult)
    {
        //如果是只有一页 不是则不管
        if( homeworkResult.getList().size()==1)
        {
            AppLog.info("只有一个页面","");
            preQuestions.setVisibility(View.GONE);
            nextQuestions.setVisibility(View.GONE);
            tvSeeReport.setVisibility(View.VISIBLE);
        }
        List<Fragment> list = new ArrayList<>();
        // Each fragment gets its question, the total count and its own index so it can show its
        // own counter; for example, the third of five shows 3 and /5.
        for (int i = 0; i < homeworkResult.getList().size(); i++) {
            fragment =new LiveAnswerParsFragment(homeworkResult.getList().get(i),homeworkResult.getList().size(),i);
            list.add(fragment);
        }
        FragmentListPagerAdapter2 fragmentAdapter3 = new FragmentListPagerAdapter2(
                getSupportFragmentManager(), 0, list);
        viewPager.setAdapter(fragmentAdapter3);
        viewPager.setPageMargin(40);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //向右滑动看下一页
                if (currentPage <=position) {
                    if (position -1 >= 0) {
                        AppLog.info("当前是加载下一页", "");
                    }
                }else {//向左滑动看上一页
                    if (position + 1 < homeworkResult.getList().size()) {
                        AppLog.info("当前是加载上一页","");
                    }
                }
                currentPage = position;
                // Position 0 hides the previous button, the last position swaps next for the
                // report button, and any page in between shows previous and next.
                if(position==0)
                {
                    preQuestions.setVisibility(View.GONE);
                    nextQuestions.setVisibility(View.VISIBLE);
                    tvSeeReport.setVisibility(View.GONE);
                }else if(position==homeworkResult.getList().size()-1)
                {
                    tvSeeReport.setVisibility(View.VISIBLE);
                    preQuestions.setVisibility(View.VISIBLE);
                    nextQuestions.setVisibility(View.GONE);
                }else
                {
                    tvSeeReport.setVisibility(View.GONE);
                    preQuestions.setVisibility(View.VISIBLE);
                    nextQuestions.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_questions:
                // Moves one page from the tracked index; setCurrentItem raises onPageSelected,
                // which then updates currentPage and the buttons.
                viewPager.setCurrentItem(currentPage +1);
                break;
            case R.id.pre_questions:
                viewPager.setCurrentItem(currentPage -1);
                break;
            case R.id.tv_see_report:
                Intent intent = new Intent(context, LiveScoreReportActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("mPaperId",paperId);
                startActivity(intent);
                // The review screen is closed after the report starts, so going back from the
                // report does not return here.
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_answer_pars);
        // initViews must run before populatePages because setupViewPager changes the button views,
        // and readIntentExtras must run before it to set homeworkResult.
        initViews();
        readIntentExtras();
        populatePages();
    }
    private void onBackClicked(View v) {
        finish();
    }
    public void populatePages() {
        setupViewPager(homeworkResult);
    }
}
