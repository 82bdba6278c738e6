/*
 * Lists report groups and their knowledge-point children in an expandable list where only one
 * group stays open. Tapping a group or a child starts a practice paper through ExamPaperLoader.
 * The reports list and exam id come through the constructor, and an empty exam id falls back to
 * the selected category's first course.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.bean.DetailsReport;

import java.util.ArrayList;
import java.util.List;

import app.adapter.DetailsReportAdapter;
import app.util.ExamPaperLoader;

/**
 * 报告详情
 */
@SuppressLint("ValidFragment")
public class DetailsOfTheReportFragment extends BaseFragmentNew implements
        ExpandableListView.OnGroupExpandListener, DetailsReportAdapter.DetailsReportAdapterListener {
    public Context context10;
    public List<DetailsReport.UnMasterListBean> reports;
    public DetailsReportAdapter adapter;
    public ExpandableListView listView;
    public String examId;

    /**
     * The no-argument form gives an empty list and a null exam id, which setupList then tries to
     * fill.
     */
    public DetailsOfTheReportFragment() {
        this.reports = new ArrayList<>();
    }

    @SuppressLint("ValidFragment")
    public DetailsOfTheReportFragment(List<DetailsReport.UnMasterListBean> reports, String examId) {
        this.reports = reports;
        this.examId = examId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.details_of_the_report_fragment_layout, container, false);
        context10 = getActivity();
        bindViews(view);
        setupList();
        return view;
    }

    public void bindViews(View view) {
        listView = view.findViewById(R.id.class_list_elv);
    }

    public void setupList() {
        // Filled only when no id was passed and a first course is selected; otherwise the id may
        // stay empty.
        if (TextUtils.isEmpty(examId)) {
            if (App.loadSelectedCategory().firstCourse != null) {
                examId = App.loadSelectedCategory().firstCourse.getId();
            }
        }
        listView.setOnGroupExpandListener(this);
        // The adapter gets the same list object that the click callbacks index into, so their
        // positions agree.
        adapter = new DetailsReportAdapter(context10, reports);
        listView.setAdapter(adapter);
        adapter.setListener(this);
    }


    @Override
    public void onChildClick(int groupPosition, int childPosition) {
        // Looks up the child by the group and child positions the adapter reports, then loads the
        // last paper for that point's unit.
        DetailsReport.UnMasterListBean.KnowPointListBean bean = reports.get(groupPosition).getKnowPointList().get(childPosition);
        if (bean != null) {
            new ExamPaperLoader((BaseApiActivity) context10,
                    17,
                    "考点练习",
                    examId,
                    bean.getId()
            ).loadLastPaper(String.valueOf(bean.getUnitId()));
        }
    }

    //综合做题
    @Override
    public void onGroupClick(int groupPosition) {
        // Group positions outside the list are ignored.
        if (groupPosition >= 0 && groupPosition < reports.size()) {
            new ExamPaperLoader((BaseApiActivity) context10,
                    31,
                    "智能刷题",
                    examId).loadLastPaper(String.valueOf(reports.get(groupPosition).getId()));
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapsing every other group keeps at most one group expanded.
        for (int i = 0; i < reports.size(); i++) {
            if (i != groupPosition) {
                listView.collapseGroup(i);
            }
        }
    }
}
