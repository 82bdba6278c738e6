/*
 * Shows the user's referral business card and lets a long press save it or send it through WeChat.
 * onCreate fills the date badge, sends request 4627 and installs the long-press listener.
 * onJsonSuccess then fills the name, join text, avatar and QR code, and either sets a bundled
 * background or downloads one on a worker thread, handing the bitmap to imageHandler on the main
 * looper. A long press opens a bottom popup and snapshots the card area of the window. Each popup
 * button writes that snapshot to the gallery under one timestamp name, then shares it as an image
 * message or shows where it was saved.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.view.CircleNetworkImage;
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
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.WechatConfig;

import app.util.ShareHelper;

import com.bumptech.glide.Glide;

/**
 * 专属名片
 */

public class MyExclusiveCardActivity extends BaseApiActivity {

    public TextView monthTextView;

    /**
     * Built anew by showSharePopup on each long press; bindPopupButtons looks its buttons up here,
     * so it must run after showSharePopup.
     */
    public View popupView;

    public LinearLayout friendShareLayout;
    public TextView dayTextView;
    public RelativeLayout cardLayout;
    public CircleNetworkImage avatarImage;
    public TextView nameTextView;
    public ImageView qrCodeImage;
    public TextView joinGangTextView;
    public LinearLayout wxShareLayout;
    public LinearLayout saveLayout;
    public PopupWindow popupWindow;
    /**
     * Cleared in onResume and onRestart; when set, onRestart checks after a delay whether the
     * screen came back to the foreground.
     */
    public boolean waitingForShare;
    /**
     * True between onResume and onPause; read through isActivityResumed.
     */
    public boolean isResumed;

    /**
     * 获取当前屏幕的宽度
     */
    public static int getScreenWidth(Activity context) {
        // Reads the default display's metrics, so the width is in pixels for the current
        // orientation.
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    private void shareCardToSession(Bitmap cardBmp, String fileName, View view) {
        // Writes the snapshot to the gallery as "/<fileName>.jpg" and shares the returned path to
        // a WeChat chat; the empty title and description make shareToWeChat build an image
        // message.
        String urlPath = ShareHelper.saveBitmapToGallery(context, cardBmp,
                "/" + fileName + ".jpg");

        shareToWeChat(0, urlPath, "", "", 0);
    }

    private void shareCardToTimeline(Bitmap cardBmp, String fileName, View view) {
        String urlPath = ShareHelper.saveBitmapToGallery(context, cardBmp,
                "/" + fileName + ".jpg");

        // Scene 1 selects the WeChat timeline instead of a chat.
        shareToWeChat(1, urlPath, "", "", 0);
    }

    private void saveCardImage(Bitmap cardBmp, String fileName, View view) {
        String urlPath = ShareHelper.saveBitmapToGallery(context, cardBmp,
                "/" + fileName + ".jpg");
        // The toast shows the path returned by ShareHelper.
        Toast.makeText(context, "保存至" + urlPath, Toast.LENGTH_SHORT).show();
    }

    /**
     * 子线程里面
     * 获取网络图片，根据图片的URL
     *
     * @param url 网络图片的URL
     */
    private void downloadBackground(String url) {
        Bitmap bitmapCard = null;
        try {
            URL imgUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imgUrl.openConnection();
            connection.setConnectTimeout(5 * 1000);//设置超时时间
            // Only an HTTP 200 decodes and posts the bitmap; any other status or an IOException
            // posts nothing, so the card keeps its current background and visibility.
            if (200 == connection.getResponseCode()) {
                InputStream inputStream = connection.getInputStream();
                bitmapCard = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                // The bitmap goes through imageHandler because this runs off the main thread, and
                // views may only be changed on it.
                Message msg = imageHandler.obtainMessage();
                msg.obj = bitmapCard;
                imageHandler.sendMessage(msg);
            }
            connection.disconnect();
        } catch (MalformedURLException e2) {
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Crops the card out of the decor view's drawing cache using the card's on-screen position,
     * which assumes the cache starts at the screen origin. Example: a card at (40, 300) measuring
     * 1000 by 600 yields pixels x 40 to 1039 and y 300 to 899; a region running past the cache
     * edges makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap captureCardBitmap(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.buildDrawingCache();
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        decorView.setDrawingCacheEnabled(true);
        int[] location = new int[2];
        cardLayout.getLocationOnScreen(location);
        Bitmap ret = Bitmap.createBitmap(decorView.getDrawingCache(), location[0], location[1],
                cardLayout.getWidth(), cardLayout.getHeight());
        // The cache is released once the crop has been copied into ret.
        decorView.destroyDrawingCache();
        return ret;
    }

    /**
     * Decodes the saved file into the image payload; if the file cannot be read or decoded, the
     * message is left without media.
     */
    public final void attachImage(WXMediaMessage msg, String imgPath) {
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(imgPath)) {
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return;
        }

        WXImageObject mediaObject = new WXImageObject(bitmap);
        msg.mediaObject = mediaObject;

        // The thumbnail is forced to 150 by 150 pixels, so non-square images are stretched.
        Bitmap bitmapThumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.setThumbImage(bitmapThumb);
        bitmap.recycle();
    }

    public void shareToWeChat(int scene, String url, String title,
                              String description, int imageResource) {
        // Shows an error and returns before building any message when WeChat is not installed.
        if (!isWeChatInstalled()) {
            showErrorMessage("安装微信客户端方可分享");
            return;
        }

        WXMediaMessage msg = null;

        // Empty title and description mean url is a local image path; otherwise url is a web page
        // link with a resource thumbnail, R.mipmap.applog when imageResource is 0.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            msg = new WXMediaMessage();
            attachImage(msg, url);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);

            if (imageResource == 0) {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.applog);
                msg.setThumbImage(thumb);
                thumb.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
                        imageResource);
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
        // Scene 0 sends to a chat; any other value goes to the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        wxApi.sendReq(req);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_exclusive_card);
        // initViews must run first because the card response and setupLongClick both use views it
        // looks up.
        initViews();
        requestBusinessCard();
        setupLongClick();
    }

    private boolean onCardLongClick(View head) {
        // showSharePopup runs before bindPopupButtons, which reads popupView and snapshots the
        // card; returning true consumes the long press.
        showSharePopup();
        bindPopupButtons();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (waitingForShare) {
            waitingForShare = false;
            // After 200 ms on this thread's looper, logs only if the activity has not reached
            // onResume by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityResumed(MyExclusiveCardActivity.this)) {
                        Log.i("TAG", "分享成功，留在微信");
                    }
                }
            }, 200);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        waitingForShare = false;
        isResumed = true;
    }

    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the alpha of the whole activity window; 0.5 dims it behind the popup and 1.0
        // restores it.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 设置等各种监听
     */
    public final void bindPopupButtons() {
        // The snapshot and one millisecond timestamp name are taken once per popup, so each button
        // of the same popup uses the same bitmap and file name.
        final Bitmap cardBmp = captureCardBitmap(this);
        final String fileName = String.valueOf(System.currentTimeMillis());
        wxShareLayout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_wx);
        friendShareLayout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_friend);
        saveLayout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_save);

        wxShareLayout.setOnClickListener(v -> shareCardToSession(cardBmp, fileName, v));

        friendShareLayout.setOnClickListener(v -> shareCardToTimeline(cardBmp, fileName, v));

        saveLayout.setOnClickListener(v -> saveCardImage(cardBmp, fileName, v));
    }

    public final void showSharePopup() {
        Context mContext = getApplicationContext();

        LayoutInflater mLayoutInflater = (LayoutInflater)
                this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = mLayoutInflater.inflate(R.layout.my_exclusive_card_bottom_popup,
                null);

        LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_layout);

        // 加载动画
        popupView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.my_exclusive_card_fade_in));
        layout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.my_exclusive_card_bottom_in));

        DisplayMetrics display = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(display);

        // Full screen width, and half the screen width in height; on a screen 1080 pixels wide
        // that is 1080 by 540.
        popupWindow = new PopupWindow(popupView, display.widthPixels,
                getScreenWidth(this) / 2);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Outside-touchable with a background drawable lets a tap outside dismiss the popup, which
        // triggers the alpha restore below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        setWindowAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        WindowManager mWinManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        // cardLayout only supplies the window to attach to; the popup sits at the bottom, centred
        // horizontally.
        popupWindow.showAtLocation(cardLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public final void loadBackgroundImage(final String url) {
        // The blocking download runs on a new thread, and the result returns through imageHandler.
        new Thread(() -> downloadBackground(url)).start();
    }

    public final void requestBusinessCard() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("market", App.channelName);
        paramsMap.put("uid", App.loadAccount(context).getUid());
        paramsMap.put("sessionid", App.loadAccount(context).getSessionid());
        paramsMap.put("from", "androidapp");
        // Reads the shared selected course and category from App, so the card follows whatever
        // course is currently selected.
        paramsMap.put("courseid", App.loadSelectedCategory().firstCourse.getId());
        paramsMap.put("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));

        // 4627 is the request id matched in onJsonSuccess.
        requestApiWithIndex(App.baseUrl + "/fanli/getBusinessCard", "【推荐有礼】获取专属名片", paramsMap,
                4627);
    }

    public final void initViews() {
        dayTextView = (TextView) findViewById(R.id.id_tv_day);
        monthTextView = (TextView) findViewById(R.id.id_tv_moth);

        Calendar currentTime;
        currentTime = Calendar.getInstance();

        // Calendar.MONTH counts from 0, hence the +1; single digits get a leading zero, so March
        // gives MONTH 2 and the text 03月, and day 7 gives 07.
        if (String.valueOf(currentTime.get(Calendar.MONTH) + 1).length() == 1) {
            monthTextView.setText("0" + (currentTime.get(Calendar.MONTH) + 1) + "月");
        } else {
            monthTextView.setText((currentTime.get(Calendar.MONTH) + 1) + "月");
        }

        if (String.valueOf(currentTime.get(Calendar.DATE)).length() == 1) {
            dayTextView.setText("0" + String.valueOf(currentTime.get(Calendar.DATE)));
        } else {
            dayTextView.setText(String.valueOf(currentTime.get(Calendar.DATE)));
        }
        cardLayout = (RelativeLayout) findViewById(R.id.exclusive_card_layout);
        joinGangTextView = (TextView) findViewById(R.id.exclusive_join_gang);
        avatarImage = (CircleNetworkImage) findViewById(R.id.exclusive_card_image);
        nameTextView = (TextView) findViewById(R.id.exclusive_card_name);
        qrCodeImage = (ImageView) findViewById(R.id.exclusive_card_qrcode);

    }

    /**
     * 判断微信客户端是否存在
     */
    public final boolean isWeChatInstalled() {
        // A fresh API instance is created and registered with WechatConfig.reservedPath1 on each
        // check.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp(WechatConfig.reservedPath1);
        boolean isWXAppInstalled = msgApi.isWXAppInstalled();

        return isWXAppInstalled;
    }

    @Override
    public void onJsonSuccess(JSONObject response, int requestID) {
        super.onJsonSuccess(response, requestID);
        switch (requestID) {
            case 4627:
                //【推荐有礼】获取专属名片
                try {
                    if (response != null) {
                        // getString throws JSONException for a missing key, so a missing field
                        // stops the later ones from being filled; the exception is caught below
                        // and logged.
                        joinGangTextView.setText(response.getString("regDay"));
                        nameTextView.setText(response.getString("nickName"));
                        String bgImg = response.getString("bgImg");


                        avatarImage.setImageUrl(response.getString("icon"), App.imageLoader);

                        // skipMemoryCache makes Glide load the QR code without reusing an
                        // in-memory copy.
                        Glide.with(context).load(response.getString("qrcode")).skipMemoryCache(true).into(qrCodeImage);

                        // A blank or whitespace-only bgImg uses the bundled background and shows
                        // the card at once; otherwise the card becomes visible when imageHandler
                        // receives the downloaded bitmap.
                        if (TextUtils.isEmpty(bgImg.trim())) {
                            cardLayout.setVisibility(View.VISIBLE);
                            cardLayout.setBackgroundResource(R.mipmap.my_exclusive_card_background);
                        } else {
                            loadBackgroundImage(bgImg);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    public static boolean isActivityResumed(MyExclusiveCardActivity a) {
        return a.isResumed;
    }

    public static RelativeLayout getCardLayout(MyExclusiveCardActivity a) {
        return a.cardLayout;
    }

    /**
     * Bound to the main looper, so the background and visibility change run on the UI thread even
     * though the message comes from the download thread.
     */
    public final Handler imageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Bitmap success = (Bitmap) msg.obj;
            BitmapDrawable drawable = new BitmapDrawable(success);
            getCardLayout(MyExclusiveCardActivity.this).setBackgroundDrawable(drawable);
            getCardLayout(MyExclusiveCardActivity.this).setVisibility(View.VISIBLE);
            super.handleMessage(msg);
        }
    };

    public final void setupLongClick() {
        // Only a long press on the card opens the share popup.
        cardLayout.setOnLongClickListener(arg0 -> onCardLongClick(arg0));
    }

}
