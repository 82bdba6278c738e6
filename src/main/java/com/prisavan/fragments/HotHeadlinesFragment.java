package com.prisavan.fragments;

import android.content.Context;

import com.prisavan.activities.ExaminationInformationActivity;

/**
 * 考试资讯-热点头条：本考试下最新的文章（不分三级分类），列表与备考干货的文章列表相同。
 */
public class HotHeadlinesFragment extends ExaminationDryListFragment {

    public HotHeadlinesFragment() {
        super("热点头条", "", "", "");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The column is the exam's article column the host screen got for its first course (the tabs are set up
        // after it); its articles are listed newest first.
        if (context instanceof ExaminationInformationActivity) {
            ExaminationInformationActivity activity = (ExaminationInformationActivity) context;
            if (activity.classificationData != null && activity.classificationData.getList() != null
                    && !activity.classificationData.getList().isEmpty()) {
                columnId1 = activity.classificationData.getList().get(0).getColumnid1();
                columnId2 = activity.classificationData.getList().get(0).getColumnid2();
            }
        }
    }
}
