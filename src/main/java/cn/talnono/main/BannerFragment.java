/*
 * Shows one banner image on a pager page and routes taps on it. newInstance puts the
 * ViewPagerBanner into the arguments bundle, onCreate reads it back, and onCreateView loads the
 * image and sets a click handler. A tap on a banner with no link fetches the default commodity
 * through the host MainAct. A link that looks like a web URL opens WebViewAct, and any other link
 * text goes to PurchaseOfCourseDetailsAct as a commodity id. Taps within two seconds of the last
 * accepted tap are ignored.
 */
package cn.talnono.main;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.ViewPagerBanner;
import cn.talnono.pc.DefaultCommodityFetcher;
import cn.talnono.pc.PurchaseOfCourseDetailsAct;
import com.prisavan.view.HomePageViewImageView;

/**
 * viewpager中对应的fragment 负责拉取返回数据或者其他点击跳转
 **/
public class BannerFragment extends Fragment {

    /**
     * Set only from the arguments in onCreate, and onCreateView dereferences it, so the fragment
     * has to be built through newInstance.
     */
    private ViewPagerBanner banner;
    /**
     * Time in ms of the last accepted tap; starting at zero lets the first tap through.
     */
    private long lastClickTime = 0L;

    public static BannerFragment newInstance(ViewPagerBanner banner) {
        BannerFragment lf = new BannerFragment();
        Bundle b = new Bundle();
        // Stored under key "url" and read back with that same key in onCreate, so the two must
        // change together.
        b.putSerializable("url", banner);
        lf.setArguments(b);
        return lf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            banner = (ViewPagerBanner) getArguments().getSerializable("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_fragment_banner_network, null);
        HomePageViewImageView imageView = (HomePageViewImageView) rootView.findViewById(R.id.imageView);
        // With an empty image link the view keeps its default content.
        if (!TextUtils.isEmpty(banner.getImglink())) {
            imageView.setImageUrl(banner.getImglink(), App.imageLoader);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(banner.getUrllink())) {
                    // Debounce: if the last tap was accepted at 10000 and a new one comes at
                    // 11500, the difference is 1500, which is not over 2000, so the tap is
                    // dropped.
                    if (System.currentTimeMillis() - lastClickTime > 2000) {
                        //拉取默认课程并跳转购买界面
                        new DefaultCommodityFetcher((MainAct) getActivity()).fetchDefaultCommodity(null);
                        // The timestamp is updated only after a tap is acted on, so dropped taps
                        // do not extend the wait.
                        lastClickTime = System.currentTimeMillis();
                    }
                } else {
                    if (System.currentTimeMillis() - lastClickTime > 2000) {
                        //打开webview或者根据商品id跳到对应的购买界面
                        if (Patterns.WEB_URL.matcher(banner.getUrllink()).matches() || URLUtil.isValidUrl(banner.getUrllink())) {
                            getActivity().startActivity(new Intent(getContext(), WebViewAct.class).putExtra("h5url", banner.getUrllink()));
                        } else {
                            //商品id
                            getActivity().startActivity(new Intent(getContext(), PurchaseOfCourseDetailsAct.class).putExtra("commodityid", banner.getUrllink()));
                        }
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            }
        });
        return rootView;
    }
}
