/*
 * Shows a two-level video catalogue in an ExpandableListView. Each group is a VideolistOne row
 * with a progress bar and a percentage, and each child is a VideolistTwo row. Child rows are
 * recycled through VideoChildViewHolder, whose views are filled in once through its static setters
 * and read back through its static getters. Each child's play, buy and lock markers are decided
 * from the item's isbuy and isfree values together with the adapter-wide freeFlag. setFreeFlag can
 * change that flag, and the new value reaches each row the next time it is bound.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistTwo;

import java.util.ArrayList;

public class SecondLevelAdapter2 extends BaseExpandableListAdapter {

    public ArrayList<VideolistOne> groupList;

    public Context context;

    /**
     * The value "1" lets isfree == 2 videos play without a lock; any other value, including null,
     * shows the lock instead.
     */
    public String freeFlag;

    public SecondLevelAdapter2(Context context, ArrayList<VideolistOne> groupList, String freeFlag) {
        this.context = context;
        this.groupList = groupList;
        this.freeFlag = freeFlag;
    }

    /**
     * Only stores the flag; rows already on screen keep their old markers until the list binds
     * them again.
     */
    public void setFreeFlag(String freeFlag) {
        this.freeFlag = freeFlag;
    }

    @Override
    public int getGroupCount() {
        return groupList != null ? groupList.size() : 0;
    }

    @Override
    public VideolistTwo getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getOnelist().get(childPosition);
    }


    @Override
    public VideolistOne getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty list reports no children without calling getOnelist.
        if (groupList.size() == 0) {
            return 0;
        } else {
            return groupList.get(groupPosition).getOnelist().size();
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A new group row is inflated on every call, so no state from an earlier group carries
        // over.
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_module_parent_one, null);
        TextView tv = (TextView) view.findViewById(R.id.parentGroupitem);// 显示二级标题
        ImageView image = (ImageView) view.findViewById(R.id.parenticon_item);// 二级标题展开和收起的图标
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.answer_progress_pb);        //进度条
        TextView tex = (TextView) view.findViewById(R.id.finsh_tv);    //进度
        // getJindu holds a fraction as text; an empty or null value shows a bar at 0 and the label
        // 0%.
        if (TextUtils.isEmpty(groupList.get(groupPosition).getJindu())) {
            progressBar.setProgress(Integer.parseInt("0"));
            tex.setText(0 + "%");
        } else {
            // The fraction is scaled to a percentage and truncated by the int cast: "0.456" gives
            // 45.6, which shows as progress 45 and the label 45%. Text that is not a number makes
            // Double.valueOf throw NumberFormatException.
            progressBar.setProgress((int) (Double.valueOf(groupList.get(groupPosition).getJindu()) * 100));
            tex.setText((int) (Double.valueOf(groupList.get(groupPosition).getJindu()) * 100) + "%");
        }
        tv.setText(groupList.get(groupPosition).getOne());
        // The icon switches between two mipmaps to show expanded versus collapsed.
        if (isExpanded) {
            image.setImageResource(R.mipmap.siecondaryconn);
        } else {
            image.setImageResource(R.mipmap.siecondaryconj);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        VideoChildViewHolder childViewHolder;
        // On first use, a row looks up each sub-view once and caches them in a holder stored in
        // its tag; recycled rows read the holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_module_adapter_child_two, null);
            childViewHolder = new VideoChildViewHolder();
            VideoChildViewHolder.setTopLineView(childViewHolder, convertView.findViewById(R.id.line_v));
            VideoChildViewHolder.setMiddleLineView(childViewHolder, convertView.findViewById(R.id.line1_v));
            VideoChildViewHolder.setBottomLineView(childViewHolder, convertView.findViewById(R.id.xialine));
            VideoChildViewHolder.setTitleView(childViewHolder, ((TextView) convertView.findViewById(R.id.childChildTV)));
            VideoChildViewHolder.setIconView(childViewHolder, ((ImageView) convertView.findViewById(R.id.parenticon_iv)));
            VideoChildViewHolder.setBuyView(childViewHolder, ((TextView) convertView.findViewById(R.id.buy_tv)));
            VideoChildViewHolder.setDownloadView(childViewHolder, ((TextView) convertView.findViewById(R.id.tex_dwon)));
            VideoChildViewHolder.setPlayView(childViewHolder, ((ImageView) convertView.findViewById(R.id.play_tv)));
            VideoChildViewHolder.setLockView(childViewHolder, ((ImageView) convertView.findViewById(R.id.lock_iv)));
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (VideoChildViewHolder) convertView.getTag();
        }

        //章名tv
        VideolistTwo bean = getChild(groupPosition, childPosition);
        VideoChildViewHolder.getTitleView(childViewHolder).setText(bean.getTitle());
        // The text colour is reset to grey first, so a recycled row that last showed a checked
        // item does not stay dark. Checked items then switch to the darker g333333.
        VideoChildViewHolder.getTitleView(childViewHolder).setTextColor(context.getResources().getColor(R.color.g999999));

        if (bean.ischeck()) {
            VideoChildViewHolder.getTitleView(childViewHolder).setTextColor(context.getResources().getColor(R.color.g333333));
        }
        //是否下载
        if (bean.isDown()) {
            VideoChildViewHolder.getDownloadView(childViewHolder).setVisibility(View.VISIBLE);
        } else {
            VideoChildViewHolder.getDownloadView(childViewHolder).setVisibility(View.GONE);
        }

        // Connector lines: the first child hides the top line, the last child hides the middle and
        // bottom lines, and every other child shows all three. Index 0 is tested first, so a group
        // with a single child gets the first-child lines.
        if (childPosition == 0) {
            VideoChildViewHolder.getTopLineView(childViewHolder).setVisibility(View.GONE);
            VideoChildViewHolder.getMiddleLineView(childViewHolder).setVisibility(View.VISIBLE);
            VideoChildViewHolder.getBottomLineView(childViewHolder).setVisibility(View.VISIBLE);
        } else if (childPosition == groupList.get(groupPosition).getOnelist().size() - 1) {
            VideoChildViewHolder.getTopLineView(childViewHolder).setVisibility(View.VISIBLE);
            VideoChildViewHolder.getMiddleLineView(childViewHolder).setVisibility(View.GONE);
            VideoChildViewHolder.getBottomLineView(childViewHolder).setVisibility(View.GONE);
        } else {
            VideoChildViewHolder.getTopLineView(childViewHolder).setVisibility(View.VISIBLE);
            VideoChildViewHolder.getMiddleLineView(childViewHolder).setVisibility(View.VISIBLE);
            VideoChildViewHolder.getBottomLineView(childViewHolder).setVisibility(View.VISIBLE);
        }

        // The lock is hidden up front, so a recycled row shows it only when the isfree == 2 branch
        // without freeFlag "1" turns it back on.
        VideoChildViewHolder.getLockView(childViewHolder).setVisibility(View.GONE);
        // If the video is not bought (isbuy other than 1), buy is shown and play is hidden by
        // default. isfree 1 switches to play. isfree 2 shows play when freeFlag is "1", and
        // otherwise shows the lock with neither buy nor play. Any other isfree value keeps buy.
        if (bean.getIsbuy() != 1) {
            VideoChildViewHolder.getBuyView(childViewHolder).setVisibility(View.VISIBLE);
            VideoChildViewHolder.getPlayView(childViewHolder).setVisibility(View.GONE);

            if (bean.getIsfree() == 1) {
                VideoChildViewHolder.getPlayView(childViewHolder).setVisibility(View.VISIBLE);
                VideoChildViewHolder.getBuyView(childViewHolder).setVisibility(View.GONE);

            } else if (bean.getIsfree() == 2) {
                if (TextUtils.equals(freeFlag, "1")) {
                    VideoChildViewHolder.getLockView(childViewHolder).setVisibility(View.GONE);
                    VideoChildViewHolder.getBuyView(childViewHolder).setVisibility(View.GONE);
                    VideoChildViewHolder.getPlayView(childViewHolder).setVisibility(View.VISIBLE);
                } else {
                    VideoChildViewHolder.getLockView(childViewHolder).setVisibility(View.VISIBLE);
                    VideoChildViewHolder.getBuyView(childViewHolder).setVisibility(View.GONE);
                }
            }
        } else {
            // Bought videos always show play, whatever their isfree value.
            VideoChildViewHolder.getPlayView(childViewHolder).setVisibility(View.VISIBLE);
            VideoChildViewHolder.getBuyView(childViewHolder).setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, so the ExpandableListView delivers its child-click
        // callbacks for them.
        return true;
    }

    /**
     * Holder for one child row, kept in the row's tag; the static setters and getters just read
     * and write its public fields.
     */
    public static class VideoChildViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public View topLineView;
        public View middleLineView;
        public View bottomLineView;
        public TextView downloadView;
        public ImageView playView;
        public ImageView lockView;
        public TextView buyView;

        public static TextView getBuyView(VideoChildViewHolder holder) {
            return holder.buyView;
        }

        public static TextView getTitleView(VideoChildViewHolder holder) {
            return holder.titleView;
        }

        public static TextView getDownloadView(VideoChildViewHolder holder) {
            return holder.downloadView;
        }

        public static View getTopLineView(VideoChildViewHolder holder) {
            return holder.topLineView;
        }


        public static View getMiddleLineView(VideoChildViewHolder holder) {
            return holder.middleLineView;
        }

        public static ImageView getLockView(VideoChildViewHolder holder) {
            return holder.lockView;
        }

        public static ImageView getPlayView(VideoChildViewHolder holder) {
            return holder.playView;
        }

        public static View getBottomLineView(VideoChildViewHolder holder) {
            return holder.bottomLineView;
        }

        public static void setBuyView(VideoChildViewHolder holder, TextView buyView) {
            holder.buyView = buyView;
        }

        public static void setTitleView(VideoChildViewHolder holder, TextView titleView) {
            holder.titleView = titleView;
        }

        public static void setDownloadView(VideoChildViewHolder holder, TextView downloadView) {
            holder.downloadView = downloadView;
        }

        public static void setTopLineView(VideoChildViewHolder holder, View topLineView) {
            holder.topLineView = topLineView;
        }

        public static void setMiddleLineView(VideoChildViewHolder holder, View middleLineView) {
            holder.middleLineView = middleLineView;
        }

        public static void setLockView(VideoChildViewHolder holder, ImageView lockView) {
            holder.lockView = lockView;
        }

        public static void setIconView(VideoChildViewHolder holder, ImageView iconView) {
            holder.iconView = iconView;
        }

        public static void setPlayView(VideoChildViewHolder holder, ImageView playView) {
            holder.playView = playView;
        }

        public static void setBottomLineView(VideoChildViewHolder holder, View bottomLineView) {
            holder.bottomLineView = bottomLineView;
        }
    }
}
