/*
 * Shows a prize wheel built from a DrawDetailBean passed in the intent and runs one draw per tap.
 * onCreate reads the intent and then builds the wheel. A tap on the go button or on the wheel's
 * own start control calls startDraw, which posts a draw record to the server and, on success,
 * spins the wheel towards the returned index. When the spin ends, showResult opens
 * DrawToastActivity with the outcome and this screen closes. One server code makes it refetch the
 * details, download each prize image and rebuild the wheel, and the spinning flag shared by all
 * these paths blocks overlapping draws.
 */
package com.prisavan.activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.prisavan.App;
import com.prisavan.bean.DrawDetailBean;
import com.prisavan.view.luckydraw.WheelSurfView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;
import listener.RotateListener;
import app.util.DensityUtil2;
import app.util.FileUtils;
import app.util.VolleyHttpUtil;

public class DrawActivity extends BaseApiActivity implements View.OnClickListener {
    /**
     * Supplies the prizes, the remaining draw count and the icon paths. setupWheel reads it before
     * any network reply, and parseDrawDetail replaces it wholesale.
     */
    public DrawDetailBean drawDetail;
    public RelativeLayout drawLayout;
    public WheelSurfView wheelView;
    //判断是在转动中还是停止状态
    public boolean spinning = false;
    /**
     * Wheel icons in the same order as the prize list; setupWheel replaces the list and loadImages
     * clears it.
     */
    public List<Bitmap> bitmaps = new ArrayList<>();
    public String liveId;
    // 奖品位置
    public int prizeIndex = -1;
    /**
     * Alternating slice colours, 15 entries. setupWheel copies the first N for N prizes, so the
     * prize count must not exceed 15.
     */
    public Integer[] sliceColors = {Color.parseColor("#ffffff"), Color.parseColor("#fff5de")
            , Color.parseColor("#ffffff"), Color.parseColor("#fff5de")
            , Color.parseColor("#ffffff"), Color.parseColor("#fff5de")
            , Color.parseColor("#ffffff"), Color.parseColor("#fff5de")
            , Color.parseColor("#ffffff"), Color.parseColor("#fff5de")
            , Color.parseColor("#ffffff"), Color.parseColor("#fff5de")
            , Color.parseColor("#ffffff"), Color.parseColor("#fff5de"), Color.parseColor("#ffffff")};
    /**
     * Counts finished image requests, successes and failures alike. At the prize count the wheel
     * is rebuilt.
     */
    public int loadedCount = 0;
    /**
     * One local file path per prize, index-aligned with the prize list. loadImages fills every
     * slot with the default image first, so a failed download still leaves a usable path.
     */
    public List<String> imagePaths = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_draw);
        {   //窗口宽度铺满屏幕并居中
            // Stretches the activity window to the display width and centres it.
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.width = display.getWidth();
            p.gravity = Gravity.CENTER;
            getWindow().setAttributes(p);
        }

        // Order matters: setupWheel needs drawDetail from readIntent and wheelView from initViews.
        readIntent(getIntent());
        initViews();
        setupWheel();
    }

    public final void readIntent(Intent in) {
        // The bean extra must be present, because setupWheel reads its prize list straight away.
        drawDetail = (DrawDetailBean) in.getSerializableExtra("drawdetailbean");
        liveId = in.getStringExtra("liveId");
    }

    public final void initViews() {
        drawLayout = (RelativeLayout) findViewById(R.id.draw_layout);

        wheelView = (WheelSurfView) findViewById(R.id.wheelSurfView);

        findViewById(R.id.close_iv_draw_layout).setOnClickListener(this);
        findViewById(R.id.go_draw_iv).setOnClickListener(this);

        // The wheel's start control and the go button both end in startDraw, so both pass the same
        // spinning guard.
        wheelView.setRotateListener(new RotateListener() {
            @Override
            public void onRotateEnd(int what, String reward) {
                // Clears the guard, opens the result screen for prizeIndex, then leaves this
                // screen.
                spinning = false;
                showResult();
                onBackPressed();
            }

            @Override
            public void onStartClick(ImageView goImageView) {
                startDraw();
            }

            @Override
            public void onRotating(ValueAnimator animator) {

            }
        });
    }

    public final void setupWheel() {
        // Builds one colour, title and icon per prize, with index i matching prize i. Icons are
        // decoded from the paths in getDrawurllist, so that list needs at least as many entries as
        // there are prizes. After loadImages it is set to imagePaths.
        Integer[] colors = new Integer[drawDetail.getPrizeList().size()];
        String[] rewards = new String[drawDetail.getPrizeList().size()];

        bitmaps = new ArrayList<>();
        for (int i = 0; i < drawDetail.getPrizeList().size(); i++) {
            colors[i] = sliceColors[i];
            rewards[i] = drawDetail.getPrizeList().get(i).getTitle();
            // decodeFile returns null for a path it cannot decode; the entry is added either way,
            // which keeps icon positions aligned with prizes.
            Bitmap bkwLitpic2 = BitmapFactory.decodeFile(drawDetail.getDrawurllist().get(i));
            bitmaps.add(bkwLitpic2);
        }

        bitmaps = WheelSurfView.prepareBitmaps(bitmaps);
        WheelSurfView.Builder config = new WheelSurfView.Builder()
                .setColors(colors)
                .setTitles(rewards)
                .setIcons(bitmaps)
                .setType(1)
                .setCount(drawDetail.getPrizeList().size())
                .setTextColor(Color.parseColor("#e53f06"))
                .setTextSize(DensityUtil2.spToPx(getApplicationContext(), 12.0f))
                .setLoopCount(5)
                .build();

        {   //加载配置
            wheelView.setConfig(config);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_iv_draw_layout) {
            //取消
            onBackPressed();
        } else if (id == R.id.go_draw_iv) {
            //开始
            startDraw();
        }
    }

    public final void startDraw() {
        // Checked before the spinning guard, so with no draws left the user is sent to
        // DrawNoTimesActivity, unless a spin is still running.
        if (drawDetail.getRestNum() == 0 && !spinning) {
            //没有次数了
            startActivity(new Intent(context, DrawNoTimesActivity.class));
            onBackPressed();
            return;
        }
        if (spinning) {
            // 正在转动中则不再处理
            return;
        } else {
            //开始转动
            spinning = true;
            //提交服务器.
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", App.loadAccount(context).getUid());
            map.put("sessionid", App.loadAccount(context).getSessionid());
            map.put("luckId", drawDetail.getId());
            map.put("prizeIds", drawDetail.getPrizeIds());
            map.put("from", "androidapp");
            String url = App.baseUrl + "/coupon/addLuckDrawRecord";
            VolleyHttpUtil.sendPostRequest(context, className, url,
                    "添加抽奖记录", map,
                    response -> {
                        handleDrawResponse(response);
                    }, error -> {
                        onDrawError(error);
                    });
        }
    }

    private void handleDrawResponse(String response) {
        try {
            JSONObject jObject = new JSONObject(response);
            // optInt returns 0 when errcode is absent, so a reply without it is handled as
            // success.
            int code = jObject.optInt("errcode");
            if (code == 0) {
                prizeIndex = jObject.optInt("index");
                // Server index 0 is passed as 1 and any other index i as 9 - i; for example, index
                // 3 spins with startRotate(6).
                if (prizeIndex == 0) {
                    wheelView.startRotate(1);
                } else if (prizeIndex == 0) {
                    wheelView.startRotate(0);
                } else {
                    wheelView.startRotate(9 - prizeIndex);
                }
                // Only the local count is decremented. With 1 left it becomes 0, so the next tap
                // on startDraw opens DrawNoTimesActivity.
                drawDetail.setRestNum(drawDetail.getRestNum() - 1);
            } else if (code == 40005) {
                //重刷大转盘
                spinning = false;
                // Refetches the details and rebuilds the wheel. The guard was cleared just before,
                // so a later tap can start a new draw.
                requestDrawDetail();
            } else if (code == 40009) {
                // Type "1" is the no-eligibility message. No bean is passed, and the result
                // screen's type-1 branch does not read one.
                startActivity(new Intent(context, DrawToastActivity.class).putExtra("toasttype", "1"));
                onBackPressed();
            } else {
                spinning = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON also releases the guard, so the user can tap again.
            spinning = false;
        }
    }

    private void onDrawError(VolleyError error) {
        // A network failure releases the guard and calls dismissDialogs.
        spinning = false;
        dismissDialogs();
    }

    public final void showResult() {
        // A prize id of "0" is a losing slot, giving "3" or "4" depending on whether
        // getFailedPrizeJump is 0 or 1; any other id gives "2". For other jump values the type
        // stays "0", which none of DrawToastActivity's checks match.
        String type = "0";
        if (TextUtils.equals("0", drawDetail.getPrizeList().get(prizeIndex).getId())) {
            //谢谢参与
            if (drawDetail.getFailedPrizeJump() == 0) {
                type = "3";
            } else if (drawDetail.getFailedPrizeJump() == 1) {
                type = "4";
            }
        } else {
            //中奖
            type = "2";
        }
        // Passes the bean and prizeIndex so the result screen can look up the prize title and
        // image.
        startActivity(new Intent(context, DrawToastActivity.class).putExtra("liveId", liveId)
                .putExtra("drawdetailbean", drawDetail).putExtra("index", prizeIndex)
                .putExtra("toasttype", type));
    }

    /**
     * Fetches the details for the same luckId. The reply goes to parseDrawDetail, and a failure
     * only dismisses dialogs.
     */
    public final void requestDrawDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("luckId", drawDetail.getId());
        map.put("from", "androidapp");
        String url = App.baseUrl + "/coupon/getLuckDrawDetail";
        VolleyHttpUtil.sendPostRequest(context, className, url,
                "获取抽奖活动详情", map,
                response -> {
                    parseDrawDetail(response);
                }, error -> {
                    onDetailError(error);
                });
    }

    private void parseDrawDetail(String response) {
        // Replaces the whole bean with the parsed reply before images are reloaded for its prize
        // list.
        drawDetail = new Gson().fromJson(response, DrawDetailBean.class);
        loadImages();
    }

    public final void loadImages() {
        // Resets the counter and the path slots so they describe only this round of requests.
        bitmaps.clear();
        imagePaths.clear();
        loadedCount = 0;
        //加载默认图片
        File defaultImgFile = FileUtils.saveTempBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.draw_default_img), context);
        for (int i = 0; i < drawDetail.getPrizeList().size(); i++) {
            imagePaths.add(defaultImgFile.getAbsolutePath());
        }
        for (int i = 0; i < drawDetail.getPrizeList().size(); i++) {
            String url = drawDetail.getPrizeList().get(i).getImg();
            // Each request writes back into its own slot by index, so replies arriving out of
            // order still land on the right prize.
            loadPrizeImage(url, i);
        }
        // Fallback after 3 s. If fewer images than prizes have finished, the wheel is built with
        // whatever paths exist so far. If all finished, the completion callback has already
        // built it.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The expected total is the prize count, so the fallback builds the wheel only
                // when some images are still outstanding.
                if (loadedCount != drawDetail.getPrizeList().size()) {
                    // With 6 prizes and 4 replies at 3 s, the wheel is built with 4 downloaded
                    // images and 2 defaults. When the 6th reply arrives, loadPrizeImage rebuilds
                    // it with all of them.
                    drawDetail.setDrawurllist(imagePaths);
                    setupWheel();
                }
            }
        }, 3000);
    }

    // 图片请求
    public void loadPrizeImage(String url, int index) {
        // Volley decodes the reply as ARGB_8888, scaled down to fit within 5000 × 5000 px.
        ImageRequest imgReq = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Saves the bitmap with the prize index as suffix and stores the resulting path in
                // that prize's slot.
                File f = FileUtils.saveTempBitmapWithSuffix(bitmap, context, index + "");
                imagePaths.set(index, f.getAbsolutePath());
                loadedCount++;
                // Whichever reply arrives last, success or failure, rebuilds the wheel.
                if (loadedCount == drawDetail.getPrizeList().size()) {
                    drawDetail.setDrawurllist(imagePaths);
                    setupWheel();
                }
            }
        }, 5000, 5000, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed download keeps the default path in its slot but still counts toward the
                // total.
                loadedCount++;
                if (loadedCount == drawDetail.getPrizeList().size()) {
                    drawDetail.setDrawurllist(imagePaths);
                    setupWheel();
                }
            }
        });
        App.requestQueue.add(imgReq);
    }

    private void onDetailError(VolleyError error) {
        dismissDialogs();
    }

}
