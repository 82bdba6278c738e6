/*
 * Shows one article fetched by configureId. onCreate reads the intent extras, initViews binds the
 * views and sets up the WebView, and loadArticleDetails posts the request. The JSON reply is
 * checked for errcode and mapped with Gson to ArticleDetailsData, which showArticleDetails spreads
 * over text views, a Glide header image and the WebView body. showState switches between the
 * content scroll view, the no-content layout and the no-network layout. Tapping the no-network
 * layout reloads, and the study button opens the course paper through PaperFlow.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.ArticleDetailsData;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DebouncedClickListener;
import app.util.PaperFlow;
import app.util.VolleyHttpUtil;
import com.bumptech.glide.Glide;

/**
 * 文章详情页面
 */

public class ZyArticleDetailsActivity extends BaseApiActivity implements View.OnClickListener {

    public TextView titleView, teacherView, tagsView, dateView;
    public WebView contentWebView;
    public ImageView headerImage, toStudyButton;
    /**
     * configureId keys the article request; type, chapterHeadings and courseId are passed on only
     * when the study button is tapped.
     */
    public String configureId, type, chapterHeadings;
    public String courseId;
    public FrameLayout shareLayout;
    public ScrollView scrollView;
    public FrameLayout noContentLayout, noNetLayout;
    /**
     * Read from the isHasWork extra, false when missing; it decides whether the study button is
     * shown, both at start and on retry.
     */
    public boolean hasWork;// 是否有作业
    public String courseTitle;//课程名称

    /**
     * Formats the current time as yyyy-MM-dd in the device's default time zone, the form
     * showArticleDetails compares issue dates against.
     */
    public static String getTodayDate() {
        Long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(time);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zy_article_details);

        configureId = getIntent().getStringExtra("configureId");
        type = getIntent().getStringExtra("type");
        hasWork=getIntent().getBooleanExtra("isHasWork",false);
        courseTitle=getIntent().getStringExtra("courseTitle");
        chapterHeadings=getIntent().getStringExtra("chapterHeadings");
        courseId=getIntent().getStringExtra("courseId");

        // Views must be bound before the button visibility is set and before loading, since both
        // the next line and the response callbacks dereference them.
        initViews();
        toStudyButton.setVisibility(hasWork ? View.VISIBLE : View.GONE);
        loadArticleDetails();

    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {

    }


    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClick(v));

        scrollView = (ScrollView) findViewById(R.id.id_scroll);
        noContentLayout = (FrameLayout) findViewById(R.id.id_no_content);
        noNetLayout = (FrameLayout) findViewById(R.id.id_no_net_word);
        toStudyButton = (ImageView) findViewById(R.id.id_to_study);
        shareLayout = (FrameLayout) findViewById(R.id.id_fra_share);

        titleView = (TextView) findViewById(R.id.id_article_title);
        teacherView = (TextView) findViewById(R.id.id_tv_teacher_name);
        tagsView = (TextView) findViewById(R.id.id_article_tags);
        dateView = (TextView) findViewById(R.id.id_tv_date);
        headerImage = (ImageView) findViewById(R.id.id_text_header);
        contentWebView = (WebView) findViewById(R.id.id_text_content);

        initWebView();
        toStudyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Uses the extras read in onCreate, so the paper opened belongs to this
                // configureId and course.
                PaperFlow.loadCoursePaper(context, className, configureId,courseId,chapterHeadings,type);
            }
        });

        noNetLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // 无网络的再加载页面
                if (hasWork){
                    toStudyButton.setVisibility(View.VISIBLE);
                }else {
                    toStudyButton.setVisibility(View.GONE);
                }
                // The no-network layout stays visible until the response arrives and showState
                // picks the next one.
                loadArticleDetails();
            }
        });
    }

    public final void initWebView() {

        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        WebSettings webSettings = contentWebView.getSettings();

        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //设置可以打开javascript open相关的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置使用AppCache缓存机制
        webSettings.setAppCacheEnabled(true);
        //设置WebView需要的缓存模式LOAD_CACHE_ELSE_NETWORK
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //设置支持页面缩放
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置单列布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置是否显示缩放控件
        webSettings.setDisplayZoomControls(true);

        //设置字号大小
        webSettings.setDefaultFontSize(40);//默认字体大小
        //设置解码html等文字
        webSettings.setDefaultTextEncodingName("UTF-8");

        contentWebView.getSettings().setJavaScriptEnabled(true);

    }

    /**
     * 加载文章详情
     */
    public final void loadArticleDetails() {
        // Without a configureId no request is sent and no layout changes, so the views keep their
        // inflated state.
        if (configureId == null || configureId.isEmpty()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("configureId", configureId);
        // A fresh random UUID per call gives each request its own pageid, including retries.
        map.put("pageid", UUID.randomUUID().toString());

        // No loading dialog is opened here, but both callbacks call dismissDialogs.
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/zyMyCourse/getArticleDetailByConfigureId", "卓优_我的课程_获取文章详情", map,
                s -> handleDetailsResponse(s),
                volleyError -> handleDetailsError(volleyError));
    }

    private void handleDetailsResponse(String response) {
        dismissDialogs();
        try {
            // The body is parsed twice: JSONObject for errcode and Gson for the bean. optInt
            // returns 0 when errcode is missing, so such a reply is treated as success.
            JSONObject object = new JSONObject(response);
            ArticleDetailsData data = new Gson().fromJson(response, ArticleDetailsData.class);
            int code = object.optInt("errcode");
            String message = object.optString("errmsg");
            if (code == 0) {
                // State 0 is set before filling the views so that showArticleDetails can still
                // switch to the no-content layout when every main field is empty.
                showState(0);
                showArticleDetails(data);
            } else {
                showState(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not valid JSON shows the no-content layout, not the no-network one.
            showState(1);
        }
    }

    private void handleDetailsError(VolleyError error) {
        // A network failure shows a toast and switches to the no-network layout.
        dismissDialogs();
        showToast(R.string.network_error);
        // State 2 shows noNetLayout, whose click listener reloads the article.
        showState(2);
    }

    public void showArticleDetails(ArticleDetailsData data) {
        // A null bean leaves the content layout shown with whatever the views already held.
        if (data == null) {
            return;
        }

        // An empty title keeps the current text and the view stays visible, unlike teacher and
        // tags, which are hidden.
        if (!TextUtils.isEmpty(data.getTitle())) {
            titleView.setText(data.getTitle());
        }

        if (!TextUtils.isEmpty(data.getRelease_teacher())) {
            teacherView.setText(data.getRelease_teacher());
            teacherView.setVisibility(View.VISIBLE);
        } else {
            teacherView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.getArticle_tags())) {
            tagsView.setText(data.getArticle_tags());
            tagsView.setVisibility(View.VISIBLE);
        } else {
            tagsView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.getIos_issue_date())) {
            dateView.setVisibility(View.VISIBLE);

            // Exact string match: only a date equal to getTodayDate's yyyy-MM-dd output shows 今天;
            // any other form, such as one with a time appended, is shown raw.
            if (data.getIos_issue_date().equals(getTodayDate())) {
                dateView.setText("今天");
            } else {
                dateView.setText(data.getIos_issue_date());
            }

        } else {
            dateView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.getText_header())) {
            headerImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(data.getText_header()).into(headerImage);
        } else {
            headerImage.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(data.getBody())) {

            String mHtmlString = data.getBody();
            // Every opening img tag gets an inline width, so <img src=a.png> becomes <img
            // style=width:100% src=a.png> and images scale to the WebView width.
            String mNewHtmlString = mHtmlString.replace("<img", "<img style=width:100%");

            // Only the property name is removed, so text-indent:2em; becomes 2em;, which no longer
            // parses as an indent declaration and leaves paragraphs unindented.
            String fin = mNewHtmlString.replace("text-indent:", "");

            //以html方式加载内容
            contentWebView.loadDataWithBaseURL(null, fin, "text/html", "UTF-8", null);
        }

        // The share area needs both a subtitle and a thumbnail; either one empty hides it.
        if (!TextUtils.isEmpty(data.getShare_subtitle()) && !TextUtils.isEmpty(data.getShare_thumbnails())) {
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.GONE);
        }

        // 判断数据源，报错处理
        if (TextUtils.isEmpty(data.getTitle())
                && TextUtils.isEmpty(data.getBody())
                && TextUtils.isEmpty(data.getRelease_teacher())
                && TextUtils.isEmpty(data.getArticle_tags())
                && TextUtils.isEmpty(data.getText_header())
                ) {

            // The date and share fields are not part of this check, so an article that only has a
            // date still ends on the no-content layout.
            showState(1);
        }
    }

    /**
     * Shows exactly one of the three layouts: 0 content, 1 no content, 2 no network; any other
     * value leaves visibility unchanged.
     */
    public void showState(int state) {
        if (state == 0) {
            scrollView.setVisibility(View.VISIBLE);
            noContentLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.GONE);
        } else if (state == 1) {
            scrollView.setVisibility(View.GONE);
            noContentLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
        } else if (state == 2) {
            scrollView.setVisibility(View.GONE);
            noContentLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }
}
