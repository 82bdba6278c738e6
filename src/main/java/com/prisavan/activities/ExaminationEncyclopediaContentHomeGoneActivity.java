/*
 * Displays one article whose every field arrives as an Intent extra: title, author name, read
 * count, date, header image, and an HTML body rendered in a WebView, with a popup that shares a
 * link to WeChat. onCreate binds the views and calls loadArticleData, which reads the extras,
 * fills the views, and sets up the refresh and share listeners. The content container is hidden at
 * the start of each load and shown again by showContentView at its end. Pull-to-refresh clears
 * dataList and repeats the same load without the loading dialog. A share click builds the URL,
 * creates the popup, and only then wires its buttons, because bindShareButtons looks them up
 * inside popupView.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.talnono.R;

import com.prisavan.bean.ExaminationEncyclopediaContentHomeRyTools;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import app.config.WechatConfig;

import app.ui.CustomToast;

import com.bumptech.glide.Glide;

/**
 * Views and article values are public fields; every load rereads the values from the launching
 * Intent, so a refresh shows the same extras again.
 */
public class ExaminationEncyclopediaContentHomeGoneActivity extends BaseApiActivity {

    //获取上下文
    public Context context4;

    public TextView titleView; //头部标题
    public ImageView backImageView; //返回图片
    public TextView usernameView; //用户名称

    public SwipeRefreshLayout swipeRefreshLayout; //刷新控件
    public LinearLayout goneContainer, goneLayout, shareLayout; //内容与分享布局

    /**
     * Filled in loadArticleData; a missing extra leaves the field null, and onShareClick's string
     * concatenation writes a null typeLevelUrlName or articleId into the URL as the text null.
     */
    public String homeTitle, visitNum, insertDate, headImgUrl, articleContent, typeLevelUrlName, articleId, infoTitle, username;

    public TextView infoTitleView, readView, dateView;
    public WebView webView;
    public ImageView headImageView;
    public int pageIndex = 0;

    public RecyclerView recyclerView;
    public List<ExaminationEncyclopediaContentHomeRyTools> dataList = new ArrayList<>();

    /**
     * True only for the first load, so a dialog appears then; the refresh listener sets it to
     * false so the swipe spinner is the only indicator, and nothing sets it back.
     */
    public boolean showLoading = true;

    //样式
    public String cssStyle = "<style type=\"text/css\"> img {width:100%;height:auto;}body {margin-right:15px;margin-left:15px;margin-top:15px;" +
            "font-size:40px;word-wrap:break-word;}</style>";

    //获取屏幕宽
    public static int getScreenWidth(Activity context) {
        // Returns the default display's width in pixels; showSharePopup uses it for the popup
        // height, so a 1080 px wide screen gives a popup 540 px tall.
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before bindViews, since findViewById searches this layout.
        setContentView(R.layout.activity_examination_encyclopedia_content_home);

        bindViews();

        //加载数据
        loadArticleData();
    }

    //解除绑定
    @Override
    public void onDestroy() {
        super.onDestroy();
        // With a null token, Handler.removeCallbacksAndMessages drops every pending message and
        // runnable, so none of them runs after the activity is gone.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        cancelToast();
        // Dismissing a still-open popup here keeps its window from outliving the activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    //绑定控件
    public final void bindViews() {
        titleView = (TextView) findViewById(R.id.tetle_tv);
        usernameView = (TextView) findViewById(R.id.id_username_tv);

        infoTitleView = (TextView) findViewById(R.id.examination_encyclopedia_content_home_title);
        readView = (TextView) findViewById(R.id.examination_encyclopedia_content_home_read);
        dateView = (TextView) findViewById(R.id.examination_encyclopedia_content_home_date);
        webView = (WebView) findViewById(R.id.examination_encyclopedia_content_home_info);
        recyclerView = (RecyclerView) findViewById(R.id.examination_encyclopedia_content_home_ry);
        headImageView = (ImageView) findViewById(R.id.examination_encyclopedia_content_home_img);

        goneContainer = (LinearLayout) findViewById(R.id.examination_encyclopedia_content_home_gone);
        goneLayout = (LinearLayout) findViewById(R.id.activity_examination_encyclopedia_content_home_gone);
        shareLayout = (LinearLayout) findViewById(R.id.examination_encyclopedia_content_home_share);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.examination_encyclopedia_content_home_swipe);

        backImageView = (ImageView) findViewById(R.id.id_gobcak_iv);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //加载文章数据
    public final void loadArticleData() {
        context4 = ExaminationEncyclopediaContentHomeGoneActivity.this;
        // Hiding the container here and revealing it in showContentView happen within this same
        // synchronous call.
        if (showLoading) {
            showDialogWithMessage("", true);
        }
        goneContainer.setVisibility(View.GONE);

        username = getIntent().getStringExtra("username");
        // Null, empty or whitespace-only names fall back to the fixed label; for example "  "
        // trims to length 0. The other fields use TextUtils.isEmpty, so a missing one keeps
        // whatever text the view already had.
        if (username != null && username.length() != 0 && username.toString().trim().length() != 0) {
            usernameView.setText(username);
        } else {
            usernameView.setText("示例课堂");
        }

        homeTitle = getIntent().getStringExtra("mHomeTitle");
        if (!TextUtils.isEmpty(homeTitle)) {
            titleView.setText(homeTitle);
        }

        infoTitle = getIntent().getStringExtra("mInfoTitle");
        if (!TextUtils.isEmpty(infoTitle)) {
            infoTitleView.setText(infoTitle);
        }

        visitNum = getIntent().getStringExtra("mVisitNum");
        if (!TextUtils.isEmpty(visitNum)) {
            // A visitNum of "128" is displayed as 阅读128.
            readView.setText("阅读" + visitNum);
        }

        insertDate = getIntent().getStringExtra("mInsertDate");
        if (!TextUtils.isEmpty(insertDate)) {
            dateView.setText(insertDate);
        }

        headImgUrl = getIntent().getStringExtra("mHeadImg");
        if (!TextUtils.isEmpty(headImgUrl)) {
            // skipMemoryCache makes Glide bypass its memory cache, so each load and refresh
            // decodes the image again.
            Glide.with(this).load(headImgUrl).skipMemoryCache(true).into(headImageView);
        }

        articleContent = getIntent().getStringExtra("mArticleContent");
        if (!TextUtils.isEmpty(articleContent)) {
            // The body is wrapped with an inline style: images keep their natural size, 15px
            // margins, 17px text and 70px line height.
            String stringContent = "<html><header><style type=\"text/css\"> img {width:auto;height:auto;}body {margin-right:15px;margin-left:15px;margin-top:15px;" +
                    "font-size:17px;line-height:70px;letter-spacing:1px;word-wrap:break-word;}</style></header>" + articleContent + "</html>";
            // Settings are applied before loadDataWithBaseURL so this load uses them; wide
            // viewport with overview mode fits the page to the screen width, and TEXT_AUTOSIZING
            // scales the text.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            // A null base URL makes the page resolve against about:blank, so images in
            // articleContent load only when they use absolute URLs.
            webView.loadDataWithBaseURL(null, stringContent, "text/html;charset=UTF-8", "UTF-8", null);
        }

        typeLevelUrlName = getIntent().getStringExtra("mTypeLevelUrlName");

        articleId = getIntent().getStringExtra("mArticleId");

        goneLayout.setVisibility(View.GONE);
        //刷新
        setupRefreshAndShare();
        // Runs at the end of every load, refreshes included; the setter calls replace the earlier
        // listeners rather than adding more.
        showContentView();
    }


    //刷新和分享
    public final void setupRefreshAndShare() {
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#FFC300"));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh path: clear the list, suppress the dialog, and run the full load
                // again from the Intent extras.
                dataList.clear();
                showLoading = false;
                loadArticleData();
            }
        });

        shareLayout.setOnClickListener(this::onShareClick);
    }


    private void onShareClick(View view) {
        String shareUrl = "https://www.sample-academy.example/" + typeLevelUrlName + "/zixun" + "/" + articleId + ".html";
        // Must precede bindShareButtons, which reads popupView assigned here; each click inflates
        // a new popup.
        showSharePopup();
        bindShareButtons(shareUrl);
    }


// 分享弹窗相关变量
    public View popupView;
    public PopupWindow popupWindow;
    public LinearLayout shareWxButton, shareFriendButton;
    public CustomToast toast;


    /**
     * Does nothing when no toast has been stored.
     */
    public final void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public final void showContentView() {
        // Ends both indicators, the base-class dialogs and the swipe spinner, after making the
        // content visible.
        dismissDialogs();
        goneContainer.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
    }

    public final void bindShareButtons(String shareUrl) {
        shareWxButton = popupView.findViewById(R.id.exclusive_card_popup_wx);
        shareFriendButton = popupView.findViewById(R.id.exclusive_card_popup_friend);

        // Each lambda captures the URL computed for this click. It is built from typeLevelUrlName
        // and articleId, which each load rereads from the same Intent.
        shareWxButton.setOnClickListener(v -> shareToSession(shareUrl, v));
        shareFriendButton.setOnClickListener(v -> shareToTimeline(shareUrl, v));
    }


    public final void showSharePopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the root's layout parameters from XML are not applied; the
        // PopupWindow size below decides the popup's size.
        popupView = inflater.inflate(R.layout.my_exclusive_card_bottom_popup, null);
        LinearLayout layout = popupView.findViewById(R.id.exclusive_card_popup_layout);

        // The whole view fades in while the inner layout slides up from the bottom.
        popupView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_fade_in));
        layout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_bottom_in));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // The height is half the screen width, not the height.
        int height = getScreenWidth(this) / 2;

        popupWindow = new PopupWindow(popupView, width, height);
        // A focusable, outside-touchable window with a non-null background can be dismissed by the
        // back key or by a touch outside it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Dims the activity to 50% while the popup is open; the dismiss listener registered next
        // restores full opacity however the popup closes.
        setWindowAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Edits the current window attributes and reapplies them; alpha runs from 0.0 (transparent) to
     * 1.0 (opaque).
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }


    // 分享函数 start

    private void shareToSession(String url, View view) {
        // Type 0 maps to a chat session; the description is empty and logo 0 selects the app icon.
        shareToWeChat(0, url, infoTitle, "", 0);
    }

    private void shareToTimeline(String url, View view) {
        // Type 1, like any nonzero value, maps to Moments.
        shareToWeChat(1, url, infoTitle, "", 0);
    }



    // 得到微信分享,检查是否安装微信app
    public final boolean isWeChatInstalled() {
        // Uses the inherited context, not context4, and registers the id from WechatConfig before
        // checking installation.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(WechatConfig.reservedPath1);
        return api.isWXAppInstalled();
    }



    /**
     * @param type              0 会话列表，其他值为朋友圈
     * @param url               分享的url地址
     * @param title             分享的标题
     * @param description       分享的内容
     * @param defaultLogoSource 分享的图标来源( 如: R.mipmap.applog),为0时默认取R.mipmap.applog
     */
    public void shareToWeChat(int type, String url, String title, String description, int defaultLogoSource) {
        // 先检查微信是否安装
        boolean isInstalled = isWeChatInstalled();
        // Without WeChat the user gets a long toast and no request is sent.
        if (!isInstalled) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        WXMediaMessage msg;
        //判断title和description是否存在
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            msg = new WXMediaMessage();
        } else {
            //启动链接分享
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);

            //分享图片icon
            if (defaultLogoSource == 0) {
                //分享的图标默认为 应用图标
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                // Thumbnail is the app icon when defaultLogoSource is 0, otherwise the given
                // resource id.
                msg.setThumbImage(thumb);
                //回收
                thumb.recycle();
            } else {
                //分享图标来源 defaultLogoSource
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), defaultLogoSource);
                msg.setThumbImage(thumb);
                //回收
                thumb.recycle();
            }
        }
        msg.title = title;//分享的标题
        msg.description = description;//分享的内容

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id identifying this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        //分享的类型
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // Sent through the inherited wxApi, not the IWXAPI instance created in isWeChatInstalled.
        wxApi.sendReq(req);
    }


// 分享函数 end


}
