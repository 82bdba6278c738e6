/*
 * Shows a course's video modules as single-title rows from the list given to ArrayAdapter, reusing
 * each row's view.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import cn.talnono.R;
import cn.talnono.domain.VideoListActBean;

/**
 * A course's video modules, one row per module by its title. Written from its caller (VideoListAct).
 */
public class VideoListAdapter extends ArrayAdapter<VideoListActBean> {

	public VideoListAdapter(Context context, List<VideoListActBean> videos) {
		// Resource 0 is never used, since getView inflates its own layout.
		super(context, 0, videos);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Only a new row is inflated; a reused one just gets its title replaced.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_title_row, parent, false);
		}
		((TextView) view.findViewById(R.id.row_title)).setText(getItem(position).getTitle());
		return view;
	}
}
