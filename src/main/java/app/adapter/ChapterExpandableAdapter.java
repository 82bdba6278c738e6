/*
 * Feeds an expandable list of chapters (groups) and their knowledge points (children). Each group
 * is drawn as a header row with optional answer statistics, and each child as a one-row nested
 * ListView. Header rows read per-group statistics from analysisData by group position, while child
 * rows read accuracy and answer counts from accuracyData by child position; both setters call
 * notifyDataSetChanged so the list redraws. Taps on a header go straight to the hosting activity,
 * which must be an ExaminationPointExercisesActivity, to open a unit exercise or to load or
 * collapse knowledge points. Taps on a child row go to the registered OnKnowPointClickListener
 * with the group and child positions.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.ExaminationPointExercisesActivity;
import com.prisavan.bean.ChapterUnti;
import com.prisavan.bean.KnowPoint;
import com.prisavan.bean.ShuatiAnalysisData;

import java.util.ArrayList;

public class ChapterExpandableAdapter extends BaseExpandableListAdapter {
    public Context context;
    public ArrayList<ChapterUnti> chapters;
    public OnKnowPointClickListener chapterClickListener;
    /**
     * Display mode; the value 31 makes headers show the status icon and a fixed icon, and makes a
     * tap open the unit exercise instead of expanding.
     */
    public int mode;
    public ShuatiAnalysisData analysisData = null;
    public ShuatiAnalysisData accuracyData = null;
    /**
     * Replaced by a new KnowPointAdapter2 on every getChildView call, so it only refers to the
     * adapter of the child row built last.
     */
    public KnowPointAdapter2 childAdapter;

    public interface OnKnowPointClickListener {
        void onKnowPointClick(int groupPosition, int childPosition);
    }

    public ChapterExpandableAdapter(Context context, ArrayList<ChapterUnti> chapters, int mode) {
        this.context = context;
        this.chapters = chapters;
        this.mode = mode;
    }

    // 创建子列表的ListView
    public ListView createChildListView() {
        ListView childrenList = new ListView(context);
        // The row height comes from a dimension resource, and getDimension returns it already
        // converted to pixels; with no divider the single row draws no line below itself.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int) context.getResources().getDimension(R.dimen.child_expandable_list_child_padding_left));
        childrenList.setLayoutParams(layoutParams);
        childrenList.setDivider(null);
        childrenList.setDividerHeight(0);
        return childrenList;
    }

    /**
     * Accuracy data feeds the child rows only; header statistics come from setAnalysisData
     * instead.
     */
    public void setAccuracyData(ShuatiAnalysisData accuracyData) {
        this.accuracyData = accuracyData;
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // convertView is ignored: each call builds a fresh ListView wrapping exactly one knowledge
        // point, so child views are never recycled.
        ListView childrenList = createChildListView();
        final ArrayList<KnowPoint> knowPoints = new ArrayList<>();
        KnowPoint indexItem = getChild(groupPosition, childPosition);

        // The accuracy entry is picked by child position, not by group, and is copied onto the
        // KnowPoint itself, so the chapter data keeps these values after drawing; with three
        // entries, child positions 3 and above keep whatever values they already had.
        if (accuracyData != null && accuracyData.getList().size() > childPosition) {
            indexItem.setAccuracy(accuracyData.getList().get(childPosition).getAccuracy());
            indexItem.setAnswerNum(accuracyData.getList().get(childPosition).getAnswerNum());
        }


        knowPoints.add(indexItem);

         // True only for the group's last child: a group with 4 knowledge points gives true at
         // child position 3.
         boolean isKnowPoints=childPosition + 1 == chapters.get(groupPosition).getKnowPoints().size();
        //如果是最后
        childAdapter = new KnowPointAdapter2(context, knowPoints, isKnowPoints, accuracyData);
        childrenList.setAdapter(childAdapter);
        childAdapter.notifyDataSetChanged();
        // Group and child positions are captured as final, so a tap reports the cell that built
        // this row; children are marked unselectable in isChildSelectable, and this inner listener
        // is what turns a tap into onKnowPointClick.
        childrenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (chapterClickListener != null) {
                    chapterClickListener.onKnowPointClick(groupPosition, childPosition);
                }
            }
        });
        return childrenList;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // Holder pattern: the header layout is inflated and its views looked up once, then taken
        // back from the tag when the list recycles the row.
        ChapterExpandableAdapter.GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.com_parent_group_item, null);
            holder = new ChapterExpandableAdapter.GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChapterExpandableAdapter.GroupViewHolder) convertView.getTag();
        }

        holder.bind(chapters.get(groupPosition), isExpanded, groupPosition);
        return convertView;
    }

    public void setChapters(ArrayList<ChapterUnti> chapters) {
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    public void setClickListener(OnKnowPointClickListener chapterClickListener) {
        this.chapterClickListener = chapterClickListener;
    }

    public void setAnalysisData(ShuatiAnalysisData analysisData) {
        this.analysisData = analysisData;
        notifyDataSetChanged();
    }

    /**
     * Static accessors take the adapter explicitly; GroupViewHolder calls them with
     * ChapterExpandableAdapter.this.
     */
    public static Context getContext(ChapterExpandableAdapter adapter) {
        return adapter.context;
    }

    public static OnKnowPointClickListener getClickListener(ChapterExpandableAdapter adapter) {
        return adapter.chapterClickListener;
    }

    public static ShuatiAnalysisData getAnalysisData(ChapterExpandableAdapter adapter) {
        return adapter.analysisData;
    }

    public static int getMode(ChapterExpandableAdapter adapter) {
        return adapter.mode;
    }

    @Override
    public KnowPoint getChild(int groupPosition, int childPosition) {
        return chapters.get(groupPosition).getKnowPoints().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list does not rely on ids
        // to track items across data changes.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A chapter whose knowledge-point list is null counts as having no children, so getChild
        // is not asked for any of its items.
        return chapters.get(groupPosition).getKnowPoints() != null
                ? chapters.get(groupPosition).getKnowPoints().size()
                : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chapters.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return chapters != null ? chapters.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Inner, non-static class, so bind can read the adapter's mode, analysis data and context.
     */
    public class GroupViewHolder {
        public ImageView expandIcon;
        public TextView titleView;
        public ImageView iconView;
        public ImageView secondIconView;
        public ImageView statusIcon;
        public TextView accuracyView;
        public TextView finishedView;
        public TextView totalView;
        public View dividerView;
        public LinearLayout oneLayout;
        public View leftView;
        public View rightView;
        public LinearLayout titleLayout;


        public GroupViewHolder(View view) {
            expandIcon = view.findViewById(R.id.bianxie_image);
            leftView = view.findViewById(R.id.id_view_left);
            rightView = view.findViewById(R.id.id_view_right);
            titleView = view.findViewById(R.id.parentGroupTV);
            iconView = view.findViewById(R.id.parenticon_iv);
            secondIconView = view.findViewById(R.id.parenticon_iv1);
            statusIcon = view.findViewById(R.id.id_image);
            accuracyView = view.findViewById(R.id.correctness_rate_tv);
            finishedView = view.findViewById(R.id.finsh_tv);
            totalView = view.findViewById(R.id.all_tv);
            dividerView = view.findViewById(R.id.line_v);
            oneLayout = view.findViewById(R.id.id_ll_one);
            titleLayout= view.findViewById(R.id.title_name_ll);
        }

        public void bind(ChapterUnti chapter, final boolean isExpanded, final int position) {
            titleView.setText(chapter.getTitle());

            // Any mode other than 31 hides the status icon with GONE, so it takes no space.
            if (mode == 31) {
                statusIcon.setVisibility(View.VISIBLE);
            } else
                statusIcon.setVisibility(View.GONE);

            // Statistics appear only when analysis data is set and the chapter has a nonzero
            // question count; the analysis list is indexed by group position, so it needs at least
            // as many entries as there are groups.
            if (getAnalysisData(ChapterExpandableAdapter.this) != null && chapter.getUnitQuestionNum() != 0) {
                oneLayout.setVisibility(View.VISIBLE);
                // The casts require the icon and title layout to sit in a RelativeLayout; the
                // margins are raw pixel values, 36 and 42 when the statistics row is visible,
                // against 68 and 74 in the branch without it.
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)iconView.getLayoutParams();
                layoutParams.topMargin=36;
                iconView.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams1=(RelativeLayout.LayoutParams)titleLayout.getLayoutParams();
                layoutParams1.topMargin=42;
                titleLayout.setLayoutParams(layoutParams1);
                // The finished count is capped at the chapter's question count: 12 answers on a
                // 10-question chapter shows 10 of 10, while 7 answers shows 7 of 10.
                if (getAnalysisData(ChapterExpandableAdapter.this).getList().get(position).getAnswerNum() > chapter.getUnitQuestionNum()) {
                    finishedView.setText(String.valueOf(chapter.getUnitQuestionNum()));
                    totalView.setText(String.valueOf(chapter.getUnitQuestionNum()));
                } else {
                    finishedView.setText(String.valueOf(getAnalysisData(ChapterExpandableAdapter.this).getList().get(position).getAnswerNum()));
                    totalView.setText(String.valueOf(chapter.getUnitQuestionNum()));
                }
                // The accuracy value is shown as it is with a percent sign appended, so 85 becomes
                // "85%".
                String accuracy = getAnalysisData(ChapterExpandableAdapter.this).getList().get(position).getAccuracy() + "%";
                accuracyView.setText(accuracy);
            } else {
                oneLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)iconView.getLayoutParams();
                layoutParams.topMargin=68;
                iconView.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams layoutParams1=(RelativeLayout.LayoutParams)titleLayout.getLayoutParams();
                layoutParams1.topMargin=74;
                titleLayout.setLayoutParams(layoutParams1);
            }

            // Mode 31 and chapters whose isHas is true get the same fixed icon and no divider;
            // other chapters show an open or close icon following the expanded state, with the
            // divider visible only while expanded.
            if (getMode(ChapterExpandableAdapter.this) == 31) {
                iconView.setImageResource(R.mipmap.xhd);
                dividerView.setVisibility(View.GONE);
            } else if (chapter.isHas()) {
                iconView.setImageResource(R.mipmap.xhd);
                dividerView.setVisibility(View.GONE);
            } else {
                if (isExpanded) {
                    iconView.setImageResource(R.mipmap.close_one);
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setImageResource(R.mipmap.open_one);
                    dividerView.setVisibility(View.GONE);
                }
            }

            // isExpanded is the value captured when this header was last bound, so a collapsed
            // header asks the activity to load its knowledge points and an expanded one asks it to
            // collapse. The context is cast to ExaminationPointExercisesActivity, so any other
            // host throws ClassCastException on tap.
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getMode(ChapterExpandableAdapter.this) == 31) {
                        ((ExaminationPointExercisesActivity) getContext(ChapterExpandableAdapter.this)).openUnitExercise(position);
                    } else {
                        if (!isExpanded) {
                            ((ExaminationPointExercisesActivity) getContext(ChapterExpandableAdapter.this)).loadKnowPointsForUnit(position);
                        } else {
                            ((ExaminationPointExercisesActivity) getContext(ChapterExpandableAdapter.this)).collapseUnit(position);
                        }
                    }
                }
            });

            // Same routing as the left area, so both sides of the header behave identically.
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getMode(ChapterExpandableAdapter.this) == 31) {
                        ((ExaminationPointExercisesActivity) getContext(ChapterExpandableAdapter.this)).openUnitExercise(position);
                    } else {
                        if (!isExpanded) {
                            ((ExaminationPointExercisesActivity) getContext(ChapterExpandableAdapter.this)).loadKnowPointsForUnit(position);
                        } else {
                            ((ExaminationPointExercisesActivity) getContext(ChapterExpandableAdapter.this)).collapseUnit(position);
                        }
                    }

                }
            });

        }
    }
}
