/*
 * Drives a two-level expandable list: each group is a chapter and each child is one of that
 * chapter's lessons, read from the ChaptersAndLessons data given at construction. Group rows show
 * the chapter title, an expand icon and a download icon that forwards the chapter to an optional
 * DownloadClickListener. Child rows show the lesson title, a size label and connector lines for
 * the first and last lesson. They also show a download state, looked up by matching the lesson's
 * vid against the urlid of entries in the activity's downloadedPdfs list. Both row kinds are
 * recycled through holder objects kept in the view tag.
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

import app.download3.DownloadState;

import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;

import java.util.List;

public class ChapterDownloadAdapter2 extends BaseExpandableListAdapter {
    public List<ChaptersAndLessons.ListBean> chapters;
    /**
     * Optional; when it is null, taps on a chapter's download icon are ignored.
     */
    public DownloadClickListener cacheAdapter;

    public ChapterClassDowloadActivity activity;

    public void setCacheAdapter(DownloadClickListener cacheAdapter) {
        this.cacheAdapter = cacheAdapter;
    }

    /**
     * Null data leaves chapters null; getGroupCount then returns 0, so the list asks for no groups
     * or children and the other methods that index chapters are not reached.
     */
    public ChapterDownloadAdapter2(ChapterClassDowloadActivity activity, ChaptersAndLessons data) {

        this.activity = activity;
        if (data != null)
            chapters = data.getList();
        else
            chapters = null;
    }

    @Override
    public Object getChild(int i, int i1) {
        return chapters.get(i).getOnelist().get(i1);
    }

    @Override
    public long getChildId(int i, int i1) {
        // Child ids are only positions within their group, so they are unique per group, not
        // across the whole list.
        return i1;
    }

    @Override
    public View getChildView(int i, final int i1, boolean b, View view, ViewGroup viewGroup) {
        final ChildViewHolder childViewHolder;
        if (null == view) {
            // Inflated with a null parent, so the layout's root layout parameters are not resolved
            // against the list.
            view = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_three, null);
            childViewHolder = new ChildViewHolder();
            ChildViewHolder.setPointLine(childViewHolder, view.findViewById(R.id.point_line));
            ChildViewHolder.setPointOnLine(childViewHolder, view.findViewById(R.id.point_on_line));
            ChildViewHolder.setTitle(childViewHolder, (TextView) view.findViewById(R.id.point_title));
            ChildViewHolder.setSizeView(childViewHolder, (TextView) view.findViewById(R.id.void_size));
            ChildViewHolder.setDownloadImage(childViewHolder, (ImageView) view.findViewById(R.id.void_down_image));
            ChildViewHolder.setStateView(childViewHolder, (TextView) view.findViewById(R.id.down_state));
            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }
        final ChaptersAndLessons.ListBean.OnelistBean bean = (ChaptersAndLessons.ListBean.OnelistBean) getChild(i, i1);


        // Each bind first resets to the "not downloaded" look, because a recycled row may still
        // show another lesson's state and updateDownloadState only changes rows that match a
        // download entry.
        ChildViewHolder.getDownloadImage(childViewHolder).setVisibility(View.VISIBLE);
        ChildViewHolder.getStateView(childViewHolder).setVisibility(View.GONE);
        ChildViewHolder.getTitle(childViewHolder).setText(bean.getTitle());
        // The first child hides pointOnLine and the last child hides pointLine. With three
        // lessons, index 0 hides pointOnLine, index 2 hides pointLine and index 1 shows both. A
        // single lesson hides both.
        if (i1 == 0) {
            ChildViewHolder.getPointOnLine(childViewHolder).setVisibility(View.GONE);
        } else {
            ChildViewHolder.getPointOnLine(childViewHolder).setVisibility(View.VISIBLE);
        }
        if (i1 == chapters.get(i).getOnelist().size() - 1) {
            ChildViewHolder.getPointLine(childViewHolder).setVisibility(View.GONE);
        } else {
            ChildViewHolder.getPointLine(childViewHolder).setVisibility(View.VISIBLE);
        }

        // A size of exactly "0" is shown as a blank label.
        ChildViewHolder.getSizeView(childViewHolder).setText(bean.getKejian_size().equals("0") ? "" : bean.getKejian_size());

        updateDownloadState(bean, childViewHolder);

        return view;
    }

    @Override
    public int getChildrenCount(int i) {
        // A chapter whose lesson list is null reports 0 children, so getChildView is never called
        // for it.
        return chapters.get(i).getOnelist() != null ? chapters.get(i).getOnelist().size() : 0;
    }

    @Override
    public Object getGroup(int i) {
        return chapters.get(i);
    }

    @Override
    public int getGroupCount() {
        // Null chapters yields 0 groups, which keeps every other index-based method from being
        // reached.
        return chapters != null ? chapters.size() : 0;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        final GroupViewHolder groupViewHolder;
        if (null == view) {

            view = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_one, null);
            groupViewHolder = new GroupViewHolder();
            GroupViewHolder.setExpandIcon(groupViewHolder, (ImageView) view.findViewById(R.id.chapter_expaland));
            GroupViewHolder.setDownloadIcon(groupViewHolder, (ImageView) view.findViewById(R.id.chapter_down_image));
            GroupViewHolder.setTitleView(groupViewHolder, (TextView) view.findViewById(R.id.title));
            view.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) view.getTag();
        }
        final ChaptersAndLessons.ListBean LessonData = (ChaptersAndLessons.ListBean) getGroup(i);
        GroupViewHolder.getTitleView(groupViewHolder).setText(LessonData.getOne());

        // Chapters flagged isdownall hide their download icon; all others show it.
        if (LessonData.isIsdownall()) {
            GroupViewHolder.getDownloadIcon(groupViewHolder).setVisibility(View.GONE);
        } else {
            GroupViewHolder.getDownloadIcon(groupViewHolder).setVisibility(View.VISIBLE);
        }


        // b is the expanded flag passed by the list, so the icon switches between two images as
        // the group opens and closes.
        if (b) {
            GroupViewHolder.getExpandIcon(groupViewHolder).setImageResource(R.mipmap.siecondaryconnd);
        } else {
            GroupViewHolder.getExpandIcon(groupViewHolder).setImageResource(R.mipmap.siecondaryconjd);
        }
        // The listener is set again on every bind and captures this bind's LessonData, so a
        // recycled group view always reports the chapter it currently shows.
        GroupViewHolder.getDownloadIcon(groupViewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cacheAdapter != null) {
                    cacheAdapter.onDownloadClick(LessonData);
                }
            }
        });
        return view;

    }

    @Override
    public boolean hasStableIds() {
        // Returning false matches the position-based ids above, which do not survive changes to
        // the data.
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }


    //下载点击事件回调
    public interface DownloadClickListener {
        /**
         * Receives the whole chapter whose download icon was tapped, not a single lesson.
         */
        void onDownloadClick(ChaptersAndLessons.ListBean listBean);
    }

    /**
     * Scans every entry in activity.downloadedPdfs and acts on each one whose urlid equals the
     * lesson's vid, so if several match, the last one's state is what remains shown. With no
     * match, the defaults set in getChildView stay in place. WAITING, STARTED, ERROR and STOPPED
     * all hide the download icon and show the same in-progress label. FINISHED shows a different,
     * completed label.
     */
    public final void updateDownloadState(ChaptersAndLessons.ListBean.OnelistBean bean, ChildViewHolder holder) {
        for (int i = 0; i < activity.downloadedPdfs.size(); i++) {
            if (TextUtils.equals(activity.downloadedPdfs.get(i).getUrlid(), bean.getVid())) {
                DownloadState state = activity.downloadedPdfs.get(i).getState();
                switch (state) {
                    case WAITING:
                        ChildViewHolder.getDownloadImage(holder).setVisibility(View.GONE);
                        ChildViewHolder.getStateView(holder).setVisibility(View.VISIBLE);
                        ChildViewHolder.getStateView(holder).setText("离线中");
                        break;
                    case STARTED:
                        ChildViewHolder.getDownloadImage(holder).setVisibility(View.GONE);
                        ChildViewHolder.getStateView(holder).setVisibility(View.VISIBLE);
                        ChildViewHolder.getStateView(holder).setText("离线中");
                        break;
                    case ERROR:
                        ChildViewHolder.getDownloadImage(holder).setVisibility(View.GONE);
                        ChildViewHolder.getStateView(holder).setVisibility(View.VISIBLE);
                        ChildViewHolder.getStateView(holder).setText("离线中");
                        break;
                    case STOPPED:
                        ChildViewHolder.getDownloadImage(holder).setVisibility(View.GONE);
                        ChildViewHolder.getStateView(holder).setVisibility(View.VISIBLE);
                        ChildViewHolder.getStateView(holder).setText("离线中");
                        break;
                    case FINISHED:
                        ChildViewHolder.getDownloadImage(holder).setVisibility(View.GONE);
                        ChildViewHolder.getStateView(holder).setVisibility(View.VISIBLE);
                        ChildViewHolder.getStateView(holder).setText("已离线");
                        break;
                    // Any other state puts back the same look that getChildView sets before the
                    // scan: the icon is visible and the state text is hidden and cleared.
                    default:
                        ChildViewHolder.getDownloadImage(holder).setVisibility(View.VISIBLE);
                        ChildViewHolder.getStateView(holder).setVisibility(View.GONE);
                        ChildViewHolder.getStateView(holder).setText("");
                        break;
                }
            }
        }

    }

    /**
     * Caches a chapter row's title, download icon and expand icon so getGroupView can reuse them
     * from the view tag.
     */
    public class GroupViewHolder {
        public TextView titleView;
        public ImageView downloadIcon;
        public ImageView expandIcon;

        public static TextView getTitleView(GroupViewHolder instance) {
            return instance.titleView;
        }

        public static ImageView getDownloadIcon(GroupViewHolder instance) {
            return instance.downloadIcon;
        }

        public static ImageView getExpandIcon(GroupViewHolder instance) {
            return instance.expandIcon;
        }

        public static void setTitleView(GroupViewHolder instance, TextView value) {
            instance.titleView = value;
        }

        public static void setDownloadIcon(GroupViewHolder instance, ImageView value) {
            instance.downloadIcon = value;
        }

        public static void setExpandIcon(GroupViewHolder instance, ImageView value) {
            instance.expandIcon = value;
        }
    }

    /**
     * Caches a lesson row's two connector lines, title, size label, download icon and state label
     * for reuse from the view tag.
     */
    public class ChildViewHolder {
        public View pointLine;
        public View pointOnLine;
        public TextView title;
        public TextView sizeView;
        public ImageView downloadImage;
        public TextView stateView;

        public static TextView getTitle(ChildViewHolder instance) {
            return instance.title;
        }

        public static View getPointOnLine(ChildViewHolder instance) {
            return instance.pointOnLine;
        }

        public static ImageView getDownloadImage(ChildViewHolder instance) {
            return instance.downloadImage;
        }

        public static View getPointLine(ChildViewHolder instance) {
            return instance.pointLine;
        }

        public static TextView getSizeView(ChildViewHolder instance) {
            return instance.sizeView;
        }

        public static TextView getStateView(ChildViewHolder instance) {
            return instance.stateView;
        }

        public static void setTitle(ChildViewHolder instance, TextView value) {
            instance.title = value;
        }

        public static void setPointOnLine(ChildViewHolder instance, View value) {
            instance.pointOnLine = value;
        }

        public static void setDownloadImage(ChildViewHolder instance, ImageView value) {
            instance.downloadImage = value;
        }

        public static void setPointLine(ChildViewHolder instance, View value) {
            instance.pointLine = value;
        }

        public static void setSizeView(ChildViewHolder instance, TextView value) {
            instance.sizeView = value;
        }

        public static void setStateView(ChildViewHolder instance, TextView value) {
            instance.stateView = value;
        }
    }

}
