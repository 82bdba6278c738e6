/*
 * Shows the user's daily study check-in card for the current course and lets them share a picture
 * of it. onCreate binds the views and then posts a form request. The response's JSON values are
 * stored in instance fields, and handler message 1 triggers updateViews to render them. Both share
 * buttons hide the title bar and share row, wait 100 ms, and crop the sign image out of the
 * window's drawing cache. The crop is saved as a JPEG, and its path goes either to WeChat as an
 * image-only message or to ShareHelper. The latest crop is held in screenshot until onDestroy
 * recycles it.
 */
package cn.talnono.pc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.AppKeys;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;
import com.prisavan.view.CircleNetworkImage;
import app.ui.CustomToast;
import cn.talnono.view.xlist.ShareHelper;

import app.util.ImageSaver;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.android.volley.toolbox.NetworkImageView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

import app.net.CloudApiClient;

public class SignAct extends BaseActivity implements View.OnClickListener
{
    /**
     * Created while fields are initialized, so it is bound to the looper of the thread
     * constructing the activity. The response callback fills the fields first and then sends
     * message 1, so updateViews touches the views on that thread. Any other what value is ignored.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(msg.what == 1)
            {
                updateViews();
            }
        }
    };
    private final int mode = 1;
    public View titleBar;
    public View shareLinear;
    private ShareHelper shareHelper;
    private CircleNetworkImage userIcon;
    private NetworkImageView signImage;
    private TextView clockInView, userName, clockDayView, todayTimeView, todayNumView, allNumView, allTimeView;
    public View linearMore;
    private String wisdomImageUrl;
    private Bitmap screenshot;
    /**
     * Values from the sign-in response. updateViews divides watchVideoTime by 60 and
     * formatDuration splits totalStudyTime into hours and minutes, so both are treated as seconds.
     * isSignedIn equal to 1 means checked in.
     */
    private int isSignedIn, signinDays, practiceNum, watchVideoTime, totalStudyTime, totalPractice;
    private ImageView wxFriendIcon;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        App.registerActivity(this);
        setContentView(R.layout.act_sign);
        initViews();
        // initViews must run first, because the response path ends in updateViews, which writes to
        // the views that initViews looks up.
        requestSignInfo();
    }

    private void requestSignInfo()
    {
        // Without a current course no request is sent, and the card keeps its layout defaults.
        if(App.getInstance().course == null)
        {
            return;
        }

        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/learning/usersignininfo_v3");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", String.valueOf(App.getInstance().course.getCourseId()), ParamPosition.BODY, false);
        CloudApiClient.getInstance().sendRequest(request, new ApiCallback()
        {
            @Override
            public void onFailure(ApiRequest request, Exception e)
            {
                dismissLoading();
                e.printStackTrace();
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response)
            {
                dismissLoading();
                try
                {
                    String content = CloudApiClient.readResponse(response, request);
                    JSONObject jsonObject = new JSONObject(content);
                    // optInt and optString return 0 and "" for missing keys. A body without
                    // errcode therefore counts as success, and any absent counter shows as 0.
                    final int retcode = jsonObject.optInt("errcode");
                    final String errMsg = jsonObject.optString("errmsg");
                    if(retcode == 0)
                    {
                        isSignedIn = jsonObject.optInt("issignin");
                        signinDays = jsonObject.optInt("signindays");
                        practiceNum = jsonObject.optInt("shuatinum");
                        watchVideoTime = jsonObject.optInt("watchvideotime");
                        totalStudyTime = jsonObject.optInt("total_studytime");
                        totalPractice = jsonObject.optInt("total_shuati");
                        wisdomImageUrl = jsonObject.optString("wisdomimage");
                        // All fields are written before the message is sent, so updateViews reads
                        // a complete set from one response.
                        handler.sendEmptyMessage(1);
                    }
                    else
                    {
                        // The toast is posted through the handler so it is shown on the handler's
                        // thread rather than inside the callback.
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                CustomToast.makeToast(appContext, errMsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                catch(Exception e)
                {
                    // An unreadable body or malformed JSON is only logged, and the views keep
                    // their previous contents.
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews()
    {
        titleBar = findViewById(R.id.tittle_bar);
        shareHelper = new ShareHelper(this);
        findViewById(R.id.bkw_login_back).setOnClickListener(this);
        findViewById(R.id.share_img).setOnClickListener(this);
        signImage = (NetworkImageView) findViewById(R.id.image_singn_in);
        shareLinear = findViewById(R.id.share_linear);
        userIcon = (CircleNetworkImage) findViewById(R.id.user_icon);
        // The avatar URL is set only when the account has an icon. setDefaultImageResId then
        // supplies the placeholder in either case.
        if(!TextUtils.isEmpty(App.getAccount(appContext).getIcon()))
        {
            userIcon.setImageUrl(App.getAccount(appContext).getIcon(), App.imageLoader);
        }
        userIcon.setDefaultImageResId(R.drawable.logo_default);
        clockInView = (TextView) findViewById(R.id.clock_in);
        userName = (TextView) findViewById(R.id.user);
        clockDayView = (TextView) findViewById(R.id.clock_day);
        todayNumView = (TextView) findViewById(R.id.today_num);
        todayTimeView = (TextView) findViewById(R.id.today_time);
        allNumView = (TextView) findViewById(R.id.all_num);
        allTimeView = (TextView) findViewById(R.id.all_time);
        linearMore = findViewById(R.id.linear_more);
        wxFriendIcon = (ImageView) findViewById(R.id.Wx_friend);
        shareLinear.setOnClickListener(this);
        userName.setText(App.getAccount(appContext).getNickname());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(handler != null)
        {
            // Removing every pending message and runnable stops a late response or a delayed share
            // from calling updateViews or captureScreen after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        if(screenshot != null)
        {
            // Frees the most recent crop held in screenshot.
            screenshot.recycle();
            screenshot = null;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.bkw_login_back:
                finish();
                break;

            case R.id.share_linear:
                // Hides the title bar and share row and shows linearMore before capturing.
                showLoading();
                // The 100 ms delay gives the hierarchy a layout pass after the visibility change,
                // so the position and size of signImage are current when captureScreen reads them.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        screenshot = captureScreen(SignAct.this);
                        // A millisecond timestamp names the file, so repeated shares produce
                        // distinct file names.
                        String imageName = String.valueOf(System.currentTimeMillis());
                        // Mode 1 selects the timeline scene, and the empty title and description
                        // choose the image-only branch, which decodes the saved file from the
                        // returned path.
                        shareToWeChat(1, ImageSaver.saveBitmap(appContext, screenshot, "/" + imageName + ".jpg"), "", "", 0);
                        // Restores the title bar and share row and hides linearMore once the share
                        // has been handed off.
                        showContent();
                    }
                }, 100);
                break;

            case R.id.share_img:
                showLoading();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        screenshot = captureScreen(SignAct.this);
                        String imageName = String.valueOf(System.currentTimeMillis());
                        // The root view id is set before every share from this screen.
                        shareHelper.setRootViewId(R.id.signact_act);
                        shareHelper.share(ImageSaver.saveBitmap(appContext, screenshot, "/" + imageName + ".jpg"), "", "");
                        showContent();

                    }
                }, 100);
                break;
        }
    }

    private void updateViews()
    {
        signImage.setImageUrl(wisdomImageUrl, App.imageLoader);
        // Only the value 1 shows the check-in marker; 0 or any other value hides it.
        if(isSignedIn == 1)
        {
            clockInView.setVisibility(View.VISIBLE);
        }
        else
        {
            clockInView.setVisibility(View.GONE);

        }
        // The span enlarges only the number, not the unit. For example, signinDays 12 gives "12天",
        // and the 1.6× span covers indices 0 to 2.
        SpannableString dayText = new SpannableString(signinDays + "天");
        dayText.setSpan(new RelativeSizeSpan(1.6f), 0, String.valueOf(signinDays).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        clockDayView.setText(dayText);
        // Integer division drops partial minutes, so 150 seconds gives 2 and "2分钟". The span
        // length uses the same expression, so it always covers exactly the digits.
        SpannableString timeText = new SpannableString(watchVideoTime / 60 + "分钟");
        timeText.setSpan(new RelativeSizeSpan(1.4f), 0, String.valueOf(watchVideoTime / 60).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        todayTimeView.setText(timeText);
        SpannableString questionText = new SpannableString(practiceNum + "道");
        questionText.setSpan(new RelativeSizeSpan(1.4f), 0, String.valueOf(practiceNum).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        todayNumView.setText(questionText);
        // For the two totals the span covers the whole string, including the colon in the
        // formatted duration.
        SpannableString allTime = new SpannableString(formatDuration(totalStudyTime));
        allTime.setSpan(new RelativeSizeSpan(1.4f), 0, allTime.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        allTimeView.setText(allTime);
        SpannableString allPractice = new SpannableString(totalPractice + "");
        allPractice.setSpan(new RelativeSizeSpan(1.4f), 0, allPractice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        allNumView.setText(allPractice);
    }

    /**
     * showContent and showLoading toggle the same three views in opposite directions.
     */
    public void showContent()
    {
        titleBar.setVisibility(View.VISIBLE);
        shareLinear.setVisibility(View.VISIBLE);
        linearMore.setVisibility(View.GONE);
    }

    private void showLoading()
    {
        linearMore.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.GONE);
        shareLinear.setVisibility(View.GONE);
    }

    private String formatDuration(int seconds)
    {
        // For example, 3725 seconds gives hour 1 and min 125 / 60 = 2, which formats as "01:02".
        // Leftover seconds are dropped. %02d is only a minimum width, so 100 or more hours print
        // three digits.
        int hour = seconds / 3600;
        int min = seconds % 3600 / 60;

        return String.format("%02d", hour) + ":" + String.format("%02d", min);
    }

    public Bitmap captureScreen(Activity context)
    {
        // Builds the decor view's drawing cache. signImage's on-screen coordinates are then used
        // as offsets into that cache, so the result is just the sign image region. If that region
        // exceeds the cache bounds, Bitmap.createBitmap throws IllegalArgumentException.
        View cv = context.getWindow().getDecorView();
        cv.buildDrawingCache();
        Rect frame = new Rect();
        cv.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Display display = context.getWindowManager()
                .getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int width = outSize.x;
        int height = outSize.y;
        cv.setDrawingCacheEnabled(true);
        int[] local = new int[2];
        signImage.getLocationOnScreen(local);
        // crop the drawing cache to the sign image area
        Bitmap bitmap = Bitmap.createBitmap(cv.getDrawingCache(), local[0], local[1] , signImage.getWidth(), signImage.getHeight());
        // Releases the full-window cache once the crop has been taken.
        cv.destroyDrawingCache();
        return bitmap;
    }

    public void shareToWeChat(int mode, String webpageUrl, String title, String description, int logoId)
    {

        // Availability is checked before anything is built. If WeChat is missing, a message is
        // shown and nothing is sent.
        if(!isWeChatAvailable())
        {
            showMessage("安装微信客户端方可分享");
            return;
        }
        WXMediaMessage msg;
        // Empty title and description mean an image-only share, and webpageUrl then holds a local
        // file path. Otherwise a webpage message is built with a thumbnail from logoId, where 0
        // selects R.drawable.logo.
        if(TextUtils.isEmpty(title) && TextUtils.isEmpty(description))
        {
            // 纯图片分享
            msg = new WXMediaMessage();
            setMediaImage(msg, webpageUrl);
        }
        else
        {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;
            msg = new WXMediaMessage(webpage);
            if(logoId == 0)// use default
            {
                Bitmap bitmap = BitmapFactory.decodeResource(appContext
                        .getResources(), R.drawable.logo);
                msg.setThumbImage(bitmap);
                // The decoded logo bitmap is recycled right after it is attached as the thumbnail.
                bitmap.recycle();
            }
            else
            {
                Bitmap bitmap = BitmapFactory.decodeResource(appContext
                        .getResources(), logoId);
                msg.setThumbImage(bitmap);
                bitmap.recycle();
            }
        }
        // Set in both branches; the image-only case receives empty strings.
        msg.title = title;
        msg.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The send time in milliseconds serves as the transaction id, so each request gets its own
        // value.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Mode 0 sends to a chat session; any other value sends to the timeline.
        req.scene = mode == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    private void setMediaImage(WXMediaMessage msg, String imgPath)
    {
        Bitmap bitmap = null;
        try (FileInputStream in = new FileInputStream(imgPath))
        {
            // If the file is missing, the bitmap stays null and nothing is attached.
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // decodeStream also returns null when the file is not a decodable image. The same early
        // return then applies, and the caller still sends the message with no media object.
        if (bitmap == null)
        {
            return;
        }
        msg.mediaObject = new WXImageObject(bitmap);
        // The thumbnail is scaled to exactly 150×150 whatever the image's aspect ratio. The
        // decoded bitmap is recycled only after both the image object and the thumbnail are built
        // from it.
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150, true));
        bitmap.recycle();
    }


    private boolean isWeChatAvailable()
    {
        // Creates and registers a new API instance with AppKeys.wxAppId on every call. The result
        // is true only when WeChat is installed and also supports the API.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(appContext, null);
        wxapi.registerApp(AppKeys.wxAppId);
        return wxapi.isWXAppInstalled() && wxapi.isWXAppSupportAPI();
    }
}
