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
        // The column is the exam of the host screen; its articles are listed newest first.
        if (context instanceof ExaminationInformationActivity) {
            ExaminationInformationActivity activity = (ExaminationInformationActivity) context;
            columnId1 = activity.categoryId;
            columnId2 = activity.categoryId;
        }
    }
}
