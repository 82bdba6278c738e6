/*
 * Shows a pager of promotion poster images fetched from the server for one commodity, and lets the
 * user share the selected poster to a WeChat chat or timeline or save it to the gallery. A detail
 * row opens a full-screen discount dialog that leads to the promotion center. onCreate reads the
 * intent extras, then initViews wires the views and calls initData, which requests the poster
 * list. handleApiResponse fills imageUrls, posts message 1 so handleOtherMessage refreshes the
 * adapter, and starts loading the first poster bitmap. posterBitmap is the shared state: page
 * selection replaces it, and the share popup writes it to a file before calling shareWebpage.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.PromotionCenterData;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.PermissionUtil;
import app.util.AppUtils;
import app.util.WxFunctionUtil;
import app.util.ShareHelper;

import app.ui.PageScaleTransformer;
import app.ui.CustomToast;

public class InvitationFriend extends BaseApiActivity implements View.OnClickListener {
    public ViewPager qrcodeViewPager;
    public ImagePagerAdapter imagePagerAdapter;
    public TextView shareQrcodeTv;
    /**
     * Written by handleApiResponse, by onPageSelected and by the download thread in
     * loadPosterBitmap, and read by every share and save action in SharePopupWindow.
     */
    public Bitmap posterBitmap;
    /**
     * Stays null until isWeChatInstalled runs, which creates and stores the instance; shareWebpage
     * calls that check before it uses this field.
     */
    public IWXAPI api;
    /**
     * The same list instance is passed to the adapter through setImages, so the pager and
     * onPageSelected index the same URLs.
     */
    public List<String> imageUrls = new ArrayList<String>();
    public LinearLayout myLayout;
    //累计赚取的价格
    public Double cumulativePrice;
    //累计赚取
    public TextView cumulativePriceTv;
    //累计赚取详情
    public LinearLayout detailLayout;
    //商品列表数据
    public List<PromotionCenterData.CommodityListBean> commodityList = new ArrayList<>();
    //分类ID
    public String categoryId;
    //课程ID
    public String commodityId;
    //折扣
    public String discount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityinvitation_friend);
        if (getIntent() != null) {
            Intent intent = getIntent();
            // Falls back to 0.0 when the extra is absent, so the total text can still be
            // formatted.
            cumulativePrice = intent.getDoubleExtra("cumulativePrice", 0.0);
            categoryId = intent.getStringExtra("categoryId");
            // The keys "commdityid" and "zekou" must match the extras that the calling screen puts
            // in the intent.
            commodityId = intent.getStringExtra("commdityid");
            discount = intent.getStringExtra("zekou");
        }
        initViews();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // If the light status bar mode cannot be set, a fixed status bar color is applied instead.
        boolean flag = PermissionUtil.setStatusBarLightMode(this, true);
        if (!flag) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_rqcode_tv) {
            // Centered on the root layout; because the popup is MATCH_PARENT, it covers the whole
            // screen.
            new SharePopupWindow(context).showAtLocation(myLayout, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        // Message 1 is sent by handleApiResponse after the URL list is filled, so the adapter
        // refresh happens here and not inside the response parsing.
        if (msg.what == 1) {
            imagePagerAdapter.setImages(imageUrls);
            imagePagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Full-screen share sheet with WeChat chat, WeChat timeline, save-to-gallery and cancel
     * actions, all acting on the current posterBitmap.
     */
    public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
        public int popupWidth;
        public int popupHeight;

        public SharePopupWindow(Context context) {
            super(context);
            View view = LayoutInflater.from(context).inflate(
                    R.layout.pop_layout_tuiguang, null);
            view.findViewById(R.id.vitamio_media_controller_share_wx)
                    .setOnClickListener(this);
            view.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle).setOnClickListener(this);
            //显示宽高
            view.measure(0, 0);
            popupHeight = view.getMeasuredHeight();
            popupWidth = view.getMeasuredWidth();
            view.findViewById(R.id.xiangce_ll).setOnClickListener(this);
            view.findViewById(R.id.diss_tv).setOnClickListener(this);
            // When the check returns true for 0, both WeChat buttons are hidden, leaving only
            // save-to-gallery and cancel.
            if (WxFunctionUtil.isFunctionBlocked(0)) {
                view.findViewById(R.id.vitamio_media_controller_share_wx)
                        .setVisibility(View.GONE);
                view.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle)
                        .setVisibility(View.GONE);
            }
            setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setOutsideTouchable(true);
            setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
            setFocusable(true);
            // A fully transparent background, so the full-screen window shows the screen beneath
            // except for the panel.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            setBackgroundDrawable(dw);
            // A tap on the root view, meaning anywhere outside the child buttons, closes the
            // popup.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            setContentView(view);
        }

        @Override
        public void onClick(View v) {
            try {
                // A timestamp file name gives each share or save its own jpg instead of reusing
                // one path.
                String fileName = String.valueOf(System.currentTimeMillis());
                switch (v.getId()) {
                    case R.id.diss_tv:
                        dismiss();
                        break;
                    case R.id.vitamio_media_controller_share_wx:
                        String saveBitmapToFile = ShareHelper.saveBitmapToFile(posterBitmap, "/" + fileName + ".jpg");
                        // Empty title and description select the image branch of shareWebpage, and
                        // flag 0 selects the chat scene.
                        shareWebpage(0, saveBitmapToFile, "", "", 0);
                        dismiss();
                        break;
                    case R.id.vitamio_media_controller_share_wxfriend_circle:
                        String saveBitmapToFiles = ShareHelper.saveBitmapToFile(posterBitmap, "/" + fileName + ".jpg");
                        // Flag 1 selects the timeline scene; the file is written the same way as
                        // for a chat share.
                        shareWebpage(1, saveBitmapToFiles, "", "", 0);
                        dismiss();
                        break;
                    //点击保存到相册
                    case R.id.xiangce_ll:
                        ShareHelper.saveBitmapToGallery(context, posterBitmap, "/" + fileName + ".jpg");
                        CustomToast.makeToast(context, "保存相册成功", Toast.LENGTH_SHORT).show();
                        dismiss();
                        break;
                }
            } catch (Exception e) {
                // Any exception from writing the file or sending the request lands here. The popup
                // then stays open, because dismiss is skipped.
                showLoadingDialog("分享失败");
                e.printStackTrace();
            }
        }

        @Override
        public int getWidth() {
            return popupWidth;
        }

        @Override
        public int getHeight() {
            return popupHeight;
        }

    }

    /**
     * Builds one NetworkImageView per poster URL. The view itself serves as the page key, which
     * isViewFromObject checks by identity.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        public List<String> images = new ArrayList<String>();

        public void setImages(List<String> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater.from(context).inflate(R.layout.share_image_item, null);
            NetworkImageView img = new NetworkImageView(context);
            // Loads the image through the shared Volley image loader, which fetches and caches it
            // asynchronously.
            img.setImageUrl(images.get(position), App.imageLoader);
            img.setScaleType(NetworkImageView.ScaleType.FIT_CENTER);
            // The view must be added to the container here, because the pager only tracks the
            // returned key and destroyItem removes that same view.
            container.addView(img);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }


    @SuppressLint("SetTextI18n")
    public final void initViews() {
        myLayout = (LinearLayout) findViewById(R.id.myLl);
        detailLayout = (LinearLayout) findViewById(R.id.xiangqing_ll);
        cumulativePriceTv = (TextView) findViewById(R.id.cumulativePrice_tv);
        // Shows the formatted cumulative total followed by ">", so the row reads as a link to the
        // detail dialog.
        cumulativePriceTv.setText(AppUtils.format2Decimals(cumulativePrice) + ">");
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开推广弹窗
                showPosterDialog();
            }
        });
        shareQrcodeTv = (TextView) findViewById(R.id.share_rqcode_tv);
        shareQrcodeTv.setOnClickListener(this);
        qrcodeViewPager = (ViewPager) findViewById(R.id.qrcode_img_vp);
        qrcodeViewPager.setPageTransformer(false, new PageScaleTransformer());
        // The 60-pixel gap between pages leaves room for PageScaleTransformer to scale neighboring
        // posters.
        qrcodeViewPager.setPageMargin(60);
        imagePagerAdapter = new ImagePagerAdapter();
        qrcodeViewPager.setAdapter(imagePagerAdapter);
        qrcodeViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps posterBitmap in step with the visible page, so share and save act on the
                // poster the user is looking at.
                posterBitmap = loadPosterBitmap(imageUrls.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initData();
    }

    public final void initData() {
        requestPoster();
    }

    //请求推广海报数据
    public void requestPoster() {
        HashMap<String, String> params = new HashMap<String, String>();
        // uid and sessionid come from the stored account. id is the commodity passed in the
        // intent, and may be null when that extra was not sent.
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("id", commodityId);
        // Index 546 ties this request to the matching branch in handleApiResponse.
        requestApiWithIndex(App.baseUrl + "/fanli/getMyPoster", "【推荐有礼】获取推广海报",
                params, 546);
    }

    @Override
    public void handleApiResponse(String response, int index) throws Exception {
        super.handleApiResponse(response, index);
        switch (index) {
            case 546:
                JSONObject jsonObject = new JSONObject(response);
                // Only a zero errcode fills the list. Each entry is appended rather than replacing
                // earlier ones, so a second response would add the URLs again.
                if (jsonObject.optInt("errcode") == 0) {
                    JSONArray list = jsonObject.optJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        String s = list.get(i).toString();
                        imageUrls.add(s);
                    }
                    messageHandler.sendEmptyMessage(1);
                }
                //默认取推广海报列表中的第一张请求bitmap
                posterBitmap = loadPosterBitmap(imageUrls.get(0));
                break;
        }
    }

    /**
     * Sends either a plain image message or a web page link to WeChat. flag 0 means a chat session
     * and any other value means the timeline. image is a drawable resource id used as the link
     * thumbnail, and 0 selects the app icon.
     */
    public void shareWebpage(int flag, String url, String title, String description, int image) {
        // This check also creates and registers the api instance that the sendReq call at the end
        // relies on.
        if (!isWeChatInstalled()) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        WXMediaMessage msg;
        // When both title and description are empty, url is treated as a local file path holding
        // the image; otherwise it is a web page address.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            msg = new WXMediaMessage();
            setImageMessage(msg, url);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            if (image == 0) {
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(bmp);
                bmp.recycle();
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), image);
                msg.setThumbImage(bmp);
                bmp.recycle();
            }
        }
        msg.title = title;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds becomes the transaction id, giving each request its own
        // value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    /**
     * Decodes the image file at path, attaches the full bitmap as the message body and a 150x150
     * scaled copy as its thumbnail.
     */
    public final void setImageMessage(WXMediaMessage msg, String path) {
        Bitmap bmp = null;
        try (InputStream in = new FileInputStream(path)) {
            bmp = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        msg.mediaObject = imgObj;
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }

    /**
     * Creates a fresh WXAPI, stores it in api, and registers it using the inherited accessToken
     * before asking whether WeChat is installed.
     */
    public final boolean isWeChatInstalled() {
        IWXAPI msgApi = api = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp(accessToken);
        if (msgApi.isWXAppInstalled()) {
            return true;
        } else {
            return false;
        }
    }

    //请求推广海报bitmap数据
    public Bitmap loadPosterBitmap(final String posterUrl) {
        //加载网络图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL picUrl = null;
                try {
                    // A malformed URL only logs the error, leaving picUrl null for the connection
                    // step below.
                    picUrl = new URL(posterUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) picUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();//开启连接
                    InputStream is = conn.getInputStream();//得到数据流
                    posterBitmap = BitmapFactory.decodeStream(is);//解析得到图片
                    is.close();//关闭数据流
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return posterBitmap;
    }

    @SuppressLint("SetTextI18n")
    public final void showPosterDialog() {
        // Builds a bottom-gravity dialog stretched to the full display size, with a transparent,
        // unpadded decor, so the layout controls the whole look.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.com_inviation_popw_layout, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getAttributes();
        //设置对话框的宽高
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = display.getHeight();
        layoutParams.width = display.getWidth();
        window.setAttributes(layoutParams);
        //设置折扣值
        TextView zekouTv = (TextView) view.findViewById(R.id.zekou_tv);
        // discount is read as a fraction and shown as a whole percent, with truncation rather than
        // rounding: "0.85" gives 85.000002 and shows 85%, while "0.125" gives 12.5 and shows 12%.
        float f = Float.valueOf(discount).floatValue();
        int i = (int) (f * 100);
        zekouTv.setText(i+"%");
        view.findViewById(R.id.gototuiguang_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到推广中心
                Intent intent = new Intent(context, PromotionCenterActivity.class);
                // Opens the promotion center first and then closes the dialog, so the dialog does
                // not stay over this screen when the user returns.
                startActivity(intent);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
