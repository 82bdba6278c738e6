/*
 * Shows the user's coupons on three swipeable pages, one MyCouponFragment each for unused, used
 * and expired coupons, with a row of clickable tab headers kept in step with the pager. onCreate
 * builds the fragments first, then the views, then starts two chained requests. The first request
 * stores three counts, and when it succeeds it starts the second, whose counts are added to them
 * before the tab titles are rewritten. Both swipes and header clicks drive tab highlighting
 * through selectTab.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.fragments.MyCouponFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.adapter.TabPagerAdapter3;
import app.util.PermissionUtil;

import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 我的优惠券，包括推荐有礼优惠券
 */
public class MyCouponActivity extends BaseApiActivity implements View.OnClickListener{
    private ViewPager viewPager;
    private TabPagerAdapter3 pagerAdapter;
    private List<Fragment> fragments=new ArrayList<>();
    //存放tab文本的列表
    private List<TextView> tabTitles=new ArrayList<>();
    //存放tab下方横线的列表
    private List<View> tabLines=new ArrayList<>();
    private TextView titleView;
    /**
     * Both requests send these as their paging parameters; pageIndex is never reassigned in this
     * class.
     */
    private int pageIndex=1,pageSize=999;
    /**
     * couponState stays 0 here, so both requests ask for the unused state: as state in one request
     * and as isexpired in the other.
     */
    private int couponState=0;//列表查询type 0未使用。 1已使用。 2已过期
    //第一个接口返回的优惠券数量
    private int unUseCount,useCount,expireCount;
    /**
     * Highlights the tab at index with dark text and a visible underline and greys out the others;
     * an index outside 0..2 leaves all three grey. This relies on initViews filling tabTitles and
     * tabLines in the same order.
     */
    private void selectTab(int index){
      for (int i=0;i<tabTitles.size();i++){
        if (index==i){
          tabTitles.get(i).setTextColor(getResources().getColor(R.color.g333333));
          tabLines.get(i).setVisibility(View.VISIBLE);
        }else{
          tabTitles.get(i).setTextColor(getResources().getColor(R.color.g999999));
          tabLines.get(i).setVisibility(View.GONE);
        }
      }
    }
    /**
     * The state arguments 0, 1 and 2 make each page position equal to the coupon state its
     * fragment shows. This runs before initViews so the list is filled before the adapter is
     * attached.
     */
    private void initFragments(){
      for (int i=0;i<3;i++){
        Bundle bundle=new Bundle();
        bundle.putInt("state",i);//  0未使用  1已使用  2已过期
        fragments.add(MyCouponFragment.newInstance(bundle));
      }
    }
    @SuppressLint("FindViewByIdCast")
    private void initViews(){
      titleView=findViewById(R.id.id_title);
      titleView.setText("我的优惠券");
      findViewById(R.id.unused_ll).setOnClickListener(this);
      findViewById(R.id.used_ll).setOnClickListener(this);
      findViewById(R.id.expired_ll).setOnClickListener(this);

      // Titles and lines are added in pairs, in tab order, so index i in both lists is the same
      // tab and pager page i.
      tabTitles.add((TextView) findViewById(R.id.my_coupon_title1));
      tabLines.add(findViewById(R.id.my_coupon_line1));
      tabTitles.add((TextView) findViewById(R.id.my_coupon_title2));
      tabLines.add(findViewById(R.id.my_coupon_line2));
      tabTitles.add((TextView) findViewById(R.id.my_coupon_title3));
      tabLines.add(findViewById(R.id.my_coupon_line3));
      viewPager=findViewById(R.id.my_coupon_vp);
      pagerAdapter=new TabPagerAdapter3(getSupportFragmentManager(),fragments);
      viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int i) {
          return fragments.get(i);
        }

        @Override
        public int getCount() {
          return fragments.size();
        }
      });
      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }
        @Override
        public void onPageSelected(int i) {
          selectTab(i);
        }
        @Override
        public void onPageScrollStateChanged(int i) {

        }
      });
      // With only three pages, a limit of 3 keeps every fragment alive while switching.
      viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Second request in the chain, tagged 2306; its counts are added to those saved from the
     * first.
     */
    private void loadCouponCounts(){
      HashMap<String, String> params = new HashMap<>();
      params.put("sessionid", App.loadAccount(context).getSessionid());
      params.put("uid", App.loadAccount(context).getUid());
      params.put("pageIndex", String.valueOf(pageIndex));//页
      params.put("pageSize", String.valueOf(pageSize));//每页记录
      params.put("state",String.valueOf(couponState));//0未使用 1已使用 2已过期
      params.put("type","6");
      params.put("isGetZuHe", "1");
      showLoading(false);
      requestApiWithIndex(App.apiBaseUrl + "/coupon/myCoupon", "【推荐有礼】h5我的优惠券", params, 2306);
    }
    /**
     * First request, tagged 17827985 and started from onCreate.
     */
    private void loadCouponList(){
      HashMap<String, String> params = new HashMap<>();
      params.put("sessionid", App.loadAccount(context).getSessionid());
      params.put("uid", App.loadAccount(context).getUid());
      params.put("pageIndex", String.valueOf(pageIndex));
      params.put("pageSize", String.valueOf(pageSize));
      params.put("isexpired",String.valueOf(couponState));
      showLoading(false);
      requestApiWithIndex(App.apiBaseUrl + "/coupon/getBKWCouponList", "获取示例站优惠券", params, 17827985);
    }
    @SuppressLint("SetTextI18n")
    @Override
    public void onJsonSuccess(JSONObject json, int action) {
      switch (action){
        // The counts are saved before the second request starts, so branch 2306 always adds to
        // stored values. A non-zero errcode stops the chain, and the titles keep their layout
        // text.
        case 17827985:
          // 0 success
          if (0 == json.optInt("errcode")) {
            unUseCount=json.optInt("unUseCount");
            useCount=json.optInt("useCount");
            expireCount=json.optInt("expireCount");
            loadCouponCounts();
          }
          break;
        case 2306:
          if (0 == json.optInt("errcode")) {
            // Each title shows the sum of both responses: for example, 2 unused from the first and
            // 3 from the second gives "未使用(5)". optInt treats a missing key as 0.
            tabTitles.get(0).setText("未使用("+(unUseCount+json.optInt("unUseCount"))+")");
            tabTitles.get(1).setText("已使用("+(useCount+json.optInt("useCount"))+")");
            tabTitles.get(2).setText("已过期("+(expireCount+json.optInt("expireCount"))+")");
          }
          break;

      }
    }
    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // If light status bar mode cannot be set, falls back to a semi-transparent black status
        // bar color.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()){
        case R.id.expired_ll:
          // selectTab is also called directly because ViewPager does not fire onPageSelected when
          // the chosen page is already current.
          viewPager.setCurrentItem(2);
          selectTab(2);
          break;
        case R.id.used_ll:
          viewPager.setCurrentItem(1);
          selectTab(1);
          break;
        case R.id.unused_ll:
          viewPager.setCurrentItem(0);
          selectTab(0);
          break;
      }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.my_coupon_activity_layout);
      initFragments();
      initViews();
      loadCouponList();
    }

}
