/*
 * Shows an invitation screen where tapping the background opens a bottom popup that shares an
 * invite link to a WeChat chat or to the timeline. The link is built from the signed-in account's
 * uid. showPopup must run before bindPopupButtons, because the buttons are looked up in the view
 * it inflates, and each tap inflates a fresh popup. shareWebpage checks that WeChat is installed,
 * then builds a web page message with a thumbnail and sends it through the inherited wxApi. A
 * separate login path polls until an auth code appears, exchanges it for an access token, open id
 * and union id, then fetches the user's avatar URL and nickname into fields.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;

import app.config.WechatConfig;

import app.settings.SettingsManager;

import app.util.AppLog;
import app.util.VolleyHttpUtil;

/**
 * 分享好友
 *
 */
public class MyInvitationCourtesyActivity extends BaseApiActivity {

    /**
     * Found in onCreate before any tap can happen, since showPopup anchors the popup window to
     * this view.
     */
    public LinearLayout backgroundLayout;
    /**
     * Replaced on every showPopup call, and bindPopupButtons reads its buttons from whichever view
     * was inflated last.
     */
    public View popupView;
    public PopupWindow popupWindow;
    public LinearLayout wxLayout;
    public LinearLayout friendLayout;
    public LinearLayout saveLayout;

    /**
     * Filled only when fetchUserInfo's response parses, and null until then.
     */
    public String headImgUrl;
    public String nickname;
    /**
     * Set from the token response. openId3 is handed on to fetchUserInfo, and unionId is also
     * persisted through SettingsManager.
     */
    public String openId3;
    public String unionId;
    /**
     * Static, so it keeps the handle last used by requestWeChatAuth beyond the life of this
     * instance.
     */
    public static IWXAPI wxApi5;


    /**
     * Reads the default display into fresh DisplayMetrics and returns its width in pixels;
     * showPopup uses it for the popup's height.
     */
    public static int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = context.getWindowManager();
        manager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }


    private void onBackgroundClick(View view) {
        showPopup(); //弹窗
        bindPopupButtons(); //点击事件
    }



    //绑定弹窗按钮
    public final void bindPopupButtons() {

        wxLayout = popupView.findViewById(R.id.exclusive_card_popup_wx);
        friendLayout = popupView.findViewById(R.id.exclusive_card_popup_friend);
        saveLayout = popupView.findViewById(R.id.exclusive_card_popup_save);
        // The save option is hidden, so only the chat and timeline entries are offered.
        saveLayout.setVisibility(View.GONE);
        // The uid is read when the popup is bound, and both listeners capture this same URL
        // string.
        String url = "http://e.invite-share.example/app/share/" + App.loadAccount(context).getUid() + "/2";
        wxLayout.setOnClickListener(view -> onShareToSession(url, view));
        friendLayout.setOnClickListener(view -> onShareToTimeline(url, view));
    }

    //显示弹窗
    public final void showPopup() {
        LayoutInflater popupInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the root's own layout size is ignored and the PopupWindow
        // constructor below decides the size.
        popupView = popupInflater.inflate(R.layout.my_exclusive_card_bottom_popup, null);

        LinearLayout popupLayout = popupView.findViewById(R.id.exclusive_card_popup_layout);

        // The whole view fades in while the inner layout slides up from the bottom; both
        // animations start before the window is shown.
        Animation fadeInAnimation
                = AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_fade_in);
        popupView.startAnimation(fadeInAnimation);

        Animation bottomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_bottom_in);
        popupLayout.startAnimation(bottomInAnimation);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // 弹窗高度为屏幕宽度的一半
        popupWindow = new PopupWindow(
                popupView,
                metrics.widthPixels,
                getScreenWidth(this) / 2);

        // Being focusable and outside-touchable lets the back key or a tap outside dismiss the
        // popup, which fires the dismiss listener.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // An empty drawable is set because a PopupWindow without a background does not dismiss on
        // outside touches on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Dims the activity window to half opacity while the popup is up. The dismiss listener
        // restores it to 1, so each way of closing must go through dismiss.
        setWindowAlpha(0.5f);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });


        WindowManager windowManager = (WindowManager)
                getSystemService(Context.WINDOW_SERVICE);
        popupWindow.showAtLocation(backgroundLayout,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * 设置窗口的透明度
     *
     * @param bgAlpha 透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        // The change applies only once the edited attributes are set back on the window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


    /**
     * Requests the WeChat profile for the given token and open id. Network errors are ignored, and
     * a JSON failure is only printed.
     */
    public final void fetchUserInfo(String token, String openId) {

        String uinfoUrl = "https://api.weixin.qq.com/sns/userinfo" +
                "?access_token=" + token +
                "&openid=" + openId;
        VolleyHttpUtil.sendGetRequest(context, className,
                uinfoUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jso = new JSONObject(response);
                                // getString throws when a key is absent, so nickname is not read
                                // if headimgurl is missing.
                                headImgUrl = jso.getString("headimgurl");
                                nickname = jso.getString("nickname");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 日志中不带凭据参数
                            AppLog.e("返回字符串为空", uinfoUrl.substring(0, uinfoUrl.indexOf('?')));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

    }

    /**
     * Creates and registers a new API handle on every call instead of reusing wxApi, then reports
     * whether the WeChat app is present.
     */
    public final boolean isWeChatInstalled() {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(WechatConfig.APP_ID);
        return wxApi.isWXAppInstalled();
    }


    /**
     * While wxAuthCode is empty, this reposts itself on messageHandler every 500 ms. Once a code
     * is present it calls requestWeChatAuth and stops rescheduling.
     */
    public Runnable codePoller = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(wxAuthCode)) {
                messageHandler.postDelayed(this, 500);
            } else {
                requestWeChatAuth();
            }
        }
    };

    /**
     * Sends an authorization request for the snsapi_userinfo scope and, without waiting for its
     * reply, exchanges the current wxAuthCode for tokens in the same call.
     */
    public final void requestWeChatAuth() {
        wxApi5 = wxApi;
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        wxApi5.sendReq(req);

        String accessUrl = "https://api.weixin.qq.com/sns/oauth2/access_token" +
                "?appid=" + accessToken +
                "&secret=" + refreshToken +
                "&code=" + wxAuthCode +
                "&grant_type=authorization_code";

        VolleyHttpUtil.sendGetRequest(context, className,
                accessUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jso = new JSONObject(response);
                                // The token stays local and reaches fetchUserInfo through
                                // onTokenReceived. openid is stored first, so a missing unionid
                                // key leaves openId3 set but nothing saved.
                                final String token = jso.getString("access_token");
                                openId3 = jso.getString("openid");
                                unionId = jso.getString("unionid");
                                SettingsManager.getInstance().saveUnionId(context, unionId);
                                // Posted to messageHandler, so the profile request starts from the
                                // handler's thread and not inside this callback.
                                messageHandler.post(() -> onTokenReceived(token));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 日志中不带凭据参数
                            AppLog.e("返回字符串为空", accessUrl.substring(0, accessUrl.indexOf('?')));
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

    }

    private void onTokenReceived(final String token) {
        fetchUserInfo(token, openId3);
    }


    /**
     * flag chooses the scene, with 0 meaning a chat and any other value the timeline. A resId of 0
     * means the app's own icon becomes the thumbnail.
     */
    public void shareWebpage(int flag, String webpageUrl, String title, String description, int resId) {
        if (isWeChatInstalled()) {
            WXWebpageObject wxWebpageObject;
            WXMediaMessage wxMediaMessage;
            // If both title and description are empty, the message carries no web page object and
            // webpageUrl and resId go unused. onShareToTimeline passes a title with an empty
            // description, so it still takes the web page branch.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
                wxMediaMessage = new WXMediaMessage();
            } else {
                wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = webpageUrl;
                wxMediaMessage = new WXMediaMessage(wxWebpageObject);

                if (0 == resId) {
                    Bitmap bitmap = BitmapFactory
                            .decodeResource(context.getResources(), R.mipmap.applog);
                    // The thumbnail is set on the message before the bitmap is recycled, and that
                    // order must be kept.
                    wxMediaMessage.setThumbImage(bitmap);
                    bitmap.recycle();
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                    wxMediaMessage.setThumbImage(bitmap);
                    bitmap.recycle();
                }


            }
            wxMediaMessage.title = title;
            wxMediaMessage.description = description;

            SendMessageToWX.Req mReq = new SendMessageToWX.Req();
            // The current time in milliseconds tags this request as its transaction id.
            mReq.transaction = String.valueOf(System.currentTimeMillis());
            mReq.message = wxMediaMessage;
            // 0 分享给好友，其他值分享到朋友圈
            mReq.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(mReq);
        } else {
            showErrorMessage("安装微信客户端方可分享");
        }
    }


    /**
     * The background view must be found before listeners are bound to it, or bindClickListeners
     * would act on null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invitation_courtesy);

        initBackgroundLayout();
        bindClickListeners();
    }


    /**
     * The chat share sends a title and a separate description, using the default thumbnail.
     */
    private void onShareToSession(String courseUrl, View view) {
        // 分享到微信好友
        shareWebpage(0, courseUrl, "好友邀请您一起学习",
                "送你一张大额代金券，数量有限，快来领取吧~", 0);

    }

    /**
     * For the timeline, the promotional text is sent as the title and the description is empty.
     */
    private void onShareToTimeline(String courseUrl, View view) {
        // 分享到微信朋友圈
        shareWebpage(1, courseUrl,
                "送你一张大额代金券，数量有限，快来领取吧~", "", 0);


    }

    public final void bindClickListeners() {

        // Each tap goes through onBackgroundClick and so builds a new popup.
        backgroundLayout.setOnClickListener(this::onBackgroundClick);

    }


    public final void initBackgroundLayout() {
        backgroundLayout = findViewById(R.id.my_invitation_courtesy_background);
    }

}
