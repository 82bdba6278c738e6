/*
 * Binds live-schedule rows and keeps their state line current. getView inflates or reuses a row,
 * caches its views in an ItemViewHolder kept as the row's tag, and fills the fixed fields from the
 * LivePreview at that position. It then calls refreshItem, which a caller can also invoke on its
 * own with the same holder to redraw only the state and countdown views. Start and end times are
 * cut down to hours and minutes by clock.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.view.CircleNetworkImage;

import java.util.List;

import cn.talnono.R;
import cn.talnono.domain.LivePreview;

/**
 * Rows of a course's live schedule (class page and live list): teacher, date, time, course and module, and a
 * state that {@link #refreshItem} re-binds each second (live now, replay, or the countdown to the start).
 * Written from its callers (ClassFragment, LiveListAct).
 */
public class LivePreviewAdapter extends ArrayAdapter<LivePreview> {

	/**
	 * Kept as the row view's tag so a reused row skips the findViewById calls, and handed back to
	 * refreshItem for per-second updates.
	 */
	public class ItemViewHolder {
		CircleNetworkImage teacherIcon;
		TextView dateText;
		TextView timeText;
		TextView titleText;
		TextView teacherNameText;
		TextView stateText;
		TextView timerText;
		TextView courseNameText;
		TextView moduleNameText;
	}

	public LivePreviewAdapter(Context context, List<LivePreview> previews) {
		super(context, 0, previews);
	}

	/** Re-binds the state and countdown of the row at position. */
	public void refreshItem(int position, ItemViewHolder holder) {
		// A null holder or a position past the end, for example after the list shrank while a
		// timer still held an old position, returns without touching any view.
		if (holder == null || position >= getCount()) return;
		// A null hint hides both views; "1" and "0" pick the live and replay states; any other
		// text is taken as the countdown and shown after its prefix.
		String hint = getItem(position).getTimerHintDateLately();
		if (hint == null) {
			holder.stateText.setVisibility(View.GONE);
			holder.timerText.setVisibility(View.GONE);
		} else if (hint.equals("1")) {
			holder.stateText.setVisibility(View.VISIBLE);
			holder.stateText.setText("直播中");
			holder.timerText.setVisibility(View.GONE);
		} else if (hint.equals("0")) {
			holder.stateText.setVisibility(View.VISIBLE);
			holder.stateText.setText("回放中");
			holder.timerText.setVisibility(View.GONE);
		} else {
			holder.stateText.setVisibility(View.VISIBLE);
			holder.stateText.setText("未开始");
			holder.timerText.setVisibility(View.VISIBLE);
			holder.timerText.setText("倒计时 " + hint);
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ItemViewHolder holder;
		// A recycled row already carries its holder as tag, so views are looked up only when a row
		// is first inflated.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_classfragment_listview_live, parent, false);
			holder = new ItemViewHolder();
			holder.teacherIcon = (CircleNetworkImage) view.findViewById(R.id.item_live_teacher_icon);
			holder.dateText = (TextView) view.findViewById(R.id.date_text);
			holder.timeText = (TextView) view.findViewById(R.id.time_text);
			holder.teacherNameText = (TextView) view.findViewById(R.id.techer_name);
			holder.titleText = (TextView) view.findViewById(R.id.title);
			holder.stateText = (TextView) view.findViewById(R.id.state_text);
			holder.timerText = (TextView) view.findViewById(R.id.live_timer);
			holder.courseNameText = (TextView) view.findViewById(R.id.course_name);
			holder.moduleNameText = (TextView) view.findViewById(R.id.moudle_name);
			view.setTag(holder);
		} else {
			holder = (ItemViewHolder) view.getTag();
		}
		LivePreview preview = getItem(position);
		holder.dateText.setText(preview.getLiveday());
		// Builds the time range from two clock() calls, so a start of "…09:30:00.0" and an end of
		// "…11:00:00" show as "09:30-11:00".
		holder.timeText.setText(clock(preview.getStartTime()) + "-" + clock(preview.getEndTime()));
		holder.titleText.setText(preview.getTitle());
		holder.teacherNameText.setText(preview.getTeacher());
		holder.courseNameText.setText(preview.getCourseName());
		holder.moduleNameText.setText(preview.getLivemodule_title());
		if (!TextUtils.isEmpty(preview.getTeachericon())) {
			holder.teacherIcon.setImageUrl(preview.getTeachericon(), App.imageLoader);
		} else {
			// Passing null clears the image a reused row may still show from an earlier preview.
			holder.teacherIcon.setImageUrl(null, App.imageLoader);
		}
		// Run on every bind so a reused row never keeps the state or countdown of the preview it
		// showed before.
		refreshItem(position, holder);
		return view;
	}

	/** "yyyy-MM-dd HH:mm:ss[.0]" to "HH:mm"; other text is shown as it is. */
	private static String clock(String time) {
		if (time == null) return "";
		// Every ".0" is removed first; a 19-character "yyyy-MM-dd HH:mm:ss" stamp then yields
		// characters 11 to 15, the "HH:mm" part, while text under 16 characters, such as "09:30",
		// is returned unchanged.
		time = time.replace(".0", "");
		return time.length() >= 16 ? time.substring(11, 16) : time;
	}
}
