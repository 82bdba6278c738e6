/*
 * Shows a three-level download list in which chapters are the outer groups, sections are their
 * children and lessons sit under each section, with each lesson row showing its download status.
 * Each section is drawn as its own freshly built nested ExpandableListView, backed by a
 * SectionAdapter that holds just that one section, so lessons become that nested list's children.
 * The nested list's height is set by hand from its lesson count, and its expanded flag is kept on
 * the section bean so that rebuilt rows reopen in the same state. Lesson status comes from the
 * activity's downloadedPdfs, matched on id. Taps on chapter, section and lesson controls are
 * passed to caller-set listeners, and nothing happens while a listener is still null.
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

import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.offline.activity.ChapterClassDowloadActivity;

import java.util.ArrayList;
import java.util.List;

import app.download3.DownloadState;

public class ChapterDownloadAdapter3 extends BaseExpandableListAdapter {

    /**
     * Chapter beans taken from ChaptersAndLessons.getList(); null when the constructor gets null
     * data, and getGroupCount then reports zero.
     */
    public List<ChaptersAndLessons.ListBean> groups;
    /**
     * Serves as the Context for inflating rows and reading dimensions, and supplies the
     * downloadedPdfs list that lesson status is read from.
     */
    public ChapterClassDowloadActivity activity;
    /**
     * Replaced on every getChildView call, so it only ever refers to the adapter of the most
     * recently built section row.
     */
    public SectionAdapter sectionAdapter;

    //这是三层嵌套的一级名称
    public class ChapterViewHolder {
        /**
         * The holder is stored on the chapter row with setTag so a recycled row can skip
         * findViewById.
         */
        public TextView title;
        public ImageView downImage;
        public ImageView expandImage;
    }

    /**
     * Builds a nested list one 55dip row tall with no dividers and no built-in indicator, because
     * the row layouts carry their own expand icon; the expand and collapse listeners in
     * getChildView resize it later.
     */
    public ExpandableListView createListView() {
        ExpandableListView listView = new ExpandableListView(activity);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));
        listView.setLayoutParams(layoutParams);
        listView.setDividerHeight(0);
        listView.setGroupIndicator(null);

        return listView;
    }

    public ChapterDownloadAdapter3(ChapterClassDowloadActivity activity, ChaptersAndLessons mChapters) {
        this.activity = activity;
        if (mChapters != null) {
            this.groups = mChapters.getList();
        } else {
            groups = null;
        }

    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Gives the number of sections in the chapter, or zero when its onelist is null.
        return groups.get(groupPosition).getOnelist() != null ? groups.get(groupPosition).getOnelist().size() : 0;
    }

    @Override
    public ChaptersAndLessons.ListBean getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ChaptersAndLessons.ListBean.OnelistBean getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getOnelist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is consistent with hasStableIds returning false.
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

    // Each section is shown as its own nested one-group list whose height follows its expanded state
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // A new nested list and adapter are built on every call, so the listeners below capture
        // this call's positions and section bean.
        final ExpandableListView listView = createListView();
        // Wrapping the section in a one-element list gives the nested adapter exactly one group at
        // index 0, which is why expandGroup(0) and collapseGroup(0) below target index 0.
        ArrayList<ChaptersAndLessons.ListBean.OnelistBean> list = new ArrayList<>();
        final ChaptersAndLessons.ListBean.OnelistBean child = getChild(groupPosition, childPosition);
        list.add(child);
        sectionAdapter = new SectionAdapter(list);
        listView.setAdapter(sectionAdapter);
        // Inside the nested list the group index i is always 0, so the outer chapter and section
        // positions are forwarded along with the lesson index i1; returning false leaves normal
        // click handling in place.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long id) {
                if (childClickListener != null) {
                    childClickListener.onChildClick2(groupPosition, childPosition, i1);
                }
                return false;
            }
        });

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // Height is (lessons + 1) × 55dip, one row for the section header plus one per
                // lesson; for example, 3 lessons give 4 × 55 = 220dip, and a null lesson list
                // leaves only the header row.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (child.getTwolist() != null ? child.getTwolist().size() : 0) *
                                (int) activity.getResources().getDimension(R.dimen.dimen_55_dip)
                                + (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));
                listView.setLayoutParams(layoutParams);
                // Storing the flag on the bean lets the next rebuilt nested list for this section
                // restore its expanded state.
                child.setChechk(true);
            }
        });

        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                // Shrinks the list back to the single header row.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) activity.getResources().getDimension(R.dimen.dimen_55_dip));
                listView.setLayoutParams(layoutParams);
                child.setChechk(false);

            }
        });

        // The listeners are registered before this point because expandGroup and collapseGroup
        // invoke them, so restoring the state also applies the matching height and flag.
        if (child.isChechk()) {
            listView.expandGroup(0);
        } else {
            listView.collapseGroup(0);
        }
        return listView;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ChapterDownloadAdapter3.ChapterViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are cached in a new holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_one, null);
            holder = new ChapterDownloadAdapter3.ChapterViewHolder();
            holder.expandImage = (ImageView) convertView.findViewById(R.id.chapter_expaland);
            holder.downImage = (ImageView) convertView.findViewById(R.id.chapter_down_image);

            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ChapterDownloadAdapter3.ChapterViewHolder) convertView.getTag();
        }

        // getOne() supplies the chapter title text.
        holder.title.setText(getGroup(groupPosition).getOne());

        // The expand icon follows the outer list's expansion state for this chapter.
        if (isExpanded) {
            holder.expandImage.setImageResource(R.mipmap.siecondaryconnd);
        } else {
            holder.expandImage.setImageResource(R.mipmap.siecondaryconjd);
        }

        // A chapter whose isIsdownall flag is set hides its download button.
        if (getGroup(groupPosition).isIsdownall()) {
            holder.downImage.setVisibility(View.GONE);
        } else {
            holder.downImage.setVisibility(View.VISIBLE);
        }

        // The click listener is reassigned on every bind so that a recycled row reports its
        // current groupPosition.
        holder.downImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupDownloadListener != null) {
                    groupDownloadListener.onGroupDownload(getGroup(groupPosition));
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the outer list treat section rows as clickable.
        return true;
    }

    /**
     * Receives chapter download taps; taps are ignored while it is null.
     */
    public OnGroupDownloadListener groupDownloadListener;

    public interface OnGroupDownloadListener {
        void onGroupDownload(ChaptersAndLessons.ListBean group);
    }

    public void setGroupDownloadListener(OnGroupDownloadListener groupDownloadListener) {
        this.groupDownloadListener = groupDownloadListener;
    }

    public OnChildItemClickListener childClickListener;

    public interface OnChildItemClickListener {
        /**
         * Arguments are the chapter index, the section index within that chapter, and the lesson
         * index within that section.
         */
        void onChildClick2(int groupPosition, int childPosition, int childPosition2);
    }

    public void setChildClickListener(OnChildItemClickListener childDownloadListener) {
        this.childClickListener = childDownloadListener;
    }

    /**
     * Adapter for a single nested section list; in this class it is always built with a
     * one-element list, so the section is its group and the section's lessons are its children.
     */
    public class SectionAdapter extends BaseExpandableListAdapter {
        public ArrayList<ChaptersAndLessons.ListBean.OnelistBean> sections;

        public SectionAdapter(ArrayList<ChaptersAndLessons.ListBean.OnelistBean> sections) {
            this.sections = sections;
        }

        @Override
        public int getGroupCount() {
            return sections != null ? sections.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns the lesson count, or zero when the section's twolist is null.
            return sections.get(groupPosition).getTwolist() != null ? sections.get(groupPosition).getTwolist().size() : 0;
        }

        @Override
        public ChaptersAndLessons.ListBean.OnelistBean getGroup(int groupPosition) {
            // Returns null when the section list is null or empty, instead of indexing into it.
            return sections != null && sections.size() > 0 ? sections.get(groupPosition) : null;
        }

        @Override
        public ChaptersAndLessons.ListBean.OnelistBean.TwolistBean getChild(int groupPosition, int childPosition) {
            // Returns null when the section has no lessons.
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
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            LessonViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_three, null);
                holder = new LessonViewHolder();
                holder.line = convertView.findViewById(R.id.point_line);
                holder.title = (TextView) convertView.findViewById(R.id.point_title);
                holder.size = (TextView) convertView.findViewById(R.id.void_size);
                holder.downImage = (ImageView) convertView.findViewById(R.id.void_down_image);
                holder.state = (TextView) convertView.findViewById(R.id.down_state);
                convertView.setTag(holder);
            } else {
                holder = (LessonViewHolder) convertView.getTag();
            }


            holder.title.setText(getChild(groupPosition, childPosition).getTitle());
            // A size of "0" is shown as blank text.
            holder.size.setText(getChild(groupPosition, childPosition).getKejian_size().equals("0") ?
                    "" : getChild(groupPosition, childPosition).getKejian_size());
            // Before status is bound, the row is reset to show the download button with the status
            // text hidden, because bindDownloadState only changes a recycled row when it finds a
            // matching record.
            holder.downImage.setVisibility(View.VISIBLE);
            holder.state.setVisibility(View.GONE);
            // The divider line is hidden under the last lesson of the section.
            if (childPosition == sections.get(groupPosition).getTwolist().size() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }

            //设置下载状态
            bindDownloadState(getChild(groupPosition, childPosition), holder);


            return convertView;
        }

        /**
         * Scans activity.downloadedPdfs for a record whose urlid equals the lesson's vid; the loop
         * does not stop at a match, so if several records share the id the last one sets the row.
         */
        public final void bindDownloadState(ChaptersAndLessons.ListBean.OnelistBean.TwolistBean child, LessonViewHolder holder) {

            for (int i = 0; i < activity.downloadedPdfs.size(); i++) {
                if (TextUtils.equals(activity.downloadedPdfs.get(i).getUrlid(), child.getVid())) {

                    DownloadState state = activity.downloadedPdfs.get(i).getState();

                    // WAITING, STARTED, ERROR and STOPPED all hide the button and show the same
                    // in-progress label; only FINISHED shows the completed label, and any other
                    // state brings the download button back.
                    switch (state) {

                        case WAITING:
                            //等待下载
                            holder.downImage.setVisibility(View.GONE);
                            holder.state.setVisibility(View.VISIBLE);
                            holder.state.setText("缓存中");
                            break;
                        case STARTED:
                            //开始
                            holder.downImage.setVisibility(View.GONE);
                            holder.state.setVisibility(View.VISIBLE);
                            holder.state.setText("缓存中");
                            break;

                        case ERROR:
                            //下载错误
                            holder.downImage.setVisibility(View.GONE);
                            holder.state.setVisibility(View.VISIBLE);
                            holder.state.setText("缓存中");
                            break;

                        case STOPPED:
                            //停止
                            holder.downImage.setVisibility(View.GONE);
                            holder.state.setVisibility(View.VISIBLE);
                            holder.state.setText("缓存中");
                            break;

                        case FINISHED:
                            //下载完成
                            holder.downImage.setVisibility(View.GONE);
                            holder.state.setVisibility(View.VISIBLE);
                            holder.state.setText("已缓存");
                            break;

                        default:
                            //未开始下载
                            holder.downImage.setVisibility(View.VISIBLE);
                            holder.state.setVisibility(View.GONE);
                            holder.state.setText("");
                            break;

                    }
                }
            }

        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            SectionViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_chapter_down_two, null);
                holder = new SectionViewHolder();
                holder.downImage = (ImageView) convertView.findViewById(R.id.knob_down_image);
                holder.expandImage = (ImageView) convertView.findViewById(R.id.konb_expland);
                holder.title = (TextView) convertView.findViewById(R.id.knobtitle);
                holder.line = convertView.findViewById(R.id.knob_line);

                convertView.setTag(holder);
            } else {
                holder = (SectionViewHolder) convertView.getTag();
            }

            // getTwo() supplies the section title text.
            holder.title.setText(sections.get(groupPosition).getTwo());

            // The separator line shows only while expanded, between the section header and its
            // lessons.
            if (isExpanded) {
                holder.line.setVisibility(View.VISIBLE);
                holder.expandImage.setImageResource(R.mipmap.siecondaryconn);
            } else {
                holder.line.setVisibility(View.GONE);
                holder.expandImage.setImageResource(R.mipmap.siecondaryconj);
            }

            // As with chapters, the section's isIsdownall flag hides its download button.
            if (sections.get(groupPosition).isIsdownall()) {
                holder.downImage.setVisibility(View.GONE);
            } else {
                holder.downImage.setVisibility(View.VISIBLE);
            }

            // Forwards the section bean to the outer adapter's sectionDownloadListener, which this
            // inner class reads directly.
            holder.downImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sectionDownloadListener != null) {
                        sectionDownloadListener.onDownload(sections.get(groupPosition));
                    }
                }
            });


            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Cached views for the section header row.
         */
        public class SectionViewHolder {
            public TextView title;
            public ImageView downImage;
            public ImageView expandImage;
            public View line;
        }

        /**
         * Cached views for a lesson row.
         */
        public class LessonViewHolder {
            public TextView title;
            public ImageView downImage;
            public TextView size;
            public View line;
            public TextView state;
        }
    }

    /**
     * Receives section download taps from every nested SectionAdapter; taps are ignored while it
     * is null.
     */
    public OnSectionDownloadListener sectionDownloadListener;

    public interface OnSectionDownloadListener {
        void onDownload(ChaptersAndLessons.ListBean.OnelistBean group);
    }

    /**
     * Applies to nested lists built after this call as well as to existing ones, because
     * SectionAdapter reads the outer field at click time.
     */
    public void setSectionDownloadListener(OnSectionDownloadListener groupDownloadListener) {
        this.sectionDownloadListener = groupDownloadListener;
    }

}
