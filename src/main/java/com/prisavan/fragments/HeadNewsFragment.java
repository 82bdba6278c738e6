/*
 * Shows a headline news item or an exam guide as HTML in a WebView, or opens a plain link.
 * onCreate parses the arguments into either a HeadNews object or a link. loadContent then either
 * requests details from the server (task 4899 for type "1", task 4902 for type "3") or posts a
 * handler message directly. handleSuccess wraps the returned HTML in a page with an image-width
 * style and posts msgShowNews, which onOtherMessage turns into a WebView load; msgShowLink loads
 * the link URL. A failed request switches the screen to the no-content view.
 */
package com.prisavan.fragments;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.HeadNews;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import app.util.HtmlUtils;

/**
 * 头条详情@fragment
 */
public class HeadNewsFragment extends BaseFragmentNew {

    public TextView titleView;
    public TextView dateView;
    public WebView webView;
    public HeadNews news;//头条资讯详情信息
    public ProgressBar progressBar;
    public View noContentView;
    public View scrollView;
    /**
     * The link is used only when no news argument was given.
     */
    public String link;


    public static HeadNewsFragment newInstance(Bundle b) {
        HeadNewsFragment f = new HeadNewsFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * These are the what-codes of handler messages handled in onOtherMessage. Being final fields
     * with constant initializers makes them usable as case labels.
     */
    public final int msgShowNews = 16;
    public final int msgShowLink = 17;

    /**
     * 加载头条详情
     */
    public final void loadTouTiaoDetail(String id) {
        // Sends the account uid and session, the channel and the item id; categoryId is added only
        // when a home course is selected. The reply is handled under task 4899.
        final HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("id", id);
        if (App.loadSelectedCategory().homeSelectCourse != null) {
            params.put("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        }
        String url = App.apiBaseUrl + "/index/getTouTiaoDetail";
        requestData(url, "【首页】获取头条详情", params, 4899);
    }

    /**
     * 加载考试指南
     */
    public final void loadExamGuide(String module) {
        // The news id from loadContent is sent as the module parameter; the reply is handled under
        // task 4902.
        final HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("module", module);
        String url = App.apiBaseUrl + "/index/getExamGuide";
        requestData(url, "获取资讯详情", params, 4902);
    }


    public final void loadContent() {

        // Types "1" and "3" need a server round-trip. Any other type, including "2" links, is
        // rendered from the argument data itself.
        if (news != null) {
            switch (news.getType()) {
                case "1"://头条（新闻）
                    loadTouTiaoDetail(news.getId());
                    break;
                case "3":
                    loadExamGuide(news.getId());
                    break;
                default:
                    handler.obtainMessage(msgShowNews).sendToTarget();
                    break;
            }
        } else {
            // Without a news object, a non-empty link is opened directly; otherwise the no-content
            // view is shown.
            if (!TextUtils.isEmpty(link)) {
                handler.obtainMessage(msgShowLink).sendToTarget();
            } else {
                showNoContent(true);
            }
        }
    }

    public final void initViews(View v) {
        titleView = (TextView) v.findViewById(R.id.title_tv);
        dateView = (TextView) v.findViewById(R.id.date_tv);
        webView = (WebView) v.findViewById(R.id.id_web_view);
        progressBar = (ProgressBar) v.findViewById(R.id.loading_progress);
        WebSettings settings = webView.getSettings();
        //不保留密码
        settings.setSaveFormData(false);
        settings.setSavePassword(false);

        // Removes any JavaScript interfaces registered under these names before JavaScript is
        // enabled below.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");

        settings.setJavaScriptEnabled(true);//js可用
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings.setDefaultTextEncodingName("UTF-8");//文本编码
        //有时候内容的长度超过屏幕的宽度，屏幕会自动加一个水平滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        scrollView = v.findViewById(R.id.id_scroll);
        noContentView = v.findViewById(R.id.no_content_tv);
    }

    public final void loadUrl(String url) {
        // Shows the scroll container that holds the WebView and starts the bar at 10, so progress
        // is visible before the first onProgressChanged callback.
        showNoContent(false);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(10);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view,
                                        WebResourceRequest request, WebResourceError error) {
                // Failures of sub-resources such as images are ignored. Only a main-page failure
                // replaces the page with an error text that carries the WebView error code.
                if (!request.isForMainFrame()) {
                    return;
                }
                progressBar.setVisibility(View.INVISIBLE);
                int errorCode = error.getErrorCode();
                String data = "^_^发生了错误，错误码：" + errorCode;
                view.loadDataWithBaseURL(null, data, "text/html", "UTF-8",
                        null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Cancelling means a page with a certificate error is not loaded.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 动态设置ProgressBar的显示进度
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    // 进度完成后，progressBar隐藏
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * true hides the scroll container and shows the empty view; false does the reverse.
     */
    public final void showNoContent(boolean show) {
        if (show) {
            scrollView.setVisibility(View.GONE);
            noContentView.setVisibility(View.VISIBLE);
        } else {
            noContentView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The news JSON and the link are read here, before onCreateView, so loadContent can choose
        // a path. Gson returns null when the news string is missing.
        if (getArguments() != null) {
            news = new Gson().fromJson(
                    getArguments().getString("news"), HeadNews.class);
            link = getArguments().getString("link");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_head_news, container, false);
        // The views must be bound before loadContent, because its no-content and handler paths use
        // them.
        initViews(v);
        loadContent();
        return v;
    }

    @Override
    public void onOtherMessage(Message msg) {

        switch (msg.what) {
            case msgShowNews:
                if (TextUtils.isEmpty(news.getTitle())) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(news.getTitle());
                }
                if (TextUtils.isEmpty(news.getCreateTime())) {
                    dateView.setVisibility(View.GONE);
                } else {
                    dateView.setText(news.getCreateTime());
                }
                if (news != null) {
                    // Type "2" items are URLs loaded into the WebView. All other types render
                    // their content field as HTML with no base URL.
                    if ("2".equals(news.getType())) {
                        loadUrl(news.getLink());
                    } else {
                        showNoContent(false);
                        webView.loadDataWithBaseURL(null, news.getContent(), "text/html",
                                "utf-8", null);
                    }
                } else {
                    showNoContent(true);
                }
                break;
            case msgShowLink:
                // A bare link has no title or date to show, so both views are hidden.
                titleView.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
                loadUrl(link);
                break;
            default:
                super.onOtherMessage(msg);
                break;
        }
    }

    @Override
    public void onBusinessError(int taskId) {
        // A business error for either request ends on the no-content view.
        super.onBusinessError(taskId);
        showNoContent(true);
    }

    @Override
    public void handleError(int taskId, int requestCode, String response) {
        switch (taskId) {
            case 4902:
                if (requestCode != 40002) {//无内容的话什么都不弹
                    super.handleError(taskId, requestCode, response);
                }
                break;
            default:
                super.handleError(taskId, requestCode, response);
                break;
        }
        // This runs for every task id after any error message, so each failed request ends on the
        // no-content view.
        showNoContent(true);
    }

    @Override
    public void handleSuccess(String response, int taskId) throws Exception {
        JSONObject jo = new JSONObject(response);
        switch (taskId) {

            case 4899: {
                // The detail object replaces the argument news. Its type is forced to "1" so that
                // msgShowNews renders its content instead of treating it as a link.
                String jsonData = jo.optString("detail");
                news = new Gson().fromJson(jsonData, HeadNews.class);
                if (news != null) {
                    news.setType("1");
                    // The content is wrapped in a page whose style caps image width at 100% and
                    // removes body margins; the page is then passed through HtmlUtils.formatHtml.
                    news.setContent(HtmlUtils.formatHtml("<html><head>"
                            + "<style>img{max-width:100%;height:auto; !important;}</style>"
                            + "</head><body style='margin:0;padding:0;'>"
                            + news.getContent() + "</body></html>"));
                    handler.obtainMessage(msgShowNews).sendToTarget();

                } else {
                    showNoContent(true);
                }
            }
            break;

            case 4902: {
                // The argument news, with its title and date, is kept when present; otherwise a
                // blank type "3" item is created so msgShowNews has an object to render.
                if (news == null) {
                    news = new HeadNews();
                    news.setType("3");
                }
                news.setContent(HtmlUtils
                        .formatHtml("<html><head>"
                                + "<style>img{max-width:100%;height:auto; !important;}</style>"
                                + "</head><body style='margin:0;padding:0;'>"
                                + jo.optString("content") + "</body></html>"));
                handler.obtainMessage(msgShowNews).sendToTarget();
            }
            break;
            default:
                super.handleSuccess(response, taskId);
                break;
        }
    }
}
