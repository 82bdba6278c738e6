/*
 * Binds notice beans to list rows, showing each title and add time and hiding the unread marker
 * for notices already read. setNotices swaps in a new backing list and triggers a redraw. getView
 * then reuses rows through a NoticeViewHolder stored as each row's tag, so findViewById runs once
 * per inflated row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.bean.NoticeList;

import java.util.ArrayList;
import java.util.List;

public class NoticeAdapter extends BaseAdapter {

	public Context context; // 上下文
	public List<NoticeList.NoticeListBean> notices = new ArrayList<>();

	@Override
	public NoticeList.NoticeListBean getItem(int position) {
		return notices.get(position);
	}  

	@Override
	public long getItemId(int position) {
		return Integer.valueOf(notices.get(position).getId()).intValue();
	}

	public NoticeAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list must be non-null because getCount and getItem use it without a check. It is kept by
	 * reference, so outside edits appear after the next refresh.
	 */
	public void setNotices(List<NoticeList.NoticeListBean> notices){
		this.notices = notices;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeViewHolder holder;

		//如果缓存convertView为空，则需要创建View
		if(convertView == null){
			holder = new NoticeViewHolder();

			// Inflating with a null parent means the root's layout params from the XML are not
			// applied to the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_notice_item, null);
			holder.readView = (TextView) convertView.findViewById(R.id.notice_isread_tv);
			holder.titleView = (TextView) convertView.findViewById(R.id.notice_title_tv);
			holder.timeView = (TextView) convertView.findViewById(R.id.notice_time_tv);

			//为view设置标签
			convertView.setTag(holder);
		}else{
			//取出holder
			holder = (NoticeViewHolder) convertView.getTag();
		}
		holder.titleView.setText(notices.get(position).getTitle());
		holder.timeView.setText(notices.get(position).getAddTime());
		// A recycled row may carry a GONE marker from an earlier read notice, so the VISIBLE
		// branch must always run to restore it.
		if(notices.get(position).isRead()){
			holder.readView.setVisibility(View.GONE);
		}else {
			holder.readView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	public class NoticeViewHolder {
		public TextView readView;
		public TextView titleView;
		public TextView timeView;


	}
}
