/*
 * Shows a graded homework: the accuracy score, a tab strip with one entry per question, and a
 * pager with one AnswerParsFragment per question. onCreate runs initViews before readIntent and
 * loadResult, because showResult writes to the views found there and uses the result read from the
 * intent. Tab taps and page swipes keep the strip and the pager on the same index. The share link
 * on any page opens ZyQuestionsShareActivity with the full result and the heading.
 */
package com.prisavan.activities.zyquestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.HomeworkResult;
import com.prisavan.view.AnswerParsHorizontalScrollView;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

import app.adapter.FragmentListPagerAdapter2;

public class ZyAnswerParsActivity extends BaseApiActivity {

    public HomeworkResult result;
    public String heading;
    public TextView scoreView;
    public AnswerParsHorizontalScrollView scrollView;
    public MyViewPager viewPager;

    /**
     * openShare forwards the same two extra keys, so the share screen reads them under the same
     * names.
     */
    public final void readIntent() {
        result = (HomeworkResult) getIntent().getSerializableExtra("HomeworkResult");
        heading = getIntent().getStringExtra("headingStr");
    }

    private void openShare(HomeworkResult result) {
        Intent intent = new Intent(this, ZyQuestionsShareActivity.class);
        intent.putExtra("HomeworkResult", result);
        intent.putExtra("headingStr", heading);
        startActivity(intent);
    }

    public final void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this::onBackClicked);
        scoreView = findViewById(R.id.score);
        scrollView = findViewById(R.id.tab_list);
        viewPager = findViewById(R.id.viewPager);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.talnono.R.layout.activity_answer_pars);
        initViews();
        readIntent();
        loadResult();
    }

    private void onTabClicked(int position, View v) {
        // Passing false jumps straight to the page without the scroll animation.
        viewPager.setCurrentItem(position, false);
    }

    public void showResult(HomeworkResult result) {
        // Accuracy arrives as a string, and a null or empty value shows "0". Any other value must
        // parse as a number, because Double.valueOf throws NumberFormatException otherwise.
        if(result.getAccuracy() != null && !"".equals(result.getAccuracy())) {
            scoreView.setText(AppUtils.format1Decimal(Double.valueOf(result.getAccuracy())));
        } else {
            scoreView.setText("0");
        }
        scrollView.setHomeworks(result.getList());
        scrollView.setPosition(0);
        scrollView.setOnItemOnClickListener(this::onTabClicked);
        List<Fragment> fragmentList = new ArrayList<>();
        // Fragments are built in list order, so pager position i matches tab i. Each share
        // listener captures the whole result, not just its own question.
        for (int i = 0; i < result.getList().size(); i++) {
            AnswerParsFragment fragment = new AnswerParsFragment(result.getList().get(i));
            fragment.setListener(() -> openShare(result));
            fragmentList.add(fragment);
        }
        FragmentListPagerAdapter2 adapter = new FragmentListPagerAdapter2(getSupportFragmentManager(), 0, fragmentList);
        viewPager.setAdapter(adapter);
        // ViewPager takes this gap between pages in pixels.
        viewPager.setPageMargin(40);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves the highlighted tab to the page reached by swiping; onTabClicked handles
                // the opposite direction.
                scrollView.setPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Uses the result already read from the intent, and nothing is fetched here.
     */
    public void loadResult() {
        showResult(result);
    }

}
