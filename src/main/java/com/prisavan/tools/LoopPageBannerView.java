/*
 * An endless image banner built on ViewPager: the nested adapter reports Integer.MAX_VALUE pages
 * and folds each position onto its URL list by modulo. onTouchEvent stores the down point and time
 * in public fields and reports press and release to the touch listener. On release it compares
 * against those stored values to decide whether to fire an item click, and noScroll blocks
 * dragging by refusing move events.
 */
package com.prisavan.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.view.HomePageViewImageView;

import java.util.ArrayList;
import java.util.List;

import androidx.viewpager.widget.PagerAdapter;

/**
 * 可无限循环的轮播 ViewPager，支持点击与触摸状态回调
 */
public class LoopPageBannerView extends ViewPager {

    public TouchListener touchListener;//对应的监听

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Press reporting and click detection only run while a touch listener is set; without one,
        // events go straight to the noScroll check below.
        if (touchListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchListener.onTouchStateChanged(true);
                    downX = ev.getX();
                    downY = ev.getY();
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchListener.onTouchStateChanged(false);
                    float deltaX = Math.abs(ev.getX() - downX);
                    float deltaY = Math.abs(ev.getY() - downY);
                    float deltaTime = System.currentTimeMillis() - downTime;
                    // A tap is an ACTION_UP, not a cancel, within 5 px on each axis and 1000 ms of
                    // the down event; for example down at (100, 50) and up at (103, 52) after 300
                    // ms counts, while a 6 px drift does not.
                    boolean isClick = (ev.getAction() == MotionEvent.ACTION_UP
                            && deltaX <= 5 && deltaY <= 5 && deltaTime <= 1000);
                    // The position passed is the raw pager index, not reduced modulo the image
                    // count.
                    if (isClick && itemClickListener != null)
                        itemClickListener.onItemClick(getCurrentItem());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Returning false for moves keeps the pager from dragging while noScroll is
                    // set; down and up events still reach the superclass below the switch.
                    if (noScroll) return false;
                    else return super.onTouchEvent(ev);
            }
        }
        if (noScroll && ev.getAction() == MotionEvent.ACTION_MOVE) return false;
        return super.onTouchEvent(ev);
    }

    public float downX, downY;
    public long downTime;

    public interface TouchListener {
        void onTouchStateChanged(boolean state);//touch是否被选中 false-离开点 true-按下点
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public void setOnLoopPagerViewTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    public LoopPageBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemClickListener itemClickListener = null;
    public boolean noScroll = false;

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setOnLoopPagerViewItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public static class LoopPagerAdapter extends PagerAdapter {
        public List<String> imageUrls = new ArrayList<>();

        public void setImageUrls(List<String> imgList) {
            imageUrls = imgList;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            HomePageViewImageView imageView = new HomePageViewImageView(container.getContext());
            //添加圆角
            imageView.setCurrRound(20);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // With no URLs the view is returned without being added to the container; with 3 URLs,
            // page 7 shows index 7 % 3 = 1.
            if (imageUrls.size() > 0) {
                int pos = position % imageUrls.size();//对所有数据源取模,取到当前应该显示的图片
                imageView.setImageUrl(imageUrls.get(pos), App.imageLoader);
                if (imageView.getParent() instanceof ViewGroup) {
                    //如果图片的parent以及被添加过,则需要移除,否则无法添加
                    ((ViewGroup) imageView.getParent()).removeView(imageView);
                }
                container.addView(imageView);
            }
            return imageView;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so the notifyDataSetChanged call in setImageUrls
            // makes the pager destroy and re-instantiate every page, picking up the new list.
            return -2;
        }
    }

}
