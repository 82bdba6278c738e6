/*
 * Loads exam categories from the server and shows them in a list; picking one opens SelectExamAct,
 * and that screen's successful result is passed straight back to this activity's caller. onCreate
 * reads the "type" extra, builds the list, then posts the request. onResponseOk turns the
 * two-level "bigclass"/"smallclass" JSON into Exam objects in the shared exams list. It then hands
 * the refresh to the Handler, which notifies the adapter. The "type" value changes the header when
 * it is 1 and is forwarded unchanged to SelectExamAct.
 */
package cn.talnono.pc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.course.SelectExamAct;
import com.prisavan.bean.Exam;
import cn.talnono.main.BaseAct;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试门类列表选择
 */
public class ExamTypeListAct extends BaseAct implements View.OnClickListener {
	/** 选择考试的请求码 */
	protected static final int REQUEST_SELECT_EXAM = 0;
	protected ListView listExam;
	protected ListExamAdapter listExamAdapter;
	/**
	 * Shared with ListExamAdapter by reference, so it is cleared and refilled in place; assigning
	 * a new list would leave the adapter showing the old one.
	 */
	protected List<Exam> exams = new ArrayList<Exam>();
	protected final static int GET_CATEGORY_SUCCESS = 1;
	/**
	 * Taken from the launching Intent's "type" extra, defaulting to 0; the value 1 hides the
	 * bottom title and replaces the top title text.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		// Must be read before initView, which branches on it.
		this.type = getIntent().getIntExtra("type", 0);
		initView();
		getcategory();
	}

	protected void initView() {
		setContentView(R.layout.activity_exam_type_list);
		findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		if(type == 1){
			findViewById(R.id.bottom_title).setVisibility(View.GONE);
			((TextView)findViewById(R.id.top_title)).setText("请选择您要购买课程的考试");
		}
		listExam = (ListView) findViewById(R.id.list_exam);
		listExamAdapter = new ListExamAdapter(context, R.layout.item_select_units, exams);
		listExam.setAdapter(listExamAdapter);
		listExam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked Exam carries its nested smallclass children, so SelectExamAct
				// receives the whole subtree.
				Exam curExam = (Exam) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, SelectExamAct.class);
				intent.putExtra("exam", curExam);
				intent.putExtra("type", type);
				// The result arrives in onActivityResult under REQUEST_SELECT_EXAM.
				startActivityForResult(intent, REQUEST_SELECT_EXAM);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result or a missing data Intent leaves this screen open on the category
		// list.
		if (RESULT_OK == resultCode && data != null) {
			switch (requestCode) {
			case REQUEST_SELECT_EXAM:
				// Forwards SelectExamAct's data Intent unchanged, so the chosen exam reaches
				// whoever started this activity, and this screen then closes.
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_bar_menu_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 调用接口获取考试门类
	 */
	private void getcategory() {
		// The request sends no parameters, and onResponseOk does not check the action id 0.
		List parameters = new ArrayList();
		post("http://api.studysite.example/App/getcategory.ashx", parameters, 0);
	}

	@Override
	protected void onResponseOk(JSONObject jsonObject, int actionId) {
		super.onResponseOk(jsonObject, actionId);
		// Example: {"bigclass":[{"id":"1","title":"A","smallclass":[{"id":"11","title":"a"}]}]}
		// yields one Exam "A" with one child "a"; a missing id or title becomes an empty string
		// through optString.
		JSONArray bigclassArray = jsonObject.optJSONArray("bigclass");
		if (bigclassArray != null && bigclassArray.length() > 0) {
			// Cleared only when the new array has entries, so an empty or missing "bigclass" keeps
			// the previous list and shows a toast instead.
			exams.clear();
			for (int i = 0; i < bigclassArray.length(); i++) {
				Exam bigClass = new Exam();
				JSONObject bigclass = bigclassArray.optJSONObject(i);
				bigClass.setId(bigclass.optString("id"));
				bigClass.setTitle(bigclass.optString("title"));
				JSONArray smallclassArray = bigclass.optJSONArray("smallclass");
				if (smallclassArray != null && smallclassArray.length() > 0) {
					for (int j = 0; j < smallclassArray.length(); j++) {
						JSONObject smallclass = smallclassArray.optJSONObject(j);
						Exam smallClass = new Exam();
						smallClass.setId(smallclass.optString("id"));
						smallClass.setTitle(smallclass.optString("title"));
						bigClass.getSmallclass().add(smallClass);
					}
				}
				exams.add(bigClass);
			}
			// The adapter is notified through the Handler, so the refresh runs on the main
			// thread's message queue.
			handler.sendEmptyMessage(GET_CATEGORY_SUCCESS);
		}else{
			// Uses what code 1000, which the Handler shows as a toast of msg.obj.
			handler.obtainMessage(1000, "获取考试门类为空").sendToTarget();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CATEGORY_SUCCESS:
				listExam.setVisibility(View.GONE);
				listExamAdapter.notifyDataSetChanged();
				listExam.setVisibility(View.VISIBLE);
				break;
			case 1000:// 提示信息
				showToast(String.valueOf(msg.obj));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 考试门类列表适配器
	 */
	public class ListExamAdapter extends ArrayAdapter<Exam> {
		/**
		 * Kept because getView inflates the row layout itself.
		 */
		int resId;

		public ListExamAdapter(Context context, int textViewResourceId, List<Exam> objects) {
			super(context, textViewResourceId, objects);
			resId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row gets its two TextViews cached in a ViewHolder tag; recycled rows reuse
			// them without further lookups.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(resId, null);
				holder.title = (TextView) convertView.findViewById(R.id.itemTitle);
				holder.child_title = (TextView) convertView.findViewById(R.id.child_itemTitle);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 特殊处理一下

			if ("金融类".equals(getItem(position).getTitle())) {
				holder.title.setText(getItem(position).getTitle());
				holder.child_title.setText("证券从业、银行从业、期货从业");
			} else if ("财会类".equals(getItem(position).getTitle())) {
				holder.title.setText(getItem(position).getTitle());
				holder.child_title.setText("经济师、会计从业");
			} else if ("法律类".equals(getItem(position).getTitle())) {
				holder.title.setText(getItem(position).getTitle());
				holder.child_title.setText("国家司法");
			}  else if ("工程类".equals(getItem(position).getTitle())) {
				holder.title.setText(getItem(position).getTitle());
				holder.child_title.setText("建造师、造价工程师");
			} else if ("其它类".equals(getItem(position).getTitle())) {
				holder.title.setText(getItem(position).getTitle());
				holder.child_title.setText("人力资源、心理咨询师");
			} else if ("医药类".equals(getItem(position).getTitle())) {
				holder.title.setText(getItem(position).getTitle());
				holder.child_title.setText("临床医师、护士、护师");
			} else {
				holder.title.setText(getItem(position).getTitle());
				holder.child_title.setText("");
			}

			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView child_title;
		}
	}
}
