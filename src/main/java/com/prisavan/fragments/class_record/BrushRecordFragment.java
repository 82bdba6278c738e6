/*
 * Shows a practice-record screen with two swipeable BrushListFragment pages under a pair of tab
 * labels, plus three header totals. initViews builds parallel lists of tab labels and underlines,
 * creates the pages and wires up the ViewPager. Page swipes and taps on the two tab rows both end
 * in updateTabs, which styles the label and underline that share an index. The header totals
 * arrive as JSON strings posted on the default EventBus. They are written into the header views on
 * the main thread, with the practice time turned into hours, minutes and seconds by
 * formatDuration.
 */
package com.prisavan.fragments.class_record;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import app.adapter.TabPagerAdapter3;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BrushRecordFragment extends Fragment implements View.OnClickListener{

    public View rootView;
    public ViewPager viewPager;
    public TabPagerAdapter3 adapter;
    public List<Fragment> fragments = new ArrayList<>();
    public TextView fl,tv;
    public List<TextView> tvs = new ArrayList<>();
    public List<View> lines = new ArrayList<>();
    public TextView id_brush_count,id_cumulative_problem,id_lengthpractice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_brush_record,null);
        // Registers for messages here and unregisters in onDestroy. A recreated view finds the
        // fragment still registered and does not register it again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public final void initFragments(){
        // Cleared first so that a recreated view, which runs initViews again, does not stack extra
        // pages. The loop yields exactly two pages, states 1 and 2, at pager positions 0 and 1.
        fragments.clear();
        for (int i = 1; i < 3; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("state", i);
            BrushListFragment fragment = BrushListFragment.newInstance(i);
            fragments.add(fragment);
        }
    }

    public final void updateTabs(int position) {
        // tvs and lines are parallel: index 0 is the finished tab and its underline, index 1 the
        // unfinished one. The selected index gets bold dark text and a visible underline, and
        // every other index gets normal grey text and a GONE underline. A position outside 0..1
        // therefore leaves both tabs unselected.
        for (int i = 0; i < tvs.size(); i++) {
            if (position == i) {
                tvs.get(i).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvs.get(i).setTextColor(getResources().getColor(R.color.g333333));
                lines.get(i).setVisibility(View.VISIBLE);
            } else {
                tvs.get(i).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvs.get(i).setTextColor(getResources().getColor(R.color.g999999));
                lines.get(i).setVisibility(View.GONE);
            }
        }
    }

    public final void initViews(){
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        fl = (TextView) rootView.findViewById(R.id.tv_finish);
        tv = (TextView) rootView.findViewById(R.id.tv_unfinished);
        // Both lists are cleared and refilled in this order because updateTabs pairs them by
        // index. Adding the unfinished tab before the finished one would swap which label each
        // page highlights.
        tvs.clear();
        lines.clear();
        tvs.add((TextView) rootView.findViewById(R.id.tv_finish));
        lines.add(rootView.findViewById(R.id.line_finished));
        id_brush_count = (TextView) rootView.findViewById(R.id.id_brush_count);
        id_cumulative_problem = (TextView) rootView.findViewById(R.id.id_cumulative_problem);
        id_lengthpractice = (TextView) rootView.findViewById(R.id.id_lengthpractice);
        tvs.add( (TextView) rootView.findViewById(R.id.tv_unfinished));
        lines.add(rootView.findViewById(R.id.line_unfinished));
        rootView.findViewById(R.id.unused_ll).setOnClickListener(this);
        rootView.findViewById(R.id.used_ll).setOnClickListener(this);

        initFragments();

        adapter = new TabPagerAdapter3(getActivity().getSupportFragmentManager(), fragments);
        // The pager uses this fragment's child fragment manager, nesting the pages inside it. It
        // hands out the prebuilt instances from fragments rather than creating a new one per
        // position.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // With only two pages, a limit of 2 keeps both alive, so swiping back does not recreate a
        // list.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Runs on the main thread for any String posted on the default bus, so the text views can be
     * set directly. A message that is not a JSON object raises JSONException and leaves the header
     * unchanged. A missing count key makes optString return an empty string, which is shown as
     * just 道.
     */
    @SuppressLint("LongLogTag")
    @Subscribe(threadMode  = ThreadMode.MAIN)
    public void receiveMessageDateTime(String message){
        try {
            JSONObject jsonObject = new JSONObject(message);
            String s = jsonObject.optString("toDayNum");
            String s1 = jsonObject.optString("totalShuatiNum");
            String s2  = jsonObject.optString("totalShuatiTime");
            id_brush_count.setText(s + "道");
            id_cumulative_problem.setText(s1+ "道");
            id_lengthpractice.setText(""+formatDuration(s2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns a number of seconds into a display string. From one hour up, hours, minutes and seconds
     * are shown: 3725 gives "1时2分5秒", 125 gives "2分5秒" and 45 gives "45秒". Because hour > 0
     * returns first, every hour != 0 branch below is never reached. A null or non-integer input
     * throws NumberFormatException.
     */
    public static String formatDuration(String string) {

        String time = "";
        int totalSeconds = Integer.valueOf(string);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hour = totalSeconds / 3600;
        if (hour > 0){
            time = hour + "时" +minutes+"分"+seconds+"秒";
        } else
        if (minutes < 1) {
            if (hour == 0){
                time = seconds + "秒";
            } else {
                time = hour + "时" +minutes+"分"+seconds+"秒";
            }
        }else if (minutes >= 1 && minutes < 10) {
            if (hour == 0){
                time = minutes + "分"+seconds+"秒";
            } else {
                time = hour + "时" +minutes+"分"+seconds+"秒";
            }
        }else {
            if (hour == 0){
                time = minutes + "分"+seconds+"秒";
            } else {
                time = hour + "时" +minutes+"分"+seconds+"秒";
            }
        }

        return time;
    }

    @Override
    public void onClick(View v) {
        // unused_ll maps to page 0 and used_ll to page 1. updateTabs is called directly because
        // ViewPager does not fire onPageSelected when the requested page is already current.
        int i = v.getId();
        if (i == R.id.unused_ll) {
            viewPager.setCurrentItem(0);
            updateTabs(0);

        } else if (i == R.id.used_ll) {
            viewPager.setCurrentItem(1);
            updateTabs(1);
        }
    }
}
