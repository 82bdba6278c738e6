/*
 * Drives the chapter download screen as a three-level tree: chapters (ListBean) are the outer
 * groups, each of their OnelistBean entries is an outer child row drawn as its own one-group
 * ExpandableListView through ChildAdapter, and that nested list's children are TwolistBean items.
 * Taps on a download icon go to GroupDownloadListener for a chapter or OnChildDownloadListener for
 * a nested header. Item taps go to ChildSelectListener with all three indices. Each item's label
 * comes from updateChildState, which matches the item's vid against the activity's downloaded
 * video lists, so those lists must be filled before rows are bound; listeners are read at tap time
 * and skipped while null.
 */
package app.cache;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.fragments.ClassFragment;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.PrefsStore;

/**
 * 离线下载界面 章节Adapter
 */
public class ChapterDownloadAdapter4 extends BaseExpandableListAdapter {
    /**
     * 顶部课程
     */
    public List<ChaptersAndLessons.ListBean> chapters;
    /**
     * Supplies the inflater context, the dimen_55_dip row height and the downloaded video lists
     * read in updateChildState.
     */
    public ChapterClassDowloadActivity activity;
    /**
     * 顶部课程下载监听
     */
    public GroupDownloadListener groupDownloadListener;
    /**
     * Notified when an item inside a nested list is tapped.
     */
    public ChildSelectListener childClickListener;

    /**
     * A null chapterList leaves chapters null, which getGroupCount reports as zero groups, so the
     * list does not ask the other group methods for positions.
     */
    public ChapterDownloadAdapter4(ChapterClassDowloadActivity activity, ChaptersAndLessons chapterList) {
        this.activity = activity;
        //大章节
        if (chapterList != null) {
            chapters = chapterList.getList();
        } else {
            chapters = null;
        }
    }

    @Override
    public int getGroupCount() {
        return chapters != null ? chapters.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each OnelistBean of a chapter becomes one outer child row; a null list counts as none.
        return chapters.get(groupPosition).getOnelist() != null ? chapters.get(groupPosition).getOnelist().size() : 0;
    }

    @Override
    public ChaptersAndLessons.ListBean getGroup(int groupPosition) {
        return chapters.get(groupPosition);
    }

    @Override
    public ChaptersAndLessons.ListBean.OnelistBean getChild(int groupPosition, int childPosition) {
        return chapters.get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list does not expect ids
        // to survive data changes.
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

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_one, null);
            holder = new GroupViewHolder();
            holder.expandIcon = (ImageView) convertView.findViewById(R.id.chapter_expaland);
            holder.downloadIcon = (ImageView) convertView.findViewById(R.id.chapter_down_image);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        //标题
        holder.titleText.setText(getGroup(groupPosition).getOne());
        // The expand icon is chosen from isExpanded on every bind, because a recycled row keeps
        // its last image.
        if (isExpanded) {
            holder.expandIcon.setImageResource(R.mipmap.siecondaryconnd);
        } else {
            holder.expandIcon.setImageResource(R.mipmap.siecondaryconjd);
        }
        // Chapters flagged isIsdownall hide their download icon; the others show it.
        if (getGroup(groupPosition).isIsdownall()) {
            //已下载 则隐藏
            holder.downloadIcon.setVisibility(View.GONE);
        } else {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on each bind so it uses this row's groupPosition rather than
        // the one the recycled view last showed.
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupDownloadListener != null) {
                    groupDownloadListener.onGroupDownload(getGroup(groupPosition));
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is not reused here: every call builds a new nested ExpandableListView whose
        // adapter holds only this OnelistBean, so inside it the group index is always 0.
        final ExpandableListView expandableListView = createExpandableListView();
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean> sections = new ArrayList<>();
        final ChaptersAndLessons.ListBean.OnelistBean child = getChild(groupPosition, childPosition);
        sections.add(child);
        // childAdapter is overwritten on every call, so it refers only to the adapter of the most
        // recently bound child row.
        childAdapter = new ChildAdapter(sections);
        expandableListView.setAdapter(childAdapter);
        // Reports the outer group and child positions plus the item index inside the nested list;
        // returning false lets the nested list go on with its own click handling.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int sectionGroupPosition, int sectionChildPosition, long id) {
                if (childClickListener != null) {
                    childClickListener.onChildSelected(groupPosition, childPosition, sectionChildPosition);
                }
                return false;
            }
        });
        // The nested list sits inside a list row and gets a fixed height: on expand it grows to
        // one header row plus one row per TwolistBean, e.g. 3 items give (3 + 1) × dimen_55_dip,
        // and the open state is stored on the bean with setChechk(true).
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (child.getTwolist().size() + 1) * (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));
                expandableListView.setLayoutParams(params);
                child.setChechk(true);
            }
        });
        // On collapse the height drops back to the single header row and the stored open state is
        // cleared.
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));
                expandableListView.setLayoutParams(params);
                child.setChechk(false);
            }
        });
        // Restores the stored open state after the listeners are attached, so expandGroup(0) also
        // applies the expanded height; the new view starts at one row high from
        // createExpandableListView.
        if (child.isChechk()) {
            expandableListView.expandGroup(0);
        } else {
            expandableListView.collapseGroup(0);
        }
        return expandableListView;
    }

    /**
     * 创建一个ListView
     */
    public ExpandableListView createExpandableListView() {
        // The starting height is one dimen_55_dip row, matching the collapsed state; the divider
        // and default group indicator are removed since the nested rows carry their own divider
        // view and indicator icon.
        ExpandableListView listView = new ExpandableListView(activity);
        listView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.dimen_55_dip)));
        listView.setDividerHeight(0);
        listView.setGroupIndicator(null);
        return listView;
    }

    public void setGroupDownloadListener(GroupDownloadListener downloadListener) {
        this.groupDownloadListener = downloadListener;
    }

    /**
     * 顶部课程 下载回调
     */
    public interface GroupDownloadListener {
        /**
         * 下载顶部课程
         *
         * @param group 课程
         */
        void onGroupDownload(ChaptersAndLessons.ListBean group);
    }

    /**
     * Notified with the whole OnelistBean when a nested header's download icon is tapped.
     */
    public OnChildDownloadListener childDownloadListener;
    /**
     * Guide popup, rebuilt on every nested item bind and shown only while ClassFragment.isFirstIn
     * is true.
     */
    public ClassFragment.ChapterPopup downloadHelper;
    public PrefsStore popupTip;

    /**
     * Adapter for one nested list: its groups are the OnelistBean entries it is given, one per
     * instance from getChildView, and its children are each entry's TwolistBean items.
     */
    public class ChildAdapter extends BaseExpandableListAdapter {
        public ArrayList<ChaptersAndLessons.ListBean.OnelistBean> sections;

        public ChildAdapter(ArrayList<ChaptersAndLessons.ListBean.OnelistBean> list) {
            this.sections = list;
        }

        @Override
        public int getGroupCount() {
            return sections != null ? sections.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return sections.get(groupPosition).getTwolist() != null ? sections.get(groupPosition).getTwolist().size() : 0;
        }

        @Override
        public ChaptersAndLessons.ListBean.OnelistBean getGroup(int groupPosition) {
            // Returns null instead of indexing when there are no entries.
            return sections != null && sections.size() > 0 ? sections.get(groupPosition) : null;
        }

        @Override
        public ChaptersAndLessons.ListBean.OnelistBean.TwolistBean getChild(int groupPosition, int childPosition) {
            // Returns null when the entry has no items; any other childPosition must lie within
            // the TwolistBean list.
            return sections.get(groupPosition).getTwolist() != null && sections.get(groupPosition).getTwolist().size() > 0 ? sections.get(groupPosition).getTwolist().get(childPosition) : null;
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

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            KnobViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_two, null);
                holder = new KnobViewHolder();
                holder.expandIcon = (ImageView) convertView.findViewById(R.id.knob_down_image);
                holder.indicatorIcon = (ImageView) convertView.findViewById(R.id.konb_expland);
                holder.titleText = (TextView) convertView.findViewById(R.id.knobtitle);
                holder.divider = convertView.findViewById(R.id.knob_line);
                convertView.setTag(holder);
            } else {
                holder = (KnobViewHolder) convertView.getTag();
            }
            // The title and divider follow the nested group's open state; the divider shows only
            // while it is open.
            holder.titleText.setText(sections.get(groupPosition).getTwo());
            if (isExpanded) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.indicatorIcon.setImageResource(R.mipmap.siecondaryconn);
            } else {
                holder.divider.setVisibility(View.GONE);
                holder.indicatorIcon.setImageResource(R.mipmap.siecondaryconj);
            }
            // Entries flagged isIsdownall hide the knob_down_image icon, which is the tap target
            // for OnChildDownloadListener.
            if (sections.get(groupPosition).isIsdownall()) {
                //已下载
                holder.expandIcon.setVisibility(View.GONE);
            } else {
                holder.expandIcon.setVisibility(View.VISIBLE);
            }
            // Rebound on each call so the listener uses the current groupPosition.
            holder.expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childDownloadListener != null) {
                        childDownloadListener.onChildDownload(sections.get(groupPosition));
                    }
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_three, null);
                holder = new ChildViewHolder();
                holder.divider = convertView.findViewById(R.id.point_line);
                holder.title = (TextView) convertView.findViewById(R.id.point_title);
                holder.sizeText = (TextView) convertView.findViewById(R.id.void_size);
                holder.downloadIcon = (ImageView) convertView.findViewById(R.id.void_down_image);
                holder.stateText = (TextView) convertView.findViewById(R.id.down_state);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            holder.title.setText(getChild(groupPosition, childPosition).getTitle());

            // A size string of "0" is shown blank; the bean must supply a non-null size string
            // here.
            holder.sizeText.setText(getChild(groupPosition, childPosition).getVideo_size().equals("0") ? "" : getChild(groupPosition, childPosition).getVideo_size());
            // Resets the row to its not-downloaded look first, because a recycled row keeps the
            // previous item's state and updateChildState changes nothing when no download matches.
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.stateText.setVisibility(View.GONE);

            // The last item hides its divider; e.g. with 3 items, position 2 shows no line.
            if (childPosition == sections.get(groupPosition).getTwolist().size() - 1) {
                //最后一个
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            //引导
            downloadHelper = new ClassFragment.ChapterPopup(activity);
            popupTip = new PrefsStore(activity, null, 0);

            // Only the first item row shows the guide popup, and only while the static flag is
            // true; clearing it stops later binds from showing it again.
            if (childPosition == 0 && ClassFragment.isFirstIn) {
                //弹出缓存
                downloadHelper.showAsDropDown(holder.title, 0, 0, Gravity.RIGHT);
                ClassFragment.isFirstIn = false;
            }
            //当展开时 更新下载状态
            updateChildState(getChild(groupPosition, childPosition), holder);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Views of one item row from item_chapter_down_three.
         */
        public class ChildViewHolder {
            public TextView title;
            public ImageView downloadIcon;
            public View divider;
            public TextView sizeText;
            public TextView stateText;
        }

        /**
         * Views of a nested header row from item_chapter_down_two.
         */
        public class KnobViewHolder {
            public TextView titleText;
            public ImageView indicatorIcon;
            public View divider;
            public ImageView expandIcon;
        }

        /**
         * 更新Child状态
         */
        public final void updateChildState(ChaptersAndLessons.ListBean.OnelistBean.TwolistBean child, ChildViewHolder holder) {
            // When activity.videoSource is 3 the item's vid is compared with getTvid of
            // downloadedBjyVideos, otherwise with getUrlid of downloadedVideos; every matching
            // entry is applied in turn, so the last match decides the row.
            if (activity.videoSource == 3) {
                for (int i = 0; i < activity.downloadedBjyVideos.size(); i++) {
                    if (TextUtils.equals(activity.downloadedBjyVideos.get(i).getTvid(), child.getVid())) {
                        // States 0 to 3 all show the caching label and state 4 the cached label,
                        // each hiding the download icon; any other state brings the icon back and
                        // clears the label.
                        switch (activity.downloadedBjyVideos.get(i).getState()) {
                            case 0:
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.stateText.setVisibility(View.VISIBLE);
                                holder.stateText.setText("缓存中");
                                break;
                            case 1:
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.stateText.setVisibility(View.VISIBLE);
                                holder.stateText.setText("缓存中");
                                break;
                            case 2:
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.stateText.setVisibility(View.VISIBLE);
                                holder.stateText.setText("缓存中");
                                break;
                            case 4:
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.stateText.setVisibility(View.VISIBLE);
                                holder.stateText.setText("已缓存");
                                break;
                            case 3:
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.stateText.setVisibility(View.VISIBLE);
                                holder.stateText.setText("缓存中");
                                break;
                            default:
                                //显示添加
                                holder.downloadIcon.setVisibility(View.VISIBLE);
                                holder.stateText.setVisibility(View.GONE);
                                holder.stateText.setText("");
                                break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < activity.downloadedVideos.size(); i++) {
                    if (TextUtils.equals(activity.downloadedVideos.get(i).getUrlid(), child.getVid())) {
                        // STOPPED, WAITING, STARTED and ERROR all hide the download icon and show
                        // the caching label; only FINISHED shows the cached label.
                        switch (activity.downloadedVideos.get(i).getState()) {
                            case STOPPED:
                                //停止
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.stateText.setVisibility(View.VISIBLE);
                                holder.stateText.setText("缓存中");
                                break;
                            case WAITING:
                                //等待
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.stateText.setVisibility(View.VISIBLE);
                                holder.stateText.setText("缓存中");
                                break;
                            case STARTED:
                                //下载中
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.stateText.setVisibility(View.VISIBLE);
                                holder.stateText.setText("缓存中");
                                break;
                            case FINISHED:
                                //下载完成
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.stateText.setVisibility(View.VISIBLE);
                                holder.stateText.setText("已缓存");
                                break;
                            case ERROR:
                                //下载错误
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.stateText.setVisibility(View.VISIBLE);
                                holder.stateText.setText("缓存中");
                                break;
                            default:
                                //显示添加
                                holder.downloadIcon.setVisibility(View.VISIBLE);
                                holder.stateText.setVisibility(View.GONE);
                                holder.stateText.setText("");
                                break;
                        }
                    }
                }
            }
        }
    }

    public ChildAdapter childAdapter;

    /**
     * Views of a chapter row from item_chapter_down_one.
     */
    public class GroupViewHolder {
        public TextView titleText;
        public ImageView downloadIcon;
        public ImageView expandIcon;
    }

    public void setChildSelectListener(ChildSelectListener downloadListener) {
        this.childClickListener = downloadListener;
    }

    public void setChildDownloadListener(OnChildDownloadListener downloadListener) {
        this.childDownloadListener = downloadListener;
    }

    /**
     * Positions arrive as outer group, outer child, then the item index inside that child's nested
     * list.
     */
    public interface ChildSelectListener {
        /**
         * 选中课程
         */
        void onChildSelected(int groupPosition, int childPosition, int sectionPosition);
    }

    /**
     * Receives the whole OnelistBean, not a single item.
     */
    public interface OnChildDownloadListener {
        /**
         * 下载课程
         */
        void onChildDownload(ChaptersAndLessons.ListBean.OnelistBean parent);
    }
}
