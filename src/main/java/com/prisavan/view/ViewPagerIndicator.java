/*
 * Draws a row of page dots and drives a banner ViewPager. setBanners fills a FragmentPagerAdapter
 * that, for two or more banners, reports 100000 pages and maps each page to a banner by modulo, so
 * the pager can keep moving forward. A task that reposts itself advances the pager one page every
 * carouselTime ms while isShow is true and no finger is on the pager. Page scrolls move the
 * selected dot through updateIndicator. bindViewPager must run before setBanners because
 * setupAdapter uses the stored FragmentManager and ViewPager; initPager only attaches the dot
 * listener to a pager whose adapter is set elsewhere.
 */
package com.prisavan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;

import cn.talnono.R;

import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.fragments.BannerItemFragment;

import java.util.ArrayList;

public class ViewPagerIndicator extends View {
	public Paint mPaintNormal;
	public Paint mPaintSelected;
	/**
	 * mRadius is in pixels; dot centres are 4 * mRadius apart, one diameter plus a gap of one
	 * diameter.
	 */
	public float mStartX, mY, mRadius = 10;
	public int mCount = 0;
	public float mMoveX;
	public boolean isShow = false;
	public boolean mIsTouchDown;
	public int currentIndex = 0;
	/**
	 * Delay in ms between automatic page advances, read again each time the task reposts itself.
	 */
	public int carouselTime=5000;
	public int bannerType;
	public String page_tag;
	public ArrayList<ViewPagerBanner> bannerList;
	public FragmentManager manager;
	public BannerPagerAdapter mBannerPagerAdapter;
	public ViewPager viewPager;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.viewPagerIndicator);
		// Index 0 is the selected-dot colour and index 1 the normal-dot colour. The order must
		// match R.styleable.viewPagerIndicator.
		int pagetitleid = typedArray.getResourceId(0, R.color.theme_bar_title);
		int viewpagerpicid = typedArray.getResourceId(1, R.color.ge2e2e2);
		int striketrue = ContextCompat.getColor(context, viewpagerpicid);
		int strikecoler = ContextCompat.getColor(context, pagetitleid);
		mPaintNormal = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintNormal.setColor(striketrue);
		mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintSelected.setColor(strikecoler);
		typedArray.recycle();
		// 释放资源
	}

	public void bindViewPager(FragmentManager manager, ViewPager viewPager) {
		this.viewPager = viewPager;
		this.manager = manager;
		//设置轮播图滚动
		viewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skipped while touched or hidden, but the task still reposts below, so
				// auto-scrolling resumes once both conditions clear.
				if (!mIsTouchDown && ViewPagerIndicator.this.isShow) {
					try {
						currentIndex = ViewPagerIndicator.this.viewPager
								.getCurrentItem();
						ViewPagerIndicator.this.viewPager.setCurrentItem(currentIndex + 1,
								true);
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
				ViewPagerIndicator.this.viewPager.postDelayed(
						this,carouselTime);
			}
		}, carouselTime);
		// Only records whether a finger is down; returning false leaves the gesture to the
		// ViewPager.
		this.viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						mIsTouchDown = true;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						mIsTouchDown = false;
						break;
					default:
						break;
				}
				return false;
			}
		});
	}

	public final void setupAdapter() {
		mBannerPagerAdapter = new BannerPagerAdapter(this.manager);
		this.viewPager.setAdapter(mBannerPagerAdapter);
		// With a single banner the adapter has one page and no page listener is added, so the
		// selected dot is not moved by scrolling.
		if (bannerList.size() > 1) {
			this.viewPager.setCurrentItem(currentIndex, true);
			this.viewPager.setOffscreenPageLimit(2);
			this.viewPager.addOnPageChangeListener(new BannerPageChangeListener());
		}
	}
	/**
	 * Sets no adapter; count must equal the number of distinct pages so the modulo in the listener
	 * and the dot layout line up.
	 */
	public void initPager(int count,ViewPager vp){
		this.viewPager = vp;
		this.mCount=count;
		this.viewPager.setCurrentItem(currentIndex, true);
		this.viewPager.setOffscreenPageLimit(2);
		this.viewPager.addOnPageChangeListener(new BannerPageChangeListener());
	}
	public final void updateIndicator(int position, float positionOffset) {
		if (mCount > 0) {
			// On the last banner the offset is ignored, so the selected dot does not slide past
			// the last dot while the pager moves on to the wrapped first page. Otherwise, with
			// radius 10, position 1 and offset 0.5 give 4*1.5*10 = 60 px, halfway between the
			// second and third dots.
			if (position == (mCount - 1)) {
				mMoveX = (int) (2 * 2 * position * mRadius);
			} else {
				mMoveX = (int) (2 * 2 * (position + positionOffset) * mRadius);
			}
			invalidate();
		}
	}
	public void notifyDataChanged(){
		if(mBannerPagerAdapter!=null){
			mBannerPagerAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Only changes the paints; the dots disappear on the next draw, since no invalidate is
	 * requested here.
	 */
	public void hideDots(){
		mPaintNormal.setColor(android.graphics.Color.parseColor("#00000000"));
		mPaintSelected.setColor(android.graphics.Color.parseColor("#00000000"));
	}
	@Override
	public void onDraw(Canvas canvas) {
		// This centres the first dot. With 3 dots, width 300 and radius 10, the start is 150 -
		// 2*2*10 = 110.
		mStartX = (int) (getWidth() / 2 - 2 * (mCount - 1) * mRadius);
		// Integer division happens before the multiplication, so a height of 100 gives 80 but a
		// height of 7 gives 4.
		mY = getHeight() / 5 * 4;
		for (int i = 0; i < mCount; i++) {
			canvas.drawCircle(mStartX + i * 2 * 2 * mRadius, mY, mRadius, mPaintNormal);
		}
		canvas.drawCircle(mStartX + mMoveX, mY, mRadius, mPaintSelected);
	}

	public void setBanners(ArrayList<ViewPagerBanner> banners, int bannerType, String page_tag) {
		this.bannerType = bannerType;
		this.currentIndex = 0;
		this.bannerList = banners;
		// mCount must match the list size because the adapter and the page listener both take
		// positions modulo it; a null list throws here.
		this.mCount = bannerList.size();
		this.page_tag = page_tag;
		this.setupAdapter();
	}

	/**
	 * 设置轮播速度
	 */
	public void setCarouselTime(int carouselTime) {
		// Values below 2000 ms, or equal to the current value, are ignored.
		if(carouselTime!=this.carouselTime&&carouselTime>=2000){
			this.carouselTime = carouselTime;
		}
	}

	public class BannerPageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Maps the virtual page to a banner index; for example, page 7 with 3 banners is index
			// 1.
			int pagerPosition = position % ViewPagerIndicator.this.mCount;
			updateIndicator(pagerPosition, positionOffset);
		}
	}

	public class BannerPagerAdapter extends FragmentPagerAdapter {
		public BannerPagerAdapter(
				FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			int size = ViewPagerIndicator.this.mCount;
			int pagerPosition = position % size;
			Fragment item = null;
			if (bannerList != null) {
				try {
					// An exception while building the fragment leaves item null, and null is what
					// gets returned.
					ViewPagerBanner banner = bannerList.get(pagerPosition);
					item = BannerItemFragment.newInstance(banner, bannerType,
							page_tag);
				} catch (Exception e) {
				}
			}
			return item;
		}
		@Override
		public int getCount() {
			// 100000 virtual pages for more than one banner, 1 for a single banner and 0 for an
			// empty list; bannerList must be non-null.
			if (bannerList.size() > 1)
				return 100000;
			if (bannerList.size() == 1) {
				return 1;
			}
			return 0;
		}
	}

	public void setViewPager(ArrayList<ViewPagerBanner> banner_url) {
		// Passes the banner layout resource id as bannerType and "1" as page_tag.
		this.setBanners(banner_url, R.layout.item_fragment_banner_index,"1");
	}

	public void setVisible(boolean b) {
		this.isShow = b;
	}
}
