/*
 * Feeds an expandable list with chapters as groups and their lessons as children, both taken from
 * the ChaptersAndLessons object given to the constructor. A group row shows the chapter title and
 * an arrow that follows the expanded state. It also shows a download icon, hidden once the chapter
 * is fully downloaded, whose taps pass the chapter to the listener set through setClickListener. A
 * child row draws one step of a dot-and-line timeline, the video size and a download status. That
 * status comes from the owning activity's lists of downloaded videos, and activity.videoSource
 * picks which list is searched. popupWindow must be assigned before the first lesson row is drawn
 * while ClassFragment.isFirstIn is still true.
 */
package app.cache;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;

import java.util.List;

import app.download3.DownloadState;

public class ChapterDownloadAdapter extends BaseExpandableListAdapter {
    /**
     * Null when the constructor got null; only getGroupCount checks for that, and the other
     * accessors are reached only after it reports at least one group.
     */
    public List<ChaptersAndLessons.ListBean> groups;//章
    public ChapterClassDowloadActivity activity;
    /**
     * Stays null until setClickListener is called; while null, taps on a chapter's download icon
     * do nothing.
     */
    public DownloadClickListener clickListener;

    public ChapterDownloadAdapter(ChapterClassDowloadActivity activity, ChaptersAndLessons chaptersAndLessons) {
        this.activity = activity;
        if (chaptersAndLessons != null) {
            groups = chaptersAndLessons.getList();
        } else {
            groups = null;
        }
    }

    /**
     * Never set here; it is dereferenced in getChildView the first time a first lesson is drawn
     * while ClassFragment.isFirstIn is true.
     */
    public ClassFragment.ChapterPopup popupWindow;


    @Override
    public int getGroupCount() {
        // Reporting zero groups for a null list keeps the list view from asking for any group or
        // child.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A chapter whose lesson list is null reports no children, so getChild and getChildView
        // are never asked for its rows.
        return groups.get(groupPosition).getOnelist() != null ? groups.get(groupPosition).getOnelist().size() : 0;
    }

    @Override
    public Object getGroup(int i) {
        return groups.get(i);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getGroupId(int i) {
        // Positions serve as IDs; hasStableIds returns false, so the list does not expect them to
        // survive data changes.
        return i;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is used, so the first lesson of every chapter shares ID 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        final GroupViewHolder groupViewHolder;
        // A recycled row already carries its holder in the tag, so the findViewById lookups run
        // only when a row is first inflated.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_one, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.setExpandIcon((ImageView) view.findViewById(R.id.chapter_expaland));
            groupViewHolder.setDownloadIcon((ImageView) view.findViewById(R.id.chapter_down_image));
            groupViewHolder.setTitleText((TextView) view.findViewById(R.id.title));
            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }

        final ChaptersAndLessons.ListBean listBean = (ChaptersAndLessons.ListBean) getGroup(groupPosition);
        groupViewHolder.getTitleText().setText(listBean.getOne());

        // Hiding the icon for a fully downloaded chapter also removes the only way to start its
        // download from this row.
        if (listBean.isIsdownall()) {
            groupViewHolder.getDownloadIcon().setVisibility(View.GONE);
        } else {
            groupViewHolder.getDownloadIcon().setVisibility(View.VISIBLE);
        }
        //控制向上向下箭头
        if (b) {
            groupViewHolder.getExpandIcon().setImageResource(R.mipmap.siecondaryconnd);
        } else {
            groupViewHolder.getExpandIcon().setImageResource(R.mipmap.siecondaryconjd);
        }
        //设置下载按钮
        groupViewHolder.getDownloadIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onDownloadClick(listBean);
                }
            }
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        final ChildViewHolder childViewHolder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_three, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.setPointLine(view.findViewById(R.id.point_line));
            childViewHolder.setPointOnLine(view.findViewById(R.id.point_on_line));
            childViewHolder.setTitle((TextView) view.findViewById(R.id.point_title));
            childViewHolder.setSizeText((TextView) view.findViewById(R.id.void_size));
            childViewHolder.setDownloadImage((ImageView) view.findViewById(R.id.void_down_image));
            childViewHolder.setStateText((TextView) view.findViewById(R.id.down_state));
            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }
        ChaptersAndLessons.ListBean.OnelistBean childData = (ChaptersAndLessons.ListBean.OnelistBean) getChild(groupPosition, childPosition);
        //默认首先是下载图标出现，下面根据下载状态来改变
        childViewHolder.getDownloadImage().setVisibility(View.VISIBLE);
        childViewHolder.getStateText().setVisibility(View.GONE);
        childViewHolder.getTitle().setText(childData.getTitle());
        // The first lesson hides the upper part of the timeline; with a single lesson both this
        // and the lower line are hidden.
        if (childPosition == 0) {
            childViewHolder.getPointOnLine().setVisibility(View.GONE);
        } else {
            childViewHolder.getPointOnLine().setVisibility(View.VISIBLE);
        }

        // Clearing the static flag makes the popup appear only once, beside the first lesson drawn
        // after the flag was set, whichever chapter that is.
        if (childPosition == 0 && ClassFragment.isFirstIn) {
            popupWindow.showAsDropDown(childViewHolder.getTitle(), 0, 0, 5);
            ClassFragment.isFirstIn = false;
        }

        // The last lesson hides the connecting line; with three lessons, position 2 hides it.
        if (childPosition == groups.get(groupPosition).getOnelist().size() - 1) {
            childViewHolder.getPointLine().setVisibility(View.GONE);
        } else {
            childViewHolder.getPointLine().setVisibility(View.VISIBLE);
        }
        // A size of "0" leaves the size label blank instead of printing 0.
        childViewHolder.getSizeText().setText(childData.getVideo_size().equals("0") ? "" : childData.getVideo_size());
        bindChildState(childData, childViewHolder);
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    //组视图item
    public class GroupViewHolder {
        public ImageView getExpandIcon() {
            return expandIcon;
        }

        public void setExpandIcon(ImageView expandIcon) {
            this.expandIcon = expandIcon;
        }

        public ImageView getDownloadIcon() {
            return downloadIcon;
        }

        public void setDownloadIcon(ImageView downloadIcon) {
            this.downloadIcon = downloadIcon;
        }

        public TextView getTitleText() {
            return titleText;
        }

        public void setTitleText(TextView titleText) {
            this.titleText = titleText;
        }

        /**
         * Filled once when the row is inflated and reused while the row is recycled.
         */
        public ImageView expandIcon;
        public ImageView downloadIcon;
        public TextView titleText;

    }

    //子视图item
    public class ChildViewHolder {
        /**
         * Filled once per inflated lesson row; the two line views form the timeline connecting
         * adjacent lessons.
         */
        public View pointLine;//点的线
        public View pointOnLine;//点
        public TextView title;//标题
        public TextView sizeText;//大小
        public ImageView downloadImage;//下载图标
        public TextView stateText;//下载状态

        public TextView getTitle() {
            return title;
        }

        public void setTitle(TextView title) {
            this.title = title;
        }

        public View getPointOnLine() {
            return pointOnLine;
        }

        public void setPointOnLine(View pointOnLine) {
            this.pointOnLine = pointOnLine;
        }

        public ImageView getDownloadImage() {
            return downloadImage;
        }

        public void setDownloadImage(ImageView downloadImage) {
            this.downloadImage = downloadImage;
        }

        public View getPointLine() {
            return pointLine;
        }

        public void setPointLine(View pointLine) {
            this.pointLine = pointLine;
        }

        public TextView getSizeText() {
            return sizeText;
        }

        public void setSizeText(TextView sizeText) {
            this.sizeText = sizeText;
        }

        public TextView getStateText() {
            return stateText;
        }

        public void setStateText(TextView stateText) {
            this.stateText = stateText;
        }
    }

    /**
     * Scans every download record and compares its id with the lesson's vid. Each match overwrites
     * the views, so with duplicate records the last one wins, and with none the caller's defaults
     * remain. When videoSource is 3 the activity's downloadedBjyVideos are searched by getTvid
     * with integer states; otherwise downloadedVideos are searched by getUrlid with DownloadState
     * values.
     */
    public final void bindChildState(ChaptersAndLessons.ListBean.OnelistBean childData, ChildViewHolder childViewHolder) {
        if (activity.videoSource == 3) {
            for (int i = 0; i < activity.downloadedBjyVideos.size(); i++) {
                //根据vid匹配下载记录
                if (TextUtils.equals(activity.downloadedBjyVideos.get(i).getTvid(), childData.getVid())) {
                    int state = activity.downloadedBjyVideos.get(i).getState();
                    // States 0 to 3 all show the in-progress label "离线中", 4 shows "已离线", and any
                    // other value brings the download icon back.
                    switch (state) {
                        case 0:
                            childViewHolder.getDownloadImage().setVisibility(View.GONE);
                            childViewHolder.getStateText().setVisibility(View.VISIBLE);
                            childViewHolder.getStateText().setText("离线中");
                            break;
                        case 1:
                            childViewHolder.getDownloadImage().setVisibility(View.GONE);
                            childViewHolder.getStateText().setVisibility(View.VISIBLE);
                            childViewHolder.getStateText().setText("离线中");
                            break;
                        case 2:
                            childViewHolder.getDownloadImage().setVisibility(View.GONE);
                            childViewHolder.getStateText().setVisibility(View.VISIBLE);
                            childViewHolder.getStateText().setText("离线中");
                            break;
                        case 3:
                            childViewHolder.getDownloadImage().setVisibility(View.GONE);
                            childViewHolder.getStateText().setVisibility(View.VISIBLE);
                            childViewHolder.getStateText().setText("离线中");
                            break;
                        case 4:
                            childViewHolder.getDownloadImage().setVisibility(View.GONE);
                            childViewHolder.getStateText().setVisibility(View.VISIBLE);
                            childViewHolder.getStateText().setText("已离线");
                            break;
                        default:
                            childViewHolder.getDownloadImage().setVisibility(View.VISIBLE);
                            childViewHolder.getStateText().setVisibility(View.GONE);
                            childViewHolder.getStateText().setText("");
                            break;
                    }
                }
            }
        } else {
            for (int i = 0; i < activity.downloadedVideos.size(); i++) {
                //根据vid匹配下载记录
                if (TextUtils.equals(activity.downloadedVideos.get(i).getUrlid(), childData.getVid())) {
                    DownloadState state = activity.downloadedVideos.get(i).getState();
                    // ERROR and STOPPED show the same in-progress label as WAITING and STARTED;
                    // only FINISHED shows "已离线" and hides the icon.
                    switch (state) {
                        case WAITING:
                            childViewHolder.getDownloadImage().setVisibility(View.GONE);
                            childViewHolder.getStateText().setVisibility(View.VISIBLE);
                            childViewHolder.getStateText().setText("离线中");
                            break;
                        case STARTED:
                            childViewHolder.getDownloadImage().setVisibility(View.GONE);
                            childViewHolder.getStateText().setVisibility(View.VISIBLE);
                            childViewHolder.getStateText().setText("离线中");
                            break;
                        case ERROR:
                            childViewHolder.getDownloadImage().setVisibility(View.GONE);
                            childViewHolder.getStateText().setVisibility(View.VISIBLE);
                            childViewHolder.getStateText().setText("离线中");
                            break;
                        case STOPPED:
                            childViewHolder.getDownloadImage().setVisibility(View.GONE);
                            childViewHolder.getStateText().setVisibility(View.VISIBLE);
                            childViewHolder.getStateText().setText("离线中");
                            break;
                        case FINISHED:
                            childViewHolder.getDownloadImage().setVisibility(View.GONE);
                            childViewHolder.getStateText().setVisibility(View.VISIBLE);
                            childViewHolder.getStateText().setText("已离线");
                            break;
                        default:
                            childViewHolder.getDownloadImage().setVisibility(View.VISIBLE);
                            childViewHolder.getStateText().setVisibility(View.GONE);
                            childViewHolder.getStateText().setText("");
                            break;
                    }

                }
            }
        }
    }


    public void setClickListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    //下载点击事件
    public interface DownloadClickListener {
        /**
         * Receives the chapter whose download icon was tapped.
         */
        public void onDownloadClick(ChaptersAndLessons.ListBean data);
    }
}
