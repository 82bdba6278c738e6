/*
 * Shows a list of rating labels, one text view per TiWenStar, whose color and selected state
 * follow that item's isSelected flag. The constructor keeps the caller's list reference, so the
 * rows reflect that list's contents whenever the adapter rebuilds them.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.TiWenStar;

import java.util.List;

public class TiWenStarAdapter2 extends BaseAdapter {

	private List<TiWenStar> tiWenStarList;
	private Context context;

	public TiWenStarAdapter2(Context context, List<TiWenStar> tiWenStarList) {
		super();
		this.context = context;
		this.tiWenStarList = tiWenStarList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		return tiWenStarList == null ? 0 : tiWenStarList.size();
	}

	@Override
	public TiWenStar getItem(int position) {
		return tiWenStarList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder myViewHolder;
		// A new row is inflated only when none is recycled; otherwise the holder is read back from
		// the view's tag.
		if (convertView == null) {
			myViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_tiwen_star_copy, null);
			myViewHolder.setAssessText((TextView)convertView.findViewById(R.id.assess_tx));
			// 绑定数据
			convertView.setTag(myViewHolder);
		} else {
			// 取出存入的控件
			myViewHolder = (ViewHolder) convertView.getTag();
		}

		TiWenStar tiWenStar = getItem(position);
		myViewHolder.getAssessText().setText(tiWenStar.getEvaluate());
		// Both branches set a color because a recycled label keeps the last color it was given.
		// Selected items use #ECAC4B and all others use #999999.
		if (tiWenStar.isSelected()) {
			myViewHolder.getAssessText().setTextColor(Color.parseColor("#ECAC4B"));
		} else {
			myViewHolder.getAssessText().setTextColor(Color.parseColor("#999999"));
		}
		// Copies the flag into the view's selected state, so any state-based drawable on the label
		// follows the same item.
		myViewHolder.getAssessText().setSelected(tiWenStar.isSelected());

		return convertView;
	}

	class ViewHolder {

		private TextView assessText;

		public TextView getAssessText() {
			return assessText;
		}

		public void setAssessText(TextView assessText) {
			this.assessText = assessText;
		}
	}

}
