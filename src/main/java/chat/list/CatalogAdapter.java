/*
 * Turns a flat list of TreePoint nodes into a collapsible catalog tree for an Android list. Which
 * rows show is worked out again on every call, not stored: a node is visible when its parent id is
 * "0" or when its parent node is expanded. getCount, visibleToPointIndex and getItem all rescan
 * points with that rule to map list positions to indexes in the flat list. getView draws a group
 * row or a leaf row by ISLEAF. onItemClick either starts playback through the hosting activity and
 * saves the clicked id, or changes expansion and refreshes. The expand flags on the shared
 * TreePoint objects, together with playingId, drive both drawing and clicks.
 */
package chat.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.baijiayun.activity.BJYTvActivity;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.TreePoint;

import java.util.HashMap;
import java.util.List;

import app.util.TreeUtils;
import app.util.PrefsStore;

public class CatalogAdapter extends BaseAdapter {
	public List<TreePoint> points;
	public Context context;
	public Activity activity;
	public BJYTvActivity tvActivity;
	// 最近一个展开节点的id
	public String expandedParentId;
	public PrefsStore prefs;
	public String classId;
	public String courseId;
	// 课程的信息
	public ClassListBaen classInfo;
	public int treeMode;
	// 正在播放的id
	public String playingId;

	/**
	 * context is cast to Activity, so it must be one. nodes becomes pointMap and replaces the
	 * empty map the field starts with, because field initializers run before the constructor body.
	 * id seeds playingId, which marks the row that is playing.
	 */
	public CatalogAdapter(PrefsStore prefs, ClassListBaen classInfo,
			String classid, Context context, List<TreePoint> points,
			HashMap<String, TreePoint> nodes, String courseId, int treeMode,
			BJYTvActivity tvActivity, String id) {
		this.prefs = prefs;
		this.classInfo = classInfo;
		this.classId = classid;
		this.context = context;
		this.activity = (Activity) context;
		this.points = points;

		this.pointMap = nodes;
		this.treeMode = treeMode;
		this.tvActivity = tvActivity;
		this.courseId = courseId;
		this.playingId = id;
	}

	/*
	 * 当前需要显示的条目-》到原始排列表中查找
	 * @param position
	 * @return
	 */
	public final int visibleToPointIndex(int position) {
		// Walks the flat list and counts only visible nodes, returning the flat index once the
		// count reaches position + 1. Example: points A(parent "0", expanded), A1(parent A),
		// B(parent "0"), B1(parent B, with B collapsed). Position 2 counts A=1, A1=2, B=3, so it
		// returns index 2 (B).
		int visibleCount = 0;
		int pointIndex = 0;
		for (int i = 0; i < points.size(); i++) {
			TreePoint point = points.get(i);
			if ("0".equals(point.getPARENTID())
					|| isParentExpanded(point.getPARENTID()))
				visibleCount++;
			if (position == (visibleCount - 1)) {
				pointIndex = i;
				return pointIndex;
			}
		}
		// Reached only when position is at or beyond the number of visible rows; flat index 0 is
		// returned in that case.
		return pointIndex;
	}

	/*
	 * 根据parentId查找父节点是否展开
	 * @param parentId
	 * @return
	 */
	public final boolean isParentExpanded(String parentId) {
		// Linear scan by id. If no node has that id the result is false, so a node whose parent is
		// absent stays hidden. getCount calls this once per node, which makes counting quadratic
		// in the list size.
		for (TreePoint p : points) {
			if (parentId.equals(p.getID())) {
				return p.isExpand();
			}
		}
		return false;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getCount() {
		// Must use exactly the same visibility rule as visibleToPointIndex, or positions from the
		// list would map to the wrong nodes.
		int count = 0;
		for (TreePoint point : points) {
			if ("0".equals(point.getPARENTID())
					|| isParentExpanded(point.getPARENTID()))
				count++;
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		return points.get(visibleToPointIndex(position));
	}

	@Override
	public long getItemId(int position) {
		// The id is the visible position, so it changes whenever nodes expand or collapse.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is never reused: every call inflates a new row, and the holders exist only
		// as locals for this one bind.
		CatalogChildHolder holder_child;
		CatalogParentHolder holder_parent;
		// A side effect during binding: the last expanded node that was bound becomes
		// expandedParentId.
		TreePoint point = (TreePoint) getItem(position);
		if (point.isExpand()) {
			expandedParentId = point.getID();
		}

		// Only ISLEAF "0" gets the group layout; any other value is drawn with the leaf layout.
		if ("0".equals(point.getISLEAF())) {

			View view = LayoutInflater.from(context).inflate(
					R.layout.com_jj_video_parent_group_item, null);
			holder_parent = new CatalogParentHolder();
			holder_parent.setParentText((TextView) view
					.findViewById(R.id.parentGroupTV));
			holder_parent.setParentIcon((ImageView) view
					.findViewById(R.id.parenticon_iv));
			holder_parent.setLineView(view.findViewById(R.id.line_v));
			holder_parent.setFengeView(view
					.findViewById(R.id.fenge_v));

			TreeUtils.attachToTree(point, pointMap);
			holder_parent.getParentText().setText(point.getNNAME());

			holder_parent.setIconLayout((RelativeLayout) view
					.findViewById(R.id.icon_show));
			if ("0".equals(point.getISLEAF())) {

				// 箭头
				if (!point.isExpand()) {
					holder_parent.getParentIcon().setVisibility(View.VISIBLE);
					holder_parent.getParentIcon().setImageResource(
							R.mipmap.more_examin);
					// In both arrow states, a point with flag set hides the divider view.
					if (point.isFlag() == true) {
						holder_parent.getFengeView().setVisibility(View.GONE);
					}
				} else {
					holder_parent.getParentIcon().setVisibility(View.VISIBLE);
					holder_parent.getParentIcon().setImageResource(
							R.mipmap.icon_list_pulldown);
					if (point.isFlag() == true) {
						holder_parent.getFengeView().setVisibility(View.GONE);
					}
				}

			}
			return view;
		} else {
			View view = LayoutInflater.from(context).inflate(
					R.layout.com_jj_video_child_child_item, null);
			holder_child = new CatalogChildHolder();
			holder_child.setChildText((TextView) view
					.findViewById(R.id.childChildTV));
			holder_child.setParentIcon((ImageView) view
					.findViewById(R.id.parenticon_iv));
			holder_child.setLineView(view.findViewById(R.id.line_v));
			holder_child.setLine1View(view.findViewById(R.id.line1_v));
			holder_child.setBuyText((TextView) view
					.findViewById(R.id.buy_tv));
			holder_child.setPlayIcon((ImageView) view
					.findViewById(R.id.play_tv));
			holder_child.setLockIcon((ImageView) view
					.findViewById(R.id.lock_iv));
			holder_child.setIconLayout((RelativeLayout) view
					.findViewById(R.id.icon_show));

			holder_child.getChildText().setText(point.getNNAME());

			TreeUtils.attachToTree(point, pointMap);
			// 展开节点的最后一个子项不显示连接线
			if (isParentExpanded(point.getPARENTID())) {
				// Looks at the next visible row. If its parent differs from this row's parent,
				// this row is the last child of its group. Example: rows A1, A2, B with A
				// expanded; binding A2 finds B, whose parent is "0", not A, so line1 is hidden.
				TreePoint point1 = (TreePoint) getItem(position + 1);
				if (point1 != null) {
					if (!point1.getPARENTID().equals(point.getPARENTID())) {
						holder_child.getLine1View().setVisibility(View.GONE);
					}
				}
			}

			// 没有购买成功
			if (!"1".equals(point.getTrdBean().getIsbuy())) {

				// For unbought items: isfree 1 shows the play icon, 0 shows the buy label, 2 shows
				// the lock icon, and any other value shows none of the three.
				if (point.getTrdBean().getIsfree() == 1) {
					holder_child.getPlayIcon().setVisibility(View.VISIBLE);

					// The play icon switches to the playing image only when playingId matches this
					// item's id and neither is null.
					if (playingId != null
							&& point.getTrdBean().getId() != null
							&& playingId.equals(point.getTrdBean().getId())) {

						holder_child
								.getPlayIcon()
								.setImageDrawable(
										activity.getResources().getDrawable(
												R.mipmap.playing));
					}

				} else if (point.getTrdBean().getIsfree() == 0) {
					holder_child.getBuyText().setVisibility(View.VISIBLE);

				} else if (point.getTrdBean().getIsfree() == 2) {
					holder_child.getLockIcon().setVisibility(View.VISIBLE);

				}

			} else {
				// Bought items always show the play icon, whatever their isfree value.
				holder_child.getPlayIcon().setVisibility(View.VISIBLE);

				if (playingId != null && point.getTrdBean().getId() != null
						&& playingId.equals(point.getTrdBean().getId())) {
					holder_child.getPlayIcon().setImageDrawable(
							activity.getResources()
									.getDrawable(R.mipmap.playing));
				}

			}

			return view;
		}
	}
	
	/**
	 * Leaf clicks start playback through the TV activity. Other clicks flip the expand state and
	 * then refresh the list.
	 */
	public void onItemClick(int position) {
		TreePoint point = (TreePoint) getItem(position);
		if ("1".equals(point.getISLEAF())) {
			String lastPlayId;
			if ("1".equals(point.getTrdBean().getIsbuy())) {
				tvActivity.needsListRefresh = true;
				tvActivity.requestKnowPointDetailDefault(courseId, classId,
						point.getTrdBean().getId());
				tvActivity.isClass = 1;
				lastPlayId = point.getTrdBean().getId();
			} else if (point.getTrdBean().getIsfree() == 1) {
				tvActivity.needsListRefresh = true;
				tvActivity.requestKnowPointDetailDefault(courseId, classId,
						point.getTrdBean().getId());
				tvActivity.isClass = 1;
				lastPlayId = point.getTrdBean().getId();
			} else {
				// Items that are neither bought nor free are throttled to one request per 4000 ms.
				// Example: lastClickTime 0, a click at 10000 passes (delta 10000) and stores
				// 10000; a click at 12000 has delta 2000 and is ignored. Only passing clicks
				// update lastClickTime.
				long nowTime = System.currentTimeMillis();
				long delTime = nowTime - lastClickTime;
				// 播放页面跳转，4秒内不能多次点击
				if (delTime > 4000) {
					lastClickTime = nowTime;
					tvActivity.needsListRefresh = true;
					tvActivity.requestKnowPointDetailDefault(courseId, classId,
							point.getTrdBean().getId());
					tvActivity.isClass = 1;
					lastPlayId = point.getTrdBean().getId();
				} else {
					// A throttled click returns here, so it neither saves preferences nor
					// refreshes the list.
					return;
				}
			}

			// 保存最后点击的播放id
			PrefsStore.PrefsEditor editor = prefs.edit();
			// Saves under fixed keys: the id of the item just requested, and the current course
			// id.
			editor.putString("kpid_gjjcjj_lastPlay", lastPlayId).putString(
					"courseid_gjjcjj", courseId);
			editor.apply();
		} else if (point.isExpand()) {
			// 收起节点
			for (TreePoint p : points) {
				// Clearing the children's flags also hides the grandchildren, because their
				// visibility check looks at their direct parent's flag.
				if (p.getPARENTID().equals(point.getID()) && "0".equals(point.getISLEAF())) {
					p.setExpand(false);
				}
			}
			point.setExpand(false);
		} else {
			point.setExpand(true);
		}
		// getCount derives visibility from the flags, so the list only redraws with the new tree
		// shape after this refresh.
		notifyDataSetChanged();
	}
	
	/**
	 * Sets the flag without notifyDataSetChanged; the caller must refresh the list for the change
	 * to show.
	 */
	public void expandItem(int position) {
		((TreePoint) getItem(position)).setExpand(true);
	}

	/**
	 * Refreshes so that getView moves the playing image to the row with the new id.
	 */
	public void setPlayingId(String id) {
		this.playingId = id;
		notifyDataSetChanged();
	}

	/**
	 * Kept across clicks for the throttle in onItemClick. It starts at 0, so the first throttled
	 * click always passes.
	 */
	public long lastClickTime = 0l;
	public String emptyText = "";

	/**
	 * Plain references to the views of one inflated group row, filled in and read within a single
	 * getView call.
	 */
	public class CatalogParentHolder {
		public TextView parentTextView;
		public ImageView parentIcon;
		public View lineView;
		public View fengeView;
		public RelativeLayout iconLayout;

		public View getFengeView() {
			return fengeView;
		}

		public void setFengeView(View fengeView) {
			this.fengeView = fengeView;
		}

		public TextView getParentText() {
			return parentTextView;
		}

		public ImageView getParentIcon() {
			return parentIcon;
		}

		public void setLineView(View lineView) {
			this.lineView = lineView;
		}

		public void setParentText(TextView parentTextView) {
			this.parentTextView = parentTextView;
		}

		public void setParentIcon(ImageView parentIcon) {
			this.parentIcon = parentIcon;
		}

		public void setIconLayout(RelativeLayout iconLayout) {
			this.iconLayout = iconLayout;
		}

	}

	/**
	 * Plain references to the views of one inflated leaf row: text, icons, buy label and connector
	 * lines.
	 */
	public class CatalogChildHolder {
		public TextView childTextView;
		public ImageView parentIcon;
		public ImageView playIcon;
		public ImageView lockIcon;

		public ImageView getLockIcon() {
			return lockIcon;
		}

		public void setLockIcon(ImageView lockIcon) {
			this.lockIcon = lockIcon;
		}

		public ImageView getPlayIcon() {
			return playIcon;
		}

		public void setPlayIcon(ImageView playIcon) {
			this.playIcon = playIcon;
		}

		public View lineView;
		public View line1View;
		public RelativeLayout iconLayout;
		public TextView buyTextView;

		public TextView getBuyText() {
			return buyTextView;
		}

		public void setBuyText(TextView buyTextView) {
			this.buyTextView = buyTextView;
		}

		public View getLine1View() {
			return line1View;
		}

		public void setLine1View(View line1View) {
			this.line1View = line1View;
		}

		public TextView getChildText() {
			return childTextView;
		}

		public void setLineView(View lineView) {
			this.lineView = lineView;
		}

		public void setChildText(TextView parentTextView) {
			this.childTextView = parentTextView;
		}

		public void setParentIcon(ImageView parentIcon) {
			this.parentIcon = parentIcon;
		}

		public void setIconLayout(RelativeLayout iconLayout) {
			this.iconLayout = iconLayout;
		}

	}

	/**
	 * Maps node ids to nodes. It is handed to TreeUtils.attachToTree while rows are bound, and the
	 * constructor replaces this initial empty map.
	 */
	public HashMap<String, TreePoint> pointMap = new HashMap<String, TreePoint>();
	public int levelCount = 2;
}
