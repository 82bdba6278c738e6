/*
 * Plays one short video with its details and a short recommendation list, and shares it to WeChat.
 * On creation it reads the category and video id from the intent, loads the video detail into the
 * header views and player, and in parallel converts the category into a master id, which triggers
 * the recommendation request whose results fill the list. Tapping a recommended item reloads the
 * detail for that item's key in the same player. Once a detail has set videoKeyId and videoTitle,
 * the player's share button opens a bottom dialog whose two options build a WeChat webpage message
 * for a chat or for the timeline.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.HomeShortVideoData;
import com.prisavan.bean.ShortVideoDetailData;
import com.prisavan.exoplayer.OrientationMonitor;
import com.prisavan.exoplayer.ShortVideoPlayerView;
import com.prisavan.view.StatusBarHeightView;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ShortVideoAdapter;
import app.config.WechatConfig;
import app.player.ShortVideoActivity;
import app.ui.CustomToast;

import app.util.DebouncedClickListener;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

/**
 * 名称：短视频播放
 */

public class ShortVideoPlayActivity extends ShortVideoActivity implements ShortVideoPlayerView.PlayerCallback, View.OnClickListener {
    /**
     * Its share button calls onShareClick, and its orientation changes reach onOrientationChanged
     * through the activity.
     */
    public ShortVideoPlayerView playerView;
    /**
     * playCountView, timeView, courseTitleView, titleView and describeView are filled by
     * bindVideoDetail; openView and closeView toggle describeLayout.
     */
    public TextView courseTitleView,playCountView, timeView,titleView, openView, describeView, closeView;
    public RelativeLayout describeLayout;
    public StatusBarHeightView statusBarView;
    public ShortVideoAdapter videoAdapter;
    public ListView listView;
    /**
     * videoId and categoryId come from the intent extras "id" and "categoryId", masterId from the
     * id conversion response, and videoKeyId and videoTitle from the latest detail shown, which
     * the share dialog reads.
     */
    public String videoId, categoryId, masterId, videoKeyId,videoTitle;
    /**
     * Set to 1 at start and stepped back on request failure, never below 1.
     */
    public int page;
    /**
     * Backs both the adapter and the item click handler, so click positions index this same list;
     * recommendations are appended to it and it is not cleared here.
     */
    public List<HomeShortVideoData.DataBean> videoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video_play);
        initView();
    }

    /**
     * Binds views and listeners before any request starts, so responses always find their views
     * ready.
     */
    public void initView() {
        statusBarView = (StatusBarHeightView) findViewById(R.id.main_view_background);
        playerView = findViewById(R.id.exo_video_player);
        playerView.setPlayerCallback(this);
        courseTitleView = findViewById(R.id.exam_course_title_iv);
        playCountView = findViewById(R.id.id_tv_number);
        timeView = findViewById(R.id.idt_tv_time);
        titleView = findViewById(R.id.id_tv_title);
        openView = findViewById(R.id.open_tv);
        openView.setOnClickListener(this);
        closeView = findViewById(R.id.close_tv);
        closeView.setOnClickListener(this);
        describeView = findViewById(R.id.id_tv_describe);
        describeLayout = findViewById(R.id.describe_layout);
        listView = findViewById(R.id.listview);
        videoAdapter = new ShortVideoAdapter(context);
        listView.setAdapter(videoAdapter);
        listView.setEmptyView(findViewById(R.id.no_data));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only items with a non-empty key load anything; the description is collapsed
                // first so the new video starts with just the open button showing.
                if(videoList.get(position).getAdvoKeyid() != null && !videoList.get(position).getAdvoKeyid().isEmpty()){
                    describeLayout.setVisibility(View.GONE);
                    openView.setVisibility(View.VISIBLE);
                    requestVideoDetail(videoList.get(position).getAdvoKeyid());
                }
            }
        });
        // Both request chains start here: the detail load runs only when the id extra is
        // non-empty, while the id conversion always runs and leads on to the recommendations.
        if (getIntent() != null) {
            page = 1;
            videoList = new ArrayList<HomeShortVideoData.DataBean>();
            categoryId = getIntent().getStringExtra("categoryId");
            videoId = getIntent().getStringExtra("id");
            requestChangeExam();
            if (!TextUtils.isEmpty(videoId)) {
                requestVideoDetail(videoId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // open_tv and close_tv are opposites: one shows describeLayout and hides the open button,
        // the other reverses that.
        if(id == R.id.open_tv){
            describeLayout.setVisibility(View.VISIBLE);
            openView.setVisibility(View.GONE);
        }else if(id == R.id.close_tv){
            describeLayout.setVisibility(View.GONE);
            openView.setVisibility(View.VISIBLE);
        }
    }

    //视频相关推荐
    public void requestRelatedVideos(String masterId, boolean canCancel) {
        // The request sends the activity's videoId field under "id", and its reply is routed by
        // request code 38884689 in onJsonSuccess.
        HashMap<String, String> map = new HashMap<>();
        map.put("id", videoId);
        doRequest(App.videoApiUrl + "/video/videoEsList", "某个视频相关推荐", map, 38884689, canCancel, true);
    }

    //请求短视频详情
    public void requestVideoDetail(String videoId) {
        // The reply goes to parseVideoDetail and any network failure to onNetworkError, so this
        // call never touches the page counter.
        HashMap<String, String> map = new HashMap<>();
        map.put("market", App.channelName);
        map.put("id", videoId);
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(),
                App.videoApiUrl + "/video/info", "获取短视频接口", map,
                response -> parseVideoDetail(response), error -> onNetworkError(error));
    }

    //解析短视频详情
    private void parseVideoDetail(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            // optInt returns 0 when errcode is absent, so a reply without errcode is also treated
            // as success; the same text is then parsed a second time by Gson into the typed bean.
            if (obj.optInt("errcode") == 0) {
                Gson gson = new Gson();
                ShortVideoDetailData shortVideoDetailData = gson.fromJson(result, ShortVideoDetailData.class);
                if (shortVideoDetailData != null && shortVideoDetailData.getData() != null) {
                    bindVideoDetail(shortVideoDetailData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires getData() to be non-null, which parseVideoDetail checks before calling.
     */
    public void bindVideoDetail(ShortVideoDetailData shortVideoDetailData) {
        playCountView.setText(shortVideoDetailData.getData().getAdvoFlow() + "次播放");
        // Keeps only the text before the first space, so a value "X Y" shows as "X"; a null or
        // space-free value is shown as it is.
        if(shortVideoDetailData.getData().getAdvoCaTime() != null && shortVideoDetailData.getData().getAdvoCaTime().contains(" ")){
            timeView.setText(shortVideoDetailData.getData().getAdvoCaTime().split(" ")[0]);
        }else {
            timeView.setText(shortVideoDetailData.getData().getAdvoCaTime());
        }
        // The two level names are joined with no separator.
        courseTitleView.setText(shortVideoDetailData.getData().getTwoLevelName()+shortVideoDetailData.getData().getTypelevelname());
        titleView.setText(shortVideoDetailData.getData().getAdvoTitle());
        // With an empty summary the open button is hidden, leaving no way to expand the
        // description.
        if(TextUtils.isEmpty(shortVideoDetailData.getData().getAdvoSummary())){
            openView.setVisibility(View.GONE);
        }else {
            openView.setVisibility(View.VISIBLE);
            describeView.setText(shortVideoDetailData.getData().getAdvoSummary());
        }
        // Stored for the share dialog, which builds its link from videoKeyId and uses videoTitle
        // as the message title.
        videoKeyId = shortVideoDetailData.getData().getAdvoKeyid();
        videoTitle = shortVideoDetailData.getData().getAdvoTitle();
        // Shows the cover, enables the share button and disables fullscreen before starting
        // playback of the detail's URL.
        playerView.setCoverUrl(shortVideoDetailData.getData().getAdvoGraphic()).setShareVisible(true)
                .setFullscreenEnabled(false).playUrlDefault(shortVideoDetailData.getData().getAdvoUrl(),shortVideoDetailData.getData().getAdvoTitle());
    }

    @Override
    public ShortVideoPlayerView getVideoView() {
        return playerView;
    }

    @Override
    public void onShareClick() {
        // Before any detail has loaded, videoKeyId is null and the share click does nothing.
        if(videoKeyId != null && !videoKeyId.isEmpty()) {
            showShareDialog();
        }
    }

    @Override
    public void onPlayStateChanged(ShortVideoPlayerView.PlayState state) {

    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Applied after super so these status bar settings override the base ones.
        PermissionUtil.setStatusBarLightMode(this, false);
        PermissionUtil.setTransparentStatusBar(this);
    }

    @Override
    public void onOrientationChanged(OrientationMonitor.ScreenOrientation screenOrientation) {
        // In landscape the status bar and the spacer view that stands in for its height are both
        // hidden; in portrait both come back.
        if (screenOrientation == OrientationMonitor.ScreenOrientation.LANDSCAPE) {
            PermissionUtil.setStatusBarVisible(this, false);
            PermissionUtil.setTransparentStatusBar(this);
            statusBarView.setVisibility(View.GONE);
        } else {
            PermissionUtil.setStatusBarVisible(this, true);
            PermissionUtil.setTransparentStatusBar(this);
            statusBarView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the player is locked, back is ignored; otherwise landscape returns to portrait
        // before a second press finishes the activity.
        if (playerView.getIsLock()) {
        } else {
            if (playerView != null && playerView.isLandscapeMode()) {
                playerView.setPortraitMode(true);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRequestFailed(int reqcode) {
        // Rolls back the page counter on failure but keeps it at 1 or above, then closes any
        // progress dialogs.
        if (page > 1) {
            page--;
        }
        dismissDialogs();
    }

    @Override
    public void onRequestError(int status) {
        if (page > 1) {
            page--;
        }
        dismissDialogs();
    }

    @Override
    public void onJsonSuccess(JSONObject response, int reqCode) {
        switch (reqCode) {
            // The converted MasterId is passed on to the recommendation request, chaining the two
            // calls.
            case 2430290://考试号id转换
                masterId = response.optString("MasterId");
                requestRelatedVideos(masterId, true);
                break;
            case 38884689://视频推荐
                if(response.has("videoList")) {
                    JSONArray array = response.optJSONArray("videoList");
                    // Stops after index 2, so at most three recommendations are added per reply; a
                    // ten-item array adds items 0, 1 and 2.
                    for (int i = 0; i < array.length(); i++) {
                        HomeShortVideoData.DataBean dataBean = new Gson().fromJson(array.optJSONObject(i).toString(),
                                HomeShortVideoData.DataBean.class);
                        videoList.add(dataBean);
                        if (i == 2) {
                            break;
                        }
                    }
                }
                // The adapter is refreshed even when the reply had no videoList.
                videoAdapter.setVideos(videoList);
                break;
            default:
                // Codes not handled here go to the parent activity.
                super.onJsonSuccess(response, reqCode);
                break;
        }
    }

    //考试号id转换
    public void requestChangeExam() {
        HashMap<String, String> map = new HashMap<>();
        map.put("categoryId", categoryId);
        map.put("type", "1");
        // Request code 2430290 routes the reply to the conversion branch of onJsonSuccess.
        doRequest(App.apiUrl + "/userInfo/changeExamId", "考试号id转换", map, 2430290, true, true);
    }

    // 展示分享视频弹窗
    public void showShareDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_video_share, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView friendView = view.findViewById(R.id.id_tv_friend);
        TextView friendCircleView = view.findViewById(R.id.id_tv_circle_of_friends);
        // The share link is built from videoKeyId, which onShareClick checks is non-empty before
        // this dialog can open.
        final String shareUrl = "https://www.shortvideo.example/v/"+videoKeyId+".html";
        friendView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Both options pass an empty description, resId 0 and no image, so shareWebpage
                // uses its default icon thumbnail; the first argument 0 picks a chat, 1 the
                // timeline.
                shareWebpage(0, shareUrl,videoTitle ,
                        "", 0,  null);
            }
        });
        friendCircleView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                shareWebpage(1, shareUrl,videoTitle ,
                        "", 0,  null);
            }
        });

        Window win = dialog.getWindow();
        if (null != win) {
            win.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = win.getAttributes();
            // Anchors the dialog to the bottom at the full display width over a grey background.
            lp.gravity = Gravity.BOTTOM;
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            lp.width = wm.getDefaultDisplay().getWidth();
            win.setAttributes(lp);
            win.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        }
    }

    public boolean isWeChatInstalled() {
        // Registers a fresh API instance with the configured id only to ask whether WeChat is
        // installed.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(WechatConfig.reservedPath1);
        return wxApi.isWXAppInstalled();
    }

    /**
     * Treats imageUrl as a local file path; if the file is missing or cannot be decoded, msg is
     * left without media or thumbnail.
     */
    public void attachImageThumb(WXMediaMessage msg, String imageUrl) {
        Bitmap image = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imageUrl);
            image = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (image == null) {
            return;
        }
        WXImageObject imageObject = new WXImageObject(image);
        msg.mediaObject = imageObject;

        // The thumbnail is a separate 150 by 150 scaled copy, so the full image can be recycled
        // afterwards.
        Bitmap imageThumb = Bitmap.createScaledBitmap(image, 150, 150, true);
        msg.setThumbImage(imageThumb);
        image.recycle();
    }

    public void shareWebpage(int flag, String url,
                             String title, String description, int resId, Bitmap image) {
        // Without WeChat installed an error message is shown and nothing is sent.
        if (!isWeChatInstalled()) {
            showErrorMessage("安装微信客户端方可分享");
            return;
        }

        WXMediaMessage msg = null;

        // With both title and description empty the url is read as an image file path and sent as
        // an image message instead of a webpage.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            msg = new WXMediaMessage();
            attachImageThumb(msg, url);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            // 设置默认缩略图
            if (resId == 0 && image == null) {
                Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.applog);
                thumb = applyWhiteBackground(thumb);
                msg.setThumbImage(thumb);
                thumb.recycle();
            } else if (image != null) {
                msg.setThumbImage(image);
                image.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), resId);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }

        msg.title = title;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag for the request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Any flag other than 0 sends to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        // Sent through the static wxApi on BaseApiActivity, not the instance created in
        // isWeChatInstalled.
        BaseApiActivity.wxApi.sendReq(req);
    }

    // 将图标背景变成白色
    public Bitmap applyWhiteBackground(Bitmap source) {
        // Returns a new opaque bitmap of the same size where each pixel is blended over white, so
        // transparent areas become white.
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int pixelIndex = 0;
        // Pixels are stored row by row, matching the layout Bitmap.createBitmap expects with
        // stride equal to width.
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x, ++pixelIndex) {
                pixels[pixelIndex] = blendPixelWithWhite(source.getPixel(x, y));
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
    public int blendPixelWithWhite(int pixelColor) {
        int alpha = Color.alpha(pixelColor);
        int red = Color.red(pixelColor);
        int green = Color.green(pixelColor);
        int blue = Color.blue(pixelColor);
        // 混合颜色 (基于alpha值)
        red = blendChannel(red, alpha);
        green = blendChannel(green, alpha);
        blue = blendChannel(blue, alpha);
        // Alpha is dropped, so the result is always fully opaque.
        return Color.rgb(red, green, blue);
    }
    public int blendChannel(int foreground, int alpha) {
        int background = 255; // 白色背景
        // Weighted average of the channel and white by alpha: foreground 0 at alpha 128 gives (0 +
        // 255 * 127) / 255 = 127, alpha 255 keeps the channel and alpha 0 gives 255.
        int blendedChannel = (foreground * alpha + background * (255 - alpha)) / 255;
        return blendedChannel <= 255 ? blendedChannel : 255;
    }

    private void onNetworkError(VolleyError volleyError) {
        // Only a long toast is shown; labels and the player keep their previous contents.
        CustomToast.makeToast(context, "网络异常,请检查网络设置。", Toast.LENGTH_LONG).show();
    }
}
