/*
 * Lets the user pick an exam category from a two-level list: big classes on the left, and the
 * small classes of the selected big class as a grid on the right. The category list comes from a
 * per-user SharedPreferences cache when one exists. Otherwise it comes from a network request
 * whose "list" array is parsed into exams and then cached for later launches. Both lists read the
 * same exams list and selectedIndex, so every change refreshes both adapters. Picking a small
 * class sends its id to DefaultCommodityFetcher when the screen was opened from the purchase flow.
 * Otherwise it stores the choice, returns it as the activity result and in resultIntent, and
 * finishes. On first run, back navigation works only when the screen was opened from the purchase
 * flow.
 */
package cn.talnono.pc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Exam;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.LogInActivity;
import cn.talnono.main.MainAct;
import com.prisavan.tools.myGridView.MyGridView;
import app.util.IconMapper;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchTestAct extends BaseActivity {
	/**
	 * Starts as an empty intent and is replaced on every non-purchase selection with the same
	 * intent passed to setResult.
	 */
	public static Intent resultIntent=new Intent();//最近一次选择考试的结果
    //大的考试类型
	private ListView bigClassList;
	private ExamTitleAdapter examTitleAdapter;
	private BigClassAdapter bigClassAdapter;  //进行 数据的填装
	
	//小的考试类型title
	private ListView smallClassList;
	//考试分类数据
	protected List<Exam> exams = new ArrayList<Exam>();
	private ImageView backButton; //返回键
	private SharedPreferences  prefs;  //用来缓存考试分类数据
	private String examListJson;//接収原始json数据
	private boolean fromPurchase;  //布尔值区分是否从购买页跳转过来

	/**
	 * Index into exams of the big class whose small classes BigClassAdapter shows; it is set while
	 * parsing and by clicks on the left list.
	 */
	private int selectedIndex = 0; //当前选中的大类下标
	/**
	 * Time in milliseconds of the last grid click that was accepted, used for the 3-second guard
	 * against repeated clicks.
	 */
	private long lastClickTime = 0;// 用来计算时间间隔的
	/**
	 * what 1 refreshes both adapters after a network parse; what 1000 shows msg.obj as a message.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//刷新ui
				examTitleAdapter.notifyDataSetChanged();
				bigClassAdapter.notifyDataSetChanged();
				break;
		
	              case 1000:
	              	showMessage(String.valueOf(msg.obj));
	                  break;               
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.registerActivity(this);
		setContentView(R.layout.activity_switch_test);
		// The file name includes the uid, so each account has its own cache; for example, uid 7
		// uses "user_7".
		prefs=getSharedPreferences("user_"+App.getAccount(appContext).getUid(), MODE_PRIVATE);//按用户区分的存储
		examListJson=prefs.getString("examListNew", null);   //没有获取到 默认为null
		fromPurchase=getIntent().getBooleanExtra("PurchaseCourseSelectionTest", false); //如果没有获取到次参数 默认是false  表示不是从购买页跳转进来的
		// initViews must run before parseExamList, because parsing calls notifyDataSetChanged on
		// the adapters that initViews creates.
		initViews();
		if(TextUtils.isEmpty(examListJson)) {//没有缓存的json数据 就请求网络
		requestExamList();
		}else{
			parseExamList(); //有json数据 就不取
		}
	}
	
	/** 
	 * 解析缓存的考试分类数据
	 */
	private void parseExamList() {
		//开始解析 json数据
		JSONArray jsonMain=null;
		try {
			// A malformed cache leaves jsonMain null; exams is then left as it is and no network
			// request is made.
			jsonMain=new JSONArray(examListJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jsonMain!=null&&jsonMain.length()>0){
			exams.clear();
			// The cache holds exactly the "list" array saved in onJsonResult, so each element has
			// a bigclass title and a categorylist of small classes.
			for (int i = 0; i < jsonMain.length(); i++) {
				Exam exam=new Exam();
			JSONObject big=jsonMain.optJSONObject(i);
			exam.setTitle(big.optString("bigclass"));
		    JSONArray jsonArray=big.optJSONArray("categorylist");
		    if(jsonArray!=null&&jsonArray.length()>0){
		    for (int j = 0; j < jsonArray.length(); j++) {
		    	JSONObject jsonObj=jsonArray.optJSONObject(j);
		    	Exam smallExam=new Exam();
		    	smallExam.setId(jsonObj.optString("id"));
		    	smallExam.setTitle(jsonObj.optString("title"));
		    	exam.getSmallclass().add(smallExam);  //储存小标题
				// A big class is marked selected, and selectedIndex points at it, when one of its
				// small classes has MainAct.currentExam's id. With no current exam the first big
				// class is selected, but only if it has at least one small class, because this
				// check sits inside the inner loop.
				if(MainAct.currentExam!=null&&TextUtils.equals(MainAct.currentExam.getId(), jsonObj.optString("id"))){
					selectedIndex = i;
					exam.setSelect(true);
				}else{//没有当前考试时默认选中第一个大类
			          if(i ==0  && MainAct.currentExam==null){
			        	  selectedIndex =i;
			        	  exam.setSelect(true);
			          }	
				}
			}
		    
		    }

			exams.add(exam);//储存大标题(里面包含小标题)
		}
		
		} 
		
		examTitleAdapter.notifyDataSetChanged();
		bigClassAdapter.notifyDataSetChanged();
	}
	
	private void initViews() { //找资源ID
		backButton = (ImageView) findViewById(R.id.bkw_login_back);
		// On first run the back button is hidden unless the screen was opened from purchase, which
		// matches onBackPressed.
		if (LogInActivity.firstRun) {
			backButton.setVisibility(View.GONE);
			if (fromPurchase) {
				backButton.setVisibility(View.VISIBLE);
			}
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchTestAct.this.finish();
			}
		});
		
		// 大的考试类型listview
		bigClassList = (ListView) findViewById(R.id.switch_test_listview);
		//  右边显示小类的列表
		smallClassList = (ListView) findViewById(R.id.switch_smallexam_listview);
		smallClassList.setEmptyView(findViewById(R.id.no_test_relayou));//没有数据时显示空视图

		bigClassAdapter=new BigClassAdapter(appContext, exams);// 适配右边
		// Both adapters wrap the same exams list object, so clearing and refilling exams changes
		// what both lists show.
		smallClassList.setAdapter(bigClassAdapter);

		examTitleAdapter=new ExamTitleAdapter(appContext, R.layout.item_switch_test_listview, exams);//适配左边
		bigClassList.setAdapter(examTitleAdapter);
		bigClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				// Every flag is cleared first so that only the clicked big class is highlighted;
				// selectedIndex tells BigClassAdapter which small classes to draw.
				for (int i = 0; i < exams.size(); i++) {
					exams.get(i).setSelect(false); //先让全部取消
				}
				((Exam)parent.getItemAtPosition(position)).setSelect(true); //让当前的为选中状态
				
				//刷新ui
				examTitleAdapter.notifyDataSetChanged();
				bigClassAdapter.notifyDataSetChanged();

			}
		});

	}




	@Override
	public void onBackPressed() {
		// On first run a back press does nothing unless fromPurchase is set, so the user has to
		// pick an exam first.
		if(LogInActivity.firstRun==false){
			super.onBackPressed();
		}else if(fromPurchase){  //用户从购买页跳转进来，此时应该给用户放行，可以返回
			super.onBackPressed();
		}
	}

	/**
	 * 请求考试列表
	 */
	private void requestExamList() {
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM,
				"/course/selectioncenter");
		// No session is sent; tag 1 routes the answer to onJsonResult.
		request.addParam("type", "multipleclasses", ParamPosition.BODY, false);
		requestApiWithCode(request, "javaapi", 1);
	}

	/**
	 * 请求设置项目接口
	 * 
	 * @param project
	 */
	private void setProject(String project) {
		// Reports the chosen exam title to the server. The request carries no tag, and
		// onJsonResult here acts only on tag 1.
		ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/setproject");
		request.addParam("sessionid", App.getAccount(appContext)
				.getSessionid(), ParamPosition.BODY, false);
		request.addParam("uid", App.getAccount(appContext).getUid(),
				ParamPosition.BODY, false);
		request.addParam("project", project, ParamPosition.BODY, false);
		requestApi(request, "api");
	}

	/*
	 * 处理返回值
	 */
	@Override
	protected void onJsonResult(JSONObject jsonObject, int tag) {
		super.onJsonResult(jsonObject, tag);
		if (tag == 1) {
			// Each element is built the same way as in parseExamList: one Exam per big class,
			// holding one Exam per small class.
			JSONArray array = jsonObject.optJSONArray("list");
			if (array != null && array.length() > 0) {
				exams.clear();
				for (int i = 0; i < array.length(); i++) { //一个输出标题 遍历小标题
					Exam exam = new Exam();
					JSONObject json = array.optJSONObject(i);
					exam.setTitle(json.optString("bigclass"));
					JSONArray jsonArray=json.optJSONArray("categorylist");
					 if(jsonArray!=null&&jsonArray.length()>0){
				    for (int j = 0; j < jsonArray.length(); j++) {
				    	JSONObject jsonObj=jsonArray.optJSONObject(j);
				    	Exam smallExam=new Exam();
				    	smallExam.setId(jsonObj.optString("id"));
				    	smallExam.setTitle(jsonObj.optString("title"));
				    	exam.getSmallclass().add(smallExam);
						if(MainAct.currentExam!=null&&TextUtils.equals(MainAct.currentExam.getId(), jsonObj.optString("id"))){//如果存储的考试ID 与获取的考试列表ID相等
							selectedIndex = i;
							exam.setSelect(true);
						}else{//没有当前考试时默认选中第一个大类
					          if(i ==0  && MainAct.currentExam==null){
					        	  selectedIndex =i;
					        	  exam.setSelect(true);
					          }	
						}
					}
					
					 }
					 
					exams.add(exam);
				}
				// The UI refresh goes through handler; then the raw array is cached under
				// examListNew, so the next onCreate skips the request.
				handler.sendEmptyMessage(1);
				prefs.edit().putString("examListNew", array.toString()).commit();//缓存json数据  下次加载时直接显示
			}else{
				// An empty or missing list is not cached, so the next launch asks again.
				handler.obtainMessage(1000, "获取考试门类为空").sendToTarget();
			}
		}
	}

	/**
	 * Grid of the small classes of one big class. setExams swaps in the given list reference, and
	 * getCount returns 0 while that reference is null.
	 */
	public class GridExamAdapter extends BaseAdapter {

		private List<Exam> exams = new ArrayList<Exam>();
		private Context context;

		@Override
		public Object getItem(int position) {
			return getExam(position);
		}

		public GridExamAdapter(Context context) {
			this.context = context;
		}

		public void setExams(List<Exam> exams) {
			this.exams = exams;
		}

		@Override
		public int getCount() {
			return exams == null ? 0 : exams.size();
		}

		public Exam getExam(int position) {
			return exams.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View v;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(context);
				v = inflater.inflate(R.layout.item_switch_test_gridview, null);
				holder.titleView = (TextView) v
						.findViewById(R.id.gridtitle);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			// The small class whose id matches MainAct.currentExam gets the checked background,
			// and all others get the unchecked one.
			Exam exam = getExam(position);
			
			//设置考试按钮背景色
			if(MainAct.currentExam!=null&&TextUtils.equals(exam.getId(), MainAct.currentExam.getId()) ){
				
				holder.titleView.setBackgroundResource(R.drawable.exam_background_circular_bead_10dp_checked);
			}else{
				
				holder.titleView.setBackgroundResource(R.drawable.exam_background_circular_bead_10dp_unchecked);
			}
			holder.titleView.setText(exam.getTitle());

			//按考试id设置上方图标
			Drawable drawable= getResources().getDrawable(IconMapper.getCategoryIcon(exam.getId()));
			// setCompoundDrawables uses the drawable's current bounds, so they are first set to
			// its minimum size; the icon sits above the text.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.titleView.setCompoundDrawables(null, drawable, null, null);
			return v;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			private TextView titleView;
		}
	}

	//显示当前选中大类下的小类
	public class BigClassAdapter extends BaseAdapter{
		private Context context;
		private List<Exam> exams;

		@Override
		public Object getItem(int position) {
			return getExam(position);
		}

		/**
		 * Keeps a reference to the activity's exams list, so later changes to that list show here
		 * after notifyDataSetChanged.
		 */
		public BigClassAdapter(Context context, List<Exam> exams) {
			this.context = context;
			this.exams = exams;
		}

		@Override
		public int getCount() {
			// Returns 1 whenever there is any big class, because the right list has a single row
			// for the selected big class; returns 0 when exams is empty so that the empty view
			// shows.
			if(exams.size()>0){
				return 1;
			}else{
				return 0;
			}
		}

		public Exam getExam(int position) {
			return exams.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View v;
			if (convertView == null) {
				
				// The ViewHolder constructor attaches a new grid adapter and stores the holder as
				// the tag; titleView is looked up afterwards.
				v = LayoutInflater.from(context).inflate(R.layout.item_small_exam_switch, parent,false);
				holder = new ViewHolder(v);
				holder.titleView = (TextView) v.findViewById(R.id.grid_title);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			
		    // The row uses selectedIndex, not position; for example, with 3 big classes and
		    // selectedIndex 2, it shows exams.get(2)'s title and small classes.
		    String titlr=exams.get(selectedIndex).getTitle();//获取标题类名字
			//获取小类别
			List<Exam> gridlist=new ArrayList<Exam>();
			// Copies the small classes into a new list, so the grid adapter never holds the Exam's
			// own list.
			for (int i = 0; i < exams.get(selectedIndex).getSmallclass().size(); i++) {
				gridlist.add(exams.get(selectedIndex).getSmallclass().get(i));
			}
			holder.gridAdapter.setExams(gridlist);
			holder.gridAdapter.notifyDataSetChanged();
			
			holder.titleView.setText(titlr);
			
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Clicks within 3000 ms of the last accepted one are ignored, and only
							// accepted clicks update lastClickTime; for example, after a click
							// accepted at 10000, a click at 12500 is dropped and one at 13001 is
							// taken.
							if (System.currentTimeMillis()-lastClickTime>3000) { 
								Exam examSelect = (Exam)parent.getItemAtPosition(position);
								if(fromPurchase){  //如果是从购买页面跳转到此页面，则经过对应的逻辑处理	
									// In the purchase flow the selected id is only passed to the
									// fetcher; this branch does not set a result or finish.
									new DefaultCommodityFetcher(SwitchTestAct.this).fetchDefaultCommodity(examSelect.getId());
								}else{
									// Saves the chosen title under "exameTitle" in a preferences
									// file shared by all users, unlike the per-user cache.
									SharedPreferences sp=appContext.getSharedPreferences("exameTitle", MODE_PRIVATE);
									SharedPreferences.Editor editor=sp.edit();
									editor.putString("exameTitle",examSelect.getTitle());//储存考试名称
									editor.commit();					
									// The title is reported to the server only while App's flag is
									// false.
									if(!App.getInstance().flag)setProject(examSelect.getTitle());
									Intent i = new Intent();
									i.putExtra("exam", examSelect);
									setResult(RESULT_OK, i);
									resultIntent=i;
									MainAct.isSyncing=true; //设置全局标,用于重新同步数据
									// Clears the first-run flag after the first selection, so
									// later visits allow back navigation.
									if(LogInActivity.firstRun){
										LogInActivity.firstRun=!LogInActivity.firstRun;
									}
									SwitchTestAct.this.finish();
								}
								lastClickTime=System.currentTimeMillis();
							}
						}});
			
			return v;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView titleView;
			MyGridView gridView;
			GridExamAdapter gridAdapter;
			public  ViewHolder(View v) {
				gridView = (MyGridView) v.findViewById(R.id.switch_test_gridview);
				
				gridAdapter = new GridExamAdapter(context);
				gridView.setAdapter(gridAdapter);
				v.setTag(this);
			}
			
		       
		}
	}

//存储每个大类别的title名字
	public class ExamTitleAdapter extends ArrayAdapter<Exam> {	
		/**
		 * Row layout given to the constructor, inflated by getView for each new row.
		 */
		int layoutId;
		public ExamTitleAdapter(Context context, int resource, List<Exam> objects) {
			super(context, resource, objects);
			layoutId=resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View v;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getContext());
				v = inflater.inflate(layoutId, null);
				holder.dividerView=v.findViewById(R.id.view); //蓝色线
				holder.titleView = (TextView) v.findViewById(R.id.itemTitle);//适配标题
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			holder.titleView.setText(getItem(position).getTitle());

			if(getItem(position).isSelect()){//获取是已选中的，使用蓝色表示
				holder.dividerView.setVisibility(View.VISIBLE); //左边设置那个蓝色线
				holder.titleView.setTextColor(getResources().getColor(R.color.g3880e6));//右边设置成我们的蓝色
			}else{
				holder.dividerView.setVisibility(View.GONE); //左边不显示蓝色线
                holder.titleView.setTextColor(getResources().getColor(R.color.g333333));//右边设置成灰色色
			}
			return v;
		}
		
		 class ViewHolder {
			 View dividerView;
			private TextView titleView;

		}
	}


}
