/*
 * Lists the chapters of one course that hold wrong answers or collected questions, and opens a
 * chapter's question paper. Each onResume reads the intent to choose the mode: state "1" means
 * wrong answers and anything else means collections. It then restores the saved analysis mode into
 * the spinner and requests the chapter list with code 1. Tapping a row or its analysis button
 * stores the chapter id in zsid and sets isAnalysisOnly, then requests a paper with code 2;
 * onJsonSuccess reads those fields when the paper arrives and starts QuestionAct. Error codes
 * 10003 and 10004 lead to the sign-agreement or buy-course dialogs.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.TestPaperNew;
import com.prisavan.bean.WrongOrCollectListData;
import com.prisavan.question.QuestionAct;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import cn.talnono.R;
import app.ui.BaseDialog;
import app.settings.SettingsManager;
import app.util.PermissionUtil;

public class WrongOrCollectUnitListActivity extends BaseApiActivity {

    /**
     * 标题
     */
    public TextView tetle_tv;
    /**
     * 章节列表
     */
    public ListView id_list;
    /**
     * 章节列表适配器
     */
    public UnitListAdapter adapter;

    /**
     * 课程ID
     */
    public String cid;
    /**
     * 知识点
     */
    public String zsid;
    /**
     * 题型名称
     **/
    public String typetitle;

    /**
     * 练习类型
     **/
    public String leanType;

    /**
     * 请求地址
     **/
    public String webUrl;

    /**
     * 模式状态
     **/
    public String state;

    /**
     * 来自哪个页面数据的
     **/
    public String fromClass;

    /**
     * 请求章节列表
     */
    public final int REQUST_1 = 1;
    /**
     * 请求试卷后的 最新试卷
     */
    public final int REQUST_2 = 2;
    /**
     * 接收 错题与收藏 列表后的 数据
     */
    public WrongOrCollectListData mWrongOrCollectListData;

    /**
     * 单独进入解析
     */
    public boolean isAnalysisOnly = false;

    /**
     * Analysis mode handed to QuestionAct. The spinner sets "2" for its first entry and "3" for
     * its second, and initSpinner overwrites it with the value saved for the current mode; a
     * launch from the analysis button sends "1" instead.
     */
    public String isAnalysisMode = "2";

    /**
     * Runs on every onResume, so the list is fetched again each time the screen returns, for
     * example after QuestionAct closes. It must set state, webUrl and leanType before initSpinner
     * and loadUnitList, because both branch on state.
     */
    public final void initFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            tetle_tv.setText(intent.getStringExtra("acTitle") == null ? "" : intent.getStringExtra("acTitle"));
            cid = intent.getStringExtra("courseId") != null ? intent.getStringExtra("courseId") : "";
            // With no courseId extra, or an empty one, the course falls back to the app-wide
            // selected course.
            if (cid == null || cid.isEmpty()) {
                cid = App.loadSelectedCategory().currentCourse.getId();
            }

            fromClass = intent.getStringExtra("fromClass");

            // State "1" selects wrong-answer review with learn type 7. Any other value selects
            // collected-question practice with learn type 12 and is normalized to "2", so later
            // checks only test for "1".
            if (intent.getStringExtra("state").equals("1")) {
                leanType = String.valueOf(7);
                typetitle = "错题回顾";
                webUrl = "/myStudyCenter/findWrongUnitList";
                state = "1";
            } else {
                leanType = String.valueOf(12);
                typetitle = "收藏练习";
                webUrl = "/myStudyCenter/findCollectUnitList";
                state = "2";
            }
        }

        initSpinner();

        loadUnitList();
    }

    /**
     * 加载列表数据
     */
    public void loadUnitList() {
        // The request is built from the logged-in account, the course and the channel; no chapter
        // id is involved here.
        Map<String, String> param = new HashMap<>();
        param.put("uid", App.loadAccount(context).getUid());
        param.put("sessionid", App.loadAccount(context).getSessionid());
        param.put("courseId", cid);
        // Only the wrong-answer endpoint gets the paging and ordering keys, and they are sent
        // empty.
        if (state.equals("1")) {
            param.put("pageIndex", "");
            param.put("pageSize", "");
            param.put("orderby", "");
        }
        param.put("market", App.channelName);
        // The from key is sent only when the screen was opened with a non-empty fromClass, the
        // same rule requestPaper follows.
        if (fromClass != null && !fromClass.isEmpty()) {
            param.put("from", fromClass);
        }
        showLoading(true);
        // Code REQUST_1 routes the reply to the list branch of onJsonSuccess; the label argument
        // differs between the two modes.
        requestApiWithIndex(App.baseUrl + webUrl, state.equals("1") ? "【错题与收藏】错题课程章节列表" : "【错题与收藏】收藏课程章节列表", param, REQUST_1);
    }

    private void bindEvents() {
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
    }

    public final void initViews() {
        tetle_tv = findViewById(R.id.tetle_tv);
        id_list = findViewById(R.id.id_list);

        bindEvents();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Asks for dark status-bar icons, and if the device refuses, sets a fixed status-bar color
        // instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong__collect_unit_list);

        // Only views are set up here; reading the intent and loading data wait for onResume.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        initFromIntent();
    }

    /**
     * 显示点购买课程弹窗
     */
    public final void showBuyCourseDialog(String cName) {
        // The confirm button opens the VIP course screen for the category of the home-selected
        // course rather than the course in cid. The cancel button only closes dialogs.
        showTwoButtonAlertCancelable(context.getResources().getString(R.string.buy_course_title), context.getResources().getString(R.string.buy_course_content),
                context.getResources().getString(R.string.buy_course_title), new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int id, View dialog) {
                        Intent intent1 = new Intent(context, VIPCoursesActivity.class);
                        intent1.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                        context.startActivity(intent1);
                    }
                }, context.getResources().getString(R.string.buy_course_cancel),
                new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int id, View dialog) {
                        dismissDialogs();
                    }
                }
                , true);
    }

    @Override
    public void sendErrorMessage(int idString, int errcode, String message) {
        // 10004 opens the buy-course dialog and 10003 the sign-agreement dialog, while other codes
        // show no dialog. Every error is still passed on to onRequestError.
        if (errcode == 10004) {
            showBuyCourseDialog(message);
        } else if (errcode == 10003) {
            showSignDialog();
        }
        super.onRequestError(idString);
    }

    @Override
    public void onJsonSuccess(JSONObject response, int requestCode) {
        super.onJsonSuccess(response, requestCode);
        switch (requestCode) {
            case REQUST_1:
                // The whole reply is mapped onto WrongOrCollectListData, and a fresh adapter and
                // click listener replace the old ones on every reload.
                mWrongOrCollectListData = new Gson().fromJson(response.toString(), WrongOrCollectListData.class);
                adapter = new UnitListAdapter(this, mWrongOrCollectListData);
                id_list.setAdapter(adapter);
                id_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A row tap opens the paper in practice mode, so isAnalysisOnly is cleared
                        // before the request whose reply reads it.
                        zsid = mWrongOrCollectListData.getList().get(position).getId();
                        isAnalysisOnly = false;
                        requestPaper();
                    }
                });
                adapter.notifyDataSetChanged();
                break;
            case REQUST_2:
                // The paper reply carries its own errcode: 10003 shows the sign dialog, 10004
                // opens nothing, and any other value is treated as a paper.
                int errcode = response.optInt("errcode");
                if (errcode == 10003) {
                    showSignDialog();
                } else if (errcode == 10004) {
                    // 10004 时不打开试卷
                } else {
                    try {
                        TestPaperNew mTestPaperNew = TestPaperNew.parse(response);
                        Intent intent1 = new Intent(context, QuestionAct.class);
                        // The parsed paper is stored on the selected category and is also sent
                        // serialized in the intent.
                        App.loadSelectedCategory().testPaper = mTestPaperNew;
                        intent1.putExtra("isAnalysisMode", isAnalysisMode);
                        intent1.putExtra("testpaper", new Gson().toJson(mTestPaperNew));
                        intent1.putExtra("learnType", leanType);
                        intent1.putExtra("unitid", zsid);
                        intent1.putExtra("typetitle", typetitle);
                        intent1.putExtra("courseId", cid);
                        if (fromClass != null && !fromClass.isEmpty()) {
                            intent1.putExtra("fromClass", fromClass);
                        }

                        // Putting the same key again replaces the spinner value, so an
                        // analysis-button launch always reaches QuestionAct with mode "1".
                        if (isAnalysisOnly)
                            intent1.putExtra("isAnalysisMode", "1");
                        context.startActivity(intent1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast(R.string.network_error);
                    }
                }
                break;
        }

    }

    /**
     * Needs zsid set by the caller, and cid and leanType set by initFromIntent. The learn type (7
     * or 12) tells the server which kind of paper to build, and the reply arrives in onJsonSuccess
     * under REQUST_2.
     */
    public final void requestPaper() {
        Map<String, String> mParam = new HashMap<>();
        mParam.put("uid", App.loadAccount(context).getUid());
        mParam.put("sessionid", App.loadAccount(context).getSessionid());
        mParam.put("courseid", cid);
        mParam.put("unitid", zsid);
        mParam.put("market", App.channelName);
        mParam.put("type", leanType);
        if (fromClass != null && !fromClass.isEmpty()) {
            mParam.put("from", fromClass);
        }
        requestApiWithIndex(App.baseUrl + "/study/loadnewpaper", "【考点练习】获取新试卷", mParam, REQUST_2);
    }

    /**
     * Fills the spinner from the spinner_titles array, saves each user choice, and then restores
     * the mode saved for the current screen mode.
     */
    public final void initSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.id_spinner);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                this, R.array.spinner_titles, R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(R.layout.simple_spinner_item_down);
        spinner.setAdapter(adapter2);
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        if (position == 0) {
                            isAnalysisMode = "2";
                        } else if (position == 1) {
                            isAnalysisMode = "3";
                        }
                        // The choice is saved under the wrong-answer key when state is "1" and
                        // under the collection key otherwise, so each mode keeps its own setting.
                        if (state.equals("1")) {
                            SettingsManager.getInstance().setWrongAnalysisMode(WrongOrCollectUnitListActivity.this, isAnalysisMode);
                        } else {
                            SettingsManager.getInstance().setCollectAnalysisMode(WrongOrCollectUnitListActivity.this, isAnalysisMode);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        if (state.equals("1")) {
            isAnalysisMode = SettingsManager.getInstance().getWrongAnalysisMode(this);
        } else {
            isAnalysisMode = SettingsManager.getInstance().getCollectAnalysisMode(this);
        }
        // Only "2" maps to the first entry; any other saved value, such as "3", selects the
        // second.
        if (isAnalysisMode.equals("2")) {
            spinner.setSelection(0, true);
        } else {
            spinner.setSelection(1, true);
        }
    }


    /**
     * 章节列表适配器
     */
    public class UnitListAdapter extends BaseAdapter {
        public Context context;
        public List<WrongOrCollectListData.ListBean> items;
        public LayoutInflater inflater;

        public UnitListAdapter(Context mcontext, WrongOrCollectListData mWrongOrCollectListData) {
            context = mcontext;
            // Keeps the list object from the reply; a null list gives a count of zero instead of
            // failing.
            this.items = mWrongOrCollectListData.getList();
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once and its views are cached in a ViewHolder tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.adapter_wrong__collect_unit_list, null);
                holder = new ViewHolder();

                holder.id_title = convertView
                        .findViewById(R.id.id_title);
                holder.id_question_num = convertView
                        .findViewById(R.id.id_question_num);
                holder.id_look_parse = convertView
                        .findViewById(R.id.id_look_parse);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.id_title.setText(items.get(position).getTitle());
            // Shows the count between 共 and 题; for example, a quecount of 15 becomes 共15题.
            holder.id_question_num.setText("共" + items.get(position).getQuecount() + "题");
            // The listener is set again on each bind so that a recycled row points at its current
            // position. Setting isAnalysisOnly to true before the request makes onJsonSuccess
            // force analysis mode "1".
            holder.id_look_parse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zsid = items.get(position).getId();
                    isAnalysisOnly = true;
                    requestPaper();
                }
            });

            return convertView;
        }

        public class ViewHolder {
            /**
             * 标题
             */
            public TextView id_title;
            /**
             * 题目数量
             */
            public TextView id_question_num;
            /**
             * 看解析
             */
            public TextView id_look_parse;
        }
    }

    /**
     * 显示用户签署协议弹窗
     */
    public final void showSignDialog() {
        // Going to sign opens the agreement screen for the current course with from set to false,
        // while cancelling closes this activity.
        showTwoButtonAlertCancelable(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署",
                new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int id, View dialog) {
                        context.startActivity(new Intent(context, SignAnAgreementActivity.class).
                                putExtra("courseId", cid).putExtra("from", false));
                    }
                }, "取 消", new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int id, View dialog) {
                        finish();
                    }
                }, true);
    }
}
