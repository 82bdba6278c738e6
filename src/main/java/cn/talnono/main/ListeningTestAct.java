/*
 * Lists free trial categories in two grids, recorded and live, switched by a tab bar, and opens
 * ListeningTestVideoAct for a tapped category. One category request fills a single list that both
 * grid adapters share; only the mode, 1 or 2, given to each adapter tells them apart. A tap passes
 * that mode as type, together with the category id, and one click timer shared by both grids
 * guards it.
 */
package cn.talnono.main;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.talnono.R;
import cn.talnono.domain.ListeningTest;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.DensityUtil2;
import adapter.ListeningTestGridAdapter;

public class ListeningTestAct extends BaseActivity {
	private TitleHomeFragment titleFragment;
	private TabLayout tabLayout;
	private ListeningTestGridAdapter videoGridAdapter;//视频gridview
	private ListeningTestGridAdapter liveGridAdapter;//直播gridview
	/**
	 * Both adapters share this list, so one fill and one notify cover both tabs.
	 */
	private List<ListeningTest> tests;//存储类别视频类别
	private GridView videoGrid;
	private RelativeLayout videoEmptyLayout;
	private GridView liveGrid;
	private RelativeLayout liveEmptyLayout;
	private long bclick = 0;//连击点保障机制，防止同一用户多次点击屏幕中同一点

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_listening_test);
		titleFragment = (TitleHomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_title);
		titleFragment.setTitle("免费试听");

		initViews();
		requestCategories();
	}

	private void initViews() {
		//视频直播切换模块
		tabLayout = (TabLayout) findViewById(R.id.act_listening_test_tablayout);
		tabLayout.addTab(tabLayout.newTab().setText("视频试听"));
		tabLayout.addTab(tabLayout.newTab().setText("直播试听"));
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Position 0 shows the recorded grid and any other position the live one; the
				// listener is attached after tab 0 is already selected, so the starting visibility
				// comes from the layout.
				if (tab.getPosition() == 0) {
					videoGrid.setVisibility(View.VISIBLE);
					liveGrid.setVisibility(View.GONE);
				} else {
					liveGrid.setVisibility(View.VISIBLE);
					videoGrid.setVisibility(View.GONE);
					liveGridAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
		linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		linearLayout.setDividerDrawable(getResources().getDrawable(R.drawable.tablayout_divider_vertical));
		linearLayout.setDividerPadding(DensityUtil2.dpToPx(this, 10));

		//加载两个gridview
		tests = new ArrayList<ListeningTest>();
		videoGrid = (GridView) findViewById(R.id.gridvideo);
		videoEmptyLayout = (RelativeLayout) findViewById(R.id.relayout_video);
		videoGridAdapter = new ListeningTestGridAdapter(this, tests, 1);//视频Adapter
		videoGrid.setAdapter(videoGridAdapter);
		videoGrid.setEmptyView(videoEmptyLayout);

		liveGrid = (GridView) findViewById(R.id.gridlive);
		liveEmptyLayout = (RelativeLayout) findViewById(R.id.relayout_live);
		liveGridAdapter = new ListeningTestGridAdapter(this, tests, 2);//直播adapter
		liveGrid.setAdapter(liveGridAdapter);
		liveGrid.setEmptyView(liveEmptyLayout);

		//直播事件监听
		liveGrid.setOnItemClickListener(new GridView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The guard is shared with the recorded grid: a tap in either grid within 2000 ms
				// of the last accepted tap in either grid is ignored.
				if (System.currentTimeMillis() - bclick > 2000) {
					startActivity(new Intent(appContext, ListeningTestVideoAct.class)
							.putExtra("type", 2)//此处type写死为2
							.putExtra("categoryid", tests.get(position).getId()));
					bclick = System.currentTimeMillis();
				}
			}
		});

		//视频事件监听
		videoGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (System.currentTimeMillis() - bclick > 2000) {
					startActivity(new Intent(appContext, ListeningTestVideoAct.class)
							.putExtra("type", 1)//此处type写死为1
							.putExtra("categoryid", tests.get(position).getId()));
					bclick = System.currentTimeMillis();
				}
			}
		});
	}

	private void requestCategories() {
		ApiRequest request = new ApiRequest(HttpMethod.GET, "/course/getfreetryvideocategory");
		requestApiWithCode(request, "javaapi", 1);
	}

	@Override
	protected void onJsonResult(JSONObject response, int reqCode) {
		super.onJsonResult(response, reqCode);
		if (reqCode == 1) {
			JSONArray arr = response.optJSONArray("list");
			// Each element is mapped by Gson and appended to tests in server order; an empty list
			// leaves both grids on their empty views.
			if (arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					Gson gson = new Gson();
					ListeningTest test = gson.fromJson(arr.optJSONObject(i).toString(), ListeningTest.class);
					tests.add(test);
				}
			}
			// Both grids share the data and are notified.
			messageHandler.post(new Runnable() {
				public void run() {
					videoGridAdapter.notifyDataSetChanged();
					liveGridAdapter.notifyDataSetChanged();
				}
			});
		}
	}

}
