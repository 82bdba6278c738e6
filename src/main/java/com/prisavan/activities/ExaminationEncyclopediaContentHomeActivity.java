/*
 * Shows one article whose fields arrive as intent extras, and under it a short list of related
 * articles fetched from the server. initData fills the header views and loads the article HTML
 * into a WebView. Unless the "mHide" extra is set, it calls requestArticles, which POSTs the
 * article id. enqueueRequest hands the reply body to the main-looper handler under a message code;
 * the handler parses it into allArticles, and setupRecyclerView shows the first three entries and
 * reveals the page. The share bar opens a bottom popup whose two buttons send the article link to
 * WeChat, either as a chat or to the timeline; listCall and the handler are cleaned up in
 * onDestroy.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.talnono.R;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.prisavan.App;
import com.prisavan.bean.ExaminationEncyclopediaContentHomeRyTools;
import com.prisavan.view.ScrollBottomScrollView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;

import app.adapter.ArticleListAdapter;

import app.config.WechatConfig;

import com.bumptech.glide.Glide;

/**
 * showDialogWithMessage, dismissDialogs, context and wxApi are not declared in this class, so they
 * come from BaseApiActivity.
 */
public class ExaminationEncyclopediaContentHomeActivity extends BaseApiActivity {
    public Context context3;
    /**
     * Set to topArticles.size() in setupRecyclerView, so it ends up between 0 and 3.
     */
    public int itemCount = 0;
    public LinearLayout shareLayout;
    public ArticleListAdapter adapter;
    /**
     * Both parsers append to this list; it is cleared only before the reply to the second list
     * request is parsed.
     */
    public List<ExaminationEncyclopediaContentHomeRyTools> allArticles = new ArrayList<>();
    /**
     * Filled from the first three entries of allArticles in setupRecyclerView; this is the list
     * the adapter displays.
     */
    public List<ExaminationEncyclopediaContentHomeRyTools> topArticles = new ArrayList<>();
    /**
     * Checked in initData to decide whether the loading dialog is opened before the list request.
     */
    public boolean firstLoad = true;
    /**
     * Set back to false when the handler receives a message with what == 1.
     */
    public boolean loading3;
    public TextView titleTv,usernameTv,infoTitleTv,readCountTv,dateTv;
    public WebView contentWebView;//富文本
    public RecyclerView recyclerView;//底部推荐列表
    public PopupWindow popupWindow;
    public int[] iconIds = {//默认资讯图片
            R.mipmap.default_zx_one_icon,
            R.mipmap.default_zx_three_icon,
            R.mipmap.default_zx_two_icon
    };
    public View popupView;
    public LinearLayout shareWxLayout, shareFriendLayout;
    public LinearLayout hideLayout, contentLayout;
    public ScrollBottomScrollView scrollView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * formattedDate keeps the last successful result of formatDate, which returns it even when a
     * later parse fails.
     */
    public String username,headImg,articleId,typeLevelUrlName,homeTitle,infoTitle,visitNum,insertDate,articleContent,formattedDate;
    public String levelName, levelId;
    public ImageView backIv;
    public ImageView headImage;

    public CustomToast toast;

    /**
     * Written on the helper thread in enqueueRequest and read on the main thread in onDestroy,
     * hence volatile; it holds only the most recent call.
     */
    private volatile okhttp3.Call listCall;

    //获取屏幕宽度的工具类
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Bound to the main looper so the parsing and view updates in handleMessage run on the UI
     * thread. 8888 carries the first list reply, 2430295 the reply to the repeated request, and 1
     * clears loading3.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            //获取数据
            switch (msg.what) {
                case 8888: {
                    /*缺少头像或阅读量时重新请求列表*/
                    String result = (String) msg.obj;
                    // A missing "headimg" or "visitnum" on any item makes this true and triggers a
                    // second fetch from the list address, whose reply arrives as 2430295.
                    // Items parsed before the incomplete one are cleared before the second parse.
                    if (parseArticlesChecked(result)) {
                        requestArticles(App.apiBaseUrl + "/referral/findReferralList", 2430295);
                    } else {
                        setupRecyclerView();
                    }
                    break;
                }
                case 2430295:
                    String data = (String) msg.obj;
                    // Clearing first means the second reply fully replaces any items that
                    // parseArticlesChecked added before it stopped.
                    allArticles.clear();
                    parseArticles(data);
                    setupRecyclerView();
                    break;
                case 1:
                    loading3 = false;
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //设置窗口背景透明度
    public void setWindowAlpha(float value) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = value;
        getWindow().setAttributes(params);
    }

    /**
     * The link is built from typeLevelUrlName and articleId as read in initData.
     */
    private void onShareClick(View view) {
        // 获取页面URL
        String url = "https://www.school.example/" + typeLevelUrlName + "/zixun/" + articleId + ".html"; // 资讯界面需要分享的地址
        // Must run before bindShareButtons, because that method looks up the buttons inside
        // popupView, which is only inflated here.
        showPopup();
        bindShareButtons(url);
    }

    /**
     * Called from onDestroy; it does nothing while toast is null.
     */
    public final void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * bindShareButtons 绑定分享按钮方法
     * 调用
     * shareToWeChat 分享到微信
     *
     * @param url 页面URL
     */
    public final void bindShareButtons(String url) {
        shareWxLayout = popupView.findViewById(R.id.exclusive_card_popup_wx);
        shareFriendLayout = popupView.findViewById(R.id.exclusive_card_popup_friend);

        shareWxLayout.setOnClickListener(v -> onWeChatClick(url, v));
        shareFriendLayout.setOnClickListener(v -> onFriendClick(url, v));
    }

    /**
     * `what` chooses which handler branch processes the reply. The call is stored in listCall
     * before it is enqueued, so onDestroy can cancel it even while it is still queued.
     */
    private void enqueueRequest(OkHttpClient okHttpClient, Request request, int what) {
        okhttp3.Call newCall = okHttpClient.newCall(request);
        listCall = newCall;
        newCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so the body is read here and handed to the
                // main-looper handler rather than touching views directly. On failure the content
                // is shown as it stands and the loading dialog is closed.
                String string = response.body().string();
                // obtainMessage takes a pooled Message that is already bound to this handler.
                Message msg = handler.obtainMessage();
                msg.what = what;
                msg.obj = string;
                handler.sendMessage(msg);

            }
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e("onFailure", "onFailure");
                // Cancelling from onDestroy also ends in onFailure; skipping that case keeps
                // showContent from touching the views of a destroyed activity.
                if (!call.isCanceled()) {
                    handler.post(() -> showContent());
                }
            }
        });

    }

    /**
     * Passes an empty description and thumbnail 0, so shareToWeChat uses the app icon. If
     * infoTitle is empty too, both texts are empty and a plain message without the link is sent.
     */
    private void onWeChatClick(String url, View v) {
        shareToWeChat(0, url, infoTitle, "", 0);
    }

    private void onFriendClick(String url, View v) {
        shareToWeChat(1, url, infoTitle, "", 0);
    }

    /**
     * showPopup 弹出
     */
    public final void showPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.my_exclusive_card_bottom_popup, null);

        LinearLayout LL = popupView.findViewById(R.id.exclusive_card_popup_layout);

        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_fade_in);
        popupView.startAnimation(fadeInAnimation);

        Animation TranslateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_bottom_in);
        LL.startAnimation(TranslateAnimation);

        // 获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        popupWindow = new PopupWindow(popupView, dm.widthPixels, getScreenWidth(this) / 2);
        popupWindow.setFocusable(true);
        // Focusable, outside-touchable and a background drawable together let a tap outside the
        // popup or the back key dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The window is dimmed before the popup appears; the listener below undoes it whatever way
        // the popup is closed.
        setWindowAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Anchored to the decor view at the bottom centre, with no offset.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    //借口请求返回数据
    public final void parseArticles(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Every field is read with getString, so one item missing any of them throws and is
            // skipped; the loop goes on with the remaining items.
            for (int i = 0; i < jsonObject.getJSONObject("data").getJSONArray("referralArticle").length(); i++) {
                try {
                String mTitle = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("title");
                String mVisitNum = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("visitnum");
                String mInsertDate = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("insertdate");
                String mHeadImg = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("headimg");
                String mArticleContent = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("articlecontent");
                String mArticleId = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("id");
                String mTypeLevelUrlName = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("urlname");
                String mUsername = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("username");

                ExaminationEncyclopediaContentHomeRyTools rtools =
                        new ExaminationEncyclopediaContentHomeRyTools(mTitle, mVisitNum, mInsertDate, mHeadImg, mArticleContent,mArticleId,mTypeLevelUrlName,mUsername);
                allArticles.add(rtools);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //借口请求返回数据，缺少头像或阅读量时返回true
    public final boolean parseArticlesChecked(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            for (int i = 0; i < jsonObject.getJSONObject("data").getJSONArray("referralArticle").length(); i++) {
                boolean hasHeadImg = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).has("headimg");
                boolean hasVisitNum = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).has("visitnum");
                if (!hasHeadImg || !hasVisitNum) {
                    return true;
                }
                String mTitle = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("title");
                String mVisitNum = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("visitnum");
                String mInsertDate = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("insertdate");
                String mHeadImg = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("headimg");
                String mArticleContent = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("articlecontent");
                String mArticleId = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("id");
                String mTypeLevelUrlName = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("urlname");
                String mUsername = jsonObject.getJSONObject("data").getJSONArray("referralArticle").getJSONObject(i).getString("username");

                ExaminationEncyclopediaContentHomeRyTools rtools =
                        new ExaminationEncyclopediaContentHomeRyTools(mTitle, mVisitNum, mInsertDate, mHeadImg, mArticleContent,mArticleId,mTypeLevelUrlName,mUsername);
                allArticles.add(rtools);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Malformed JSON also reaches this point, so the caller goes on to setupRecyclerView with
        // whatever was added.
        return false;
    }

    //借口请求返回数据
    public final void requestArticles(String url, int what) {
        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("id", articleId)
                .add("type", "2")
                .add("articleType", "1")
                .build();

        Request request = new Request.Builder()
                .post(formBody)
                .url(url)
                .build();

        new Thread(() -> {
            enqueueRequest(okHttpClient, request, what);
        }).start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination_encyclopedia_content_home);
        //初始化控件
        initViews();

        //初始化事件
        initData();

        }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled call reports through onFailure, where the isCanceled check drops it.
        if (listCall != null) {
            listCall.cancel();
        }
        if (handler != null) {
            // Drops pending list replies so they are not handled after the activity is gone; the
            // request in flight is cancelled above.
            handler.removeCallbacksAndMessages(null);
        }
        cancelToast();
        // Dismissing here also fires the dismiss listener, which sets the window alpha back to
        // 1.0.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * initViews 初始化控件
     */
    public final void initViews() {
        titleTv = findViewById(R.id.tetle_tv);
        usernameTv = findViewById(R.id.id_username_tv);
        infoTitleTv = findViewById(R.id.examination_encyclopedia_content_home_title);
        readCountTv = findViewById(R.id.examination_encyclopedia_content_home_read);
        dateTv = findViewById(R.id.examination_encyclopedia_content_home_date);
        contentWebView = findViewById(R.id.examination_encyclopedia_content_home_info);
        recyclerView = findViewById(R.id.examination_encyclopedia_content_home_ry);
        headImage = findViewById(R.id.examination_encyclopedia_content_home_img);
        contentLayout = findViewById(R.id.examination_encyclopedia_content_home_gone);
        shareLayout = findViewById(R.id.examination_encyclopedia_content_home_share);
        scrollView = findViewById(R.id.examination_encyclopedia_content_home_scroll);
        swipeRefresh = findViewById(R.id.examination_encyclopedia_content_home_swipe);
        hideLayout = findViewById(R.id.activity_examination_encyclopedia_content_home_gone);


        /*
        点击监听-返回主页
         */
        backIv = findViewById(R.id.id_gobcak_iv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * initData 初始化事件
     */
    public final void initData() {
        context3 = ExaminationEncyclopediaContentHomeActivity.this;

        if (firstLoad) {
            showDialogWithMessage("",true);
        }
        // The article area stays hidden until showContent runs, on either the list path or the
        // mHide path.
        contentLayout.setVisibility(View.GONE);

        // 获取登录的用户名
        username = getIntent().getStringExtra("username");
        // Null, empty or whitespace-only names all fall back to the placeholder label.
        if (username == null || username.length() == 0 || username.toString().trim().length() == 0) {
            usernameTv.setText("示例学堂");
        }else {
            usernameTv.setText(username);
        }

        //获取布局的标题
        homeTitle = getIntent().getStringExtra("mHomeTitle");
        if (!TextUtils.isEmpty(homeTitle)){
            titleTv.setText(homeTitle);
        }

        // 获取布局的资讯标题
        infoTitle = getIntent().getStringExtra("mInfoTitle");
        if (!TextUtils.isEmpty(infoTitle)){
            infoTitleTv.setText(infoTitle);
        }

        //获取布局的阅读量
        visitNum = getIntent().getStringExtra("mVisitNum");
        if (!TextUtils.isEmpty(visitNum)){
            // A visit count of "1200" is shown as "阅读1200".
            readCountTv.setText("阅读" + visitNum);
        }

        //获取布局的发布日期
        insertDate = getIntent().getStringExtra("mInsertDate");
        if (!TextUtils.isEmpty(insertDate)){
            dateTv.setText(formatDate(insertDate));
        }

        //获取布局的头像
        headImg = getIntent().getStringExtra("mHeadImg");
        if (!TextUtils.isEmpty(headImg)){
            // asBitmap makes Glide pass a Bitmap to setResource, where it is wrapped in a circular
            // drawable before display.
            Glide.with(this).load(headImg).asBitmap().centerCrop().into(new BitmapImageViewTarget(headImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circle.setCircular(true);
                    headImage.setImageDrawable(circle);
                }
            });
        }

        //获取布局的富文本内容
        articleContent = getIntent().getStringExtra("mArticleContent");
        if (!TextUtils.isEmpty(articleContent)){
            // Removes these three named JavaScript interfaces from the WebView before JavaScript
            // is enabled below.
            contentWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            contentWebView.removeJavascriptInterface("accessibility");
            contentWebView.removeJavascriptInterface("accessibilityTraversal");
            // 用带样式的HTML包装文章内容
            String kk = "<html><header><style type=\"text/css\"> img {width:auto;height:auto;}body {margin-right:15px;margin-left:15px;margin-top:15px;font-size:17px;line-height:70px;letter-spacing:1px;word-wrap:break-word;}</style></header>" + articleContent + "</html>";
            contentWebView.getSettings().setJavaScriptEnabled(true);
            contentWebView.getSettings().setUseWideViewPort(true);
            contentWebView.getSettings().setLoadWithOverviewMode(true);
            contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            // loadDataWithBaseURL takes the HTML as plain text, so '%' and '#' are kept as written.
            contentWebView.loadDataWithBaseURL(null, kk, "text/html", "UTF-8", null);
        }

        /**
         * 请求资讯列表
         */
        typeLevelUrlName = getIntent().getStringExtra("mTypeLevelUrlName");
        articleId = getIntent().getStringExtra("mArticleId");
        SharedPreferences items = getSharedPreferences("items", MODE_PRIVATE);
        levelName = items.getString("level_name", "");
        levelId = items.getString("level_id", "");
        // The two values fall back together: if either one is empty, both are replaced with the
        // defaults.
        if (TextUtils.isEmpty(levelName) || TextUtils.isEmpty(levelId)) {
            levelName = "全国";
            levelId = "2831";
        }
        if (!TextUtils.isEmpty(articleId)) {
        }
        // Any non-empty mHide value skips the list request, hides the list section and shows the
        // article at once.
        String mHide = getIntent().getStringExtra("mHide");
        if (TextUtils.isEmpty(mHide)) {
            final String init_http_Url_Top2 = App.apiBaseUrl + "/referral/findReferralList";
            requestArticles(init_http_Url_Top2,8888);
        } else {
            hideLayout.setVisibility(View.GONE);
            showContent();
        }

        // 刷新
        swipeRefresh.setEnabled(false);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into "MM-dd HH:mm", dropping the year and seconds. On
     * null input or a parse failure it returns the earlier formattedDate, which is null if no
     * parse has succeeded yet.
     */
    public final String formatDate(String inputDate) {
        if (inputDate != null) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = inputFormat.parse(inputDate);
                SimpleDateFormat outputFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
                formattedDate = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return formattedDate;
    }

    public final void setupRecyclerView() {
        // Vertical scrolling is turned off in the list so the surrounding scroll view does the
        // scrolling.
        recyclerView.setLayoutManager(new LinearLayoutManager(context3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        //解析allArticles得到topArticles
        for (int i = 0; i < allArticles.size(); i++) {
            // Indices 0 to 2 are taken: five articles give three rows, and two articles give both.
            if (i <= 2) {
                topArticles.add(allArticles.get(i));
            } else {
                break;
            }
        }
        itemCount = topArticles.size();
        // 設定快取的View數
        recyclerView.setItemViewCacheSize(topArticles.size());
        // 設定recyclerView 資料內容
        adapter = new ArticleListAdapter(topArticles);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        recyclerView.setAdapter(adapter);

        // The share bar only gets its click listener here, after a list reply has been handled.
        bindClickListeners();
        showContent();
    }

    /**
     * 关闭加载框并显示内容
     */
    public final void showContent() {
        dismissDialogs();
        contentLayout.setVisibility(View.VISIBLE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * 绑定分享按钮的点击监听器
     */
    public final void bindClickListeners() {
        shareLayout.setOnClickListener(this::onShareClick);
    }

    /**
     * shareToWeChat 分享到微信
     *
     * @param scene        微信分享的渠道
     * @param webpageUrl   网页URL
     * @param title        标题
     * @param description  描述
     * @param thumbnailRes 缩略图资源ID
     */
    public void shareToWeChat(int scene, String webpageUrl, String title, String description, int thumbnailRes) {
        if (!isWeChatInstalled()) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }

        WXMediaMessage msg = null;
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            msg = new WXMediaMessage();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;
            msg = new WXMediaMessage(webpage);
            if (thumbnailRes != 0) {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), thumbnailRes);
                msg.setThumbImage(thumb);
                thumb.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }

        msg.title = title;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Scene 0 sends to a chat session; any other value sends to the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        wxApi.sendReq(req);
    }

    /**
     * 检查用户设备上是否安装了微信应用
     *
     * @return 如果微信应用已安装，则返回true；否则返回false。
     */
    public final boolean isWeChatInstalled() {
        // 创建IWXAPI实例，这是微信开放平台提供的用于处理微信SDK请求的接口
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
        // 注册到微信
        wxApi.registerApp(WechatConfig.reservedPath1);
        // 然后检查微信应用是否已安装
        boolean isInstalled = wxApi.isWXAppInstalled();

        return isInstalled;
    }
}
