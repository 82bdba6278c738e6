/*
 * Shows an about page with a self-scrolling three-card carousel, an intro video player, a
 * course-purchase link and a WeChat mini-program share button. onCreate builds every view and
 * listener through initViews, which ends in setupCarousel. setupCarousel starts a one-thread
 * scheduled pool that scrolls the list on the UI thread, and onDestroy shuts that pool down. The
 * player's resume, pause and release calls follow the activity lifecycle. Orientation callbacks
 * from the player hide the page chrome in landscape and bring it back in portrait.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.adapter.AboutMineAdapter;
import cn.talnono.R;
import app.config.WechatConfig;
import app.ui.CustomToast;
import app.util.DebouncedClickListener;
import app.util.PermissionUtil;

import com.prisavan.App;
import com.prisavan.bean.AboutMineData;
import com.prisavan.exoplayer.ExoVideoPlayerAboutMine;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationMonitor;
import com.prisavan.view.RecyclerViewLinearLayoutManager;
import com.prisavan.view.StatusBarHeightView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AboutMineActivity extends BaseApiActivity implements ExoVideoView.VideoListener {

    //轮播的View_Demo
    private RecyclerView recyclerView;
    //智能面试系统---系统介绍视频播放View
    private ExoVideoPlayerAboutMine aboutMinePlayer;
    //视频地址URL
    private String
            videoUrl = "https://video.example/Act-ss-mp4-ld/6e11e883736f437abea0ba1f3fd14730/2.%20%E5%90%AF%E6%98%8E%E5%AD%A6%E8%8B%91%E6%99%BA%E8%83%BD%E5%AD%A6%E4%B9%A0%E7%B3%BB%E7%BB%9F%E7%B3%BB%E7%BB%9F%E4%BB%8B%E7%BB%8D.mp4";
    //轮播数据集合
    private List<AboutMineData> dataList;
    // 轮播的Adapter_Demo
    private AboutMineAdapter adapter;
    //播放的按钮
    private ImageView playButtonImage;
    //视频第一帧的View
    private ImageView topBgImage;
    //播放页面的布局
    private RelativeLayout playLayout;
    //标题栏的View布局
    private RelativeLayout titleLayout;
    //状态栏
    private StatusBarHeightView statusBarView;
    //activity的滚动View布局
    private ScrollView scrollView;

    /**
     * Composites the bitmap over a white background pixel by pixel and returns a new, fully opaque
     * ARGB_8888 bitmap, or null for a null input; the share thumbnail uses it so that transparent
     * areas of the logo become white.
     */
    public Bitmap fadeBitmap(Bitmap originalBitmap) {
        if (originalBitmap == null) {
            return null;
        }

        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        int[] pixels = new int[width * height];

        // The pixel array is filled row by row (y outer, x inner), which is the row-major order
        // createBitmap expects for a stride equal to the width.
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[index] = fadeColor(originalBitmap.getPixel(x, y));
                index++;
            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Color.rgb always sets alpha to 255, so the alpha value is used only to weight the channels.
     */
    private int fadeColor(int color) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // 调整 RGB 通道
        red = blendChannel(red, alpha);
        green = blendChannel(green, alpha);
        blue = blendChannel(blue, alpha);


        return Color.rgb(red, green, blue);
    }

    /**
     * Mixes one channel with white in proportion to alpha, using integer division. For example,
     * channel 100 at alpha 128 gives 100*128/255 = 50, plus 255-128 = 127, which is 177. Alpha 0
     * gives pure white (255), and alpha 255 leaves the channel unchanged.
     */
    private int blendChannel(int colorChannel, int alpha) {
        int white = 255;
        int result = (colorChannel * alpha / 255) + white - alpha;
        return Math.min(result, 255);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is set on the window before super.onCreate and setContentView,
        // so the display stays awake while the video plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_mine);
        initViews();

    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.bktkrl);
        //标题栏的View
        titleLayout = (RelativeLayout) findViewById(R.id.id_rl_title);
        //状态栏高度的View
        statusBarView = (StatusBarHeightView) findViewById(R.id.main_view_background);
        //滚动布局的View
        scrollView = (ScrollView) findViewById(R.id.id_scroll);
        //视频播放器的布局
        playLayout = (RelativeLayout) findViewById(R.id.id_rl_play);
        //视频第一帧图片
        topBgImage = (ImageView) findViewById(R.id.id_about_mine_top_bom_bg);
        //视频播放器
        aboutMinePlayer = (ExoVideoPlayerAboutMine) findViewById(R.id.exo_video_player);
        playButtonImage = (ImageView) findViewById(R.id.id_image_play_btn);
        findViewById(R.id.iv_back).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
        //播放按钮添加点击事件
        topBgImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Tapping the first-frame image swaps it for the player layout, hides the play
                // icon and starts streaming videoUrl. Nothing here switches the views back.
                topBgImage.setVisibility(View.INVISIBLE);
                playLayout.setVisibility(View.VISIBLE);
                playButtonImage.setVisibility(View.GONE);
                aboutMinePlayer.playUrl(videoUrl, "");

            }
        });
        //初始化轮播的数据集合
        dataList = new ArrayList<>();
        //购课跳转
        findViewById(R.id.id_image_to_buy).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(context, VIPCoursesActivity.class);
                // Opening the course page requires a selected category, whose id is passed as the
                // "CateID" extra.
                intent.putExtra("CateID", App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                context.startActivity(intent);
            }
        });
        findViewById(R.id.examination_encyclopedia_content_home_share).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                shareToWeChat();

            }
        });
        //初始化轮播
        setupCarousel();
    }

    /**
     * Creates a fresh WeChat API instance on each call and registers it with accessToken before
     * asking whether the WeChat app is installed.
     */
    private boolean isWeChatInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(accessToken);
        return api.isWXAppInstalled();
    }

    /*
     * 初始化轮播的数据集合并开启自动滚动
     */
    private void setupCarousel() {

        // The carousel data is fixed: three cards with indices 0 to 2, and the middle card starts
        // out chosen.
        AboutMineData aboutMineData = new AboutMineData();
        aboutMineData.setIndex(0);
        aboutMineData.setTitle("智能学习平台");
        aboutMineData.setContent("依托大数据分析系统，通过算法针对性出题，提高考试 通过率");
        dataList.add(aboutMineData);

        AboutMineData aboutMineData2 = new AboutMineData();
        aboutMineData2.setIndex(1);
        aboutMineData2.setChoose(true);
        aboutMineData2.setTitle("自主研发直播平台");
        aboutMineData2.setContent("依托大数据分析系统，通过算法针对性出题，提高考试通过率");
        dataList.add(aboutMineData2);

        AboutMineData aboutMineData3 = new AboutMineData();
        aboutMineData3.setIndex(2);
        aboutMineData3.setTitle("AI个性化智能题库");
        aboutMineData3.setContent("智能判断学院水平，精准推荐题型题量，提升学习效率");
        dataList.add(aboutMineData3);

        adapter = new AboutMineAdapter(context, dataList);
        // 0 为水平方向
        final RecyclerViewLinearLayoutManager linearLayoutManager = new RecyclerViewLinearLayoutManager(this, 0, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        //初始化RecyclerView的第一个数据默认位于中间位置,要对数据集合的长度进行设置防止数据溢出
        recyclerView.scrollToPosition(dataList.size() * 10);
        //根据参考View推动Recycler移动到居中
        new PagerSnapHelper().attachToRecyclerView(recyclerView);

        // Runs only when scrolling stops (state 0, idle). It marks the card after the first
        // visible one as chosen. For example, first visible position 31 gives 31 % 3 = 1, so item
        // 2 is chosen. Index 2 wraps to item 0.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // 在静止时候找到正在显示的位置
                if (newState == 0) {
                    // 1.拿到位置
                    int position = linearLayoutManager.findFirstVisibleItemPosition();
                    // 2.进行取模操作拿到真实的position
                    int index = position % dataList.size();
                    //让轮播的图片自动切换
                    int itemIndex = 0;
                    if (index == 2) {
                        itemIndex = 0;
                    } else {
                        itemIndex = index + 1;
                    }
                    for (int i = 0; i < dataList.size(); i++) {
                        if (itemIndex == i) {
                            dataList.get(i).setChoose(true);
                        } else {
                            dataList.get(i).setChoose(false);
                        }
                    }
                    // Redraws every card because the chosen flag can change on all three items.
                    adapter.notifyDataSetChanged();

                }
            }
        });
        //开启线程池进行滚动Recycler
        pool = Executors.newScheduledThreadPool(1);
        // The pool's thread ticks every 2 seconds after a 1-second delay; each tick scrolls the
        // list on the main thread, and the pool is shut down when the page is destroyed.
        final Runnable scrollStep = new Runnable() {
            @Override
            public void run() {
                // currentIndex holds the first visible position from the previous tick. If the
                // list has not moved since then, the step jumps two positions instead of one.
                if (currentIndex == linearLayoutManager.findFirstVisibleItemPosition()) {
                    recyclerView.smoothScrollToPosition(linearLayoutManager.findFirstVisibleItemPosition() + 2);
                } else {
                    recyclerView.smoothScrollToPosition(linearLayoutManager.findFirstVisibleItemPosition() + 1);
                }
                currentIndex = linearLayoutManager.findFirstVisibleItemPosition();
            }
        };
        // The scroll step is posted through runOnUiThread because the pool's own thread must not
        // touch the RecyclerView.
        pool.scheduleAtFixedRate(() -> runOnUiThread(scrollStep), 1000, 2000, TimeUnit.MILLISECONDS);
    }

    //滚动Recycler的线程池
    private ScheduledExecutorService pool;

    //当前滚动的下标
    private int currentIndex = 0;


    /**
     * 分享到微信
     */
    public void shareToWeChat() {
        // 检查是否安装了微信
        if (!isWeChatInstalled()) {
            // Without WeChat installed, the method shows a toast and stops before building any
            // message.
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        // The shared card opens a released mini-program page; WechatConfig.shareUrl is used as the
        // mini-program's userName.
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = "http://www.qq.com"; // 分享链接（Web地址）
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE; // 分版本，0 正式，1 测试，2 体验
        miniProgram.userName = WechatConfig.shareUrl; // 小程序原始ID
        miniProgram.path = "group_me/pages/aboutBK/aboutBK"; // 小程序页面路径
        // 创建消息实体
        WXMediaMessage msg = new WXMediaMessage(miniProgram);

        // 设置标题、描述和缩略图
        msg.title = "1分钟带你了解启明学苑"; // 标题
        msg.description = ""; // 描述为空字符串
        // 创建缩略图Bitmap
        Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.about_mine_logo);
        // The logo is flattened onto white by fadeBitmap, then scaled to a 200x200 thumbnail.
        originalBitmap = fadeBitmap(originalBitmap);
        // 设置微信分享缩略图：调整为200x200大小
        int thumbSize = 200; // 缩略图大小
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(originalBitmap, thumbSize, thumbSize, true);
        msg.setThumbImage(thumbBitmap);
        // 释放资源
        thumbBitmap.recycle();
        // 创建请求对象
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id that tags this send
        // request.
        req.transaction = String.valueOf(System.currentTimeMillis()); // 唯一标识请求
        req.message = msg; // 设置消息内容

        // The message is sent to a chat session; wxApi is the activity's shared API handle.
        req.scene = SendMessageToWX.Req.WXSceneSession; // 分享到好友

        // 发送请求
        wxApi.sendReq(req);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != aboutMinePlayer) {
            aboutMinePlayer.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != aboutMinePlayer) {
            aboutMinePlayer.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != aboutMinePlayer) {
            // Stopping the page pauses playback, on top of the onPause call the player already
            // received.
            aboutMinePlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow cancels the repeating scroll task so it no longer posts to a destroyed
        // activity; the null check covers a pool that was never created.
        if (null != pool) {
            pool.shutdownNow();
        }
        if (null != aboutMinePlayer) {
            aboutMinePlayer.releasePlayer();
        }
    }

    @Override
    public void onScreenOrientationChanged(OrientationMonitor.ScreenOrientation orientation) {
        // Landscape hides the status bar, title bar and scroll content so only the player area
        // remains. Portrait shows those views again and restores the light status bar mode.
        if (orientation == OrientationMonitor.ScreenOrientation.LANDSCAPE) {
            PermissionUtil.setStatusBarLightMode(this, false);
            PermissionUtil.setStatusBarVisible(this, false);
            statusBarView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
        } else {
            PermissionUtil.setStatusBarLightMode(this, true);
            statusBarView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);

        }
    }
}
