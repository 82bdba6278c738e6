/*
 * Fills a grid with one pair of modules from the host VipCentreActivity's data and turns a tap on
 * a module into navigation. The arguments pick the list entry (listPosition) and the pair
 * (position). initModules copies at most two modules into moduleList, which both the adapter and
 * the click listener read, so a grid index is a list index. rootView and activity must be set
 * before initModules runs, since it reads both.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.talnono.R;

import com.prisavan.activities.QuestionBankCourseActivity;
import com.prisavan.activities.VipCentreActivity;
import com.prisavan.bean.VipCentreAllData;
import com.prisavan.tools.myGridView.MyGridView;

import java.util.ArrayList;
import java.util.List;

import app.util.CourseEntry;

import app.adapter.VipModuleAdapter2;

public class VipCentreFragment extends BaseFragmentNew {

    public android.view.View rootView;
    public VipCentreActivity activity;
    //题库id
    public String categoryId;
    //课程id
    public String courseId;
    //每组两个模块，代表加载第几组模块
    public int position = 0;
    //数据列表中的位置
    public int listPosition = 0;

    //模块数据
    public List<VipCentreAllData.ListBean.ModuleListBeanX> moduleList;

    public MyGridView gridView;

    public VipModuleAdapter2 adapter;

    /**
     * 获取模块
     */
    public final void initModules() {
        //读取参数
        if (getArguments() != null) {
            categoryId = getArguments().getString("categoryId");
            courseId = getArguments().getString("courseId");
            // position counts pairs, not modules: position 2 selects module indices 4 and 5.
            // Missing keys give 0, and without arguments the fields keep their earlier values.
            position =  getArguments().getInt("position");
            listPosition = getArguments().getInt("listPosition");
        }

        // The list is reused and cleared, so a second call replaces the pair instead of appending
        // to it.
        if (moduleList == null) {
            moduleList = new ArrayList<>();
        } else {
            moduleList.clear();
        }
        // Each index is checked against the module count, so a short last pair shows one item.
        // With 5 modules and position 2, index 4 is added and index 5 is skipped. With position 3
        // the grid is empty.
        if (position * 2 < activity.vipCentreAllData.getList().get(listPosition).getModuleList().size())
            moduleList.add(activity.vipCentreAllData.getList().get(listPosition).getModuleList().get(position * 2));
        if (position * 2 + 1 < activity.vipCentreAllData.getList().get(listPosition).getModuleList().size())
            moduleList.add(activity.vipCentreAllData.getList().get(listPosition).getModuleList().get(position * 2 + 1));

        gridView = rootView.findViewById(R.id.id_my_grid);

        adapter = new VipModuleAdapter2(activity);

        gridView.setAdapter(adapter);
        adapter.setModules(moduleList);

        //列表点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Here position is the tapped grid index (0 or 1) and shadows the field. A tap on a
            // module whose id string is null or empty does nothing.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //模块不为空
                if(!(moduleList.get(position).getModule() == null || moduleList.get(
                        position).getModule().isEmpty())){
                    // A null or empty isUpdate skips the "1" check and goes straight to opening
                    // the module.
                    if (moduleList.get(position).getIsUpdate() != null && !moduleList.get(
                            position).getIsUpdate().isEmpty()) {
                        //isUpdate为1时跳转题库
                        if (moduleList.get(position).getIsUpdate().equals("1")) {
                            // Passes the categoryId and courseId read from the arguments, with
                            // vipCenterPage set to true.
                            startActivity(new Intent(activity, QuestionBankCourseActivity.class)
                                    .putExtra("categoryId", categoryId)
                                            .putExtra("courseId", courseId)
                                            .putExtra("vipCenterPage", true)
                                );
                            //否则打开对应模块
                        } else {
                            CourseEntry courseEntry;
                            // The module string may hold several comma-separated ids; only the
                            // first is used, so "12,34" opens module 12.
                            if (moduleList.get(
                                    position).getModule().contains(",")) {
                                String[] packId =  moduleList.get(
                                        position).getModule().split(",");
                                courseEntry = new CourseEntry(Integer.parseInt(packId[0]),
                                        moduleList.get(position).getTitle(), activity);
                            } else {

                                courseEntry = new CourseEntry(Integer.parseInt(moduleList.get(
                                        position).getModule()),
                                        moduleList.get(position).getTitle(), activity);
                            }
                            courseEntry.setCourseId(courseId);
                            courseEntry.openModule();
                        }
                        //否则打开对应模块
                    } else {

                        // Splitting a string with no comma yields the whole string, so "7" and
                        // "7,9" both open module 7.
                        CourseEntry courseEntry = new CourseEntry(Integer.parseInt(moduleList.get(
                                position).getModule().split(",")[0]),
                                moduleList.get(position).getTitle(), activity);
                        courseEntry.setCourseId(courseId);
                        courseEntry.openModule();
                    }
                }
            }
        });
    }



    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_centre, null);
        // activity is assigned before initModules because that method reads activity.vipCentreAllData. The
        // cast fails if the host is not a VipCentreActivity.
        activity = (VipCentreActivity) getActivity();

        initModules();

        return rootView;
    }

}
