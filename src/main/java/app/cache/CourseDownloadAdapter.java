/*
 * Drives a three-level download picker. The outer adapter lists first-level items, and each of its
 * child rows is a freshly built nested ExpandableListView whose DownloadListAdapter holds that one
 * second-level item as its only group, with the item's third-level entries as children. The type
 * field picks the data for both adapters: 1 reads ClassListBaen (fst, snd, trd) and 2 reads
 * LivePlayback (list, onelist, twolist). Third-level rows get their offline status by scanning
 * download records held on the activity. Taps go out through three listener interfaces, and each
 * second-level item's expanded state is kept on its bean so it survives the nested list being
 * rebuilt.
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
import com.prisavan.bean.ClassListBaen.FstBean;
import com.prisavan.bean.ClassListBaen.FstBean.SndBean;
import com.prisavan.bean.ClassListBaen.FstBean.SndBean.TrdBean;
import com.prisavan.bean.LivePlayback;
import com.prisavan.bean.LivePlayback.ListBean;
import com.prisavan.bean.LivePlayback.ListBean.OnelistBean;
import com.prisavan.bean.LivePlayback.ListBean.OnelistBean.TwolistBean;
import com.prisavan.offline.activity.SelectCourseListActivity;

import java.util.ArrayList;

/**
 * Outer adapter. Only the data object passed to the constructor is set, and type decides which of
 * classList or playback is read.
 */
public class CourseDownloadAdapter extends BaseExpandableListAdapter {
    /**
     * Course data, read only when type is 1; null when the playback constructor was used.
     */
    public ClassListBaen classList;
    /**
     * Serves as the inflation context and as the source of videoSource, the two download record
     * lists and the row-height dimension.
     */
    public SelectCourseListActivity activity;
    /**
     * Read both by this adapter and by every DownloadListAdapter at call time. Any value other
     * than 1 or 2 yields zero groups here, and bound rows get no data.
     */
    public int type; // 1：课程列表 ClassListBaen；2：直播回放 LivePlayback
    /**
     * Playback data, read only when type is 2; null when the course constructor was used.
     */
    public LivePlayback playback;
    public ItemActionListener itemListener; // 二级条目下载按钮监听
    public ChildClickListener childClickListener; // 三级条目点击监听
    public GroupDownloadListener downloadListener; // 一级条目下载按钮监听
    
    /**
     * Holder for second-level header rows, stored in the row's tag so a recycled view skips the
     * findViewById lookups. Unlike GroupViewHolder it also keeps a divider view.
     */
    public class SectionViewHolder {
        private TextView titleView; // 标题View
        private ImageView expandImage; // 展开View
        private ImageView downImage; // 下载View
        private View line; //分割线

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public void setDownImage(ImageView downImage) {
            this.downImage = downImage;
        }

        public void setExpandImage(ImageView expandImage) {
            this.expandImage = expandImage;
        }

        public void setLine(View line) {
            this.line = line;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public ImageView getExpandImage() {
            return expandImage;
        }

        public ImageView getDownImage() {
            return downImage;
        }

        public View getLine() {
            return line;
        }
    }

    /**
     * Holder for first-level rows, stored as the view tag by the outer getGroupView.
     */
    public class GroupViewHolder {
        private TextView titleView; // 标题View
        private ImageView expandImage; // 展开View
        private ImageView downImage; // 下载View

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public void setDownImage(ImageView downImage) {
            this.downImage = downImage;
        }

        public void setExpandImage(ImageView expandImage) {
            this.expandImage = expandImage;
        }


        public TextView getTitleView() {
            return titleView;
        }

        public ImageView getExpandImage() {
            return expandImage;
        }

        public ImageView getDownImage() {
            return downImage;
        }

    }

    /**
     * Adapter behind one nested list. The outer getChildView always passes a one-element list, so
     * it has exactly one group at position 0, whose children are the third-level items. Only the
     * list matching the constructor used is filled, while every method branches on the enclosing
     * adapter's type, so the constructor must match that type or the lookups hit a null list.
     */
    public class DownloadListAdapter extends BaseExpandableListAdapter {
        public ArrayList<SndBean> sndItems;
        public ArrayList<OnelistBean> onelistItems;

        /**
         * Course-list constructor, used by the outer getChildView when type is 1; onelistItems
         * stays null.
         */
        public DownloadListAdapter(ArrayList<SndBean> childs, int type) {
            this.sndItems = childs;
        }

        /**
         * Playback constructor, used when type is 2; sndItems stays null.
         */
        public DownloadListAdapter(ArrayList<OnelistBean> childs) {
            this.onelistItems = childs;
        }

        /**
         * A null list gives zero groups; when built by the outer adapter the count is one.
         */
        @Override
        public int getGroupCount() {
            int size = 0;
            if (type == 1) {
                if (sndItems != null) {
                    size = sndItems.size();
                }
            } else if (type == 2) {
                if (onelistItems != null) {
                    size = onelistItems.size();
                }
            }
            return size;
        }

        /**
         * A missing trd or twolist list counts as zero children, so such a section expands to
         * nothing. Unlike getGroupCount, the group list itself must be non-null here.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int size = 0;
            if (type == 1) {
                if (sndItems.get(groupPosition).getTrd() != null) {
                    size = sndItems.get(groupPosition).getTrd().size();
                }
            } else if (type == 2) {
                if (onelistItems.get(groupPosition).getTwolist() != null) {
                    size = onelistItems.get(groupPosition).getTwolist().size();
                }
            }
            return size;
        }

        /**
         * Returns a SndBean for type 1 or an OnelistBean for type 2, else null; getGroupView casts
         * the result by the same type check.
         */
        @Override
        public Object getGroup(int groupPosition) {
            Object group = null;
            if (type == 1) {
                group = sndItems.get(groupPosition);
            } else if (type == 2) {
                group = onelistItems.get(groupPosition);
            }
            return group;
        }

        /**
         * Returns a TrdBean for type 1 or a TwolistBean for type 2; the trd or twolist list must
         * exist for the position asked.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object child = null;
            if (type == 1) {
                child = sndItems.get(groupPosition).getTrd().get(childPosition);
            } else if (type == 2) {
                child = onelistItems.get(groupPosition).getTwolist().get(childPosition);
            }
            return child;
        }

        /**
         * Ids are plain positions and hasStableIds reports false, so the list does not rely on ids
         * across data changes.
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

        /**
         * Binds the second-level header: title, download button, divider and arrow icon. A tap on
         * the button is reported to ItemActionListener.
         */
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final SectionViewHolder sectionViewHolder;
            final ClassListBaen.FstBean.SndBean snd;
            final OnelistBean one;
            // Inflate only when no recycled view is given; otherwise reuse the holder kept in the
            // tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_two, null);
                sectionViewHolder = new SectionViewHolder();
                sectionViewHolder.setDownImage((ImageView) convertView.findViewById(R.id.knob_down_image));
                sectionViewHolder.setExpandImage((ImageView) convertView.findViewById(R.id.konb_expland));
                sectionViewHolder.setTitleView((TextView) convertView.findViewById(R.id.knobtitle));
                sectionViewHolder.setLine(convertView.findViewById(R.id.knob_line));
                convertView.setTag(sectionViewHolder);
            } else {
                sectionViewHolder = (SectionViewHolder) convertView.getTag();
            }
            // The title comes from getName for course items and from getTwo for playback items.
            if (type == 1) {
                snd = (ClassListBaen.FstBean.SndBean) getGroup(groupPosition);
                one = null;
                sectionViewHolder.getTitleView().setText(snd.getName());
                // A true isdownall flag hides the section's download button. Visibility is set in
                // both branches because a recycled row may still carry the previous item's state.
                if (snd.isIsdownall()) {
                    sectionViewHolder.getDownImage().setVisibility(View.GONE);
                } else {
                    sectionViewHolder.getDownImage().setVisibility(View.VISIBLE);
                }
            } else if (type == 2) {
                one = (OnelistBean) getGroup(groupPosition);
                snd = null;
                sectionViewHolder.getTitleView().setText(one.getTwo());
                if (one.isIsdownall()) {
                    sectionViewHolder.getDownImage().setVisibility(View.GONE);
                } else {
                    sectionViewHolder.getDownImage().setVisibility(View.VISIBLE);
                }
            } else {
                snd = null;
                one = null;
            }
            // The divider under the header shows only while the section is expanded, and the arrow
            // icon switches with it.
            if (isExpanded) {
                sectionViewHolder.getLine().setVisibility(View.VISIBLE);
                sectionViewHolder.getExpandImage().setImageResource(R.mipmap.siecondaryconn);
            } else {
                sectionViewHolder.getLine().setVisibility(View.GONE);
                sectionViewHolder.getExpandImage().setImageResource(R.mipmap.siecondaryconj);
            }
            // A new listener is attached on every bind so that a recycled row reports the bean it
            // shows now, captured in the final snd or one.
            sectionViewHolder.getDownImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no ItemActionListener set, the tap does nothing.
                    if (itemListener != null) {
                        if (type == 1) {
                            itemListener.onSndItemAction(snd);
                        } else if (type == 2) {
                            itemListener.onOnelistItemAction(one);
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Binds one third-level row: title, size, divider, and either the download button or a
         * status label.
         */
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder;
            TrdBean cts = null;
            TwolistBean ctwo = null;
            // Inflate only for a fresh row; otherwise reuse the ChildViewHolder kept in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_three, null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.setLine(convertView.findViewById(R.id.point_line));
                childViewHolder.setTitleView((TextView) convertView.findViewById(R.id.point_title));
                childViewHolder.setSizeView((TextView) convertView.findViewById(R.id.void_size));
                childViewHolder.setDownImage((ImageView) convertView.findViewById(R.id.void_down_image));
                childViewHolder.setStateView((TextView) convertView.findViewById(R.id.down_state));
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            // Reset to the not-downloaded look first. The state methods only change the row when a
            // matching record exists, and a recycled row may still show another item's status.
            childViewHolder.getDownImage().setVisibility(View.VISIBLE);
            childViewHolder.getStateView().setVisibility(View.GONE);
            if (type == 1) {
                cts = (TrdBean) getChild(groupPosition, childPosition);
                childViewHolder.getTitleView().setText(cts.getName());
                // The last child hides its divider. For example, with 3 items, childPosition 2
                // hides it while 0 and 1 show it.
                if (childPosition == sndItems.get(groupPosition).getTrd().size() - 1) {
                    childViewHolder.getLine().setVisibility(View.GONE);
                } else {
                    childViewHolder.getLine().setVisibility(View.VISIBLE);
                }
                // A size of "0" is shown as blank. getVideo_size must not be null, since equals is
                // called on it.
                childViewHolder.getSizeView().setText(cts.getVideo_size().equals("0") ? "" : cts.getVideo_size());
                bindTrdState(cts, childViewHolder, type);
            } else if (type == 2) {
                ctwo = (TwolistBean) getChild(groupPosition, childPosition);
                childViewHolder.getTitleView().setText(ctwo.getTitle());
                if (childPosition == onelistItems.get(groupPosition).getTwolist().size() - 1) {
                    childViewHolder.getLine().setVisibility(View.GONE);
                } else {
                    childViewHolder.getLine().setVisibility(View.VISIBLE);
                }
                // Same size rule for playback items; the title comes from getTitle.
                childViewHolder.getSizeView().setText(ctwo.getVideo_size().equals("0") ? "" : ctwo.getVideo_size());
                bindTwoState(ctwo, childViewHolder);
            }
            return convertView;
        }

        /**
         * Matches a course item's id against the activity's download records and overwrites the
         * row's button and label. videoSource 3 selects baijiayunDownloaded matched by getTvid;
         * any other value selects downloadedVideos matched by getUrlid. The loop does not stop at
         * a match, so if two records share an id the later one decides the display. With no match,
         * the reset done in getChildView stays.
         */
        public final void bindTrdState(TrdBean cts, final ChildViewHolder childViewHolder, int type) {
            if (activity.videoSource == 3) {
                for (int i = 0; i < activity.baijiayunDownloaded.size(); i++) {
                    if (TextUtils.equals(activity.baijiayunDownloaded.get(i).getTvid(), cts.getId())) {
                        // Integer states: 2 shows the finished label 已离线. States 0, 1, 3, 4 and 5
                        // show the in-progress label 离线中. In all six cases the download button is
                        // hidden, and any other value brings the button back.
                        switch (activity.baijiayunDownloaded.get(i).getState()) {
                            case 0:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            case 1:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            case 2:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("已离线");
                                break;
                            case 3:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            case 4:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            case 5:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            default:
                                childViewHolder.getDownImage().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setVisibility(View.GONE);
                                childViewHolder.getStateView().setText("");
                                break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < activity.downloadedVideos.size(); i++) {
                    if (TextUtils.equals(activity.downloadedVideos.get(i).getUrlid(), cts.getId())) {
                        // FINISHED shows 已离线. WAITING, STARTED, ERROR and STOPPED all show 离线中, so
                        // a failed or stopped download still hides the button. Any other state
                        // restores it.
                        switch (activity.downloadedVideos.get(i).getState()) {
                            case WAITING:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            case STARTED:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            case ERROR:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            case STOPPED:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            case FINISHED:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("已离线");
                                break;
                            default:
                                childViewHolder.getDownImage().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setVisibility(View.GONE);
                                childViewHolder.getStateView().setText("");
                                break;
                        }
                    }
                }
            }
        }

        /**
         * Same lookup as bindTrdState, keyed by the playback item's getVid instead of a course id,
         * with the same last-match-wins behavior.
         */
        public final void bindTwoState(TwolistBean cto, final ChildViewHolder childViewHolder) {
            if (activity.videoSource == 3) {
                for (int i = 0; i < activity.baijiayunDownloaded.size(); i++) {
                    if (TextUtils.equals(activity.baijiayunDownloaded.get(i).getTvid(), cto.getVid())) {
                        // States 0, 1, 3 and 4 show 离线中 and 2 shows 已离线. There is no case 5 here,
                        // so state 5 falls to the default and shows the download button.
                        switch (activity.baijiayunDownloaded.get(i).getState()) {
                            case 0:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            case 1:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            case 2:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("已离线");
                                break;
                            case 3:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            case 4:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            default:
                                childViewHolder.getDownImage().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setVisibility(View.GONE);
                                childViewHolder.getStateView().setText("");
                                break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < activity.downloadedVideos.size(); i++) {
                    if (TextUtils.equals(activity.downloadedVideos.get(i).getUrlid(), cto.getVid())) {
                        // Same enum mapping as the course branch: only FINISHED shows 已离线, the
                        // four other listed states show 离线中.
                        switch (activity.downloadedVideos.get(i).getState()) {
                            case WAITING:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            case STARTED:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            case ERROR:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            case STOPPED:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("离线中");
                                break;
                            case FINISHED:
                                childViewHolder.getDownImage().setVisibility(View.GONE);
                                childViewHolder.getStateView().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setText("已离线");
                                break;
                            default:
                                childViewHolder.getDownImage().setVisibility(View.VISIBLE);
                                childViewHolder.getStateView().setVisibility(View.GONE);
                                childViewHolder.getStateView().setText("");
                                break;
                        }
                    }
                }
            }
        }

        /**
         * Third-level rows must be selectable, or the nested list's OnChildClickListener set in
         * the outer getChildView would never be called.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Holder for third-level rows, kept in the view tag. Its download image and state label
         * are switched together, so at most one of them is visible after binding.
         */
        public class ChildViewHolder {
            private TextView titleView; // 标题View
            private TextView sizeView; // 大小View
            private TextView stateView; // 下载状态View
            private View lineView; // 分割线
            private ImageView downImageView; // 下载按钮View

            public void setTitleView(TextView titleView) {
                this.titleView = titleView;
            }

            public void setDownImage(ImageView downImageView) {
                this.downImageView = downImageView;
            }

            public void setLine(View line) {
                this.lineView = line;
            }

            public void setSizeView(TextView sizeView) {
                this.sizeView = sizeView;
            }

            public void setStateView(TextView stateView) {
                this.stateView = stateView;
            }

            public TextView getTitleView() {
                return titleView;
            }

            public ImageView getDownImage() {
                return downImageView;
            }

            public View getLine() {
                return lineView;
            }

            public TextView getSizeView() {
                return sizeView;
            }

            public TextView getStateView() {
                return stateView;
            }

        }

    }

    /**
     * Course-list mode: classList is only read when type is 1, and playback stays null.
     */
    public CourseDownloadAdapter(SelectCourseListActivity act, ClassListBaen classList, int type) {
        activity = act;
        this.classList = classList;
        this.type = type;
    }

    /**
     * Playback mode: playback is only read when type is 2, and classList stays null.
     */
    public CourseDownloadAdapter(SelectCourseListActivity act, LivePlayback playback, int type) {
        activity = act;
        this.playback = playback;
        this.type = type;
    }

    /**
     * A null data object gives no groups. When the object is present, getFst or getList must not
     * return null.
     */
    @Override
    public int getGroupCount() {
        int size = 0;
        if (type == 1) {
            if (classList != null) {
                size = classList.getFst().size();
            }
        } else if (type == 2) {
            if (playback != null) {
                size = playback.getList().size();
            }
        }
        return size;
    }

    /**
     * A first-level item without snd or onelist has no children. This is only called for positions
     * below getGroupCount, so the data object is non-null here.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int size = 0;
        if (type == 1) {
            if (classList.getFst().get(groupPosition).getSnd() != null) {
                size = classList.getFst().get(groupPosition).getSnd().size();
            }
        } else if (type == 2) {
            if (playback.getList().get(groupPosition).getOnelist() != null) {
                size = playback.getList().get(groupPosition).getOnelist().size();
            }
        }
        return size;
    }

    /**
     * Returns a FstBean for type 1 or a ListBean for type 2; getGroupView casts by the same check.
     */
    @Override
    public Object getGroup(int groupPosition) {
        Object group = null;
        if (type == 1) {
            group = classList.getFst().get(groupPosition);
        } else if (type == 2) {
            group = playback.getList().get(groupPosition);
        }
        return group;
    }

    /**
     * Returns the second-level bean that getChildView wraps in its own nested adapter.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object child = null;
        if (type == 1) {
            child = classList.getFst().get(groupPosition).getSnd().get(childPosition);
        } else if (type == 2) {
            child = playback.getList().get(groupPosition).getOnelist().get(childPosition);
        }
        return child;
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

    /**
     * Binds a first-level row. It follows the nested header's pattern but has no divider and uses
     * its own arrow icons, and download taps go to GroupDownloadListener.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder groupViewHolder;
        final FstBean fst;
        final ListBean list;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_one, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.setExpandImage((ImageView) convertView.findViewById(R.id.chapter_expaland));
            groupViewHolder.setDownImage((ImageView) convertView.findViewById(R.id.chapter_down_image));
            groupViewHolder.setTitleView((TextView) convertView.findViewById(R.id.title));
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The title comes from getName for course items and from getOne for playback items.
        // isdownall hides the whole-item button, and both branches set visibility because rows are
        // recycled.
        if (type == 1) {
            fst = (FstBean) getGroup(groupPosition);
            list = null;
            groupViewHolder.getTitleView().setText(fst.getName());
            if (fst.isIsdownall()) {
                groupViewHolder.getDownImage().setVisibility(View.GONE);
            } else {
                groupViewHolder.getDownImage().setVisibility(View.VISIBLE);
            }
        } else if (type == 2) {
            list = (ListBean) getGroup(groupPosition);
            fst = null;
            groupViewHolder.getTitleView().setText(list.getOne());
            if (list.isIsdownall()) {
                groupViewHolder.getDownImage().setVisibility(View.GONE);
            } else {
                groupViewHolder.getDownImage().setVisibility(View.VISIBLE);
            }
        } else {
            fst = null;
            list = null;
        }
        if (isExpanded) {
            groupViewHolder.getExpandImage().setImageResource(R.mipmap.siecondaryconnd);
        } else {
            groupViewHolder.getExpandImage().setImageResource(R.mipmap.siecondaryconjd);
        }
        // Re-attached on each bind so the captured fst or list matches the row's current position.
        groupViewHolder.getDownImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadListener != null) {
                    if (type == 1) {
                        downloadListener.onFstGroupDownload(fst);
                    } else if (type == 2) {
                        downloadListener.onListGroupDownload(list);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Each second-level item becomes a nested ExpandableListView built fresh on every call rather
     * than taken from convertView. The bean's check flag is therefore the only place its expanded
     * state survives scrolling or a data refresh.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ExpandableListView listView = createListView();
        DownloadListAdapter downloadListAdapter = null;
        final SndBean cts;
        final OnelistBean cto;
        // Wrapping the single item in a one-element list gives the nested adapter exactly one
        // group, at position 0.
        if (type == 1) {
            ArrayList<SndBean> sndItems = new ArrayList<>();
            cts = (SndBean) getChild(groupPosition, childPosition);
            sndItems.add(cts);
            downloadListAdapter = new DownloadListAdapter(sndItems, type);
            cto = null;
        } else if (type == 2) {
            ArrayList<OnelistBean> onelistItems = new ArrayList<>();
            cto = (OnelistBean) getChild(groupPosition, childPosition);
            onelistItems.add(cto);
            downloadListAdapter = new DownloadListAdapter(onelistItems);
            cts = null;
        } else {
            cto = null;
            cts = null;
        }
        // The adapter is set before the expand and collapse calls below, since group 0 must exist
        // to be expanded.
        listView.setAdapter(downloadListAdapter);
        // posi is the nested group, always 0, and posa is the third-level index. It is forwarded
        // with the outer positions so the receiver gets all three levels: for example, outer group
        // 1, outer child 2 and posa 0 become onChildClick(1, 2, 0). Returning false leaves the
        // click unconsumed.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int posi, int posa, long id) {
                if (childClickListener != null) {
                    childClickListener.onChildClick(groupPosition, childPosition, posa);
                }
                return false;
            }
        });
        // The nested list sits inside a parent list row and does not size itself, so its height is
        // set by hand on expand and the expanded flag is stored on the bean for the next rebuild.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (type == 1) {
                    // Height is one dimen_55_dip row for the header plus one per third-level item.
                    // With 3 trd items the list is 4 rows tall. trd must be non-null here.
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (cts.getTrd().size() + 1) * (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));
                    listView.setLayoutParams(params);
                    cts.setCheck(true);
                } else if (type == 2) {
                    // Same sizing for playback. With 2 twolist items the list is 3 rows tall.
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (cto.getTwolist().size() + 1) * (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));
                    listView.setLayoutParams(params);
                    cto.setCheck(true);
                }
            }
        });
        // Collapsing shrinks the list back to a single header row, the height createListView
        // starts with, and clears the stored flag.
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));
                listView.setLayoutParams(params);
                if (type == 1) {
                    cts.setCheck(false);
                } else if (type == 2) {
                    cto.setCheck(false);
                }
            }
        });
        // Restores the saved expansion. The listeners are already attached, so expandGroup reaches
        // the expand listener, which applies the taller height. A collapsed list already has the
        // one-row height from createListView.
        if (type == 1) {
            if (cts.isCheck()) {
                listView.expandGroup(0);
            } else {
                listView.collapseGroup(0);
            }
        } else if (type == 2) {
            if (cto.isCheck()) {
                listView.expandGroup(0);
            } else {
                listView.collapseGroup(0);
            }
        }
        return listView;
    }

    /**
     * Builds the nested list at full width and one dimen_55_dip row tall, with no dividers and no
     * default group indicator. The header layout draws its own arrow through SectionViewHolder.
     */
    public ExpandableListView createListView() {
        ExpandableListView expandableListView = new ExpandableListView(activity);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));
        expandableListView.setLayoutParams(params);
        expandableListView.setDividerHeight(0);
        expandableListView.setGroupIndicator(null);
        return expandableListView;
    }

    /**
     * Outer child rows are reported as selectable; taps on third-level items are handled by each
     * nested list's own click listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * With no listener set, taps on first-level download buttons are ignored.
     */
    public void setGroupDownloadListener(GroupDownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     * Called by the first-level download button. Only the method for the current type is invoked,
     * with the bean shown on that row.
     */
    public interface GroupDownloadListener {
        void onFstGroupDownload(FstBean fst);  // 课程列表一级

        void onListGroupDownload(ListBean list);  // 直播回放一级
    }

    /**
     * Replaces any earlier listener; null makes second-level download buttons do nothing.
     */
    public void setItemListener(ItemActionListener listener) {
        this.itemListener = listener;
    }

    /**
     * @Description 二级条目下载按钮事件回调
     */
    public interface ItemActionListener {
        /**
         * @param snd 课程列表二级条目
         * @Description 课程列表二级条目事件回调
         */
        void onSndItemAction(SndBean snd);

        /**
         * @param two 直播回放二级条目
         * @Description 直播回放二级条目事件回调
         */
        void onOnelistItemAction(OnelistBean two);

    }

    /**
     * Each nested list's click handler reads this field when the click happens, so a listener set
     * after binding still receives taps.
     */
    public void setChildClickListener(ChildClickListener childListener) {
        this.childClickListener = childListener;
    }


    /**
     * Invoked only for rows of an expanded nested list, and only while a listener is set.
     */
    public interface ChildClickListener {
        /**
         * @param groupPosition 一级
         * @param childPosition 二级
         * @param trdPosition   三级
         * @Description 三级item点击监听
         */
        void onChildClick(int groupPosition, int childPosition, int trdPosition);
    }

}
