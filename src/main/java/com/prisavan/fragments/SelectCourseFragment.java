/*
 * Builds the exam tabs of the course-selection screen from the exam the home page selected.
 * onCreateView reads that id into selectedExamId, and checkExamSelected either asks the user to
 * pick one on the home tab or sends the category request (action 1680). onJsonResponse looks for
 * the category whose exam list holds selectedExamId, records it in curBigExam with the exam's
 * position in curSelectTabIndex, and posts message 1680; onOtherMessage then runs onTabSelected,
 * which adds one tab and one CourseListFragment per exam and selects the recorded tab. The choose
 * button opens a grid dialog over the same exams, and picking one moves the tabs and pager to it.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ExamByCategory;
import com.prisavan.view.ScrollableViewPager;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dialog.CourseChooseDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.CoursePagerAdapter;
import app.adapter.SelectCourseChooseAdapter;
import app.ui.BaseDialog;
import app.ui.TextDialogBuilder;
import app.util.AppLog;

/**
 * @Description: 精准选课页面的碎片
 */
public class SelectCourseFragment extends BaseFragmentNew implements View.OnClickListener {

    /**
     * Set in onCreateView from getActivity(); the loading, dialog and tab-switch calls in this
     * class go through it.
     */
    public MainActivity mainActivity;
    public ScrollableViewPager viewPager;
    public CoursePagerAdapter pagerAdapter;
    public LinearLayout tabContainer;
    public TabLayout tabLayout;
    public RelativeLayout networkView;
    public SelectCourseChooseAdapter chooseAdapter;

    /**
     * 切换考试按钮
     */
    public ImageView chooseImg;
    /**
     * ViewPager 的碎片库
     */
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * 当前选择的考试，从首页获取
     */
    public String selectedExamId;

    public int selectedTabIndex = 0;

    /**
     * 当前要显示的Tab的下标
     */
    public int curSelectTabIndex = 0;
    /**
     * 当前大类别下的所有考试
     */
    public ExamByCategory curBigExam;

    /**
     * Inflated in onCreateView before initViews, which looks every view up under it.
     */
    public View rootView;

    /**
     * 是否页面加载时的请求
     */
    public static boolean isFirstIn = false;

    /**
     * 获取大类别相关的考试
     */
    public final void requestExamCategories() {
        mainActivity.showLoading(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        //当前大类别id
        params.put("templateId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getTemplateId()));
        // Action 1680 routes the reply to its case in onJsonResponse, and the same number is
        // reused as the handler message that builds the tabs.
        sendRequest(App.apiBaseUrl + "/exam/findExamByCategory", "【首页】第一步_分类别输出考试", params, 1680, true, false);
    }


    // 点击列表
    private void onExamItemSelected(final CourseChooseDialog dialog, final AdapterView parent, final View view, final int position, final long id) {
        // Tapping the exam already shown only closes the dialog; any other position updates the
        // grid highlight, selectedExamId and the visible tab before closing.
        if (position != curSelectTabIndex) {
            curSelectTabIndex = position;
            chooseAdapter.setSelectedIndex(position);
            // position indexes curBigExam's exam list directly, matching the grid adapter, which
            // was built with the same curBigExam.
            selectedExamId = curBigExam.getExamList().get(position).getId();
            setSelectExam();
            dialog.dismiss();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * 绑定Dialog里边的检索出来的数据
     *
     * @param gridView choose数据源
     * @param dialog   弹框
     */
    public final void bindChooseGrid(GridView gridView, final CourseChooseDialog dialog) {
        // Before the category reply has set curBigExam the grid gets no adapter and no click
        // listener, so the dialog opens with nothing to pick.
        if (curBigExam != null) {
            chooseAdapter = new SelectCourseChooseAdapter(1, getActivity(), null, curBigExam);
            gridView.setAdapter(chooseAdapter);
            // Syncs the highlight with the tab the user is on, which may differ from the last grid
            // pick after a swipe; getSelectedTabPosition gives -1 when no tab is selected.
            curSelectTabIndex = tabLayout.getSelectedTabPosition();
            chooseAdapter.setSelectedIndex(curSelectTabIndex);
            final SelectCourseFragment fragment = this;
            gridView.setOnItemClickListener((parent, view, position, id) -> {
                fragment.onExamItemSelected(dialog, parent, view, position, id);
            });
        }
    }

    /**
     * 如果上一步：首页选择的考试ID不为空，则开始请求tabLayout数据，否则让用户选择考试
     */
    public final void checkExamSelected() {
        // TextUtils.isEmpty is true for both null and "", so either leads to the prompt; the
        // prompt also needs mainActivity, and without it the request path is taken instead.
        if (TextUtils.isEmpty(selectedExamId) && mainActivity != null) {
            showMessageWithAction("请前往首页选择考试后重试~", new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int buttonId, View view) {
                    App.versionCode = 1;
                    getMainActivity(SelectCourseFragment.this).switchTab(1);
                }
            });
        } else {
            requestExamCategories();
        }
    }

    /**
     * 初始化页面
     */
    public final void initViews() {
        viewPager = rootView.findViewById(R.id.select_course_vp);
        chooseImg = rootView.findViewById(R.id.id_to_choose);
        chooseImg.setOnClickListener(this);
        tabContainer = rootView.findViewById(R.id.id_ll);
        tabLayout = rootView.findViewById(R.id.course_exam_tab);
        networkView = rootView.findViewById(R.id.rl_network);
        rootView.findViewById(R.id.no_network_refresh).setOnClickListener(this);
        // The pager adapter is created here but attached to viewPager only in onTabSelected, after
        // the exams have arrived.
        pagerAdapter = new CoursePagerAdapter(getChildFragmentManager());
    }

    /**
     * 为Tab配置显示内容
     */
    public final void onTabSelected() {
        // Runs from onOtherMessage once curBigExam has been set, so only its exam list is checked
        // here.
        if (curBigExam.getExamList() != null && curBigExam.getExamList().size() > 0) {
            tabContainer.setVisibility(View.VISIBLE);
            // Each fragments entry is added in the same loop pass as the tab for that exam, so
            // entry i and the tab added in pass i describe the same exam.
            fragments.clear();
            for (int i = 0; i < curBigExam.getExamList().size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(curBigExam.getExamList().get(i).getTitle()));
                fragments.add(CourseListFragment.newInstance(curBigExam.getId(),curBigExam.getExamList().get(i).getId()));
            }
            // The pager is attached and tied to the tabs only after every tab and fragment exists;
            // setSelectExam then moves both to curSelectTabIndex.
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            setSelectExam();
        } else {
            AppLog.logError(tag, "数据错误：curBigExam 为空（考试列表为空）" + "------");
            // The dialog's confirm button is wired to onRetry, which sends the category request
            // again.
            TextDialogBuilder.create(context).setMessage(getString(R.string.unknown_error)).setConfirmButton(this::onRetry);
        }
    }

    /**
     * 设置选中的数据Item
     */
    public final void setSelectExam() {
        // Guards against -1 and against an index with no tab, since TabLayout.getTabAt returns
        // null out of range; pager and tab are moved together so they stay in step.
        if (curSelectTabIndex > -1 && tabLayout.getTabAt(curSelectTabIndex) != null) {
            viewPager.setCurrentItem(curSelectTabIndex);
            tabLayout.getTabAt(curSelectTabIndex).select();
        }
    }

    /**
     * 弹框显示
     */
    public final void showChooseDialog() {
        View view = View.inflate(context, R.layout.dialog_show, null);
        final CourseChooseDialog dialog = new CourseChooseDialog(context, view);
        // The window attributes are edited in place before show(), placing the dialog at the top
        // with no horizontal offset.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.x = 0;
        params.gravity = Gravity.TOP;
        TextView close = view.findViewById(R.id.id_close);
        close.setOnClickListener(v->{dismissDialog(dialog,v);});
        GridView gridView = view.findViewById(R.id.id_grid_choose);
        bindChooseGrid(gridView, dialog);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_network_refresh://没有网络刷新
                // Retry re-runs the whole check, so an empty selectedExamId still leads to the
                // home-page prompt; the id is not read again here.
                checkExamSelected();
                break;
            case R.id.id_to_choose:
                showChooseDialog();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isFirstIn = getArguments().getBoolean("firstIn");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selectcourse_fragment_layout, container, false);
        // A host of any other type makes this cast throw ClassCastException.
        mainActivity = (MainActivity) getActivity();
        // A missing current category gives "", so checkExamSelected asks the user to pick an
        // exam on the home page instead of sending the request.
        selectedExamId = App.loadSelectedCategory().homeSelectCourse == null ? "" : String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        initViews();
        checkExamSelected();
        return rootView;
    }


    @Override
    public void onOtherMessage(Message msg) {
        // Only 1680 is handled here; every other message goes to the base class.
        switch (msg.what) {
            case 1680:
                onTabSelected();
                break;
            default:
                super.onOtherMessage(msg);
                break;
        }
    }

    @Override
    public void onBusinessError(int ACTION) {
        // Closes the activity's dialogs and swaps the tabs and pager for the no-network view,
        // whose refresh button calls checkExamSelected.
        mainActivity.dismissDialogs();
        tabContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        networkView.setVisibility(View.VISIBLE);
        showNetworkError();
    }

    @Override
    public void onJsonResponse(JSONObject responseObject, int ACTION) throws Exception {
        // The network view is hidden and the pager shown for every reply, before the action or
        // errcode is checked.
        networkView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        switch (ACTION) {
            case 1680:
                // A non-zero errcode skips all parsing, so the tabs are left as they were.
                if (responseObject.optInt("errcode") == 0) {
                    JSONArray curBigExamArray = responseObject.optJSONArray("industryList");
                    if (curBigExamArray != null && curBigExamArray.length() > 0) {
                        // Categories are scanned in reply order and the first whose exam list
                        // holds selectedExamId wins: with selectedExamId "12" and categories A
                        // (exams "3", "5") and B ("9", "12"), A is logged and skipped, and B
                        // matches at index 1, so curSelectTabIndex becomes 1 and curBigExam
                        // becomes B.
                        for (int i = 0; i < curBigExamArray.length(); i++) {
                            JSONObject jsonObject = curBigExamArray.optJSONObject(i);
                            Gson gson = new Gson();
                            ExamByCategory bigExam = gson.fromJson(jsonObject.toString(), ExamByCategory.class);
                            if (bigExam != null && bigExam.getExamList() != null) {
                                for (int j = 0; j < bigExam.getExamList().size(); j++) {
                                    if (selectedExamId.equals(bigExam.getExamList().get(j).getId())) {//获取上一步选择的考试的id
                                        curSelectTabIndex = j;
                                        curBigExam = bigExam;
                                        // This break leaves only the inner loop; the curBigExam
                                        // check below ends the outer one.
                                        break;
                                    }
                                }
                            }
                            if (curBigExam != null) {
                                // Tab building is posted to the handler instead of done here, and
                                // onOtherMessage picks up message 1680.
                                handler.obtainMessage(1680).sendToTarget();
                                break;
                            } else {
                                AppLog.logError(tag, "curBigExam 为空~~~~~~~");
                                mainActivity.dismissDialogs();
                                continue;
                            }
                        }
                    } else {
                        AppLog.logError(tag, "获取数据错误：industryList为空");
                        showMessage("加载数据失败~");
                    }
                }
                break;
            default:
                // Replies for other actions get the base handling.
                super.onJsonResponse(responseObject, ACTION);
                break;
        }
    }

    /**
     * 点击重试提示框里的按钮
     */
    private void onRetry(int buttonId, View view) {
        // Goes straight to the request, skipping the selectedExamId check that the no-network
        // retry performs.
        requestExamCategories();
    }

    /**
     * 隐藏弹框
     *
     * @param dialog 弹框
     * @param v      布局
     */
    public static void dismissDialog(CourseChooseDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 返回 SelectCourseFragment 所在的 MainActivity
     *
     * @param selectCourseFragment SelectCourseFragment
     * @return MainActivity
     */
    public static MainActivity getMainActivity(SelectCourseFragment selectCourseFragment) {
        // Lets the anonymous button callback in checkExamSelected reach mainActivity through the
        // fragment.
        return selectCourseFragment.mainActivity;
    }
}
