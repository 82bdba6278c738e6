/*
 * Supplies banner images to a ViewPager that scrolls as if without end. The page count is
 * Integer.MAX_VALUE, and each page index wraps back onto the banner list, with Glide loading the
 * image into a rounded view. Returning POSITION_NONE makes every page rebuild on
 * notifyDataSetChanged.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisavan.bean.ADMData;
import com.prisavan.view.RoundAnyImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;
import com.bumptech.glide.Glide;

/**
 *无限循环
 */
public class BannerPagerAdapter extends PagerAdapter {
    public List<ADMData.ListBean> banners;
    public void setBanners(List<ADMData.ListBean> banners) {
        this.banners = banners;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new RoundAnyImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // With an empty list the image view is returned without being added to the container.
        if (banners.size()>0) {
            // Wraps the huge pager index onto the list: with 3 banners, page 7 shows 7 % 3 = 1,
            // the second banner.
            position = position % banners.size();
            Glide.with(container.getContext()).load(banners.get(position).getImgUrl()).into(imageView);
            if(imageView.getParent() instanceof ViewGroup){
                ((ViewGroup)imageView.getParent()).removeView(imageView);
            }
            container.addView(imageView);
        }
        return imageView;
    }

    @Override
    public int getCount() {
        //设置成最大，使可以无限循环
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
