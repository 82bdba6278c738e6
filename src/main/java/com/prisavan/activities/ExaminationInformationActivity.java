/*
 * Shows a two-tab pager of exam news for a category after two requests have prepared its course
 * data. initViews takes the category id from the intent or from the saved selection and requests
 * its courses. The 1824 reply turns the course list into classificationData and starts the id
 * conversion; the 2430290 reply updates the first entry and builds the tabs. Replies arrive
 * through onJsonWithData, keyed by the request code passed to requestApiWithIndex. setupTabs adds
 * both fragments, selects the tab named by the categorystat extra and gives the selected tab a
 * bold custom view.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LevelClassificationData;
import com.prisavan.fragments.DryPreparationFragment;
import com.prisavan.fragments.HotHeadlinesFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.PermissionUtil;

import app.ui.CustomToast;

import app.adapter.FragmentListPagerAdapter;

public class ExaminationInformationActivity extends BaseApiActivity {
	
	public TabLayout tabLayout;
	public FragmentListPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public Intent intent;
    /**
     * categoryId is set in initViews, courseId from the first course of the 1824 reply, and
     * categoryStat from the intent in setupTabs.
     */
    public String categoryId,categoryStat,courseId;
    public HomeSelectCourse courseData;
    public LevelClassificationData classificationData;
    public List<Fragment> fragments = new ArrayList<>();
	/**
	 * Tab titles, filled in initViews; their order matches the fragments added in setupTabs.
	 */
	public List<String> titles = new ArrayList<String>();

	// 获取考试下课程列表
    public final void requestCourses(String examId){
        // The session id and uid come from the saved account; the reply returns to onJsonWithData
        // with code 1824.
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("examId", examId);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("market",App.channelName);
        requestApiWithIndex(App.apiBaseUrl+"/exam/findCourceByExamId", "【首页】第二步_输出考试下课程列表", map,
				1824);
    }

	// 考试号id转换
	public final void submitExamId(){
		// Sends categoryId with the courseId taken from the 1824 reply; courseId stays null if
		// that reply listed no courses.
		HashMap<String, String> map = new HashMap<>();
		map.put("type", "1");
		map.put("categoryId", categoryId);
		map.put("courseId", courseId);
		requestApiWithIndex(App.apiBaseUrl + "/userInfo/changeExamId", "考试号id转换", map,2430290);
	}

	// 加载tab
	public final void setupTabs() {
		// 初始化2个fragment放在集合中
		fragments.add(new HotHeadlinesFragment());// 热点头条
		fragments.add(new DryPreparationFragment());// 备考干货

		pagerAdapter = new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments, titles);
		viewPager.setAdapter(pagerAdapter);
		for (int i = 0; i < titles.size(); i++) {
			tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
		}

		// 将TabLayout和ViewPager关联起来
		tabLayout.setupWithViewPager(viewPager);
		// A missing or empty categorystat selects the first tab. The value 1 also selects the
		// first tab and 2 the second; any other value leaves the selection and custom views
		// unchanged here.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("categorystat"))) {
			categoryStat = intent.getStringExtra("categorystat");
			if(categoryStat=="1"||categoryStat.equals("1")) {
				tabLayout.getTabAt(0).select();
				TextView textView = new TextView(context);
				// applyDimension with COMPLEX_UNIT_PX returns 16 unchanged, so the bold label is
				// 16sp.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16, getResources().getDisplayMetrics()));
				textView.setTextColor(getResources().getColor(R.color.g333333));
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView.setText(tabLayout.getTabAt(0).getText());
				tabLayout.getTabAt(0).setCustomView(textView);
			} else if(categoryStat=="2"||categoryStat.equals("2")) {
				tabLayout.getTabAt(1).select();
				TextView textView = new TextView(context);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16, getResources().getDisplayMetrics()));
				textView.setTextColor(getResources().getColor(R.color.g333333));
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView.setText(tabLayout.getTabAt(1).getText());
				tabLayout.getTabAt(1).setCustomView(textView);
			}
		} else {
			tabLayout.getTabAt(0).select();
			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16, getResources().getDisplayMetrics()));
			textView.setTextColor(getResources().getColor(R.color.g333333));
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setText(tabLayout.getTabAt(0).getText());
			tabLayout.getTabAt(0).setCustomView(textView);
		}

		// The selected tab shows a bold custom TextView. On leaving, the custom view is removed,
		// so the tab falls back to its default look.
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// TabItem选中以后加载的方法
				TextView textView = new TextView(context);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16, getResources().getDisplayMetrics()));
				textView.setTextColor(getResources().getColor(R.color.g333333));
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView.setText(tab.getText());
				tab.setCustomView(textView);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				// TabItem离开以后加载的方法
				tab.setCustomView(null);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				// 重复选中的时候加载的方法
			}
		});
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination_information);
        
        initViews();
    }
    public final void initViews(){
    	tabLayout = (TabLayout) findViewById(R.id.id_examination_tab);
    	viewPager =  findViewById(cn.talnono.R.id.examination_encyclopedia_home_vp);
    	
    	
    	
    	titles.add("热点头条");
    	titles.add("备考干货");
		intent=getIntent();
		// A missing or empty categoryId extra falls back to the category stored by
		// App.loadSelectedCategory.
		if(!TextUtils.isEmpty(intent.getStringExtra("categoryId"))) {
			categoryId=intent.getStringExtra("categoryId");
		} else {
			categoryId=String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
		}
		// Starts the request chain; on this path the tabs are built only once the 2430290 reply
		// has errcode 0.
		requestCourses(categoryId);



    }

	@Override
	public void onJsonWithData(JSONObject json, int mWhat, Object object) {
		super.onJsonWithData(json, mWhat, object);
		switch (mWhat) {
			case 1824: {
				// Each course becomes an unset entry holding its short title, its id and the
				// category id. The first course's id also becomes courseId for the conversion
				// request.
				courseData = new Gson().fromJson(json.toString(), HomeSelectCourse.class);
				classificationData=new LevelClassificationData();

				List<LevelClassificationData.LevelClassList> levelClassificationList = new ArrayList<>();
				for(int i=0;i<courseData.getCourseList().size();i++) {
					if(i==0) {
						courseId=courseData.getCourseList().get(0).getId();
					}
					LevelClassificationData.LevelClassList levelClass = new LevelClassificationData.LevelClassList();
					levelClass.setTypelevelname(courseData.getCourseList().get(i).getShortTitle());
					levelClass.setColumnid2(categoryId);
					levelClass.setId(courseData.getCourseList().get(i).getId());
					levelClass.setIsset(false);
					levelClassificationList.add(levelClass);
				}
				classificationData.setList(levelClassificationList);
				// The conversion request is sent even when the course list is empty.
				submitExamId();
				break;
			}
			case 2430291 : {
				// A nonzero errcode shows a toast with empty text and builds no tabs. A missing
				// errmsg throws, is only logged and also skips the tabs.
				if (json != null) {
					try {
						int code = json.optInt("errcode");
						String msg = json.getString("errmsg");
						if (code == 0) {
							// The whole reply replaces the list built from the 1824 reply.
							classificationData = new Gson().fromJson(json.toString(), LevelClassificationData.class);
							setupTabs();
						} else {
							CustomToast.makeToast(ExaminationInformationActivity.this, "", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
			case 2430290 : {
				// With a nonzero errcode nothing follows, so no tabs or pages are set up.
				int errorCode = json.optInt("errcode");
				if (errorCode==0){
					// MasterId becomes the entry's columnid2 and CourseId its id; optString gives
					// empty strings for missing keys.
					String Id=json.optString("MasterId");
					String newCourseId=json.optString("CourseId");
					// The converted ids replace the first entry only, and the entry is marked as
					// set. With an empty list from the 1824 step, no entry is changed.
					if (!classificationData.getList().isEmpty()) {
						classificationData.getList().get(0).setIsset(true);
						classificationData.getList().get(0).setId(newCourseId);
						classificationData.getList().get(0).setColumnid2(Id);
					}
					setupTabs();
				}
				break;
			}
		}
	}


	@Override
	public void initStatusBar() {
		super.initStatusBar();
		if (!PermissionUtil.setStatusBarLightMode(ExaminationInformationActivity.this, true)) {
			PermissionUtil.setStatusBarColor(ExaminationInformationActivity.this, 0x55000000);
		}
	}
}
