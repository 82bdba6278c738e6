/*
 * Shows banner images in a ViewPager that seems to loop forever: when there is more than one
 * banner, the page count is huge and each page position is mapped back into the banner list with a
 * modulo. instantiateItem builds a rounded image view for a page, loads its image link with Glide
 * and routes clicks to onBannerClick. onBannerClick then passes the wrapped list index to the
 * registered OnBannerClickListener. setBanners swaps the list and notifies the pager.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.view.RoundAnyImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;
import com.bumptech.glide.Glide;

public class BannerAdapter extends PagerAdapter {
    public Context context;
    public List<ViewPagerBanner> banners = new ArrayList<>();
    public OnBannerClickListener onBannerClickListener;

    public BannerAdapter(Context context) {
        this.context = context;
    }

    public void setBanners(List<ViewPagerBanner> banners) {
        this.banners = banners;
        // Works with getItemPosition returning POSITION_NONE, so the pages already built are
        // rebuilt and show the new images.
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final RoundAnyImageView roundAnyImageView = new RoundAnyImageView(container.getContext());
        roundAnyImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        roundAnyImageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        // Wraps the page index into the list. For example, with 3 banners, page 7 shows banner 7 %
        // 3 = 1. Banners with an empty link get a blank view with no load.
        if (banners.size() != 0 && !TextUtils.isEmpty(banners.get(position % banners.size()).getImgLink())) {
            Glide.with(container.getContext())
                    .load(banners.get(position % banners.size()).getImgLink())
                    .into(roundAnyImageView);
        }

        container.addView(roundAnyImageView);

        // The page position is captured here. The banner index is worked out again at click time
        // against the list that is current then.
        roundAnyImageView.setOnClickListener(v -> onBannerClick(position, roundAnyImageView, v));

        return roundAnyImageView;
    }

    private void onBannerClick(int position, RoundAnyImageView roundAnyImageView, View view) {
        if(banners.size() != 0) {
            // Calls the listener set through setListener, so a listener is needed before any
            // click.
            onBannerClickListener.onBannerClick(position % banners.size(), roundAnyImageView);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setListener(OnBannerClickListener listener) {
        this.onBannerClickListener = listener;
    }

    @Override
    public int getCount() {
        // One banner gives a single page that cannot be swiped. Any other list size, zero
        // included, gives Integer.MAX_VALUE pages, which instantiateItem wraps with a modulo.
        return banners.size() == 1 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    public interface OnBannerClickListener {
        void onBannerClick(int position, RoundAnyImageView view);
    }
}
