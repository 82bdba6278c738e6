/*
 * Shows a three-level download list for one of two data sources, chosen by the type field: chapter
 * data (ClassListBaen: fst, snd, trd) or live playback data (LivePlayback: list, onelist,
 * twolist). The outer adapter draws the first-level rows itself. For each second-level item,
 * getChildView builds a new nested ExpandableListView, and its ChildListAdapter holds that item as
 * its only group, with the item's third-level entries as children. Each nested list starts one row
 * tall and is resized when its group expands or collapses, and the item's check flag records that
 * state so a rebuilt row can restore it. Download buttons report the bound bean to groupListener
 * or itemListener, third-level clicks go to childClickListener, and third-level rows take their
 * status from the activity's downloadedPdfs list.
 */
package app.cache;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.LivePlayback;
import com.prisavan.offline.activity.SelectCourseListActivity;

import java.util.ArrayList;

import app.download3.DownloadState;

/**
 * 章节多级列表 适配器
 */

public class DownloadListAdapter extends BaseExpandableListAdapter {

    /**
     * Selects the data source for every branch in both adapters and in the click listeners: 1
     * reads classList, 2 reads livePlayback. Any other value gives zero groups and null items.
     */
    public int type;//1为章节 ，2为直播回放
    /**
     * Set only by the first constructor. When the second constructor is used this stays null.
     */
    public ClassListBaen classList;
    public LivePlayback livePlayback;
    /**
     * Used to inflate rows and read dimensions, and its downloadedPdfs list supplies the status of
     * third-level rows.
     */
    public SelectCourseListActivity activity;


    /**
     * For chapter data. livePlayback stays null, so type must be 1 for the counts and lookups to
     * read classList.
     */
    public DownloadListAdapter(SelectCourseListActivity activity, ClassListBaen classList, int type) {
        this.activity = activity;
        this.classList = classList;
        this.type =  type;
    }

    /**
     * For live playback data. classList stays null, so type must be 2 here.
     */
    public DownloadListAdapter(SelectCourseListActivity activity, LivePlayback livePlayback, int type) {
        this.activity = activity;
        this.livePlayback = livePlayback;
        this.type =  type;
    }



    /**
     * A null data object gives an empty list. Only type 1 and 2 are counted; any other type
     * reports no groups.
     */
    @Override
    public int getGroupCount() {
        if (type == 1){
            return classList == null ? 0 : classList.getFst().size();
        }else if (type == 2) {
            return livePlayback == null ? 0 : livePlayback.getList().size();
        }
        return 0;
    }

    /**
     * A null second-level list counts as zero children. classList or livePlayback itself is not
     * null-checked here.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (type == 1) {
            return classList.getFst().get(groupPosition).getSnd() == null ? 0 : classList.getFst().get(groupPosition).getSnd().size();
        }else if(type == 2){
            return livePlayback.getList().get(groupPosition).getOnelist() == null ? 0 : livePlayback.getList().get(groupPosition).getOnelist().size();
        }
        return 0;
    }

    /**
     * Returns the raw bean. getGroupView casts it according to type, so type and the bean class
     * must match.
     */
    @Override
    public Object getGroup(int groupPosition) {
        if (type == 1) {
            return classList.getFst().get(groupPosition);
        } else if (type == 2) {
            return livePlayback.getList().get(groupPosition);
        }
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (type == 1) {
            return classList.getFst().get(groupPosition).getSnd().get(childPosition);
        } else if (type == 2) {
            return livePlayback.getList().get(groupPosition).getOnelist().get(childPosition);
        }
        return null;
    }

    /**
     * Ids are plain positions and hasStableIds returns false, so the list cannot rely on ids to
     * track rows across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Only the child index is used, so children of different groups share the same ids (0, 1, 2,
     * ...).
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Builds the nested list that holds one second-level item and its third-level rows.
     */
    public ExpandableListView createListView() {
        ExpandableListView listView = new ExpandableListView(activity);
        // The starting height is exactly one row, enough for the single second-level header while
        // it is collapsed.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));
        listView.setLayoutParams(layoutParams);
        listView.setDividerHeight(0);
        // Removing the default indicator leaves the arrow ImageView in the row layout as the only
        // expand marker.
        listView.setGroupIndicator(null);
        return listView;
    }

    //组列表
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // group and group1 stay null unless type matches, and the click listener below captures
        // them in that state.
        ChapterGroupViewHolder holder;
        ClassListBaen.FstBean group = null;
        LivePlayback.ListBean group1 = null;
        // View-holder reuse: the three child views are looked up once per inflated row and kept in
        // the tag, and recycled rows take the holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_one, null);
            holder = new ChapterGroupViewHolder();
            holder.setArrowImage((ImageView) convertView.findViewById(R.id.chapter_expaland));
            holder.setDownloadImage((ImageView) convertView.findViewById(R.id.chapter_down_image));
            holder.setTitleView((TextView) convertView.findViewById(R.id.title));
            convertView.setTag(holder);
        } else {
            holder = (ChapterGroupViewHolder) convertView.getTag();
        }

        // The download button is hidden once isdownall is true for the group. Otherwise it is
        // shown again, and the explicit VISIBLE is needed because a recycled row may still carry
        // GONE from another group.
        if (type == 1) {
            group = (ClassListBaen.FstBean) getGroup(groupPosition);
            holder.getTitleView().setText(group.getName());
            if (group.isIsdownall()) {
                holder.getDownloadImage().setVisibility(View.GONE);
            } else {
                holder.getDownloadImage().setVisibility(View.VISIBLE);
            }
        } else if (type == 2) {
            group1 = (LivePlayback.ListBean) getGroup(groupPosition);
            holder.getTitleView().setText(group1.getOne());
            if (group1.isIsdownall()) {
                holder.getDownloadImage().setVisibility(View.GONE);
            } else {
                holder.getDownloadImage().setVisibility(View.VISIBLE);
            }
        }
        // The arrow image follows the expanded state that the list passes in on each bind.
        if (isExpanded) {
            holder.getArrowImage().setImageResource(R.mipmap.siecondaryconnd);
        } else {
            holder.getArrowImage().setImageResource(R.mipmap.siecondaryconjd);
        }

        // The final copies let the anonymous listener capture the bean bound in this call.
        final ClassListBaen.FstBean groupCopy = group;
        final LivePlayback.ListBean groupCopy1 = group1;
        // The listener is replaced on every bind, so a recycled row reports its current group
        // rather than the one it first showed.
        holder.getDownloadImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click is ignored. type picks which callback receives
                // the bean.
                if (groupListener != null) {
                    if (type == 1) {
                        groupListener.onGroupDownload(groupCopy);
                    } else if (type == 2) {
                        groupListener.onLiveGroupDownload(groupCopy1);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * false matches the position-based ids above.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Caches the title, download button and arrow of a first-level row.
     */
    public class ChapterGroupViewHolder {
        public TextView titleView;
        public ImageView downloadImage;
        public ImageView arrowImage;

        public TextView getTitleView() {
            return titleView;
        }

        public ImageView getDownloadImage() {
            return downloadImage;
        }

        public ImageView getArrowImage() {
            return arrowImage;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public void setDownloadImage(ImageView downloadImage) {
            this.downloadImage = downloadImage;
        }

        public void setArrowImage(ImageView arrowImage) {
            this.arrowImage = arrowImage;
        }
    }


    //子列表
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is ignored: each call builds a new nested list with its own adapter and
        // listeners, bound to this one second-level item.
        ExpandableListView listView = createListView();
        ClassListBaen.FstBean.SndBean child = null;
        LivePlayback.ListBean.OnelistBean child1 = null;
        ChildListAdapter childListAdapter = null;
        if (type == 1) {
            // The nested adapter gets a one-element list, so its only group index is 0. That is
            // why expandGroup(0) and collapseGroup(0) are used below.
            ArrayList<ClassListBaen.FstBean.SndBean> childs = new ArrayList<>();
            child = (ClassListBaen.FstBean.SndBean) getChild(groupPosition, childPosition);
            childs.add(child);
            childListAdapter = new ChildListAdapter(childs, type);
        } else if (type == 2) {
            ArrayList<LivePlayback.ListBean.OnelistBean> childs = new ArrayList<>();
            child1 = (LivePlayback.ListBean.OnelistBean) getChild(groupPosition, childPosition);
            childs.add(child1);
            childListAdapter = new ChildListAdapter(childs);
        }

        // Final copies for the listeners. Only the one matching type is non-null.
        final ClassListBaen.FstBean.SndBean secondCopy = child;
        final LivePlayback.ListBean.OnelistBean oneListCopy = child1;
        listView.setAdapter(childListAdapter);

        // Reports a third-level click in terms of the outer list.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition_, int childPosition_, long id) {
                //外部列表的选择点击实现
                if (childClickListener != null) {
                    // The outer group and child positions locate the second-level item, and
                    // childPosition_ is the index inside its third-level list. For example, the
                    // third entry of the second item in the first group arrives as (0, 1, 2).
                    childClickListener.onChildItemClick(groupPosition, childPosition, childPosition_);
                }
                // Returning false leaves the click unconsumed, so the list's own handling still
                // runs.
                return false;
            }
        });

        // Expanding the single group grows the nested list so that all rows fit, because its
        // height was fixed at one row.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition_) {
                if (type == 1) {
                    // Only the row dimension is truncated to int before multiplying. A null
                    // getTrd() counts as no third-level rows.
                    int trdCount = secondCopy.getTrd() == null ? 0 : secondCopy.getTrd().size();
                    // Example: with 3 third-level entries and a 55-pixel row, the height becomes
                    // (3 + 1) * 55 = 220, one header row plus three child rows.
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (trdCount + 1) * (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));
                    listView.setLayoutParams(layoutParams);
                    // Stores the expanded state on the bean itself, which outlives this view, so
                    // the next getChildView for this item can restore it.
                    secondCopy.setCheck(true);

                } else if (type == 2) {
                    // A null two-list counts as no rows, so the height falls back to one header
                    // row.
                    int twoCount = oneListCopy.getTwolist() == null ? 0 : oneListCopy.getTwolist().size();
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (twoCount + 1) * (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));
                    listView.setLayoutParams(layoutParams);
                    // Same state record as for type 1, kept on the live playback bean.
                    oneListCopy.setCheck(true);

                }
            }
        });

        //在二级列表收起时把高度缩到原始尺寸，并清除展开状态
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition_) {
                // Back to the single-row height of createListView.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));
                listView.setLayoutParams(layoutParams);
                if (type == 1) {
                    secondCopy.setCheck(false);
                } else if (type == 2) {
                    oneListCopy.setCheck(false);
                }
            }
        });

        // Restores the remembered state. The listeners are attached first, so expanding here also
        // runs the resize above and the list gets the height it needs.
        if (type == 1) {
            if (child.isCheck()) {
                listView.expandGroup(0);
            } else {
                listView.collapseGroup(0);
            }
        } else if (type ==2) {
            if (child1.isCheck()) {
                listView.expandGroup(0);
            } else {
                listView.collapseGroup(0);
            }
        }
        return listView;
    }

    //实现2，3级列表之间的联动效果
    public class ChildListAdapter extends BaseExpandableListAdapter {
        /**
         * Holds the chapter items for type 1. For type 2 it stays null.
         */
        public ArrayList<ClassListBaen.FstBean.SndBean> secondItems;
        /**
         * Holds the live playback items for type 2. For type 1 it stays null.
         */
        public ArrayList<LivePlayback.ListBean.OnelistBean> liveItems;

        /**
         * All branching in this adapter reads the enclosing adapter's type field.
         */
        public ChildListAdapter(ArrayList<ClassListBaen.FstBean.SndBean> listItems, int type) {
            this.secondItems = listItems;
        }

        public ChildListAdapter(ArrayList<LivePlayback.ListBean.OnelistBean> listItems) {
            this.liveItems = listItems;
        }

        /**
         * Each list passed in by getChildView has one element, so this normally returns 1.
         */
        @Override
        public int getGroupCount() {
            if (type == 1) {
                return secondItems == null ? 0 : secondItems.size();
            } else if (type == 2) {
                return liveItems == null ? 0 : liveItems.size();
            }
            return 0;
        }

        /**
         * A null third-level list counts as zero children, and that zero also feeds the height sum
         * in onGroupExpand.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (type == 1) {
                return secondItems.get(groupPosition).getTrd() == null ? 0 : secondItems.get(groupPosition).getTrd().size();
            } else if (type == 2) {
                return liveItems.get(groupPosition).getTwolist() == null ? 0 : liveItems.get(groupPosition).getTwolist().size();
            }
            return 0;
        }

        /**
         * Returns the raw bean. Callers cast it according to the enclosing type.
         */
        @Override
        public Object getGroup(int groupPosition) {
            if (type == 1) {
                return secondItems.get(groupPosition);
            } else if (type == 2) {
                return liveItems.get(groupPosition);
            }
            return null;
        }

        /**
         * Assumes the third-level list is non-null whenever a child is requested. getChildrenCount
         * returns 0 when it is null, so the list asks for no children in that case.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (type == 1) {
                return secondItems.get(groupPosition).getTrd().get(childPosition);
            } else if (type == 2) {
                return liveItems.get(groupPosition).getTwolist().get(childPosition);
            }
            return null;
        }

        /**
         * Position-only ids, the same scheme as the outer adapter.
         */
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
            // Draws the second-level header row of the nested list.
            SubGroupViewHolder holder;

            ClassListBaen.FstBean.SndBean group = null;
            LivePlayback.ListBean.OnelistBean group1 = null;

            // Same view-holder reuse as the outer group rows, with an extra divider view.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_two, null);
                holder = new SubGroupViewHolder();
                holder.setDownloadImage((ImageView) convertView.findViewById(R.id.knob_down_image));
                holder.setArrowImage((ImageView) convertView.findViewById(R.id.konb_expland));
                holder.setTitleView((TextView) convertView.findViewById(R.id.knobtitle));
                holder.setLineView(convertView.findViewById(R.id.knob_line));
                convertView.setTag(holder);
            } else {
                holder = (SubGroupViewHolder) convertView.getTag();
            }
            // Title and download button follow the same rules as the first level: the button is
            // hidden only when isdownall is true.
            if (type == 1) {
                group = (ClassListBaen.FstBean.SndBean) getGroup(groupPosition);
                holder.getTitleView().setText(group.getName());
                if (group.isIsdownall()) {
                    holder.getDownloadImage().setVisibility(View.GONE);
                } else {
                    holder.getDownloadImage().setVisibility(View.VISIBLE);
                }
            } else if (type == 2) {
                group1 = (LivePlayback.ListBean.OnelistBean) getGroup(groupPosition);
                holder.getTitleView().setText(group1.getTwo());
                if (group1.isIsdownall()) {
                    holder.getDownloadImage().setVisibility(View.GONE);
                } else {
                    holder.getDownloadImage().setVisibility(View.VISIBLE);
                }
            }

            // The divider and the open arrow appear together while the item is expanded. When
            // collapsed, both are switched back.
            if (isExpanded) {
                holder.getLineView().setVisibility(View.VISIBLE);
                holder.getArrowImage().setImageResource(R.mipmap.siecondaryconn);
            } else {
                holder.getLineView().setVisibility(View.GONE);
                holder.getArrowImage().setImageResource(R.mipmap.siecondaryconj);
            }

            // Final copies for the anonymous listener below.
            final ClassListBaen.FstBean.SndBean groupCopy = group;
            final LivePlayback.ListBean.OnelistBean groupCopy1 = group1;

            // Set again on every bind, so the button always reports the item this row currently
            // shows.
            holder.getDownloadImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        if (type == 1) {
                            itemListener.onChildDownload(groupCopy);
                        } else if (type == 2) {
                            itemListener.onLiveChildDownload(groupCopy1);
                        }
                    }
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Draws one third-level entry with its title, size and download status.
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_three, null);
                holder = new ChildViewHolder();
                holder.setLineView(convertView.findViewById(R.id.point_line));
                holder.setTitleView((TextView) convertView.findViewById(R.id.point_title));
                holder.setSizeView((TextView) convertView.findViewById(R.id.void_size));
                holder.setDownloadImage((ImageView) convertView.findViewById(R.id.void_down_image));
                holder.setStateView((TextView) convertView.findViewById(R.id.down_state));
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // Resets the status area to the not-downloaded look before the lookup. The update
            // methods change it only when a matching record exists, so without this a recycled row
            // could keep another entry's status.
            holder.getDownloadImage().setVisibility(View.VISIBLE);
            holder.getStateView().setVisibility(View.GONE);

            if (type == 1) {
                // type 1 uses name and kejian_size, while type 2 below uses title and video_size.
                ClassListBaen.FstBean.SndBean.TrdBean child = (ClassListBaen.FstBean.SndBean.TrdBean) getChild(groupPosition, childPosition);

                holder.getTitleView().setText(child.getName());

                // The divider is hidden on the last entry. Example: with 3 entries, only
                // childPosition 2 has no divider.
                if (childPosition == secondItems.get(groupPosition).getTrd().size() - 1) {
                    holder.getLineView().setVisibility(View.GONE);
                } else {
                    holder.getLineView().setVisibility(View.VISIBLE);
                }
                // A size of exactly "0" is shown as empty text. Any other string is shown as it
                // is.
                holder.getSizeView().setText(child.getKejian_size().equals("0") ? "" : child.getKejian_size());
                updateItemState(child, holder, type);
            } else if (type == 2) {
                LivePlayback.ListBean.OnelistBean.TwolistBean child = (LivePlayback.ListBean.OnelistBean.TwolistBean) getChild(groupPosition, childPosition);
                holder.getTitleView().setText(child.getTitle());
                // Same last-row divider rule for the live playback list.
                if (childPosition == liveItems.get(groupPosition).getTwolist().size() - 1) {
                    holder.getLineView().setVisibility(View.GONE);
                } else {
                    holder.getLineView().setVisibility(View.VISIBLE);
                }
                holder.getSizeView().setText(child.getVideo_size().equals("0") ? "" : child.getVideo_size());
                // Live entries are matched by vid rather than by id.
                updateLiveItemState(child, holder);
            }

            return convertView;
        }

        //刷新文件下载状态
        public final void updateItemState(ClassListBaen.FstBean.SndBean.TrdBean pointItem, ChildViewHolder holder, int type) {
            // Compares every record in downloadedPdfs whose urlid equals the entry's id and
            // updates the holder. With several matching records, the last one in list order
            // decides what is shown.
            for (int i = 0; i < activity.downloadedPdfs.size(); i++) {
                // TextUtils.equals also returns true when both values are null, and false when
                // only one of them is.
                if (TextUtils.equals(activity.downloadedPdfs.get(i).getUrlid(), pointItem.getId())) {
                    DownloadState state = activity.downloadedPdfs.get(i).getState();
                    switch (state) {
                        // Every unfinished state (waiting, started, error, stopped) shows the same
                        // in-progress text and hides the download button.
                        case WAITING:
                            holder.getDownloadImage().setVisibility(View.GONE);
                            holder.getStateView().setVisibility(View.VISIBLE);
                            holder.getStateView().setText("离线中");
                            break;
                        case STARTED:
                            holder.getDownloadImage().setVisibility(View.GONE);
                            holder.getStateView().setVisibility(View.VISIBLE);
                            holder.getStateView().setText("离线中");
                            break;
                        case ERROR:
                            holder.getDownloadImage().setVisibility(View.GONE);
                            holder.getStateView().setVisibility(View.VISIBLE);
                            holder.getStateView().setText("离线中");
                            break;
                        case STOPPED:
                            holder.getDownloadImage().setVisibility(View.GONE);
                            holder.getStateView().setVisibility(View.VISIBLE);
                            holder.getStateView().setText("离线中");
                            break;
                        // A finished record shows the done text in place of the button.
                        case FINISHED:
                            holder.getDownloadImage().setVisibility(View.GONE);
                            holder.getStateView().setVisibility(View.VISIBLE);
                            holder.getStateView().setText("已离线");
                            break;
                        // Any other state brings the button back and clears the status text.
                        default:
                            holder.getDownloadImage().setVisibility(View.VISIBLE);
                            holder.getStateView().setVisibility(View.GONE);
                            holder.getStateView().setText("");
                            break;
                    }
                }
            }
        }

        //刷新文件下载状态
        public final void updateLiveItemState(LivePlayback.ListBean.OnelistBean.TwolistBean pointItem, ChildViewHolder holder) {
            // Same lookup as updateItemState, but it matches downloadedPdfs urlid against the live
            // entry's vid.
            for (int i = 0; i < activity.downloadedPdfs.size(); i++) {
                if (TextUtils.equals(activity.downloadedPdfs.get(i).getUrlid(), pointItem.getVid())) {
                    DownloadState state = activity.downloadedPdfs.get(i).getState();
                    switch (state) {
                        case WAITING:
                            holder.getDownloadImage().setVisibility(View.GONE);
                            holder.getStateView().setVisibility(View.VISIBLE);
                            holder.getStateView().setText("离线中");
                            break;
                        case STARTED:
                            holder.getDownloadImage().setVisibility(View.GONE);
                            holder.getStateView().setVisibility(View.VISIBLE);
                            holder.getStateView().setText("离线中");
                            break;
                        case ERROR:
                            holder.getDownloadImage().setVisibility(View.GONE);
                            holder.getStateView().setVisibility(View.VISIBLE);
                            holder.getStateView().setText("离线中");
                            break;
                        case STOPPED:
                            holder.getDownloadImage().setVisibility(View.GONE);
                            holder.getStateView().setVisibility(View.VISIBLE);
                            holder.getStateView().setText("离线中");
                            break;
                        case FINISHED:
                            holder.getDownloadImage().setVisibility(View.GONE);
                            holder.getStateView().setVisibility(View.VISIBLE);
                            holder.getStateView().setText("已离线");
                            break;
                        default:
                            holder.getDownloadImage().setVisibility(View.VISIBLE);
                            holder.getStateView().setVisibility(View.GONE);
                            holder.getStateView().setText("");
                            break;
                    }
                }
            }
        }

        /**
         * Returning true keeps third-level rows selectable, so the click listener set in
         * getChildView can receive them.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        //三级切换标题
        public class ChildViewHolder {
            /**
             * Cached views of a third-level row. The status text and the download button are shown
             * in turn, never together.
             */
            public TextView titleView;
            public TextView sizeView;
            public TextView stateView;
            public ImageView downloadImage;
            public View lineView;

            public TextView getTitleView() {
                return titleView;
            }

            public ImageView getDownloadImage() {
                return downloadImage;
            }

            public View getLineView() {
                return lineView;
            }

            public TextView getSizeView() {
                return sizeView;
            }

            public TextView getStateView() {
                return stateView;
            }

            public void setTitleView(TextView titleView) {
                this.titleView = titleView;
            }

            public void setDownloadImage(ImageView downloadImage) {
                this.downloadImage = downloadImage;
            }

            public void setLineView(View lineView) {
                this.lineView = lineView;
            }

            public void setSizeView(TextView sizeView) {
                this.sizeView = sizeView;
            }

            public void setStateView(TextView stateView) {
                this.stateView = stateView;
            }
        }

        //2级切换标题
        public class SubGroupViewHolder {
            /**
             * Cached views of a second-level header row.
             */
            public TextView titleView;
            public ImageView downloadImage;
            public ImageView arrowImage;
            public View lineView;

            public TextView getTitleView() {
                return titleView;
            }

            public ImageView getDownloadImage() {
                return downloadImage;
            }

            public ImageView getArrowImage() {
                return arrowImage;
            }

            public View getLineView() {
                return lineView;
            }

            public void setTitleView(TextView titleView) {
                this.titleView = titleView;
            }

            public void setDownloadImage(ImageView downloadImage) {
                this.downloadImage = downloadImage;
            }

            public void setArrowImage(ImageView arrowImage) {
                this.arrowImage = arrowImage;
            }

            public void setLineView(View lineView) {
                this.lineView = lineView;
            }
        }
    }

    //组文件夹的下载监听
    public interface GroupDownloadListener {
        /**
         * Called from the first-level download button with the bound bean, not a position. Type 1
         * calls this method and type 2 calls onLiveGroupDownload.
         */
        void onGroupDownload(ClassListBaen.FstBean groupPosition);

        void onLiveGroupDownload(LivePlayback.ListBean groupPosition);
    }

    /**
     * May stay null. Clicks are then ignored.
     */
    public GroupDownloadListener groupListener;
    public void setGroupListener(GroupDownloadListener listener) {
        this.groupListener = listener;
    }


    //子文件夹的下载监听
    public interface ItemActionListener {
        /**
         * Called from the second-level download button with the bound bean. Type 1 calls this
         * method and type 2 calls onLiveChildDownload.
         */
        void onChildDownload(ClassListBaen.FstBean.SndBean groupPosition);
        void onLiveChildDownload(LivePlayback.ListBean.OnelistBean groupPosition);
    }
    /**
     * May stay null. Second-level download clicks are then ignored.
     */
    public ItemActionListener itemListener;
    public void setItemListener(ItemActionListener listener) {
        this.itemListener = listener;
    }


    //三级列表条目的点击监听
    public interface ChildClickListener {
        /**
         * The first two arguments are the outer group and child positions of the nested list, and
         * the third is the index inside its third-level list.
         */
        void onChildItemClick(int groupPosition, int childPosition, int childPosition_);
    }

    /**
     * May stay null. Third-level clicks are then not reported.
     */
    public ChildClickListener childClickListener;

    public void setChildClickListener(ChildClickListener listener) {
        this.childClickListener = listener;
    }

    /**
     * Keeps the outer child rows, which hold the nested lists, selectable.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
