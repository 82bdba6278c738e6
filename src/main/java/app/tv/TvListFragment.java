/*
 * Shows the host's course tree as a three-level list: each chapter is an outer group, each of its
 * sections is drawn as its own nested one-group ExpandableListView, and each section's plays are
 * that nested list's children. Tapping a play stores the chapter, section and play indexes in the
 * public selected fields and hands them, with the play's id and a "chapter|section|" title, to the
 * host through playPicked. The host supplies the chapter list and the collapse-others switch
 * through hostChapters and collapseOthers. Section expansion is kept on each TvSection, so rebuilt
 * rows reopen as they were.
 */
package app.tv;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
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
import cn.talnono.baijiayun.activity.BJYTvActivity;
import com.prisavan.bean.TvChapter;
import com.prisavan.bean.TvSection;
import cn.talnono.main.HomeFragment;
import cn.talnono.main.MainAct;
import cn.talnono.questionnew.BaseNetFragment;

import java.util.ArrayList;

/**
 * 视频列表界面
 */
public class TvListFragment extends BaseNetFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener {

	private BJYTvActivity activity;
	/**
	 * Indexes of the last tapped play: chapter in the outer list, section within that chapter,
	 * play within that section; set by the nested list's child-click listener and copied to the
	 * host by playPicked.
	 */
	public int selectedChapter = 0, selectedSection = 0, selectedPlay = 0;
	public ChapterAdapter chapterAdapter;
	public ExpandableListView expandList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tv_list,null);
		// activity stays null for any other host, and hostChapters, collapseOthers and playPicked
		// all dereference it, so this fragment needs a BJYTvActivity host.
		if (getActivity() instanceof BJYTvActivity) {
			activity = (BJYTvActivity) getActivity();
		}
		initList(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initList(View view)
	{
		expandList = (ExpandableListView) view.findViewById(R.id.expand_list);
		// The adapter keeps the list reference it gets here from the host.
		chapterAdapter = new ChapterAdapter(context,hostChapters());
		expandList.setAdapter(chapterAdapter);
		// The expand listener is set before expandGroup(0), so opening the first chapter also goes
		// through onGroupExpand.
		expandList.setOnGroupExpandListener(this);
		expandList.setOnChildClickListener(this);
		// The built-in indicator and dividers are removed; the row layouts draw their own arrows.
		expandList.setGroupIndicator(null);
		expandList.setDividerHeight(0);
		expandList.setChildDivider(null);
		expandList.expandGroup(0);
		expandList.setDrawSelectorOnTop(true);
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// When the host's isFirstLoad is true, expanding one chapter collapses every other, e.g.
		// with three chapters, expanding 1 collapses 0 and 2; otherwise several can stay open.
		if(collapseOthers()){
			for (int i=0;i<hostChapters().size();i++){
				if(i!=groupPosition){
					expandList.collapseGroup(i);
				}
			}
		}
	}

	/** The host's chapter list (the lecture screen's, in the other version's player its own). */
	protected ArrayList<TvChapter> hostChapters() {
		// Read on each call, so the loop in onGroupExpand uses the host's current list size.
		return activity.chapters;
	}

	protected boolean collapseOthers() {
		return activity.isFirstLoad;
	}

	/** A play row was tapped: the host takes the selected indexes and loads the point. */
	protected void playPicked(String kpid, String title) {
		// The host's position fields are set before loadKnowPointDetail runs.
		activity.parentPosition = selectedChapter;
		activity.childPosition = selectedSection;
		activity.childIndex = selectedPlay;
		activity.loadKnowPointDetail(kpid, title);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Always returns false; play taps are caught by the listener each nested section list sets
		// in getChildView.
		return false;
	}

	public class ChapterAdapter extends BaseExpandableListAdapter{

		private Context context;
		public ArrayList<TvChapter> chapters;
		ChapterHolder holder = null;
		/**
		 * sections and sectionAdapter are replaced on every getChildView call, so they hold only
		 * the most recently built section row's list and adapter.
		 */
		public ArrayList<TvSection> sections;
		public SectionAdapter sectionAdapter;

		public ChapterAdapter(Context context, ArrayList<TvChapter> chapters){
			this.context = context;
			this.chapters = chapters;
		}

		@Override
		public int getGroupCount() {
			return this.chapters != null ? this.chapters.size() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// An empty list gives 0; otherwise the chapter's section list must be non-null.
			if(chapters.size()==0){
				return 0;
			}
			return chapters.get(groupPosition).getTvSections().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return chapters.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getSection(groupPosition, childPosition);
		}

		public TvSection getSection(int groupPosition, int childPosition){
			return chapters.get(groupPosition).getTvSections().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, so they shift when the list changes; hasStableIds reports that.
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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view gets a ChapterHolder stored in its tag, a reused view
			// supplies its stored one.
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_tv_first, null);
				holder = new ChapterHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.item_tv_chaptername);
				holder.arrowImage = (ImageView) convertView.findViewById(R.id.item_tv_chapterimage);
				convertView.setTag(holder);
			}else{
				holder = (ChapterHolder) convertView.getTag();
			}
			// Expanded chapters get color g3880e6 and the pull-up arrow, collapsed ones gb3b3b3
			// and pull-down; both branches set both, so a recycled row drops its old state.
			if(isExpanded){
				holder.nameView.setTextColor(getResources().getColor(R.color.g3880e6));
				holder.arrowImage.setImageResource(R.drawable.icon_list_pullup);
			}else{
				holder.nameView.setTextColor(getResources().getColor(R.color.gb3b3b3));
				holder.arrowImage.setImageResource(R.drawable.icon_list_pulldown);
			}
			holder.nameView.setText(this.chapters.get(groupPosition).getName());
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Outer child rows are not selectable as items; play taps are handled inside each
			// nested list.
			return false;
		}

		/**
		 * 创建标签列表
		 * @return  ExpandableListView
		 */
		public ExpandableListView createListView(){
			// Starts at dimen_40_dip tall, the collapsed height of one section header; the
			// listeners in getChildView resize it on expand and collapse.
			ExpandableListView sectionList = new ExpandableListView(context);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					(int) context.getResources().getDimension(R.dimen.dimen_40_dip));
			sectionList.setLayoutParams(lp);
			sectionList.setDividerHeight(0);
			sectionList.setChildDivider(null);
			sectionList.setGroupIndicator(null);
			sectionList.setDrawSelectorOnTop(true);
			return sectionList;
		}

		class ChapterHolder{
			private TextView nameView;
			private ImageView arrowImage;
		}

		/**
		 * Builds a new nested list and SectionAdapter on every call, ignoring convertView; the
		 * nested list's single group, at position 0, is this one section and its children are the
		 * section's plays.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
								 View convertView, ViewGroup parent) {
			// 创建标签列表
			final ExpandableListView sectionList = createListView();
			sections = new ArrayList<>();
			final TvSection section = getSection(groupPosition,childPosition);
			sections.add(section);
			sectionAdapter = new SectionAdapter(context,sections,groupPosition);
			sectionList.setAdapter(sectionAdapter);
			sectionList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View view, int childPositionSection, int childPositionPlay, long id) {
					// The nested list has one group, so childPositionSection is always 0; the
					// outer groupPosition and childPosition captured here give the chapter and
					// section.
					selectedChapter = groupPosition;
					selectedSection = childPosition;
					selectedPlay = childPositionPlay;
					MainAct.isRefreshing = false;

					// The title is the chapter name and section name, each followed by "|", e.g.
					// "Ch 1|Sec 2|".
					playPicked(section.getTvPlays().get(childPositionPlay).getId(),
							chapters.get(groupPosition).getName()+"|"+section.getName()+"|");
					return false;
				}
			});

			sectionList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					// Height is one header row plus one row per play at dimen_41_dip each, e.g. 3
					// plays give 4 × dimen_41_dip; with no play list the height and flag stay as
					// they were.
					if(section.getTvPlays()!=null){
						AbsListView.LayoutParams lps = new AbsListView.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								(section.getTvPlays().size()+1) * (int) context.getResources().getDimension(
										R.dimen.dimen_41_dip));
						// The flag lives on the TvSection, so the row rebuilt on the next
						// getChildView call reopens in the same state.
						section.setExpland(true);
						sectionList.setLayoutParams(lps);
					}
				}
			});
			sectionList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				@Override
				public void onGroupCollapse(int groupPosition) {
					// Collapsing returns to one dimen_40_dip header row and clears the flag.
					AbsListView.LayoutParams lps = new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							(int) context.getResources().getDimension(R.dimen.dimen_40_dip));
					section.setExpland(false);
					sectionList.setLayoutParams(lps);
				}
			});
			sectionList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					// Returning false lets the list's default expand and collapse toggle run.
					return false;
				}
			});

			// Restores the saved state; both calls fire the listeners set above, so the height is
			// applied to match the flag.
			if(section.isExpland()){
				sectionList.expandGroup(0);
			}else{
				sectionList.collapseGroup(0);
			}
			sectionList.setDrawSelectorOnTop(true);

			return sectionList;
		}
	}
	public class SectionAdapter extends BaseExpandableListAdapter{

		private Context context;
		public ArrayList<TvSection> sections;
		int chapterIndex;
		PlayHolder holder = null;
		private Resources resources;

		public SectionAdapter(Context context,ArrayList<TvSection> sections,int index){
			this.context = context;
			this.sections = sections;
			this.chapterIndex = index;
			resources = context.getResources();
		}

		@Override
		public int getGroupCount() {
			return sections != null ? sections.size() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A section with no play list shows no play rows.
			return sections.get(groupPosition).getTvPlays() != null ? sections.get(groupPosition).getTvPlays().size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return sections.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return sections.get(groupPosition).getTvPlays().get(childPosition);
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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			SectionHolder holder;
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_tv_second,null);

				holder = new SectionHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.item_tv_sectionname);
				holder.arrowImage = (ImageView) convertView.findViewById(R.id.item_tv_sectioimage);
				convertView.setTag(holder);
			}else{
				holder = (SectionHolder) convertView.getTag();
			}
			if(
					isExpanded
					){
				// Expanded sections show radios_select left of the name and the pull-up arrow,
				// collapsed ones radios and pull-down.
				Drawable drawable = getResources().getDrawable(R.drawable.radios_select);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first; left unset they are empty and nothing shows.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.nameView.setCompoundDrawables(drawable,null,null,null);
				holder.arrowImage.setImageResource(R.drawable.icon_list_pullup);
			}else{
				Drawable drawable = getResources().getDrawable(R.drawable.radios);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.nameView.setCompoundDrawables(drawable,null,null,null);
				holder.arrowImage.setImageResource(R.drawable.icon_list_pulldown);
			}
			holder.nameView.setText(this.sections.get(groupPosition).getName());
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_tv_third,null);
				holder = new PlayHolder();
				holder.playImage = (ImageView) convertView.findViewById(R.id.item_tv_paly_image);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_tv_name);
				//演示标签
				holder.tryView = (TextView) convertView.findViewById(R.id.tvfragment_try);
				convertView.setTag(holder);
			}else{
				holder = (PlayHolder) convertView.getTag();
			}

			holder.nameView.setText(this.sections.get(groupPosition).getTvPlays().get(childPosition).getName());
			// Checked plays get g3880e6 and icon_list_play_pre, others gb3b3b3 and icon_list_play;
			// both branches set both, so a recycled row keeps no old colors.
			if(sections.get(groupPosition).getTvPlays().get(childPosition).ischeck()){
				holder.nameView.setTextColor(resources.getColor(R.color.g3880e6));
				holder.playImage.setBackgroundResource(R.drawable.icon_list_play_pre);
			}else{
				holder.nameView.setTextColor(resources.getColor(R.color.gb3b3b3));
				holder.playImage.setBackgroundResource(R.drawable.icon_list_play);
			}
			//判断是否是试听课
			if(sections.get(groupPosition).getTvPlays().get(childPosition).getIsfree() == 1 &&
					TextUtils.equals("2",HomeFragment.homeConfig.optString("m14"))) {
				// The try label shows only when the play's isfree is 1 and the home config's "m14"
				// value is "2"; the else hides it again on recycled rows.
				holder.tryView.setVisibility(View.VISIBLE);
			}else{
				holder.tryView.setVisibility(View.GONE);
			}

			return convertView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Plays must be selectable for the nested list to pass their taps to the child-click
			// listener set in getChildView.
			return true;
		}
		class SectionHolder{
			private TextView nameView;
			private ImageView arrowImage;
		}
		class PlayHolder{
			private TextView nameView;
			private ImageView playImage;
			private TextView tryView;
		}
	}
}
