/*
 * Lists study items in a list view, each row with a title, an optional fixed icon and minimum row
 * height, and a size label. The constructor's minHeight and iconResId apply to every row unless
 * they are -1. When an item has no positive size but has a URL, getView calls the registered
 * OnDownloadListener with the row position and leaves the rest to the listener.
 */
package app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download4.FileUtils;

import cn.talnono.R;

import com.prisavan.bean.StudyData;

import java.util.List;

public class StudyDataAdapter extends BaseAdapter {

	public OnDownloadListener downloadListener;
	public int minHeight;
	public int iconResId;

	public void setDownloadListener(OnDownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	/**
	 * Receives the position of a row whose item has a URL but no positive size; it is called from
	 * getView, so it can fire again each time that row is drawn.
	 */
	public interface OnDownloadListener {
		void onDownload(int position);
	}

	public List<StudyData> items;
	public StudyDataAdapter(List<StudyData> items, int minHeight,int iconResId){
		this.items = items;
		this.minHeight = minHeight;
		this.iconResId = iconResId;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public StudyData getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StudyDataViewHolder holder;
		if (convertView == null){
			holder = new StudyDataViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_syudy_data_item,parent,false);
			holder.setContainer((LinearLayout) convertView.findViewById(R.id.item_container));
			holder.setIcon((ImageView) convertView.findViewById(R.id.icon_iv));
			holder.setTitleText((TextView) convertView.findViewById(R.id.title_tv));
			holder.setNumberText((TextView) convertView.findViewById(R.id.number_tv));
			convertView.setTag(holder);
		}else holder = (StudyDataViewHolder)convertView.getTag();

		StudyData item = getItem(position);

		//设置最小高度
		if (minHeight != -1) holder.getContainer().setMinimumHeight(minHeight);
		//设置图标
		if (iconResId != -1) holder.getIcon().setImageResource(iconResId);
		//设置标题文本
		holder.getTitleText().setText(item.getTitle());
		//设置辅助文本
		holder.getNumberText().setVisibility(View.GONE);
		// The label is hidden first so a recycled row never keeps the previous item's size; a
		// positive size is multiplied by 1024 before formatting, so a size of 2 passes 2048.
		if (item.getSize() > 0) {
			holder.getNumberText().setVisibility(View.VISIBLE);
			holder.getNumberText().setText(FileUtils.formatFileSize(item.getSize() * 1024));
		}else if (!TextUtils.isEmpty(item.getUrl()) && downloadListener != null){
			downloadListener.onDownload(position);
		}
		return convertView;
	}

	public class StudyDataViewHolder{
		private ImageView icon;
		private TextView titleText;
		private TextView numberText;
		private LinearLayout container;
		public ImageView getIcon() {
			return icon;
		}

		public LinearLayout getContainer() {
			return container;
		}

		public TextView getNumberText() {
			return numberText;
		}

		public TextView getTitleText() {
			return titleText;
		}

		public void setIcon(ImageView icon) {
			this.icon = icon;
		}

		public void setContainer(LinearLayout container) {
			this.container = container;
		}

		public void setNumberText(TextView numberText) {
			this.numberText = numberText;
		}

		public void setTitleText(TextView titleText) {
			this.titleText = titleText;
		}
	}
}
