/*
 * Connects the three-level lesson list to ViewVideoActNew. selectVideo stores the picked indices
 * in the activity's static fields and hands over the video and its cover. It then asks the
 * activity for the last position, and only then loads the video code.
 */
package adapter;

import android.content.Context;

import cn.talnono.domain.TvList;
import cn.talnono.questionnew.ViewVideoActNew;

import com.prisavan.bean.TvTwolist;

import java.util.ArrayList;

/**
 * 视频列表（三层，见 LessonTreeAdapter）：点中的视频由 ViewVideoActNew 加载播放。
 */
public class SecondLevelAdapter extends LessonTreeAdapter {
    /**
     * The screen whose static indices and playback methods selectVideo drives.
     */
    public ViewVideoActNew activity;

    public SecondLevelAdapter(Context context, ArrayList<TvList> dataList, ViewVideoActNew activity) {
        super(context, dataList);
        this.activity = activity;
    }

    @Override
    protected void selectVideo(int groupPosition, int childPosition, int videoPosition, TvTwolist video, String prefix) {
        // Static, so the three indices are shared by every ViewVideoActNew instance rather than
        // held by this adapter.
        ViewVideoActNew.firstIndex = groupPosition;
        ViewVideoActNew.secondIndex = childPosition;
        ViewVideoActNew.thirdIndex = videoPosition;
        activity.selectedTwo = video;
        activity.coverUrl = video.getCover();
        activity.loadLastPosition(video.getVid());
        activity.loadVideoCode(video.getVid(), prefix);
    }
}
