/*
 * Shows the detail page of a message as a ListView backed by an ArrayAdapter subclass, created
 * with resource id 0 and no items. Its getView inflates each row from
 * act_message_content_listview_item on first use and stores a holder with the time, title and
 * content TextViews in the row's tag, so recycled rows reuse the views already looked up.
 */
package cn.talnono.pc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.main.BaseActivity;

/**
 * 消息内容页面
 */
public class MessageActivityContent extends BaseActivity{
	private ListView listView;
	private ContentAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message_content);
		initViews();
	}


	private void initViews() {
		listView = (ListView) findViewById(R.id.act_message_content_listview);
		adapter = new ContentAdapter(this, 0);
		listView.setAdapter(adapter);
	}

	private class ContentAdapter extends ArrayAdapter {
		public ContentAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means no recycled row is available. Inflating with a null root
			// means the row layout's own layout_ attributes are not applied against a parent.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.act_message_content_listview_item, null);
				holder.timeView = (TextView)convertView.findViewById(R.id.act_message_content_listview_time);
				holder.titleView = (TextView)convertView.findViewById(R.id.act_message_content_listview_title);
				holder.contentView = (TextView)convertView.findViewById(R.id.act_message_content_listview_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			return convertView;
		}

		class ViewHolder {
			private TextView timeView;
			private TextView titleView;
			private TextView contentView;
		}

	}
}
