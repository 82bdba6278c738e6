/*
 * Pairs a row of dot indicators with an external ViewPager that shows one BannerFragment per
 * banner. attach() must come before setViewPager(), which builds the adapter from the stored
 * FragmentManager and pager. With more than one banner, the adapter reports 100000 pages and maps
 * each position back to a banner by modulo, and a page-change listener slides the selected dot
 * over the others as the pager scrolls. A self-rescheduling task moves the pager one page forward
 * every 5 seconds while autoPlay is on and no finger is down.
 */
package cn.talnono.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.talnono.R;
import com.prisavan.bean.ViewPagerBanner;
import cn.talnono.main.BannerFragment;

import java.util.ArrayList;

/**
 * 图片轮询广告
 */
public class ViewPagerIndicator extends View {
    private ViewPager viewPager;
    /**
     * Number of banners, set by setViewPager and used as the modulus for page positions.
     */
    private int count = 0;
    /**
     * Dot radius in pixels; dots sit 4 * radius apart, 40 pixels with this value.
     */
    private float radius = 10;

    //保存广告数据集
    private ArrayList<ViewPagerBanner> banners;

    private Paint normalPaint;
    private Paint selectedPaint;
    /**
     * Pixel offset of the selected dot from the first dot.
     */
    private float selectedX;
    private float x;
    private float y;
    private BannerPagerAdapter adapter;

    //开关 false 不开启轮播
    public boolean autoPlay = false;

    //获取当前页码
    private int currentPosition = 0;

    public FragmentManager fragmentManager;

    /**
     * Set by the pager's touch listener while a finger is down, which pauses auto-advance.
     */
    public boolean touching;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        //静态
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //轮播
        normalPaint.setColor(context.getResources().getColor(R.color.app_ViewPagerIndicator));

        //动态
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(context.getResources().getColor(R.color.white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the dots: the spacing is 4 * radius, so the first dot sits 2 * radius per dot
        // left of the centre.
        x = (int) (getWidth() / 2 - (count - 1) * 2 * radius);
        // Integer division puts the dots at four fifths of the height: a 250 pixel view gives y
        // 200.
        y = getHeight() / 5 * 4;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + (radius * 4) * i, y, radius, normalPaint);
        }
        // Drawn last so the selected dot covers the normal dot beneath it.
        canvas.drawCircle(x + selectedX, y, radius, selectedPaint);
    }

    //选到那一张
    private void moveIndicator(int position, float offset) {
        if (count > 0) {

            // On the last banner the offset is ignored, so while scrolling from it to the first
            // banner the dot stays put instead of sliding past the end.
            if (position == count - 1) {
                selectedX = (int) (position * (radius * 4));
            } else {
                // With offset 0.5 between banners 1 and 2, the dot sits at 1.5 * 40 = 60 pixels.
                selectedX = (int) ((position + offset) * (radius * 4));
            }
            invalidate();

        }
    }

    //开启轮播
    public void setVisible(boolean autoPlay) {
        // Only stores the flag; the timer started in attach() reads it each time it fires.
        this.autoPlay = autoPlay;
    }

    public void notifyDataChanged() {
        // Requires setViewPager to have run, since the adapter is created there.
        adapter.notifyDataSetChanged();
    }

    public void setViewPager(ArrayList<ViewPagerBanner> banners) {
        // Resets to the first page before the new adapter is set.
        currentPosition = 0;
        if (viewPager != null) {
            viewPager.setCurrentItem(currentPosition, true);
        }

        this.banners = banners;
        count = banners.size();
        setupAdapter();
    }

    public void attach(FragmentManager fm, final ViewPager viewpager) {
        viewPager = viewpager;
        this.fragmentManager = fm;
        // The task reposts itself every 5000 ms whatever the state, and a second call to attach
        // starts a second loop.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!touching && autoPlay) {
                    try {
                        currentPosition = viewPager.getCurrentItem();
                        // The adapter's large page count lets this keep moving forward; an
                        // exception from the pager is printed and the loop goes on.
                        viewPager.setCurrentItem(currentPosition + 1, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //轮播间隔
                viewPager.postDelayed(this, 5000);
            }
        }, 5000);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    touching = true;
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    touching = false;
                }
                // Returning false leaves the pager's own swipe handling in place.
                return false;
            }
        });
    }

    private void setupAdapter() {
        adapter = new BannerPagerAdapter(fragmentManager);
        viewPager.setAdapter(adapter);
        // A single banner gets no page-change listener, so its dot never moves.
        if (banners.size() > 1) {
            viewPager.setCurrentItem(currentPosition, true);
            viewPager.setOffscreenPageLimit(2);
            viewPager.addOnPageChangeListener(new PageChangeListener());
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Positions run up to 100000, so modulo maps them onto the dots: position 7 with 3
            // banners is dot 1.
            int p = position % count;
            moveIndicator(p, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class BannerPagerAdapter extends FragmentStatePagerAdapter {
        private BannerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // No banners gives 0 pages, one gives 1, and more than one gives 100000 so the pager
            // keeps moving forward through repeated banners.
            int i = 0;
            //如果有多张图片 轮播开启 返回轮播数量。只有一张返回1
            if (banners.size() > 1) {
                i = 100000;
            } else if (banners.size() == 1) {
                i = 1;
            }
            return i;
        }

        //重写父类的getItem()方法
        @Override
        public Fragment getItem(int position) {
            // Same modulo mapping as the page listener, so each banner recurs every count pages.
            int p = position % count;
            Fragment fragment = null;
            //重写之后加入轮播时的滚动切换
            if (banners != null) {
                try {
                    fragment = BannerFragment.newInstance(banners.get(p));
                } catch (Exception e) {
                    fragment = null;
                }
            }
            return fragment;
        }

    }

}
