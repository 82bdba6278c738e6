/*
 * Shows the user's sign-in card with streak and study statistics, and lets the user share a
 * rendered copy of it as an image to WeChat. onCreate binds the on-screen views and inflates a
 * second, detached share card, then sends the account's id and session to the sign-in endpoint.
 * handleSignInInfo stores the returned counters in the int fields, where -1 means not received.
 * fillSignInViews copies them into both cards, while the QR code, avatar and background images
 * load into the share card through Volley. Tapping share opens a bottom dialog whose two targets
 * lay out the share card off-screen, draw it into a bitmap and send it through the WeChat SDK.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.RoundAnyImageView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.DebouncedClickListener;
import app.util.VolleyHttpUtil;
import com.bumptech.glide.Glide;

public class SignInActivity extends BaseApiActivity implements View.OnClickListener {

    public ImageView backButton;//返回
    public View titleBar;
    public RoundAnyImageView signInImage;//签到图片
    public CircleNetworkImage userIcon;//用户头像
    public TextView userNameView;//昵称
    public TextView clockDayView;//打卡天数
    public TextView todayNumView;//今日刷题数
    public TextView todayTimeView;//今日学习视频时长
    public TextView totalTimeView;//累计学习时长
    public TextView totalCountView;//累计刷题数

    public TextView shareTodayNumView;//分享卡片今日刷题数
    public TextView shareTodayTimeView;//分享卡片今日学习视频时长
    public TextView shareTotalTimeView;//分享卡片累计学习时长
    public TextView shareTotalCountView;//分享卡片累计刷题数

    public ImageView shareImage;//分享图片
    public ImageView shareUserIcon;//分享用户头像
    public TextView shareUserNameView;//分享昵称
    public ImageView shareQrCodeImage;//二维码
    public View shareCardView;//分享的布局视图
    public TextView shareClockDayView;//签到天数
    public Bitmap cachedBitmap;//缓存生成的图片

    public String wisdomImageUrl;//签到图片url
    public int isSignedIn = -1;//是否签到
    /**
     * This and the four counters below stay at -1 until a successful response, and optInt also
     * falls back to -1 for a missing key; fillSignInViews skips any counter still at -1, so its
     * views keep the layout's text.
     */
    public int signDays = -1;//签到天数
    public int shuatiCount = -1; //今日刷题数
    public int watchVideoTime = -1; //今日学习时长
    public int totalStudyTime = -1; //累计学习时长
    public int totalShuatiCount = -1; //累计刷题数

    /**
     * 显示分享到微信的弹窗
     */
    public final void showShareDialog() {
        final Dialog dia = new Dialog(context,
                R.style.dialog_style);
        View dview = LayoutInflater.from(context).inflate(
                R.layout.dialog_share_signin, null);
        dview.findViewById(R.id.id_tv_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dia.dismiss();
            }
        });
        dview.findViewById(R.id.id_tv_share).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Renders the detached share card into a new bitmap at tap time, so it shows
                // whatever fillSignInViews and the image loads have filled in by then; scene 0
                // sends to a chat session in SendMessageToWX.Req.
                shareImageToWeChat(captureShareBitmap(SignInActivity.this, SignInActivity.this, getShareCardView(SignInActivity.this)), 0);
            }
        });
        dview.findViewById(R.id.id_tv_pyq).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Same capture, but scene 1 posts to the Moments timeline.
                shareImageToWeChat(captureShareBitmap(SignInActivity.this, SignInActivity.this, getShareCardView(SignInActivity.this)), 1);
            }
        });
        dia.setContentView(dview);
        dia.setCanceledOnTouchOutside(true); // 外部点击取消
        dia.show();
        // 设置宽度为屏幕的自适应
        Window window = dia.getWindow();
        if (null != window) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = window.getAttributes();
            // 设置显示位置
            lp.gravity = Gravity.BOTTOM;
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
            // The sheet is anchored to the bottom and spans the full display width in pixels.
            lp.width = d.getWidth();
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        }
    }

    //供内部类访问的静态方法
    public static ImageView getShareQrCodeImage(SignInActivity activity) {
        return activity.shareQrCodeImage;
    }
    public static ImageView getShareImage(SignInActivity activity) {
        return activity.shareImage;
    }
    public static ImageView getShareUserIcon(SignInActivity activity) {
        return activity.shareUserIcon;
    }
    public static View getShareCardView(SignInActivity activity) {
        return activity.shareCardView;
    }
    /**
     * Static bridge used by the share listeners; renders outputView using the given activity's
     * window metrics.
     */
    public static Bitmap captureShareBitmap(SignInActivity activity, Context context, View outputView) {
        return activity.captureViewBitmap(context, outputView);
    }

    /**
     * 捕获bitmap
     */
    public final Bitmap captureViewBitmap(Context context, View outputView) {
        // The share card is inflated without a parent and never attached, so it has no size until
        // it is measured and laid out here by hand; without these steps getMeasuredWidth would be
        // 0 and createBitmap would throw.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        outputView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Raw pixel counts are passed as measure specs, and their mode bits are zero, which
        // MeasureSpec reads as UNSPECIFIED; the layout may therefore size itself to its content,
        // and the bitmap takes the measured size rather than the screen size.
        outputView.measure(dm.widthPixels, dm.heightPixels);
        outputView.layout(0, 0, dm.widthPixels, dm.heightPixels);
        outputView.buildDrawingCache();
        // Allocates a new bitmap on each call at 4 bytes per pixel, e.g. 1080×2000 is about 8.6
        // MB; the caller owns the result.
        Bitmap cacheBitmap = Bitmap.createBitmap(outputView.getMeasuredWidth(), outputView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas shareCanvas = new Canvas(cacheBitmap);
        outputView.draw(shareCanvas);
        return cacheBitmap;
    }

    /**
     * 加载分享的二维码
     */
    public void loadQrCode(String qrCodeUrl) {
        // Puts the decoded bitmap into the share card's QR view, wrapping the update in
        // runOnUiThread so it runs on the main thread.
        Response.Listener<Bitmap> response = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getShareQrCodeImage(SignInActivity.this).setImageBitmap(bitmap);
                    }
                });
            }
        };
        // Failures are ignored, so the QR view keeps its layout image and a later capture goes
        // ahead without the code.
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        // Volley scales the decoded image down to fit within 500×500 pixels, keeping its aspect
        // ratio.
        ImageRequest request = new ImageRequest(qrCodeUrl,
                response, 500, 500, Bitmap.Config.ARGB_8888, listener);
        App.requestQueue.add(request);
    }

    /**
     * 加载分享的用户头像
     */
    public void loadShareUserIcon(String url) {
        // Same pattern as loadQrCode, but targets the share card's avatar; initViews calls it only
        // when the account has an icon URL.
        Response.Listener<Bitmap> response = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getShareUserIcon(SignInActivity.this).setImageBitmap(bitmap);
                    }
                });
            }
        };
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        ImageRequest request = new ImageRequest(url,
                response, 500, 500, Bitmap.Config.ARGB_8888, listener);
        App.requestQueue.add(request);
    }

    /**
     * 加载分享图片
     */
    public void loadShareImage(String shareUrl) {
        // Loads the sign-in background into the share card, using the same URL that
        // fillSignInViews gives Glide for the on-screen image.
        Response.Listener<Bitmap> response = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getShareImage(SignInActivity.this).setImageBitmap(bitmap);
                    }
                });
            }
        };
        Response.ErrorListener listener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        // Decoded to fit within 1440×2960: a 2880×5920 source comes back at half size, while a
        // smaller one is left as it is.
        ImageRequest request = new ImageRequest(shareUrl,
                response, 1440, 2960, Bitmap.Config.ARGB_8888, listener);
        App.requestQueue.add(request);
    }

    /**
     * Binds the on-screen card, then builds the share card, a separate inflation of
     * share_wx_background that holds its own copies of the same stat views so both cards can be
     * filled together.
     */
    public final void initViews() {
        backButton = findViewById(R.id.sign_in_to_back);
        titleBar = findViewById(R.id.tittle_bar);
        signInImage = findViewById(R.id.image_singn_in);//签到图片
        userIcon = findViewById(R.id.user_icon);//用户头像
        userNameView = findViewById(R.id.user);//用户昵称
        clockDayView = findViewById(R.id.clock_day);//打卡天数
        todayNumView = findViewById(R.id.today_num);//当天总刷题数
        todayTimeView = findViewById(R.id.today_time);//当天学习视频时长
        totalCountView = findViewById(R.id.all_num);//累计刷题数
        totalTimeView = findViewById(R.id.all_time);//累计学习时长

        //加载头像
        if (!TextUtils.isEmpty(App.loadAccount(context).getIcon())) {
            userIcon.setImageUrl(App.loadAccount(context).getIcon(), App.imageLoader);
        } else {
            userIcon.setDefaultImageResId(R.mipmap.applog);
        }
        //设置点击事件
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        userNameView.setText(App.loadAccount(context).getNickname());
        //设置分享点击事件
        findViewById(R.id.id_tv_share).setOnClickListener(this);

        // Kept only in a field and never added to the window, which is why captureViewBitmap
        // measures and lays it out itself.
        shareCardView = LayoutInflater.from(this).inflate(R.layout.share_wx_background, null);
        shareQrCodeImage = shareCardView.findViewById(R.id.id_image_code); //二维码
        shareImage = shareCardView.findViewById(R.id.id_image);//分享背景图
        shareUserIcon = shareCardView.findViewById(R.id.user_icon);//用户头像
        if (!TextUtils.isEmpty(App.loadAccount(context).getIcon())) {
            loadShareUserIcon(App.loadAccount(context).getIcon());
        }
        shareUserNameView = shareCardView.findViewById(R.id.user);//昵称
        shareUserNameView.setText(App.loadAccount(context).getNickname());
        shareClockDayView = shareCardView.findViewById(R.id.clock_day);//签到天数
        shareTodayNumView = shareCardView.findViewById(R.id.today_num);//当天总刷题数
        shareTodayTimeView = shareCardView.findViewById(R.id.today_time);//当天学习视频时长
        shareTotalCountView = shareCardView.findViewById(R.id.all_num);//累计刷题数
        shareTotalTimeView = shareCardView.findViewById(R.id.all_time);//累计学习时长
    }

    /**
     * 填充各个文案控件的内容
     */
    public final void fillSignInViews() {
        Glide.with(SignInActivity.this).load(wisdomImageUrl).into(signInImage);
        if (-1 != signDays) {
            clockDayView.setText(String.valueOf(signDays) + "天");//签到天数
            shareClockDayView.setText(String.valueOf(signDays) + "天");//签到天数
        }
        if (-1 != watchVideoTime) {
            // Seconds are truncated to whole minutes, so 119 shows as 1 and 59 as 0.
            todayTimeView.setText(String.valueOf(watchVideoTime / 60));//当天学习视频时长，单位是分钟
            shareTodayTimeView.setText(String.valueOf(watchVideoTime / 60));//当天学习视频时长，单位是分钟
        }
        if (-1 != shuatiCount) {
            todayNumView.setText(String.valueOf(shuatiCount));//当天总刷题数
            shareTodayNumView.setText(String.valueOf(shuatiCount));//当天总刷题数
        }
        if (-1 != totalStudyTime) {
            // The total is in seconds and is shown as HH:MM, e.g. 3725 gives 01:02.
            totalTimeView.setText(formatDuration(totalStudyTime));//累计学习时长
            shareTotalTimeView.setText(formatDuration(totalStudyTime));//累计学习时长
        }
        if (-1 != totalShuatiCount) {
            totalCountView.setText(String.valueOf(totalShuatiCount));//累计刷题数
            shareTotalCountView.setText(String.valueOf(totalShuatiCount));//累计刷题数
        }
    }

    /**
     * 将秒转换为小时和分钟的格式
     */
    public final String formatDuration(int duration) {
        // Hours are zero-padded to at least two digits, and minutes are what remains after whole
        // hours: 3725 gives 1 hour with 125 s left, so 2 minutes and "01:02"; 360000 gives
        // "100:00", since padding never truncates. Zero takes the explicit branch, which yields
        // the same text the formula would.
        StringBuilder time = new StringBuilder();
        if (duration != 0) {
            //计算出小时数
            int hour = duration / 3600;
            //计算出分钟数，转换成的小时数的剩余秒数
            int minute = duration % 3600 / 60;
            time.append(String.format("%02d", hour));
            time.append(":");
            time.append(String.format("%02d", minute));
        } else {
            time.append("00:00");
        }
        return time.toString();
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect; the whole encoded image is
     * returned as a byte array in memory.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //将图片压缩到流中
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * versions goes straight into the request's scene: 0 for a chat and 1 for Moments, as set by
     * the dialog buttons. If WeChat is not installed, only a toast is shown and the bitmap is left
     * untouched.
     */
    public void shareImageToWeChat(Bitmap bitmap, int versions) {
        if (!isWeChatInstalled()) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_LONG).show();
        } else {
            WXImageObject imageObject = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;
            //一定要整一个 小一点的Bitmap作为缩略图
            Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
            bitmap.recycle();//回收原图
            msg.thumbData = bitmapToPngBytes(thumbBitmap);
            //构造一个req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "";
            req.message = msg;
            req.scene = versions;
            // Sends through the inherited wxApi field; the client created in isWeChatInstalled
            // exists only for that check.
            wxApi.sendReq(req);
        }
    }

    public final boolean isWeChatInstalled() {
        // Creates a fresh API client and registers it with appId on every call, only to ask
        // whether the app is installed.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp(appId);
        return wxApi.isWXAppInstalled();
    }

    /**
     * 请求签到接口
     */
    public final void requestSignInInfo() {
        // The request carries the account's uid, the session id and the channel name; the reply
        // goes to handleSignInInfo, and any Volley error goes to onRequestError, which shows the
        // network-error state.
        HashMap<String, String> segs = new HashMap<>();
        segs.put("uid", App.loadAccount(context)
                .getUid());
        segs.put("sessionid", App.loadAccount(context).getSessionid());
        segs.put("market", App.channelName);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/signIn/getUserSignInfo", "【班级】签到并获取用户签到信息",
                segs, string -> handleSignInInfo(string), error -> onRequestError(error));
    }

    private void onRequestError(VolleyError error) {
        showNetworkError();
    }

    private void handleSignInInfo(String string) {
        JSONObject response = null;
        try {
            response = new JSONObject(string);
            //获取返回码
            int errcode = response.optInt("errcode");
            //获取错误信息
            String errmsg = response.optString("errmsg");
            // optInt returns 0 for a missing errcode, so a body without one is handled as success,
            // with every counter then falling back to -1.
            if (errcode == 0) {
                //没有异常
                isSignedIn = response.optInt("issignin", -1);
                signDays = response.optInt("signindays", -1);
                shuatiCount = response.optInt("shuatinum", -1);
                watchVideoTime = response.optInt("watchvideotime", -1);
                totalStudyTime = response.optInt("totalStudyTime", -1);
                totalShuatiCount = response.optInt("totalShuati", -1);
                wisdomImageUrl = response.optString("wisdomimage");
                String shareQrCodeImageUrl = response.optString("qrcode");
                // Views are filled first from the stored fields; the QR code and background then
                // load asynchronously, so sharing straight away may capture the card without them.
                fillSignInViews();
                loadQrCode(shareQrCodeImageUrl);
                loadShareImage(wisdomImageUrl);
            } else if(errcode == 40001){
                // 弹窗提示用户去购买
                showTwoButtonAlertCancelable("提示", errmsg, "去购买",
                        (which, view) -> goPurchase(which, view), "取 消", new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int which, View view) {
                                // Both buttons of this prompt finish the activity and dismiss open
                                // dialogs, so the page is not left showing an unfilled card.
                                SignInActivity.this.finish();
                                dismissDialogs();
                            }
                        }, false);
            }else {
                //有异常
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not valid JSON is reported the same way as a Volley error.
            showNetworkError();
        }
    }

    private void goPurchase(int which, View view) {
        // Writes 16 to the shared App.versionCode, then closes the page the same way the cancel
        // button does.
        App.versionCode = 16;
        SignInActivity.this.finish();
        dismissDialogs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_to_back:
                finish();
                break;
            case R.id.id_tv_share://分享
                showShareDialog();
                break;
            default:
                break;
        }
    }

    public final void loadSelectedCourse() {
        HomeSelectCourse.CourseListBean courseBean = App.loadSelectedCategory().selectedCourse;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        // initViews must run before requestSignInInfo, because the response handler writes into
        // the views and the share card that initViews creates.
        initViews();
        loadSelectedCourse();
        requestSignInInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending handler posts so none of them run after the activity is destroyed.
        if (null != messageHandler) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (null != cachedBitmap) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }
}
