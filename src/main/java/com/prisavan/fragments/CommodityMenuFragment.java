/*
 * Shows a course's chapter and lesson tree in a CommodityMenuLinerLayout and reacts to item taps.
 * The tree is passed through the constructor. On a tap, the listener copies the lock, purchase and
 * free flags of the tapped node into one ListBean. It then either tells when the item unlocks or
 * opens AlreadyBoughtActivity.
 */
package com.prisavan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talnono.R;

import com.prisavan.activities.AlreadyBoughtActivity;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.view.CommodityMenuLinerLayout;

public class CommodityMenuFragment extends BaseFragmentNew {
    public CommodityMenuLinerLayout menuLayout;
    public ChaptersAndLessons chapters;
    public String courseId;
    public String courseName;
    public String categoryId;

    /**
     * Without arguments, chapters stays null and onCreateView shows the menu with no data set.
     */
    public CommodityMenuFragment() {
    }

    public CommodityMenuFragment(ChaptersAndLessons chapters, String courseId, String courseName, String categoryId) {
        this.chapters = chapters;
        this.courseId = courseId;
        this.courseName = courseName;
        this.categoryId = categoryId;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.commdity_menu_fragment, null);
        menuLayout = view.findViewById(R.id.secondaryList);
        if (chapters != null) {
            menuLayout.setData(chapters);
        }
        // Here position selects the type of the tapped node: 1 is a ListBean used as is, 2 is an
        // OnelistBean and 3 a TwolistBean whose fields are copied. Any other value leaves an empty
        // ListBean, so neither branch below fires.
        menuLayout.setOnItemClickListener((item, position) -> {
            ChaptersAndLessons.ListBean listBean = new ChaptersAndLessons.ListBean();
            if (position == 1) {
                listBean = (ChaptersAndLessons.ListBean) item;
            } else if (position == 2) {
                ChaptersAndLessons.ListBean.OnelistBean oneListBean = (ChaptersAndLessons.ListBean.OnelistBean) item;
                listBean.setIsbuy(oneListBean.getIsbuy());
                listBean.setIsfree(oneListBean.getIsfree());
                listBean.setIsUnlock(oneListBean.getIsUnlock());
                listBean.setUnLockDate(oneListBean.getUnLockDate());
                listBean.setUnlockDays(oneListBean.getUnlockDays());
                listBean.setVid(oneListBean.getVid());
            } else if (position == 3) {
                ChaptersAndLessons.ListBean.OnelistBean.TwolistBean twolistBean = (ChaptersAndLessons.ListBean.OnelistBean.TwolistBean) item;
                listBean.setIsbuy(twolistBean.getIsbuy());
                listBean.setIsfree(twolistBean.getIsfree());
                listBean.setIsUnlock(twolistBean.getIsUnlock());
                listBean.setUnLockDate(twolistBean.getUnLockDate());
                listBean.setUnlockDays(twolistBean.getUnlockDays());
                listBean.setVid(twolistBean.getVid());
            }
            //未解锁
            if ("1".equals(listBean.getIsUnlock())) {
                if (listBean.getUnLockDate() != null && !"".equals(listBean.getUnLockDate())) {
                    this.showDialog("提示", "本课程将于" + listBean.getUnLockDate() + "解锁", "知道啦", null);
                } else {
                    this.showDialog("提示", "本课程将于" + listBean.getUnlockDays() + "天后解锁", "知道啦", null);
                }
                //已购买或免费
            } else if ("1".equals(listBean.getIsbuy()) || "1".equals(listBean.getIsfree())) {
                // Opened with no extras, so courseId, courseName and categoryId are not passed on.
                Intent intent = new Intent(getContext(), AlreadyBoughtActivity.class);
                startActivity(intent);
            }
        });
        return view;
    }
}
