/*
 * Shows a question-bank leaderboard for the category and course named in the launching intent, and
 * lets the user switch between a daily and a monthly period. requestRankData posts the account,
 * ids and period to the server. parseRankData turns a successful reply into rankingData and
 * signals m_handler, whose callback calls refreshRank to fill the list and the user's own row.
 * Each tap on the day or month label changes periodType and requests again, so every successful
 * reply overwrites rankingData.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.RankingData;
import com.prisavan.view.CircleNetworkImage;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLog;
import app.util.DebouncedClickListener;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

import app.adapter.RankingListAdapter;

public class RankingListActivity extends BaseApiActivity {

    public String periodType = "1";//选择时间段（1-日，2-月）
    /**
     * Used as the Message what value that makes m_handler refresh; it is not sent to the server.
     */
    public final int requestCode = 1002;
    public RankingData rankingData;
    public ListView listView;
    public RankingListAdapter rankAdapter;
    public CircleNetworkImage headPortraitView;
    public TextView nameView;
    public TextView nameOneView;
    public TextView countView;
    public TextView rankNumberView;
    public ImageView rankImageView;
    public LinearLayout threeRankLayout;
    public TextView dayLabelView;
    public TextView monthLabelView;
    public ImageView dayIndicatorView;
    public ImageView monthIndicatorView;
    public String categoryId, courseId;

    /**
     * Built without a looper argument, so it runs on the thread that constructs the activity;
     * returning false lets the Handler's default handling run as well.
     */
    public Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case requestCode:
                    refreshRank();
                    break;
            }
            return false;
        }
    });

    private void onRequestError(VolleyError error) {
        toastNetworkError(context);
    }

    /**
     * Dialogs are dismissed first, so they close whatever the reply holds. optInt yields 0 when
     * errcode is absent, so a reply without that field counts as success and is mapped whole onto
     * RankingData with Gson. On a non-zero code only errmsg is logged and the previous rankingData
     * stays.
     */
    private void parseRankData(String response) {
        dismissDialogs();

        try {
            JSONObject json = new JSONObject(response);
            if (json.optInt("errcode") == 0) {
                Gson gson = new Gson();
                rankingData = gson.fromJson(response, RankingData.class);
                m_handler.sendEmptyMessage(requestCode);
            } else {
                AppLog.info("VolleyHttpUtil", json.optString("errmsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The uid and session id are read from the stored account on each call; categoryId and
     * courseId come from the intent and are null when those extras are missing.
     */
    public void requestRankData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("categoryId", categoryId);
        params.put("courseId", courseId);
        params.put("type", periodType);
        params.put("market", App.channelName);

        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/index/getBKWQuestionBankRank",
                "【首页】获取帮考题库排行榜",
                params,
                response -> parseRankData(response),
                error -> onRequestError(error));
    }




    public final void initViews() {
        listView = findViewById(R.id.id_list);
        rankAdapter = new RankingListAdapter(this);
        listView.setAdapter(rankAdapter);

        rankNumberView = findViewById(R.id.id_rank_list);
        nameView = findViewById(R.id.id_name);
        nameOneView = findViewById(R.id.id_name_one);
        countView = findViewById(R.id.id_tv_number);
        rankImageView = findViewById(R.id.id_rank_image);
        headPortraitView = findViewById(R.id.head_portrait_cnwi);
        threeRankLayout = findViewById(R.id.id_ll_three);
        dayLabelView = findViewById(R.id.id_tv_day);
        monthLabelView = findViewById(R.id.id_tv_moth);
        dayIndicatorView = findViewById(R.id.id_image_day);
        monthIndicatorView = findViewById(R.id.id_image_moth);

        dayLabelView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dayMonthChange(true);
            }
        });

        monthLabelView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dayMonthChange(false);
            }
        });

        findViewById(R.id.title_bar_back).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

        // The first request is sent only when an intent exists, and it uses the default daily
        // period.
        Intent intent = getIntent();
        if (intent != null) {
            categoryId = intent.getStringExtra("categoryId");
            courseId = intent.getStringExtra("courseId");
            requestRankData();
        }
    }

    /**
     * A null or empty URL is replaced by an empty string, so setImageUrl is never given null.
     */
    public final void loadHeadImage(CircleNetworkImage cniv, String view) {
        if (view != null && view.length() > 0) {
            cniv.setImageUrl(view, App.imageLoader);
        } else {
            cniv.setImageUrl("", App.imageLoader);
        }
    }

    /**
     * true selects the daily board ("1") and false the monthly one ("2"); the indicator under the
     * chosen label is shown and a new request goes out at once.
     */
    public final void dayMonthChange(boolean i) {
        if (i) {
            dayIndicatorView.setVisibility(View.VISIBLE);
            monthIndicatorView.setVisibility(View.INVISIBLE);
            periodType = "1";

        } else {
            monthIndicatorView.setVisibility(View.VISIBLE);
            dayIndicatorView.setVisibility(View.INVISIBLE);
            periodType = "2";
        }
        requestRankData();

    }


    /**
     * 刷新页面
     */
    public final void refreshRank() {
        if (rankingData != null) {
            if (rankingData.getList() != null) {
                rankAdapter.setList(rankingData.getList());
            }
            // When rank is "1", the user's row comes from the list: the first entry with isMine
            // "1" gives index a, which stays 0 when no entry is flagged.
            if (rankingData.getRank().equals("1")) {
                int a = 0;
                for (int i = 0; i < rankingData.getList().size(); i++) {
                    if (rankingData.getList().get(i).getIsMine().equals("1")) {
                        a = i;
                        break;
                    }
                }

                // Indexes 0, 1 and 2 show the ranking_one, ranking_two and ranking_three images in
                // place of a number; any other index shows the one-based place, e.g. index 4 shows
                // "5".
                if (a == 0) {
                    rankNumberView.setVisibility(View.GONE);
                    rankImageView.setVisibility(View.VISIBLE);
                    rankImageView.setImageResource(R.mipmap.ranking_one);
                } else if (a == 1) {
                    rankNumberView.setVisibility(View.GONE);
                    rankImageView.setVisibility(View.VISIBLE);
                    rankImageView.setImageResource(R.mipmap.ranking_two);
                } else if (a == 2) {
                    rankNumberView.setVisibility(View.GONE);
                    rankImageView.setVisibility(View.VISIBLE);
                    rankImageView.setImageResource(R.mipmap.ranking_three);
                } else {
                    rankNumberView.setVisibility(View.VISIBLE);
                    rankImageView.setVisibility(View.GONE);
                    rankNumberView.setText(String.valueOf(a + 1));
                }
                nameView.setVisibility(View.VISIBLE);
                threeRankLayout.setVisibility(View.GONE);
                loadHeadImage(headPortraitView, rankingData.getList().get(a).getHeadImg());
                countView.setText(rankingData.getList().get(a).getCount());
                nameView.setText(rankingData.getList().get(a).getNickName());
            } else {
                nameView.setVisibility(View.GONE);
                threeRankLayout.setVisibility(View.VISIBLE);
                nameOneView.setText(rankingData.getNickName());
                countView.setText(rankingData.getCount());
                loadHeadImage(headPortraitView, rankingData.getHeadImg());
                rankNumberView.setVisibility(View.INVISIBLE);
                rankImageView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Light status-bar mode is tried first; the fixed colour is set only when that call reports
     * failure.
     */
    @Override
    public void initStatusBar() {
        super.initStatusBar();

        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            // semi-transparent black status bar
            PermissionUtil.setStatusBarColor(RankingListActivity.this, 1426063360);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);
        initViews();
    }

}
