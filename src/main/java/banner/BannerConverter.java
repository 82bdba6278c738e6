package banner;

import com.google.gson.Gson;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.ViewPagerBanner;

/**
 * Turns an entry of an ad list (/userInfo/getAdList) into the banner the pagers and JumpParam read: both beans carry
 * the server's field names, and the ad's image becomes the banner's image link.
 */
public final class BannerConverter {
    private BannerConverter() {
    }

    public static ViewPagerBanner toViewPagerBanner(ADMData.ListBean ad) {
        Gson gson = new Gson();
        ViewPagerBanner banner = gson.fromJson(gson.toJson(ad), ViewPagerBanner.class);
        banner.setImgLink(ad.getImg());
        return banner;
    }

    /** The way back, for the modal-banner dialog that reads ad entries. */
    public static ADMData.ListBean toListBean(ViewPagerBanner banner) {
        Gson gson = new Gson();
        ADMData.ListBean ad = gson.fromJson(gson.toJson(banner), ADMData.ListBean.class);
        ad.setImg(banner.getImgLink());
        return ad;
    }
}
