/*
 * Shows a list of evening-paper entries as rows with period, title, label and online date, and
 * opens a details screen when a row is tapped. The caller hands over the list through
 * setEveningList, which redraws the list. Until then the count is zero. Each row keeps its four
 * text views in a holder stored as the view tag, so recycled rows skip the findViewById lookups.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.EveningPaperDetailsActivity;
import com.prisavan.bean.EveningPaper;

import java.util.List;

public class EveningPaperAdapter extends BaseAdapter {

	public Context context;
	public LayoutInflater inflater;
	/**
	 * Stays null until setEveningList is called, and getCount reports zero for null, so no rows
	 * are requested before a list is set.
	 */
	public List<EveningPaper.EveningList> eveningList;

	public EveningPaperAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Keeps the caller's list reference rather than copying it, then tells the list view to
	 * re-query every row.
	 */
	public void setEveningList(List<EveningPaper.EveningList> eveningList) {
		this.eveningList = eveningList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		if (null == eveningList) {
			return 0;
		} else {
			return eveningList.size();
		}
	}

	@Override
	public Object getItem(int position) {

		return eveningList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids follow the list order rather than the entries.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		EveningViewHolder holder;
		if (null == convertView) {
			// A null parent means the root layout parameters from the XML are not applied against
			// the list view.
			convertView = inflater.inflate(R.layout.adapter_main_evening_paper, null);
			holder = new EveningViewHolder();
			holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
			holder.labelText = (TextView) convertView.findViewById(R.id.tv_label);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (EveningViewHolder) convertView.getTag();
		}

		// Each field is set only when it is non-null. A null value clears the text left in the
		// recycled row.
		if (eveningList.get(position).getPeriod() != null) {
			holder.numText.setText(eveningList.get(position).getPeriod());
		} else {
			holder.numText.setText("");
		}
		if (eveningList.get(position).getTitle() != null) {
			holder.titleText.setText(eveningList.get(position).getTitle());
		} else {
			holder.titleText.setText("");
		}
		if (eveningList.get(position).getLabel() != null) {
			// The label is prefixed with a hash sign, so a label "news" shows as "#news".
			holder.labelText.setText("#" + eveningList.get(position).getLabel());
		} else {
			holder.labelText.setText("");
		}
		if (eveningList.get(position).getOnlineDate() != null) {
			holder.timeText.setText(eveningList.get(position).getOnlineDate());
		} else {
			holder.timeText.setText("");
		}

		// A new listener is set on every bind and captures this position, so a recycled row always
		// opens the entry it currently shows; every extra except the id is fixed.
		convertView.setOnClickListener(v -> {

			context.startActivity(new Intent(context, EveningPaperDetailsActivity.class)
					.putExtra("id", eveningList.get(position).getId())
					.putExtra("type", "1")
					.putExtra("lable","")
					.putExtra("sortType","0")
					.putExtra("pageIndex",1)
					.putExtra("listIndex",1));

		});

		return convertView;
	}

	public class EveningViewHolder {

		public TextView numText, titleText, labelText, timeText;
	}
}
