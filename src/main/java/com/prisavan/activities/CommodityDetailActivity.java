/*
 * Shows a course commodity's detail page and its free-get share campaign. onResume posts the
 * commodity id to the detail endpoint. When the reply lists exactly one video module, that
 * module's video list is fetched as well, and both results reach showCommodity. showCommodity
 * fills the header, picks the free-get or the normal purchase layout, builds the introduction and
 * optional menu fragments, and selects the first tab. In free-get mode the share button either
 * joins the campaign to obtain share data or opens a bottom dialog of helper slots, whose buttons
 * send a WeChat web page message. Network callbacks write the share fields, helper list, needed
 * count and downloaded icon that the dialog and the share code read later.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HelpPeopleAdapter;
import cn.talnono.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.prisavan.App;
import com.prisavan.bean.ChaptersAndLessons;
import com.prisavan.bean.Commodity;
import com.prisavan.bean.JoinFreeGetBean;
import com.prisavan.fragments.CommodityIntroductionFragment;
import com.prisavan.fragments.CommodityMenuFragment;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;


import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.CustomToast;
import app.util.DebouncedClickListener;
import app.util.NetworkUtils2;
import app.util.TryLoginDialog;
import app.util.VolleyHttpUtil;
import com.bumptech.glide.Glide;

/**
 * 课程详情
 */
public class CommodityDetailActivity extends BaseApiActivity implements View.OnClickListener {
    public String shareUrl;//分享地址
    public String shareIcon;//分享图标
    public String shareTitle;//主标题
    public String shareSubTitle;//副标题
    /**
     * Number of helpers the free-get campaign needs; parsed from the commodity in showCommodity
     * and used to size the dialog's slot list.
     */
    public int needHelpNum;
    /**
     * Price shown in the share dialog text; an empty or null price string becomes 0.
     */
    public Double price;
    public CommodityIntroductionFragment introductionFragment;
    public Commodity commodity;
    public CommodityMenuFragment menuFragment;

    /**
     * Tab contents: index 0 is always the introduction, and index 1 is the chapter menu only when
     * a non-empty video list was loaded. The list is rebuilt on each showCommodity call.
     */
    public List<Fragment> fragments;
    public String commodityId;
    public TextView titleView;
    public ImageView coverImage;
    public TextView commodityTitleView;
    public TextView introduceView;
    public View btnList;
    public View introduceLine;
    public View menuLine;
    public TextView introduceTab;
    public TextView menuTab;
    public FrameLayout fragmentFrame;
    public TextView priceView;
    public TextView linePriceView;
    public TextView buyButton;

    public RelativeLayout customCommodityLayout;//自定义商品
    public RelativeLayout freeCommodityLayout;//免费商品

    public LinearLayout freeShareLayout;//分享赚
    public LinearLayout aloneBuyLayout;//单独购买布局
    public TextView alonePriceView;//单独购买价格
    public TextView freeShareView;//文言
    public TextView freeShareCountView;//分享有礼人数

    public LinearLayout goStudyLayout;

    /*是否开启免费领*/
    public String isOpenFreeGet;
    /**
     * Built on first use and afterwards only shown again, so its helper slots and texts reflect
     * the data present when it was first built.
     */
    public Dialog shareDialog;
    public HelpPeopleAdapter helpAdapter;

    /**
     * Filled with the commodity id in showCommodity and sent as membersysId when joining the
     * free-get campaign.
     */
    public String memberSysId;// 会员系统ID
    /**
     * Replaced only when the server returns a non-empty helper list, so an empty reply keeps
     * whatever an earlier load stored.
     */
    public List<Commodity.FreeGetHelpListBean> helpList;
    /**
     * Written by loadShareIcon's success callback; while it is null, shareToWeChat uses the app
     * icon as the thumbnail.
     */
    public Bitmap iconBitmap;


    /**
     * 使图片的背景色变为白色
     *
     * @param bmpOrigin 原始图片
     */
    public Bitmap blendBitmapWithWhite(Bitmap bmpOrigin) {
        // A null source yields null rather than a blank bitmap.
        if (bmpOrigin == null) return null;

        int width = bmpOrigin.getWidth();
        int height = bmpOrigin.getHeight();
        // Row-major buffer: index advances across a row before moving down, so pixel (x, y) lands
        // at y * width + x, the order createBitmap reads with a stride equal to width.
        int[] pixels = new int[width * height];
        int index = 0;

        // 遍历并处理每个像素
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Each pixel is replaced by its opaque color composited over white.
                pixels[index++] = blendPixelWithWhite(bmpOrigin.getPixel(x, y));
            }
        }

        // Returns a new, fully opaque ARGB_8888 bitmap of the same size; the source bitmap is not
        // modified.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 与白色进行像素混合
     *
     * @param color 原始像素颜色值
     **/
    public final int blendPixelWithWhite(int color) {
        // The alpha serves only as the blend weight; Color.rgb always produces full opacity, so
        // transparency is dropped from the result.
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return Color.rgb(
                blendChannel(red, alpha),
                blendChannel(green, alpha),
                blendChannel(blue, alpha)
        );
    }

    /*混合一个颜色通道*/
    public final int blendChannel(int channel, int alpha) {
        // Composites over white with integer division. Example: channel 100 at alpha 128 gives
        // 100*128/255 = 50, plus 127, so 177. Alpha 0 gives 255 (white), and alpha 255 keeps the
        // channel unchanged.
        int blended = (channel * alpha / 255) + (255 - alpha); // 简单的Alpha混合公式
        return Math.min(blended, 255); // 确保颜色值不超过255
    }

    public final void showShareDialog() {

        // Uses a bottom, full-width dialog style that closes on outside touches and on back.
        shareDialog = new Dialog(this, R.style.dialog_bottom_full);
        shareDialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        shareDialog.setCancelable(true);
        Window window = shareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM); // 设置靠近屏幕底部
        window.setWindowAnimations(R.style.shop_animation); // 添加动画
        View shareView = View.inflate(this, R.layout.dialog_free_share, null);
        window.setContentView(shareView);

        // Sizes the window to the full screen width and the height of its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView recyclerView = shareView.findViewById(R.id.id_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        helpAdapter = new HelpPeopleAdapter();
        recyclerView.setAdapter(helpAdapter);
        // One slot per required helper: the helpers loaded from the server show their avatars,
        // the slots still open show the placeholder. The loaded helper list itself is kept.
        List<Commodity.FreeGetHelpListBean> slots = new ArrayList<>();
        // Example: with needHelpNum 3 and one loaded helper, slot 0 holds that helper with its
        // avatar shown, and slots 1 and 2 are new empty beans flagged to show the placeholder.
        // Helpers beyond needHelpNum get no slot. The loaded beans themselves receive the
        // setShowIcon flag.
        int claimedCount = null == helpList ? 0 : helpList.size();
        for (int i = 0; i < needHelpNum; i++) {
            Commodity.FreeGetHelpListBean bean = i < claimedCount ? helpList.get(i) : new Commodity.FreeGetHelpListBean();
            bean.setShowIcon(i < claimedCount);
            slots.add(bean);
        }
        helpAdapter.setCommodityHelpList(slots);
        // The remaining count is clamped at 0, so 1 claimed of 3 reads 再有2人领取. The next text
        // embeds price as a Double, for example 99.0.
        String message = "已有" + claimedCount + "人领取，再有" + Math.max(needHelpNum - claimedCount, 0) + "人领取，立即解锁本课程";
        ((TextView) shareView.findViewById(R.id.id_tv_one)).setText(message);
        ((TextView) shareView.findViewById(R.id.id_share_content)).setText("好友0元领课，你也免费获得" + price + "元课程");
        shareView.findViewById(R.id.id_image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        shareView.findViewById(R.id.id_share_wx).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Sharing is skipped when the URL is exactly the empty string; scene 0 sends the
                // page to a chat.
                if (!TextUtils.equals(shareUrl, "")) {
                    shareToWeChat(0, shareUrl, shareTitle, shareSubTitle, shareIcon);
                }
            }
        });
        shareView.findViewById(R.id.id_shape_circle).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Scene 1 sends the page to the WeChat timeline instead of a chat.
                if (!TextUtils.equals(shareUrl, "")) {
                    shareToWeChat(1, shareUrl, shareTitle, shareSubTitle, shareIcon);
                }
            }
        });

    }

    /**
     * 获取课程详情
     */
    public final void loadCommodityDetail(String commodityId) {
        HashMap<String, String> params = new HashMap<>();
        // uid and sessionid come from the stored account; the reply is parsed as a Commodity JSON
        // object.
        params.put("uid", App.loadAccount(CommodityDetailActivity.this).getUid());
        params.put("sessionid", App.loadAccount(CommodityDetailActivity.this).getSessionid());
        params.put("id", commodityId);
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/commodity/commoditydetail", "【选课】获取课程商品详情", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                commodity = new Gson().fromJson(response, Commodity.class);
                // A non-zero errcode only shows the server message and leaves the page as it was
                // last shown.
                if (commodity.getErrcode() == 0) {
                    // Exactly one video module triggers the extra video-list request; zero or
                    // several modules show the page without a chapter menu.
                    if (commodity.getVodModuleList() != null && commodity.getVodModuleList().size() == 1) {
                        loadFirstVideoList(commodity);
                    } else {
                        showCommodity(commodity, null);
                    }
                } else {
                    CustomToast.makeToast(CommodityDetailActivity.this, commodity.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport failure, any open dialogs are dismissed and a generic network
                // error toast is shown.
                dismissDialogs();
                showToast(R.string.network_error);
            }
        });
    }

    /**
     * 获取视频课程列表
     */
    public final void loadVideoList(String id, String courseId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(this).getUid());
        params.put("sessionid", App.loadAccount(this).getSessionid());
        // courseid and type come from module 0's course id and id, as passed by
        // loadFirstVideoList.
        params.put("courseid", courseId);
        params.put("type", id);
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("from", "androidapp");    // 安卓从哪入口进入的视频列表
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/video/getvideolist", "【动态视频】获取视频列表", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ChaptersAndLessons list = new Gson().fromJson(response, ChaptersAndLessons.class);
                if (list.getErrcode() == 0) {
                    // Reads the commodity field that loadCommodityDetail stored, so this request
                    // has to follow that one.
                    showCommodity(commodity, list);
                } else {
                    // A server error still shows the page, only without the menu tab.
                    showCommodity(commodity, null);
                    CustomToast.makeToast(CommodityDetailActivity.this, list.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialogs();
                showToast(R.string.network_error);
            }
        });
    }

    public final void loadFirstVideoList(Commodity commodity) {
        // With no module it shows the page without a list; loadCommodityDetail reaches this method
        // only when exactly one module exists.
        if (commodity.getVodModuleList() != null && commodity.getVodModuleList().size() > 0) {
            loadVideoList(commodity.getVodModuleList().get(0).getId(), commodity.getVodModuleList().get(0).getCourseId());
        } else {
            showCommodity(this.commodity, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodity_detail);
        initViews();
        if (getIntent() != null) {
            // commodityId stays null when the extra is absent, and onResume then loads nothing.
            commodityId = getIntent().getStringExtra("commodityId");
        }
        setPageCode(140);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the order or study screens re-fetches the
        // commodity and rebuilds the fragments.
        if (commodityId != null) {
            loadCommodityDetail(commodityId);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    public final void initViews() {
        // The back button only finishes this activity.
        findViewById(R.id.back_btn).setOnClickListener(v -> onBackClick(v));

        titleView = findViewById(R.id.title);
        coverImage = findViewById(R.id.commodity_icon);
        commodityTitleView = findViewById(R.id.commodity_title);
        introduceView = findViewById(R.id.commodity_introduce);
        btnList = findViewById(R.id.btn_list);
        introduceLine = findViewById(R.id.class_introduce_line);
        menuLine = findViewById(R.id.class_menu_line);
        introduceTab = findViewById(R.id.class_introduce);
        menuTab = findViewById(R.id.class_menu);
        fragmentFrame = findViewById(R.id.frame);
        priceView = findViewById(R.id.price);
        linePriceView = findViewById(R.id.linePrice);
        buyButton = findViewById(R.id.buy);

        customCommodityLayout = findViewById(R.id.layout_custom_commodity);
        freeCommodityLayout = findViewById(R.id.layout_free_commodity);
        freeShareLayout = findViewById(R.id.layout_free_share);
        aloneBuyLayout = findViewById(R.id.layout_alone_buy);

        alonePriceView = findViewById(R.id.tv_alone_buy_price);
        freeShareView = findViewById(R.id.tv_free_share);
        freeShareCountView = findViewById(R.id.tv_free_share_count);
        goStudyLayout = findViewById(R.id.layout_go_study);

        // The three bottom-bar layouts and the two tabs route to onClick. The buy button's
        // listener is assigned later in showCommodity, depending on the study state.
        aloneBuyLayout.setOnClickListener(this);
        freeShareLayout.setOnClickListener(this);
        goStudyLayout.setOnClickListener(this);

        introduceTab.setOnClickListener(this);
        menuTab.setOnClickListener(this);
    }


    public void showCommodity(Commodity commodity, ChaptersAndLessons list) {
        if (null != commodity) {
            isOpenFreeGet = commodity.getIsOpenFreeGet();
            // Only the exact string "1" enables free-get mode; null or any other value shows the
            // normal purchase layout.
            if (TextUtils.equals(isOpenFreeGet, "1")) {
                freeCommodityLayout.setVisibility(View.VISIBLE);
                customCommodityLayout.setVisibility(View.GONE);
                alonePriceView.setText("￥" + commodity.getPrice());
                // A missing helper list counts as no helpers.
                freeShareCountView.setText("(已有" + (commodity.getFreeGetHelpList() == null ? 0 : commodity.getFreeGetHelpList().size()) + "人领取)");
                // The needed count is shown as the raw string from the server.
                freeShareView.setText("分享" + commodity.getNeedHelpNum() + "人免费领取");
                memberSysId = commodity.getId();
                shareUrl = commodity.getFreeGetShareUrl();
                shareIcon = commodity.getFreeGetShareIcon();
                shareTitle = commodity.getFreeGetShareTitle();
                shareSubTitle = commodity.getFreeGetShareSubTitle();
                // getNeedHelpNum must be a decimal integer string, because it is parsed here and
                // again in the check below.
                needHelpNum = Integer.parseInt(commodity.getNeedHelpNum());
                // Example: "99" becomes 99.0, while null or "" becomes 0, since TextUtils.isEmpty
                // treats null as empty.
                price = TextUtils.isEmpty(commodity.getPrice()) ? 0 : Double.valueOf(commodity.getPrice());
                if (commodity.getFreeGetHelpList() != null && commodity.getFreeGetHelpList().size() > 0) {
                    helpList = commodity.getFreeGetHelpList();
                }
                // studyState "1" shows the go-study layout in place of the single-purchase one.
                if (commodity.getStudyState().equals("1")) {
                    goStudyLayout.setVisibility(View.VISIBLE);
                    aloneBuyLayout.setVisibility(View.GONE);
                } else {
                    int listSize = commodity.getFreeGetHelpList() == null ? 0 : commodity.getFreeGetHelpList().size();
                    // Otherwise go-study appears only when the helper count exactly equals the
                    // needed count. Example: 3 needed with 3 helpers shows go-study, and 2 helpers
                    // keep single purchase visible.
                    if (Integer.parseInt(commodity.getNeedHelpNum()) - listSize == 0) {
                        goStudyLayout.setVisibility(View.VISIBLE);
                        aloneBuyLayout.setVisibility(View.GONE);
                    } else {
                        goStudyLayout.setVisibility(View.GONE);
                        aloneBuyLayout.setVisibility(View.VISIBLE);

                    }
                }
            } else {
                freeCommodityLayout.setVisibility(View.GONE);
                customCommodityLayout.setVisibility(View.VISIBLE);
            }
        }
        // Header, prices, fragments and the buy button are filled for both layouts.
        if (commodity != null) {
            titleView.setText(commodity.getTitle());
            Glide.with(this).load(commodity.getCover()).into(coverImage);
            commodityTitleView.setText(commodity.getTitle());
            introduceView.setText(commodity.getSubtitle());
            priceView.setText(String.valueOf(commodity.getPrice()));
            linePriceView.setText(String.valueOf(commodity.getCostprice()));
            // The cost price is drawn struck through, with antialiasing kept.
            linePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            fragments = new ArrayList<>();
            String detail = commodity.getApp_coursedetail();
            // The app-specific detail is preferred; the wap detail is used when the app one is
            // null or empty.
            if (detail == null || "".equals(detail)) {
                detail = commodity.getWap_coursedetail();
            }
            introductionFragment = new CommodityIntroductionFragment(detail);
            fragments.add(introductionFragment);
            // The menu tab and its button row appear only when the video list has entries. The ids
            // come from module 0, which exists whenever a list was loaded, because loadVideoList
            // is only reached with one module.
            if (list != null && list.getList() != null && list.getList().size() > 0) {
                menuFragment = new CommodityMenuFragment(list, commodity.getVodModuleList().get(0).getCourseId(), commodity.getVodModuleList().get(0).getId(), commodity.getVodModuleList().get(0).getModule());
                btnList.setVisibility(View.VISIBLE);
                fragments.add(menuFragment);
            }

            // Any value other than "0", null included, turns the buy button into a go-study
            // button. "0" routes it to onClick's R.id.buy case and buyCommodity.
            if (!"0".equals(commodity.getStudyState())) {
                buyButton.setText("去学习");
                buyButton.setOnClickListener(v -> goToStudy(v));
            } else {
                buyButton.setOnClickListener(this::onClick);
            }
            // After each rebuild the introduction tab is selected again.
            selectTab(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy:
                buyCommodity();
                break;
            case R.id.class_introduce:
                selectTab(0);
                break;
            case R.id.class_menu:
                selectTab(1);
                break;
            case R.id.layout_alone_buy:
                buyCommodity();
                break;
            case R.id.layout_free_share:
                // Without a share URL, the campaign is joined first; joinFreeGet then stores the
                // share data and opens the dialog itself.
                if (shareUrl == null || shareUrl.isEmpty()) {
                    joinFreeGet();
                } else {
                    if (null == shareDialog) {
                        // The icon download runs asynchronously, so a share tapped before it
                        // finishes uses the app icon.
                        loadShareIcon(shareIcon);
                        showShareDialog();
                    }
                    // Later taps only show the dialog built on the first tap.
                    shareDialog.show();
                }

                break;
            case R.id.layout_go_study:
                startActivity(new Intent(this, AlreadyBoughtActivity.class));
                break;
            default:
                break;
        }
    }

    //去学习
    private void goToStudy(View view) {
        startActivity(new Intent(this, AlreadyBoughtActivity.class));
    }

    /**
     * 判断微信是否安装
     */
    public final boolean isWeChatInstalled(Context context) {
        //首先向微信注册appId
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        // The app id is read from resources and registered before the install check.
        msgApi.registerApp(context.getResources().getString(R.string.wx_app_id));
        return msgApi.isWXAppInstalled();
    }

    public void shareToWeChat(int projectPerScene, String webpageUrl, String title, String description, String iconUrl) {
        // Scene 0 selects a chat conversation; any other value selects the timeline.
        int WXSceneSession = 0;

        boolean isInstalled = isWeChatInstalled(this);
        if (!isInstalled) {
            CustomToast.makeToast(this, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }

        WXMediaMessage msg;
        // With both title and description empty, the url argument is read as a local image file
        // path and sent as an image message. Otherwise it is sent as a web page link.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            // 传递的是本地图片地址，分享时把缩略图传递
            msg = new WXMediaMessage();
            setThumbFromFile(msg, webpageUrl);
        } else {
            // 传递的是网络图片地址，分享时把缩略图传递
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;
            msg = new WXMediaMessage(webpage);
            Bitmap thumb;
            // The downloaded icon is used only when both an icon URL and the bitmap exist; it is
            // flattened onto white and scaled to 200 by 200.
            if (iconUrl != null && !iconUrl.isEmpty() && iconBitmap != null) {
                // 处理后缩放
                Bitmap blendedBitmap = blendBitmapWithWhite(iconBitmap);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(blendedBitmap, 200, 200, true);
                msg.setThumbImage(scaledBitmap);
                scaledBitmap.recycle();
            } else {
                // Fallback thumbnail: the app's launcher icon from the mipmap resources.
                thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.applog); // Bitmap图片句柄
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }
        msg.title = title;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = (projectPerScene == WXSceneSession) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    /**
     * 从文件设置图片
     *
     * @param msg
     * @param filePath
     */
    public final void setThumbFromFile(WXMediaMessage msg, String filePath) {
        Bitmap bmp = null;
        // try-with-resources closes the stream; a read error is printed and leaves bmp null.
        try (FileInputStream in = new FileInputStream(filePath)) {
            bmp = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing or undecodable file leaves the message without media or thumbnail.
        if (bmp == null) {
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        msg.mediaObject = imgObj;
        // 设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        // The full bitmap becomes the image payload and a 150 by 150 copy the thumbnail.
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }

    /**
     * 自定购买课程
     */
    public void buyCommodity() {
        // Debug builds show the try-login dialog instead of opening the order screen.
        if (App.isDebugBuild) {
            TryLoginDialog.showTryLoginDialog(context);
        } else {
            Intent intent = new Intent(this, SureOrderNewActivity.class);
            intent.putExtra("commodityId", commodityId);
            // Passes the id and the price of the loaded commodity to the order screen.
            intent.putExtra("commodityPrice", commodity.getPrice());
            startActivity(intent);
        }
    }

    /**
     * 参加免费领裂变活动
     */
    public final void joinFreeGet() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(this).getUid());// uid
        params.put("sessionid", App.loadAccount(this).getSessionid());
        params.put("market", App.channelName);// 渠道号
        // memberSysId was set from the commodity id in showCommodity; type is always "2".
        params.put("membersysId", memberSysId);
        params.put("type", "2");
        VolleyHttpUtil.sendPostRequest(context, className,
                App.apiBaseUrl + "/fanli/joinFreeGet",
                "免费领裂变活动_参加免费领裂变活动", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JoinFreeGetBean bean = new Gson().fromJson(response, JoinFreeGetBean.class);
                        // errcode arrives as a string and is parsed to an int before the
                        // comparison with 0.
                        if (Integer.parseInt(bean.getErrcode()) == 0) {
                            shareUrl = bean.getFreeGetShareUrl();
                            shareTitle = bean.getFreeGetShareTitle();
                            shareSubTitle = bean.getFreeGetShareSubTitle();
                            shareIcon = bean.getFreeGetShareIcon();
                            // As in onClick, the dialog and the icon request are created only
                            // while no dialog exists yet; the icon arrives after the dialog is
                            // shown.
                            if (null == shareDialog) {
                                showShareDialog();
                                loadShareIcon(shareIcon);
                            }
                            shareDialog.show();
                        } else {
                            CustomToast.makeToast(CommodityDetailActivity.this, bean.getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissDialogs();
                        showToast(R.string.network_error);
                    }
                });
    }

    public final void selectTab(int tab) {
        // An out-of-range index is ignored, so selecting tab 1 does nothing when no menu fragment
        // exists.
        if (fragments != null && tab < fragments.size()) {
            // commitAllowingStateLoss lets the replacement run even when a network callback
            // arrives after the activity state was saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragments.get(tab)).commitAllowingStateLoss();
            if (tab == 0) {
                introduceLine.setVisibility(View.VISIBLE);
                menuLine.setVisibility(View.INVISIBLE);
                // The selected tab gets the darker text color and a visible underline; the other
                // tab gets the lighter color and a hidden underline.
                introduceTab.setTextColor(getResources().getColor(R.color.g333333));
                menuTab.setTextColor(getResources().getColor(R.color.g999999));
            } else if (tab == 1) {
                introduceLine.setVisibility(View.INVISIBLE);
                menuLine.setVisibility(View.VISIBLE);
                introduceTab.setTextColor(getResources().getColor(R.color.g999999));
                menuTab.setTextColor(getResources().getColor(R.color.g333333));
            }
        }
    }

    public void loadShareIcon(String shareIcon) {
        // Decoded to at most 500 by 500 in ARGB_8888, keeping the alpha that blendBitmapWithWhite
        // later flattens onto white.
        ImageRequest imageRequest = new ImageRequest(shareIcon, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Only stored here; it is read at the next share tap, and an already built dialog
                // is left as is.
                iconBitmap = bitmap;
            }
        }, 500, 500, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getBaseContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        // Added to the app-wide Volley queue, which runs the request and delivers its callbacks.
        App.requestQueue.add(imageRequest);
    }
}
