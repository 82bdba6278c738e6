/*
 * Exposes a list of ListeningTestVideo courses as groups, with each course's getList() videos as
 * the children. Group rows show the course name. Child rows show the video title in g3880e6 when
 * isIscheck() is true and in black otherwise. Ids are plain positions and are declared not stable,
 * so the list view maps rows by position after each change.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import cn.talnono.R;
import cn.talnono.domain.ListeningTestVideo;
import cn.talnono.domain.ListeningTestVideoTwo;

/**
 * Free trial lessons grouped by course: a course per group, its videos as children; the video marked checked is
 * the one playing and is drawn in the highlight colour. Written from its callers (ExamListeningTestVideoAct,
 * ListeningTestVideoAct).
 */
public class ExpandableVideoAdapter extends BaseExpandableListAdapter {
	private final Context context;
	private final List<ListeningTestVideo> courses;

	public ExpandableVideoAdapter(Context context, List<ListeningTestVideo> courses) {
		this.context = context;
		this.courses = courses;
	}

	@Override
	public int getGroupCount() {
		// courses must not be null; size() is called on it directly.
		return courses.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// the screen expands its first course before the lists have arrived
		if (groupPosition >= getGroupCount()) return 0;
		List<ListeningTestVideoTwo> list = courses.get(groupPosition).getList();
		// A null video list counts as no children.
		return list == null ? 0 : list.size();
	}

	@Override
	public ListeningTestVideo getGroup(int groupPosition) {
		return courses.get(groupPosition);
	}

	@Override
	public ListeningTestVideoTwo getChild(int groupPosition, int childPosition) {
		// There is no null check; the list view only asks for positions below getChildrenCount,
		// which already treats a null list as empty.
		return courses.get(groupPosition).getList().get(childPosition);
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
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		if (view == null) {
			// Inflated against the parent without attaching, and reused whenever a recycled view
			// is passed.
			view = LayoutInflater.from(context).inflate(R.layout.item_expandable_video_group, parent, false);
		}
		((TextView) view.findViewById(R.id.group_title)).setText(getGroup(groupPosition).getCoursename());
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_expandable_video_child, parent, false);
		}
		ListeningTestVideoTwo video = getChild(groupPosition, childPosition);
		TextView title = (TextView) view.findViewById(R.id.child_title);
		title.setText(video.getTitle());
		// The colour is set on every bind, so a recycled row does not keep a previous highlight.
		title.setTextColor(context.getResources().getColor(video.isIscheck() ? R.color.g3880e6 : R.color.black));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
