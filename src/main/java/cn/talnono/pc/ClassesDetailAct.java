/*
 * Lists the classes carried in a serialized ClassesWrapper intent extra under the key
 * "classesWrapper", one row per class with its course name, class name and price. onCreate copies
 * the wrapper's list into mList, which the inner adapter reads for its count, items and rows. The
 * adapter is attached only when that list is non-null and non-empty. The title-bar menu button
 * acts as back.
 */
package cn.talnono.pc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;
import com.prisavan.bean.Classes;
import cn.talnono.domain.ClassesWrapper;
import cn.talnono.main.BaseAct;

import java.util.ArrayList;

public class ClassesDetailAct extends BaseAct implements View.OnClickListener{

	private ListView list_detail_course;
	private TextView title_txt;
	private ArrayList<Classes> mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classes_detail);

		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText(getTitle());

		list_detail_course = (ListView) findViewById(R.id.list_detail_course);
		ClassesWrapper classesWrapper = (ClassesWrapper) getIntent().getSerializableExtra("classesWrapper");
		mList = classesWrapper.getList();
		// With a null or empty list no adapter is set, so the ListView stays empty.
		if(mList!=null&&mList.size() > 0){
			list_detail_course.setAdapter(new CheckedCourseAdapter(this));
		}
	}

	class CheckedCourseAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		public CheckedCourseAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids do not tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Classes mClasses = mList.get(position);

			// A fresh row is inflated on each call; convertView is not reused.
			View convertView1 = mInflater.inflate(R.layout.item_checked_course, null);
			TextView courseName = (TextView) convertView1.findViewById(R.id.courseName);
			TextView className = (TextView) convertView1.findViewById(R.id.className);
			TextView classPrice = (TextView) convertView1.findViewById(R.id.classPrice);

			courseName.setText(mClasses.getParent().getCourseName());
			className.setText(mClasses.getChnName());
			// The price gets the 元 suffix, so a price of 30 shows as "30元".
			classPrice.setText(mClasses.getPrice() + "元");

			return convertView1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			// The menu button closes this screen through the normal back handling.
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
