/*
 * Lists the user's notices from a single request and shows an empty-state text when none come
 * back. Unread notices, those whose ifread is "0", are drawn in bold. Tapping one marks that
 * object read locally and opens `NoticeAct` for it. On return, the adapter redraws, so the same
 * shared object now appears in plain text.
 */
package cn.talnono.pc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.domain.Notice;
import cn.talnono.main.BaseAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeListAct extends BaseAct {
	/**
	 * This list is shared with the adapter and only appended to.
	 */
	private List<Notice> noticeList = new ArrayList<Notice>();
	private ListNoticeAdapter listNoticeAdapter;
	private ListView listNotice;
	private TextView textView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		getData(getIntent());
		initView();
	}

	/**
	 * Nothing is read from the launching intent.
	 */
	private void getData(Intent intent) {
	}

	private void initView() {
		setContentView(R.layout.activity_notice_list);
		textView = (TextView) findViewById(R.id.no_message);
		listNotice = (ListView) findViewById(R.id.list_notice);
		listNoticeAdapter = new ListNoticeAdapter(context, R.layout.item_notice,
				noticeList);
		listNotice.setAdapter(listNoticeAdapter);
		listNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is the same object held in `noticeList`, so setting ifread here changes
				// its row style once the list redraws. No request is sent to record the read.
				Notice notice = (Notice) parent.getAdapter().getItem(position);
				notice.setIfread("1");
				// Request code 0 is not checked; the result only serves as a cue to redraw.
				startActivityForResult(
						new Intent(context, NoticeAct.class).putExtra("notice",
								notice), 0);
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", App.getAccount(context).getUid());
		post("http://203.0.113.10:8080/svc/message/userMsgList", params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Redraws whatever the result, picking up the ifread change made when the notice was
		// tapped.
		listNoticeAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		super.onResponseOk(jsonObject, actionId);
		JSONArray jsonArray = jsonObject.optJSONArray("data");
		Notice notice;
		// A missing "data" array counts as size 0 and shows the empty-state text.
		int size = jsonArray == null ? 0 : jsonArray.length();
		if (size != 0) {
			textView.setVisibility(View.GONE);
			listNotice.setVisibility(View.VISIBLE);
			// Rows are appended without clearing, which works because this request runs only once,
			// from `initView`.
			for (int i = 0; i < size; i++) {
				notice = new Notice();
				notice.setId(jsonArray.optJSONObject(i).optString("mid"));
				notice.setTitle(jsonArray.optJSONObject(i).optString("title"));
				notice.setIfread(jsonArray.optJSONObject(i).optString("ifread"));
				noticeList.add(notice);
			}
			listNoticeAdapter.notifyDataSetChanged();
		} else {
			listNotice.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
		}
	}

	public class ListNoticeAdapter extends ArrayAdapter<Notice> {
		/**
		 * The row layout id is kept so that `getView` can inflate it itself.
		 */
		int resId;

		public ListNoticeAdapter(Context context, int textViewResourceId,
				List<Notice> objects) {
			super(context, textViewResourceId, objects);
			this.resId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(resId,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.itemTitle);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Notice item = getItem(position);
			holder.title.setText(item.getTitle());
			// Only the exact value "0" gives bold; any other value is drawn plain. Both branches
			// set the paint because recycled rows keep their old style.
			if ("0".equals(item.getIfread())) {
				holder.title.getPaint().setFakeBoldText(true);
			} else {
				holder.title.getPaint().setFakeBoldText(false);
			}
			return convertView;
		}

		class ViewHolder {
			TextView title;
		}
	}
}
