/*
 * Shows a web page passed in by intent in a WebView and lets the user send that page's link to a
 * WeChat chat or to Moments from a drop-down popup. onCreate reads the link, title and state
 * extras. When state is "1" it hides the title bar and share button. Otherwise it adds an isType
 * query flag to the link and hides sharing if WxFunctionUtil reports it blocked, then initWebView
 * loads the resulting url. Both share rows of the popup pass that same url field to shareToWeChat,
 * which checks that WeChat is installed, builds an image or webpage message and sends it through
 * wxApi. The WebView cache is cleared on back press and again on destroy.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import app.ui.CustomToast;
import app.util.WxFunctionUtil;

import cn.talnono.R;

/**
 * url and state are set in onCreate before initWebView runs; SharePopup reads url later, so it
 * always shares the link with its isType flag unless state was "1".
 */
public class AdvertisementActivity extends BaseApiActivity implements View.OnClickListener {
    public WebView webView;
    public String url;
    public LinearLayout shareAnchor;
    public String state;
    public RelativeLayout titleLayout;
    public ImageView shareButton;

    /**
     * Must run after onCreate has set url, because its last step loads the url field.
     */
    public final void initWebView() {
        shareAnchor = findViewById(R.id.my_ll);
        webView = findViewById(R.id.guanggao_web);
        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        // Drops these named JavaScript interfaces from the WebView before scripts are turned on
        // further down.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // This overrides the setBuiltInZoomControls(true) call above, so false is the value that
        // applies.
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.requestFocus();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null url is left to the WebView's own handling.
                if (url == null) {
                    return false;
                }
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return false;
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Creates a separate API handle from context and registers BaseApiActivity.appId on it only to
     * ask whether WeChat is installed; the actual send goes through wxApi.
     */
    public final boolean isWxInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(BaseApiActivity.appId);
        return api.isWXAppInstalled();
    }

    /**
     * One decoded bitmap from filePath serves as the full image object and, scaled to 150 by 150
     * pixels with filtering, as the thumbnail. The full bitmap is recycled once the thumbnail has
     * been set.
     */
    public final void attachImage(WXMediaMessage wxMsg, String filePath) {
        Bitmap bitmap1 = null;
        try {
            InputStream inputStream = new FileInputStream(filePath);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            bitmap1 = bitmap;
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        WXImageObject imageObj = new WXImageObject(bitmap1);
        wxMsg.mediaObject = imageObj;
        Bitmap tbBitmap = Bitmap.createScaledBitmap(bitmap1, 150, 150, true);
        wxMsg.setThumbImage(tbBitmap);
        bitmap1.recycle();
    }
    /**
     * i picks the scene: 0 sends to a chat and any other value to Moments. id is a local image
     * path or a page url. When both title and description are empty, the message carries the image
     * at that path. Otherwise it is a webpage link to id, with the thumbnail taken from resource
     * image, or from the app logo when image is 0.
     */
    public void shareToWeChat(int i, String id, String title, String description, int image) {
        boolean installed = isWxInstalled();
        if (!installed) {
            // Shows a long toast and returns before anything is built when WeChat is not
            // installed.
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        WXMediaMessage mediaMessage;
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            mediaMessage = new WXMediaMessage();
            attachImage(mediaMessage, id);
        } else {
            WXWebpageObject webObj = new WXWebpageObject();
            webObj.webpageUrl = id;
            mediaMessage = new WXMediaMessage(webObj);
            if (image == 0) {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                mediaMessage.setThumbImage(thumb);
                thumb.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), image);
                mediaMessage.setThumbImage(thumb);
                thumb.recycle();
            }
        }

        // Both branches reach here; in the image branch title and description are null or empty.
        mediaMessage.title = title;
        mediaMessage.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The send time in milliseconds becomes the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        req.scene = i == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed(); onDestroy clears the cache a second time.
        webView.clearCache(true);
    }

    @Override
    public void onClick(View view) {
        // Only the share button opens the popup, dropped down below the shareAnchor layout.
        if (view.getId() == R.id.id_share) {
            new SharePopup(context).showAsDropDown(shareAnchor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advertisement_act_layout);
        TextView textView = findViewById(R.id.title_tv);
        shareButton = findViewById(R.id.id_share);
        titleLayout = findViewById(R.id.id_rl_title);
        shareButton.setOnClickListener(this);
        Intent intent = getIntent();
        url = intent.getStringExtra("link");
        String title = intent.getStringExtra("title");
        // "1" hides the whole title bar and leaves url untouched. Any other value, including a
        // missing extra, takes the else branch.
        state = getIntent().getStringExtra("state");
        textView.setText(title != null ? title : "在线客服");
        if (TextUtils.equals(state,"1")){
            shareButton.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        }else {
            if (!App.isDebugBuild) {
                // This appends with "?", or "&" when the link already has a query, so a link
                // "…/page" becomes "…/page?isType=1".
                url = url + (url != null && url.contains("?") ? "&" : "?") + "isType=1";
            } else {
                // Debug builds tag the link with isType=0 instead of 1, with the same choice of
                // "?" or "&".
                url = url + (url != null && url.contains("?") ? "&" : "?") + "isType=0";
            }
            // Checked only in this branch; when it returns true just the share button hides and
            // the title bar stays.
            boolean shareBlocked = WxFunctionUtil.isFunctionBlocked(0);
            if (shareBlocked) {
                shareButton.setVisibility(View.GONE);
            }
        }
        // Runs last so the WebView loads the final url, including the isType flag.
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.clearCache(true);
    }

    /**
     * Full-screen, focusable popup on a transparent background. Its two share rows send the
     * activity's current url with a fixed title and description, and the album row is hidden.
     */
    public class SharePopup extends PopupWindow implements View.OnClickListener {
        public SharePopup(Context context) {
            super(context);

            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_layout_tuiguang, null);

            contentView.findViewById(R.id.vitamio_media_controller_share_wx).setOnClickListener(this);
            contentView.findViewById(R.id.vitamio_media_controller_share_wxfriend_circle).setOnClickListener(this);
            (contentView.findViewById(R.id.xiangce_ll)).setOnClickListener(this);
            contentView.findViewById(R.id.diss_tv).setOnClickListener(this);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setOutsideTouchable(true);
            setAnimationStyle(R.style.vitamio_share_popupwindow_anim);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The album row got a listener above but is hidden here, so it cannot be tapped.
            contentView.findViewById(R.id.xiangce_ll).setVisibility(View.GONE);



            //点panel外的区域，这里消失消失popupwindow
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });


            setContentView(contentView);
        }

        @Override
        public void onClick(View view) {
            try {
                int id = view.getId();
                String time = String.valueOf(System.currentTimeMillis());
                // Both share cases pass image 0, which gives the app-logo thumbnail, and a
                // non-empty title, so shareToWeChat always builds the webpage message for them.
                switch (id) {

                    case R.id.vitamio_media_controller_share_wx:
                        //分享给微信好友
                        shareToWeChat(0, url, "新手大礼包限时领取，任意模块尽享1折！", "每天10分钟，轻松过职称", 0);
                        dismiss();
                        break;

                    case R.id.vitamio_media_controller_share_wxfriend_circle:
                        //分享到朋友圈
                        shareToWeChat(1, url, "新手大礼包限时领取，任意模块尽享1折！", "每天10分钟，轻松过职称", 0);
                        dismiss();
                        break;
                    case R.id.diss_tv:
                        dismiss();
                        break;
                }
            } catch (Exception e) {
                // An exception from building or sending the share is reported through
                // showLoadingDialog with the failure text. Because dismiss() comes after the share
                // call, the popup stays open in that case.
                showLoadingDialog("分享失败");
                e.printStackTrace();
            }

        }
    }
}
