/*
 * Plays a vertically paged feed of micro-class videos, one full-screen item per page, with a
 * first-run guide overlay and a periodic study-log heartbeat. onCreate reads the intent's list and
 * start position, builds the RecyclerView with a PagerLayoutManager and starts the timer. The
 * pager listener then binds the shown item's ExoVideoPlayer and either plays the item's stored
 * video code or asks the server for the item's detail. Reaching the last loaded item asks for the
 * next page. List and detail replies come back through onJsonSuccess by request code, while like
 * and share go through VolleyHttpUtil directly; microId, moduleId, currentPosition and player are
 * shared state that these paths read and overwrite.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.HomepageMicroClass;
import com.prisavan.exoplayer.ExoVideoPlayer;
import com.prisavan.view.widget.PagerLayoutManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.MicroClassAdapter;
import listener.PagerListener;
import app.ui.CustomToast;
import app.ui.ShareUtil;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.StudyLogger;
import app.util.VolleyHttpUtil;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 微课堂视频播放
 */

public class MicroclassPlayActivity extends BaseApiActivity implements View.OnClickListener {


    public ImageView closeGuideImg;
    public RecyclerView recyclerView;
    public ArrayList<HomepageMicroClass> microClassList = new ArrayList<>();
    public String microId, moduleId;

    /**
     * Index in microClassList of the page last bound; the detail, like and share paths all read
     * the item at this index.
     */
    public int currentPosition = 0;
    /**
     * Server-reported size of the whole list; stays 0 until a list reply arrives.
     */
    public int totalCount = 0;
    public MicroClassAdapter adapter;
    public String categoryId, type;
    /**
     * Page number of the last list request; it is raised before each request is sent.
     */
    public int pageIndex = 1;
    /**
     * Points to the player inside the page that is currently bound, not to one fixed view.
     */
    public ExoVideoPlayer player;
    public TextView coverImg;
    public View guideLayout;
    public StudyLogger heartbeatTimer;
    /**
     * Runs on StudyLogger's timer and reports for whichever item microId and moduleId name at that
     * tick; ticks are skipped until both ids are non-empty.
     */
    public TimerTask pollTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(microId) && !TextUtils.isEmpty(moduleId)) {
                heartbeatTimer.reportStudyLog(microId, moduleId, "0");
            }
        }
    };
    public PrefsStore prefs;
    public PrefsStore.PrefsEditor prefsEditor;
    public boolean firstPlay;
    public ShareUtil shareUtil;
    public String videoCode;


    @Override
    public void initStatusBar() {
        super.initStatusBar();
        PermissionUtil.setStatusBarLightMode(this, false);
        PermissionUtil.setTransparentStatusBar(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_micro_class_play);
        // readIntentExtras has to run before initViews, because initViews reads firstPlay and
        // hands microClassList to the adapter.
        readIntentExtras(getIntent());
        initViews();
        // heartbeatTimer is assigned before startTimer so that pollTask finds it set when it runs.
        heartbeatTimer = new StudyLogger(context);
        heartbeatTimer.startTimer(pollTask);
    }

    /**
     * 读取页面跳转参数
     *
     * @param intent 新的意图
     */
    public final void readIntentExtras(Intent intent) {
        prefs = new PrefsStore(context, null, 0);
        prefsEditor = prefs.edit();
        // The flag defaults to true, so the guide keeps showing until onClick stores false.
        firstPlay = prefs.getBoolean("FIRST_MICROCLASS_PLAY", true); // 首次播放微课堂
        microId = intent.getStringExtra("ID");
        ArrayList<HomepageMicroClass> remoteMicroClassList = (ArrayList) intent.getSerializableExtra("microclasslist");
        if (remoteMicroClassList != null && remoteMicroClassList.size() > 0) {
            microClassList.addAll(remoteMicroClassList);
        } else {
            // With no list passed, a single item holding only the ID is shown; pageIndex starts at
            // 0 so that the first list request, which increments first, asks for page 1.
            pageIndex = 0;
            ArrayList<HomepageMicroClass> selectuioclassList = new ArrayList<>();
            HomepageMicroClass microClass = new HomepageMicroClass();
            microClass.setId(microId);
            selectuioclassList.add(microClass);
            microClassList.addAll(selectuioclassList);
        }
        // This start index must fall inside microClassList; scrollToPosition at the end of
        // initViews jumps to it.
        currentPosition = intent.getIntExtra("selectpostion", 0);
        categoryId = intent.getStringExtra("categoryId");
        type = intent.getStringExtra("type");
    }

    /**
     * 初始化View
     */
    public final void initViews() {
        guideLayout = findViewById(R.id.guidelayout);
        closeGuideImg = (ImageView) findViewById(R.id.closeguideimg);
        closeGuideImg.setOnClickListener(this);
        if (firstPlay) {
            guideLayout.setVisibility(View.VISIBLE);
        } else {
            guideLayout.setVisibility(View.GONE);
        }
        recyclerView = (RecyclerView) findViewById(R.id.microclassplay_recyclerview);
        adapter = new MicroClassAdapter(context, microClassList);
        PagerLayoutManager pagerLayoutManager = new PagerLayoutManager(
                this, OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(pagerLayoutManager);
        recyclerView.setAdapter(adapter);
        // Release stops the leaving page's player; selected and changed bind the page at
        // currentPosition.
        pagerLayoutManager.setOnViewPagerListener(new PagerListener() {


            @Override
            public void onPageRelease(boolean isNext, int position, View itemView) {
                resetPlayer(itemView);
            }

            @Override
            public void onPageSelected(View itemView) {
                // Binds the item at currentPosition, which is the intent's start index or the last
                // value set by onPageChanged.
                setupPlayerView(currentPosition, itemView);
                microId = microClassList.get(currentPosition).getId();
                moduleId = microClassList.get(currentPosition).getModuleId();
                // An item with no video code gets it from requestMicroDetail; otherwise the stored
                // fields are shown directly. The shown like count is likeNum plus fictStarNum,
                // e.g. 12 + 30 shows 42.
                if (TextUtils.isEmpty(microClassList.get(currentPosition).getVideocode())) {
                    requestMicroDetail();
                } else {
                    player.setVideoUrl(microClassList.get(currentPosition).getVideocode(),
                            microClassList.get(currentPosition).getTitle());
                    player.setLikenum(microClassList.get(currentPosition).getLikeNum() + microClassList.get(currentPosition).getFictStarNum());
                    player.setLikeState(microClassList.get(currentPosition).getIsLike());
                    player.setSharenum(microClassList.get(currentPosition).getShareNum());

                }
            }

            @Override
            public void onPageChanged(int position, boolean isNext, View itemView) {
                // A repeated callback for the page already current is ignored, so its player is
                // not bound and started again.
                if (position == currentPosition) {
                    return;
                }
                currentPosition = position;
                setupPlayerView(currentPosition, itemView);
                microId = microClassList.get(currentPosition).getId();
                moduleId = microClassList.get(currentPosition).getModuleId();
                if (TextUtils.isEmpty(microClassList.get(currentPosition).getVideocode())) {
                    requestMicroDetail();
                } else {
                    player.setVideoUrl(microClassList.get(currentPosition).getVideocode(),
                            microClassList.get(currentPosition).getTitle());
                    player.setLikenum(microClassList.get(currentPosition).getLikeNum() + microClassList.get(currentPosition).getFictStarNum());
                    player.setLikeState(microClassList.get(currentPosition).getIsLike());
                    player.setSharenum(microClassList.get(currentPosition).getShareNum());
                }
                // With a known totalCount, more is fetched only at the last loaded item while
                // fewer than totalCount are loaded: 20 loaded of 25, at position 19, asks for the
                // next page. With totalCount 0, reaching the last item always asks.
                if (0 != totalCount) {
                    if (position == microClassList.size() - 1 && microClassList.size() < totalCount) {
                        pageIndex++;
                        requestMicroClassList();
                    }
                } else {
                    if (position == microClassList.size() - 1) {
                        pageIndex++;
                        requestMicroClassList();
                    }
                }
            }

        });
        recyclerView.scrollToPosition(currentPosition);
    }

    /**
     * 重置播放器
     *
     * @param itemView ItemView
     */
    public final void resetPlayer(View itemView) {
        if (itemView != null) {
            // Uses the released view's own player, because the player field may already point to
            // the new page.
            ExoVideoPlayer player1 = (ExoVideoPlayer) itemView.findViewById(R.id.exoplayer);
            player1.stopPlayer();
        }
    }

    /**
     * 设置播放器
     *
     * @param position 位置
     * @param itemView ItemView
     */
    public final void setupPlayerView(int position, View itemView) {
        if (itemView != null) {
            // Repointing player and coverImg here is what makes PlayerListener, parseMicroDetail
            // and handleLikeResult act on the shown page; the cover stays visible until playback
            // reaches PLAYING.
            player = (ExoVideoPlayer) itemView.findViewById(R.id.exoplayer);
            coverImg = (TextView) itemView.findViewById(R.id.coverimg);
            coverImg.setVisibility(View.VISIBLE);
            setupPlayer();

        }
    }

    /**
     * 设置播放器
     */
    public final void setupPlayer() {
        player.setScaleMode(ExoVideoPlayer.ScaleMode.DEFAULT);
        // A tap only switches between PLAYING and PAUSE; taps in any other state do nothing.
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player.getPlayState() == ExoVideoPlayer.PlayState.PLAYING) {
                    player.pausePlayback();
                } else if (player.getPlayState() == ExoVideoPlayer.PlayState.PAUSE) {
                    player.startPlayback();
                }
            }
        });
        // The listener reads the player and coverImg fields at call time, so it acts on the page
        // bound most recently.
        player.setListener(new PlayerListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
        // The heartbeat is enabled only while the screen is resumed, and onPause disables it, so
        // no study logs are sent while paused.
        if (heartbeatTimer != null) {
            if (!heartbeatTimer.getEnabled()) {
                heartbeatTimer.setEnabled(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
        if (heartbeatTimer != null) {
            if (heartbeatTimer.getEnabled()) {
                heartbeatTimer.setEnabled(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.onHostPause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player, stops the timer and clears messageHandler, so a queued
        // PostShareRunnable does not run after destruction.
        super.onDestroy();
        if (player != null) {
            player.releasePlayer();
        }

        if (heartbeatTimer != null) {
            heartbeatTimer.cancelTimer();
        }

        if (null != messageHandler) {
            messageHandler.removeCallbacksAndMessages(null);
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeguideimg) {
            guideLayout.setVisibility(View.GONE);
            // Storing false keeps the guide hidden on later opens; apply writes in the background.
            prefsEditor.putBoolean("FIRST_MICROCLASS_PLAY", false);
            prefsEditor.apply();
        }
    }

    @Override
    public void onJsonResponse(JSONObject result, int requestCode) {
        super.onJsonResponse(result, requestCode);

    }

    @Override
    public void sendErrorMessage(int requestCode, int code, String message) {
        super.sendErrorMessage(requestCode, code, message);
    }

    @Override
    public void onJsonSuccess(JSONObject result, int requestCode) {
        super.onJsonSuccess(result, requestCode);
        // These codes match the ones passed to requestApiWithIndex in requestMicroClassList and
        // requestMicroDetail.
        switch (requestCode) {
            case 2430280://获取微课堂列表
                ArrayList<HomepageMicroClass> remoteMicroClassList = new ArrayList<>();
                // optInt gives 0 when the field is missing, which sends paging back to asking at
                // every last item.
                totalCount = result.optInt("totalCount");
                if (result.has("list")) {
                    JSONArray array1 = result.optJSONArray("list");
                    for (int i = 0; i < array1.length(); i++) {
                        JSONObject classobject = array1.optJSONObject(i);
                        HomepageMicroClass microclass = new Gson().fromJson(classobject.toString(), HomepageMicroClass.class);
                        remoteMicroClassList.add(microclass);
                    }
                }
                if (remoteMicroClassList.size() > 0) {
                    adapter.appendMicroClasses(remoteMicroClassList);
                    microClassList.addAll(remoteMicroClassList);
                    // Moves one page past the item that triggered loading, e.g. from index 9 to
                    // 10, the first new item when 10 were loaded.
                    currentPosition++;
                    recyclerView.scrollToPosition(currentPosition);
                }
                break;

            case 2430279://获取微课堂视频地址
                parseMicroDetail(result);
                break;
        }
    }

    /**
     * 解析微课堂详情
     *
     * @param result 结果
     */
    public final void parseMicroDetail(JSONObject result) {
        // The detail response is applied only to the item it names; one for an item swiped past
        // is dropped, and that item asks again when it is shown.
        if (!TextUtils.equals(result.optString("id"), microId)) {
            return;
        }
        // Writing the reply into the current item lets a later return to it use the stored video
        // code without another request.
        HomepageMicroClass microClass = microClassList.get(currentPosition);
        String shareImg = result.optString("shareImg");
        String shareTitle = result.optString("shareTitle");
        int likeNum = result.optInt("likeNum");
        int isLike = result.optInt("isLike");
        videoCode = result.optString("videocode");
        String title = result.optString("title");
        moduleId = result.optString("moduleId");
        int fictStarNum = result.optInt("fictStarNum");
        // This local type hides the field type, which only the list request uses.
        String type = result.optString("type");
        int shareNum = result.optInt("shareNum");
        microClass.setIsLike(isLike);
        microClass.setLikeNum(likeNum);
        microClass.setShareImg(shareImg);
        microClass.setShareTitle(shareTitle);
        microClass.setVideocode(videoCode);
        microClass.setModuleId(moduleId);
        microClass.setFictStarNum(fictStarNum);
        microClass.setTypetitle(type);
        microClass.setShareNum(shareNum);
        microClassList.set(currentPosition, microClass);
        // An empty video code leaves the player's source unchanged, but the type and counts below
        // are still updated.
        if (!TextUtils.isEmpty(videoCode)) {
            player.setVideoUrl(videoCode, title);
        }
        player.settypetitle(type);
        player.setLikenum(likeNum + fictStarNum);
        player.setLikeState(isLike);
        player.setSharenum(shareNum);
    }

    /**
     * 获取微课堂详细
     */
    public final void requestMicroDetail() {
        // Sends the microId that the pager set just before, and parseMicroDetail matches the reply
        // back by that id.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("id", microId);
        params.put("definition", "sd");
        requestApiWithIndex(App.apiBaseUrl +
                "/index/getMicroDetail", "获取微课堂视频地址", params, 2430279);
    }

    /**
     * 获取微课堂列表
     */
    public final void requestMicroClassList() {
        // Pages are 10 items each; type is sent only when the intent gave one.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("categoryId", categoryId);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", "10");
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        requestApiWithIndex(App.apiBaseUrl +
                "/index/getMicroClassroomList", "获取微课堂列表", params, 2430280);
    }

    /**
     * 播放监听
     */
    public class PlayerListener implements ExoVideoPlayer.PlayerListener {
        @Override
        public void onPlayStateChanged(ExoVideoPlayer.PlayState playState) {
            // PLAYING hides the cover text; ENDED calls togglePlayback on the current player, and
            // other states change nothing here.
            if (playState == ExoVideoPlayer.PlayState.PLAYING) {
                coverImg.setVisibility(View.GONE);
            } else if (playState == ExoVideoPlayer.PlayState.ENDED) {
                player.togglePlayback();

            }
        }

        @Override
        public void onLikeClick() {
            // Type 0 is the like-button call, the only one whose reply handleLikeResult applies.
            sendLike(0);

        }

        @Override
        public void onShareClick() {
            if (shareUtil == null) {
                shareUtil = new ShareUtil(context);
            }

            shareUtil.setAnchorViewId(R.id.microclassplayactivity);

            String shareUrl = null;
            // The share link depends on the App flags: neither set uses the first host,
            // isPlayerReady uses the second, and isUpgrading alone leaves shareUrl null.
            if (!App.isPlayerReady && !App.isUpgrading) {
                shareUrl = "http://e.microclass.example/app/share/" + microId;
            } else if (App.isPlayerReady) {
                shareUrl = "http://yufa.e.microclass.example/app/share/" + microId;
            }


            // The share image is loaded as a bitmap, and ShareImageTarget shows the share once it
            // is ready.
            Glide.with(context)
                    .load(microClassList.get(currentPosition).getShareImg())
                    .asBitmap()
                    .into(new ShareImageTarget(shareUrl));
            // Sharing also reports type 1 to addLike; handleLikeResult leaves that reply without
            // effect.
            sendLike(1);
        }
    }

    /**
     * 分享图片加载完成后在主线程弹出分享
     */

    public class ShareImageTarget extends SimpleTarget<Bitmap> {
        private final String shareUrl;
        private final String shareTitle = microClassList.get(currentPosition).getShareTitle();

        public ShareImageTarget(String shareUrl) {
            this.shareUrl = shareUrl;
        }


        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
            // Queued on messageHandler, which onDestroy clears, so a share still pending at
            // destroy is dropped.
            messageHandler.post(new PostShareRunnable(this, resource));
        }
    }

    /**
     * 发送点赞
     *
     * @param type 1:分享调用点赞  0:点赞调用点赞
     */
    public final void sendLike(int type) {
        // The item object is taken now, so the reply updates this same object even if the user
        // swipes before it arrives.
        HomepageMicroClass microClass = microClassList.get(currentPosition);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("id", microClass.getId());
        params.put("type", type + "");

        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/index/addLike",
                "微课堂视频点赞", params, response -> handleLikeResult(type, microClass, response),
                error -> onRequestError(error));
    }

    /**
     * 处理点赞结果
     *
     * @param type       1:分享调用点赞  0:点赞调用点赞
     * @param microClass 微课
     * @param response   返回的响应
     */
    private void handleLikeResult(int type, HomepageMicroClass microClass, String response) {
        // Only like-button replies change state; replies to share-triggered calls are ignored.
        if (type == 0) {
            try {
                JSONObject result = new JSONObject(response);
                if (result.optInt("errcode") == 0) {
                    // Toggles the like and its count: isLike 0 with likeNum 12 becomes 1 and 13;
                    // isLike 1 with 13 becomes 0 and 12.
                    if (microClass.getIsLike() == 0) {
                        microClass.setIsLike(1);
                        microClass.setLikeNum(microClass.getLikeNum() + 1);
                    } else if (microClass.getIsLike() == 1) {
                        microClass.setIsLike(0);
                        microClass.setLikeNum(microClass.getLikeNum() - 1);
                    }

                    // Compares by reference, so the player is updated only while the liked item is
                    // still current; otherwise only the object changes, and it shows when that
                    // page is bound again.
                    if (microClassList.get(currentPosition) == microClass) {
                        player.setLikeState(microClass.getIsLike());
                        player.setLikenum(microClass.getLikeNum() + microClass.getFictStarNum());
                        microClassList.set(currentPosition, microClass);
                    }
                } else {
                    CustomToast.makeToast(context, result.optString("errmsg"), Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Failures of both like and share-triggered addLike calls show the same network error.
     */
    private void onRequestError(VolleyError error) {
        showNetworkError();
    }

    /**
     * 设置分享内容
     */

    public class PostShareRunnable implements Runnable {
        /**
         * Holds the target so run can read the share link and title fixed when the share was
         * started.
         */
        private final ShareImageTarget target;
        private final Bitmap bitmap;

        public PostShareRunnable(ShareImageTarget target, Bitmap bitmap) {
            this.target = target;
            this.bitmap = bitmap;
        }


        @Override
        public void run() {
            // Uses the share title of the item that was current when the share image was requested.
            shareUtil.showShare(target.shareUrl,
                    target.shareTitle, "", bitmap);
        }
    }
}
