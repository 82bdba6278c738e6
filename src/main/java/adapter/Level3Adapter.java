package adapter;

import android.content.Context;

import cn.talnono.baijiayun.activity.BjyViewVideoActNew;
import cn.talnono.domain.TvList;

import com.prisavan.bean.TvTwolist;

import java.util.ArrayList;

/**
 * The three-level catalogue of the Baijiayun lesson player (see LessonTreeAdapter). A tapped video
 * becomes the player's selection and is loaded.
 */
public class Level3Adapter extends LessonTreeAdapter {
    /** The chapters (dataList), under the name the screen reads them by. */
    public final ArrayList<TvList> groupList;
    public BjyViewVideoActNew activity;

    public Level3Adapter(Context context, ArrayList<TvList> groupList, BjyViewVideoActNew activity) {
        super(context, groupList);
        this.groupList = groupList;
        this.activity = activity;
    }

    @Override
    protected void selectVideo(int groupPosition, int childPosition, int videoPosition, TvTwolist video, String prefix) {
        BjyViewVideoActNew.selectedGroup = groupPosition;
        BjyViewVideoActNew.selectedChild = childPosition;
        BjyViewVideoActNew.selectedGrandChild = videoPosition;
        activity.currentGrandChild = video;
        activity.loadVideoCode(video.getVid(), prefix);
    }
}
