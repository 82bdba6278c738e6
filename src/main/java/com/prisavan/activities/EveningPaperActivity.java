/*
 * Hosts two swipeable pages, newest and hot, each a fragment, under a header of two tab labels
 * with underline views. Tapping a label and swiping a page both route through selectTab, which
 * bolds and enlarges the active label and shows its underline. The activity also asks its base
 * class to bind on start. It forwards the player's playing state to both fragments, once when the
 * service connects and again on each change reported to the playback listener.
 */
package com.prisavan.activities;

import android.content.ComponentName;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TabPagerAdapter;

import cn.talnono.R;

import com.prisavan.fragments.New_EveningPaperFragment;
import com.prisavan.fragments.New_HotEveningPaperFragment;
import com.prisavan.service.PlayerService;

import java.util.ArrayList;
import java.util.List;

public class EveningPaperActivity extends BaseApiActivity implements View.OnClickListener {
    public ViewPager viewPager;
    public TextView newest, hot;
    public View line_1, line_2;
    /**
     * Built once by getPagerAdapter; the two fragment fields are created alongside it.
     */
    public TabPagerAdapter pagerAdapter;
    public New_EveningPaperFragment newest_eveningPaperFragment;
    public New_HotEveningPaperFragment hot_eveningPaperFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evening_paper);
        initViews();

        enableBindOnStart();
    }

    /**
     * Position 0 styles newest as active and 1 styles hot as active, 18 sp bold dark against 15 sp
     * normal grey; any other position changes nothing.
     */
    public void selectTab(int position) {
        if (position == 0) {
            newest.setTextColor(getResources().getColor(R.color.g333333));
            newest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            newest.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            hot.setTextColor(getResources().getColor(R.color.g999999));
            hot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            hot.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));


            line_1.setVisibility(View.VISIBLE);
            line_2.setVisibility(View.GONE);
        } else if (position == 1) {
            hot.setTextColor(getResources().getColor(R.color.g333333));
            hot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            hot.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            newest.setTextColor(getResources().getColor(R.color.g999999));
            newest.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            newest.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            line_2.setVisibility(View.VISIBLE);
            line_1.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the adapter on the first call only and returns the same one afterwards; the fragment
     * order in the list sets the page order, so page 0 is newest and page 1 is hot, matching
     * selectTab and onClick.
     */
    public TabPagerAdapter getPagerAdapter(FragmentManager fragmentManager) {
        if (pagerAdapter == null) {
            List<Fragment> fragments = new ArrayList<>();
            newest_eveningPaperFragment = new New_EveningPaperFragment();
            hot_eveningPaperFragment = new New_HotEveningPaperFragment();
            fragments.add(newest_eveningPaperFragment);
            fragments.add(hot_eveningPaperFragment);
            pagerAdapter = new TabPagerAdapter(fragmentManager, 1, fragments);
        }
        return pagerAdapter;
    }

    public void initViews() {
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = findViewById(R.id.evening_viewPager);
        newest = findViewById(R.id.newest);
        hot = findViewById(R.id.hot);
        line_1 = findViewById(R.id.evening_line_1);
        line_2 = findViewById(R.id.evening_line_2);


        // The fragments are null until getPagerAdapter runs below, so the checks skip them if a
        // state change arrives first.
        setPlaybackListener(new PlaybackStateListener() {
            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                if (newest_eveningPaperFragment != null) {
                    newest_eveningPaperFragment.updatePlayState(isPlaying);
                }
                if (hot_eveningPaperFragment != null) {
                    hot_eveningPaperFragment.updatePlayState(isPlaying);
                }
            }

        });
        newest.setOnClickListener(this);
        hot.setOnClickListener(this);

        // selectTab is not called here, so the header keeps its layout styling until the first tap
        // or page change.
        viewPager.setAdapter(getPagerAdapter(getSupportFragmentManager()));
        // Keeps the header styling in step with swipes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.newest) {
            selectTab(0);
            // Moving to a different page also fires onPageSelected, which calls selectTab again
            // with the same position, so the same styling is applied twice.
            viewPager.setCurrentItem(0);
        } else if (id == R.id.hot) {
            selectTab(1);
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service){
        super.onServiceConnected(name, service);
        if (newest_eveningPaperFragment != null){
            // Reads the current state from the binder as soon as the connection exists, so the
            // fragments show the right state even if no change is reported afterwards.
            newest_eveningPaperFragment.updatePlayState(playerBinder.isPlaying());
        }
        if (hot_eveningPaperFragment != null){
            hot_eveningPaperFragment.updatePlayState(playerBinder.isPlaying());
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns the binder held by the base class to any code that holds this activity.
     */
    public PlayerService.PlayerBinder getPlayerBinder() {
        return playerBinder;
    }
}
