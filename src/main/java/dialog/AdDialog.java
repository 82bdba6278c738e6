package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.prisavan.activities.MainActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.JumpParam;
import com.prisavan.view.RootAdsViewPager;

import java.util.List;

import app.adapter.BannerPagerAdapter;
import app.util.JumpUtil;
import cn.talnono.R;

/**
 * The ad window over a page (the ads of /userInfo/getAdList the page asked for): the ads in a pager; a tap on one is
 * recorded and opens its target, the close button records a skip.
 */
public class AdDialog extends Dialog {
    public List<ADMData.ListBean> ads;

    public AdDialog(Context context, List<ADMData.ListBean> ads) {
        super(context, R.style.AlertDialog);
        this.ads = ads;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad);
        RootAdsViewPager pager = findViewById(R.id.ad_pager);
        BannerPagerAdapter adapter = new BannerPagerAdapter();
        adapter.setBanners(ads);
        pager.setAdapter(adapter);
        pager.setOnRootAdsPagerItemClickListener(position -> {
            ADMData.ListBean ad = ads.get(position % ads.size());
            MainActivity.addAdRecord(ad.getId(), "2", "", getContext(), getClass().getSimpleName());
            dismiss();
            JumpUtil.getInstance().jump(getContext(), new JumpParam(ad));
        });
        findViewById(R.id.ad_close).setOnClickListener(v -> {
            MainActivity.addAdRecord(ads.get(pager.getCurrentItem() % ads.size()).getId(), "3", "", getContext(),
                    getClass().getSimpleName());
            dismiss();
        });
    }
}
