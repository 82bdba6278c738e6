package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import cn.talnono.R;
import cn.talnono.domain.ListeningTest;

/**
 * The free-trial categories as grid cells by title; the video grid (mode 1) and the live grid (mode 2) share
 * one list and show it alike. Written from its caller (ListeningTestAct).
 */
public class ListeningTestGridAdapter extends ArrayAdapter<ListeningTest> {
	public ListeningTestGridAdapter(Context context, List<ListeningTest> tests, int mode) {
		super(context, 0, tests);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_title_row, parent, false);
		}
		((TextView) view.findViewById(R.id.row_title)).setText(getItem(position).getTitle());
		return view;
	}
}
