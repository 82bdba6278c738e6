/*
 * Shows a product's teachers in a list and opens a teacher detail screen on tap. onCreateView
 * parses two optional JSON arguments with Gson, then initViews fills the list. It uses the
 * teachers of commodityData when there are any, otherwise a single entry built from the evaluation
 * detail of motionVideoData. When neither source yields a teacher the list falls back to the
 * no_data layout set as its empty view.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.talnono.R;

import app.adapter.TeacherAdapter;

import com.prisavan.activities.TeacherDetailsActivity;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.view.MyListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.util.NetworkUtils2;

/**
 *介绍教师Fragment
 */

public class IntroductionTeachersFragment extends BaseFragmentNew {
    //教师列表对应的数据
    public CommodityData commodityData;
    public TeacherAdapter teacherAdapter;
    //对listView进行封装
    public MyListView listView;
    public LinearLayout emptyView;
    public MotionVideoData motionVideoData;
    /**
     * Starts empty so the fallback branch can add to it; replaced by commodityData's own list when
     * that has entries.
     */
    public List<CommodityData.TeacherBean> teachers = new ArrayList<>();

    /**
     * 教师列表的item项的click事件
     */
    private void onTeacherClick(AdapterView<?> parent, View view, int position,
                                long id) {
        // A null entry at the tapped position shows a message instead of opening details.
        if (teachers.get(position) == null) {
            showLoadingMessage("暂无教师详细信息~");
        }else {
            // The detail screen opens only with a network, receiving the teacher id under the key
            // teacher_ID.
            if (NetworkUtils2.isNetworkAvailable(context)) {
                //跳转到教师详情界面
                Intent intent = new Intent(getActivity(), TeacherDetailsActivity.class);
                intent.putExtra("teacher_ID",teachers.get(position).getTeacherid());
                startActivity(intent);
            }else {
                showNetworkError();
            }
        }
    }

    public final void initViews(View view){
        listView = (MyListView) view.findViewById(R.id.id_child_list_view);
        emptyView = (LinearLayout) view.findViewById(R.id.no_data);
        teacherAdapter = new TeacherAdapter(context);
        listView.setAdapter(teacherAdapter);

        listView.setEmptyView(emptyView);

        if (commodityData != null && commodityData.getTeachers() != null && commodityData.getTeachers().size() > 0) {
            teachers = commodityData.getTeachers();
        }else if (motionVideoData != null && motionVideoData.getEvaluationDetail() != null && motionVideoData.getEvaluationDetail().getTeacherid() != null){
            // 没有教师列表时，用评价详情中的教师信息生成一项
            CommodityData.TeacherBean teacherBean = new CommodityData.TeacherBean();
            teacherBean.setMainspeak(motionVideoData.getEvaluationDetail().getMainspeak());
            teacherBean.setTeacherDetail(motionVideoData.getEvaluationDetail().getTeacherDetail());
            teacherBean.setTeacherIcon(motionVideoData.getEvaluationDetail().getTeacherIcon());
            teacherBean.setTeacherid(motionVideoData.getEvaluationDetail().getTeacherid());
            teacherBean.setTeacherName(motionVideoData.getEvaluationDetail().getTeacherName());
            // An avgXing of 0 is overwritten with 5 on the evaluation object itself before being
            // copied, so 0 is shown as "5" while 3 stays "3".
            if (motionVideoData.getEvaluationDetail().getEvaluation().getAvgXing()==0) {
                motionVideoData.getEvaluationDetail().getEvaluation().setAvgXing(5);
            }
            teacherBean.setAvgXing(""+ motionVideoData.getEvaluationDetail().getEvaluation().getAvgXing());
            teachers.add(teacherBean);
        }

        // With no teachers the adapter is never handed a list.
        if (teachers != null && teachers.size() > 0) {
            teacherAdapter.setTeachers(teachers);
        }
        listView.setOnItemClickListener(((parent, view1, position, id) -> {
            onTeacherClick(parent,view1,position,id);
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduction_teachers, null, false);
        if (getArguments() != null) {
            // Each argument is parsed on its own; a missing key gives a null string, which Gson
            // turns into a null object.
            commodityData = new Gson().fromJson(getArguments().getString("commodityData"), CommodityData.class);
            motionVideoData = new Gson().fromJson(getArguments().getString("motionVideoData"), MotionVideoData.class);
        }

        initViews(view);

        return view;
    }
}
