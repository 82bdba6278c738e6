/*
 * Shows a set of share posters fetched from the server, lets the user page through them with a
 * synced thumbnail strip, and shares or saves a capture of the current poster. onCreate binds
 * views and sends the poster request, and onJsonSuccess passes the reply tagged 4630 to
 * loadPosters. loadPosters fills imageUrls, builds the pager and thumbnail adapters, and only then
 * arms the share button. That button opens a bottom popup whose three buttons crop the poster out
 * of the window's drawing cache and save it to the gallery; the save button shows the path, and
 * the other two hand it to sendWxMessage. Page fragments publish their views through the static
 * imageContainer and sharePosterImage fields, which the capture step reads.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.config.WechatConfig;
import app.ui.CustomToast;

import cn.talnono.R;

import com.prisavan.App;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import androidx.fragment.app.FragmentPagerAdapter;

import app.util.ShareHelper;

import com.bumptech.glide.Glide;

public class MyShareCourtesyActivity extends BaseApiActivity {
    public View popupView;
    public PopupWindow popupWindow;
    public LinearLayout wxLayout;
    public LinearLayout friendLayout;
    public LinearLayout saveLayout;
    /**
     * Static so the nested page fragments and static helpers share one pager reference with the
     * activity.
     */
    public static ViewPager viewPager;
    public List<String> imageUrls;
    public PosterAdapter thumbAdapter;
    public RecyclerView thumbList;
    /**
     * Context for account lookup, resources, gallery saving and the WeChat API; loadPosters sets
     * it to this activity.
     */
    public Context context6;
    public LinearLayout shareNowLayout;
    /**
     * Set by each page fragment's initViews, so these hold the views of whichever page most
     * recently created its view.
     */
    public static LinearLayout imageContainer;
    public static ImageView sharePosterImage;
    public LinearLayout courtesyLayout;

    public MyShareCourtesyActivity() {
        // Starts empty and is filled once per poster response; this same list instance is what
        // PosterPagerAdapter reads its pages from.
        this.imageUrls = new ArrayList();
    }

    @Override
    public void onCreate(Bundle states) {
        super.onCreate(states);
        this.setContentView(R.layout.activity_share_courtesy);
        // Views must be bound before the request goes out, because the reply handler uses
        // viewPager, thumbList and shareNowLayout.
        initViews();
        requestPosters();
    }

    public final void initViews() {
        viewPager = (ViewPager) this.findViewById(R.id.share_courtesy_vp);
        thumbList = (RecyclerView) this.findViewById(R.id.share_courtesy_ry);
        shareNowLayout = (LinearLayout) this.findViewById(R.id.share_courtesy_immediately);
        courtesyLayout = (LinearLayout) this.findViewById(R.id.share_courtesy_layout);
    }

    /**
     * Builds the poster request from the channel, the stored account's uid and session id, and the
     * selected course's category id.
     */
    public final void requestPosters() {
        final HashMap<String, String> param = new HashMap<>();
        param.put("market", App.channelName);
        param.put("uid", App.loadAccount(context6).getUid());
        param.put("sessionid", App.loadAccount(context6).getSessionid());
        param.put("from", "androidapp");
        param.put("categoryId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId()));
        String method = "【推荐有礼】获取分享海报";
        // 4630 tags this request so onJsonSuccess can tell its reply apart from other API calls
        // made through the base class.
        requestApiWithIndex(App.apiBaseUrl + "/fanli/getRecommendPoster", method, param, 4630);
    }

    @Override
    public void onJsonSuccess(JSONObject jsonObject, int index) {
        super.onJsonSuccess(jsonObject, index);
        // Replies for other indexes, and null bodies, are left to the base class only.
        if (index == 4630 && jsonObject != null) {
            loadPosters(jsonObject);
        }
    }

    /**
     * Reads the "list" array of poster URLs and wires up the pager, thumbnail strip and share
     * button. A JSONException stops setup part way, so the share button is not bound.
     */
    public final void loadPosters(JSONObject data) {
        try {
            context6 = MyShareCourtesyActivity.this;
            for (int i = 0; i < data.getJSONArray("list").length(); i++) {
                String link = data.getJSONArray("list").getString(i);
                imageUrls.add(link);
            }
            // A limit equal to the poster count keeps every page alive. For example, 5 posters
            // give a limit of 5, so no page fragment is destroyed while swiping.
            viewPager.setOffscreenPageLimit(imageUrls.size());
            // true asks the pager for reverse drawing order; the transformer shrinks pages as they
            // move off centre.
            viewPager.setPageTransformer(true, new ScalePageTransformer(true));
            viewPager.setAdapter(new PosterPagerAdapter(imageUrls, getSupportFragmentManager()));
            LinearLayoutManager manager = new LinearLayoutManager(context6);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            thumbList.setLayoutManager(manager);
            // The thumbnail strip has one entry per poster and knows nothing about the URLs
            // themselves.
            thumbAdapter = new PosterAdapter(thumbList, MyShareCourtesyActivity.this, imageUrls.size());
            thumbList.setAdapter(thumbAdapter);
            // Makes a fling of the thumbnail strip settle with one item aligned.
            androidx.recyclerview.widget.LinearSnapHelper snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();
            snapHelper.attachToRecyclerView(thumbList);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the highlighted thumbnail and the strip's scroll position in step with
                    // the visible poster.
                    thumbAdapter.setSelectedPosition(position);
                    thumbList.scrollToPosition(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Bound only after posters have loaded, so tapping share before then does nothing.
            bindImmediatelyClick();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void bindImmediatelyClick() {
        shareNowLayout.setOnClickListener(view -> {
            onImmediatelyClick(view);
        });
    }

    /**
     * showSharePopup must run first, because it creates the popupView that bindPopupButtons looks
     * up.
     */
    private void onImmediatelyClick(View view) {
        showSharePopup();
        bindPopupButtons();//绑定弹出窗口按钮
    }

    public final void bindPopupButtons() {
        wxLayout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_wx);
        friendLayout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_friend);
        saveLayout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_save);
        wxLayout.setOnClickListener(view -> {
            onShareWxClick(view);
        });
        friendLayout.setOnClickListener(view -> {
            onShareFriendClick(view);
        });
        saveLayout.setOnClickListener(view -> {
            onSaveClick(view);
        });
    }

    /**
     * Inflates a fresh popup layout on every call, animates it in, dims the activity window, and
     * shows the popup at the bottom of the screen.
     */
    public final void showSharePopup() {
        LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        popupView = mLayoutInflater.inflate(R.layout.my_exclusive_card_bottom_popup, null);
        LinearLayout sharePopupLayout = popupView.findViewById(R.id.exclusive_card_popup_layout);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_fade_in);// 设置动画
        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_bottom_in);// 设置动画
        popupView.startAnimation(animation);
        sharePopupLayout.startAnimation(animation1);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // Full screen width and half the screen width as height; a 1080 px wide screen gives a
        // 1080×540 popup.
        popupWindow = new PopupWindow(popupView, screenWidth, getScreenWidth(this) / 2);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // An empty background drawable together with outside touchability lets a tap outside the
        // popup dismiss it.
        BitmapDrawable drawable = new BitmapDrawable();
        popupWindow.setBackgroundDrawable(drawable);
        // Dims the activity to half opacity while the popup is open; the dismiss listener restores
        // full opacity.
        setWindowAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        popupWindow.showAtLocation(shareNowLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Changes the alpha of the activity's own window, not of the popup.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Saves the captured poster as a JPEG named after the current time in milliseconds and sends
     * it to a WeChat chat. Scene 0 with empty content and URL selects the image branch of
     * sendWxMessage.
     */
    private void onShareWxClick(View view) {
        Bitmap bitmap = captureScreenBitmap(this);
        String shareTime = String.valueOf(System.currentTimeMillis());
        sendWxMessage(0, ShareHelper.saveBitmapToGallery(context6, bitmap, "/" + shareTime + ".jpg"), "", "", 0);
    }

    /**
     * Same as the chat share, but type 1 posts the image to the WeChat timeline.
     */
    private void onShareFriendClick(View view) {
        Bitmap bitmap = captureScreenBitmap(this);
        String shareTime = String.valueOf(System.currentTimeMillis());
        sendWxMessage(1, ShareHelper.saveBitmapToGallery(context6, bitmap, "/" + shareTime + ".jpg"), "", "", 0);
    }

    /**
     * Saves the capture to the gallery without sharing it and shows the returned path in a long
     * toast.
     */
    private void onSaveClick(View view) {
        Bitmap bitmap = captureScreenBitmap(this);
        String Time = String.valueOf(System.currentTimeMillis());
        String path = ShareHelper.saveBitmapToGallery(context6, bitmap, "/" + Time + ".jpg");
        CustomToast.makeToast(x.app(), "保存至" + path, Toast.LENGTH_LONG).show();
    }

    public static int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;// 获取屏幕宽度
    }

    /**
     * Crops the current poster out of the decor view's drawing cache. buildDrawingCache must run
     * before getDrawingCache, and the cache is destroyed after cropping so it is not kept in
     * memory.
     */
    public Bitmap captureScreenBitmap(Activity activity) {
        Bitmap result = null;
        View decorview = activity.getWindow().getDecorView();
        // 开启图片缓存
        decorview.buildDrawingCache();

        Rect rect = new Rect();
        decorview.getWindowVisibleDisplayFrame(rect);
        Point outSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(outSize);
        decorview.setDrawingCacheEnabled(true);

        int[] location = new int[2];
        sharePosterImage.getLocationOnScreen(location);
        // Crop origin is x = the container's left padding and y = that padding plus
        // courtesyLayout's height, with the poster image's size. For example, padding 30, layout
        // 200 and image 600×900 give a 600×900 region from (30,230). createBitmap throws
        // IllegalArgumentException if the region passes the cache's edges.
        result = Bitmap.createBitmap(decorview.getDrawingCache(), imageContainer.getPaddingLeft(), imageContainer.getPaddingLeft() + courtesyLayout.getHeight(), sharePosterImage.getWidth(),
                sharePosterImage.getHeight());
        // 关闭图片缓存
        decorview.destroyDrawingCache();
        return result;
    }

    /**
     * type picks the scene. With empty content and URL, title is treated as an image file path;
     * otherwise title becomes the webpage URL and picId picks the thumbnail. When WeChat is
     * missing, it shows an error instead of sending anything.
     */
    public void sendWxMessage(int type, String title, String content, String strurl, int picId) {
        // 1、检测微信是否安装，若无安装提示安装客户端
        if (!isWeChatInstalled()) {
            showErrorMessage("安装微信客户端方可分享");
            return;
        } else {
            WXMediaMessage msg = null;
            // 2、若内容型分享信息不为空，传分享内容；若无则传图片
            if (TextUtils.isEmpty(content) && TextUtils.isEmpty(strurl)) {
                msg = new WXMediaMessage();
                attachThumbImage(msg, title);
            } else {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = title;
                msg = new WXMediaMessage(webpage);
                Bitmap thumb;
                // picId 0 means the default app icon resource; any other value is used as a
                // drawable resource id.
                if (picId == 0) {
                    thumb = BitmapFactory.decodeResource(context6.getResources(),
                            R.mipmap.applog);
                    msg.setThumbImage(thumb);
                    // setThumbImage is called before recycle, so the thumbnail is taken while the
                    // bitmap is still valid.
                    thumb.recycle();
                } else {
                    thumb = BitmapFactory.decodeResource(context6.getResources(),
                            picId);
                    msg.setThumbImage(thumb);
                    thumb.recycle();
                }
            }
            // 3、赋值标题和描述
            msg.title = content; // 分享标题
            msg.description = strurl; // 描述内容
            // 4、定义分享请求
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // 5、transaction字段用于唯一标识一个请求
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Type 0 maps to a chat session; any other value maps to the timeline.
            req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession
                    : SendMessageToWX.Req.WXSceneTimeline;
            // 6、调用api接口，发送数据给微信
            wxApi.sendReq(req);
        }
    }

    /**
     * Decodes the image file at path and sets it as the message's media object, with a 150×150
     * thumbnail. If the file cannot be opened or decoded, it returns and leaves msg with no media
     * object.
     */
    public final void attachThumbImage(WXMediaMessage msg, String path) {
        Bitmap bmp = null;
        try (FileInputStream fis = new FileInputStream(path)) {
            bmp = BitmapFactory.decodeStream(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bmp == null) {
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        msg.mediaObject = imgObj;
        // Scales to exactly 150×150, so a non-square poster is stretched in the thumbnail.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bmp.recycle();
    }

    /**
     * Creates and registers a fresh API instance on each call, using the id in
     * WechatConfig.reservedPath1.
     */
    public final boolean isWeChatInstalled() {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context6, null);
        iwxapi.registerApp(WechatConfig.reservedPath1);
        return iwxapi.isWXAppInstalled();
    }

    /**
     * Thumbnail strip for the posters. It holds only an item count and the selected index, and
     * draws each row as a selected or unselected button background.
     */
    public static class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.PosterViewHolder> {
        public Context context;
        public int selectedPosition = 0;
        public int itemCount;

        /**
         * Only imageSize is kept; the count is fixed for this adapter's lifetime.
         */
        public PosterAdapter(RecyclerView recyclerView, MyShareCourtesyActivity activity, int imageSize) {
            itemCount = imageSize;
        }

        public class PosterViewHolder extends RecyclerView.ViewHolder {
            public TextView imageView;
            public LinearLayout itemLayout;

            public PosterViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = (TextView) itemView.findViewById(R.id.my_share_courtesy_ry_img);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.fragment_my_share_courtesy_ry_layout);
            }
        }

        @NonNull
        @Override
        public PosterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_my_share_courtesy_ry, parent, false);
            return new PosterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PosterViewHolder holder, int position) {
            // Every row is first reset to the unselected background, because recycled holders may
            // still show the selected one.
            holder.imageView.setBackgroundResource(R.mipmap.fragment_my_share_courtesy_ry_btn1);
            if (selectedPosition == position) {
                holder.imageView.setBackgroundResource(R.mipmap.fragment_my_share_courtesy_ry_btn2);
            }
            holder.itemLayout.setOnClickListener(view -> {
                onItemClick(view);
            });
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * Redraws all rows so that both the old and the new selected row update.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        private void onItemClick(View view) {
            notifyDataSetChanged();
        }
    }

    /**
     * Supplies one MyShareCourtesyViewPage per URL and caches each fragment by position, so a
     * repeat request for the same position returns the same instance.
     */
    public static class PosterPagerAdapter extends FragmentPagerAdapter {
        public List<String> imageUrls = new ArrayList<>();
        public HashMap<Integer, Fragment> fragmentCache = new HashMap<>();

        public PosterPagerAdapter(List<String> list, FragmentManager fragmentManager) {
            super(fragmentManager);
            imageUrls = list;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        public final Fragment getPageFragment(int i) {
            Fragment fragment = fragmentCache.get(i);
            if (fragment == null) {
                fragment = new MyShareCourtesyViewPage(imageUrls.get(i));
            }
            fragmentCache.put(i, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return getPageFragment(position);
        }
    }

    /**
     * One pager page that displays a single poster URL. When it creates its view, it publishes its
     * container and image views to the activity's static fields.
     */
    public static class MyShareCourtesyViewPage extends Fragment {
        public Context context;
        public List<String> imageUrls = new ArrayList<>();
        public String imageUrl;

        public MyShareCourtesyViewPage(String link) {
            imageUrl = link;
        }

        public void initViews(View view) {
            imageContainer = (LinearLayout) view.findViewById(R.id.fragment_my_share_courtesy_home_layout);
            sharePosterImage = (ImageView) view.findViewById(R.id.fragment_my_share_courtesy_home_image);
        }

        public void prepareData() {

        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            context = container.getContext();
            // Inflated without a parent, because the pager adds the returned view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_my_share_courtesy_one, null);
            initViews(view);
            prepareData();
            return view;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Loads this page's URL into the ImageView held in the static sharePosterImage field,
            // and bypasses Glide's memory cache.
            Glide.with(this.getActivity()).load(imageUrl).skipMemoryCache(true).into(sharePosterImage);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }
    }

    /**
     * Static accessors over the shared adapter, strip and static poster views.
     */
    public static PosterAdapter getThumbAdapter(MyShareCourtesyActivity myShareCourtesyActivity) {
        return myShareCourtesyActivity.thumbAdapter;
    }

    public static RecyclerView getThumbList(MyShareCourtesyActivity myShareCourtesyActivity) {
        return myShareCourtesyActivity.thumbList;
    }

    public static ImageView getSharePosterImage() {
        return sharePosterImage;
    }

    public static void setSharePosterImage(ImageView imageView) {
        sharePosterImage = imageView;
    }

    public static void setImageContainer(LinearLayout linearLayout) {
        imageContainer = linearLayout;
    }

    /**
     * Shrinks pages as they move away from the centre, down to 80% at one full page away.
     */
    public static class ScalePageTransformer implements ViewPager.PageTransformer {
        public boolean enableScale;

        public ScalePageTransformer() {
            this(true);
        }

        public ScalePageTransformer(boolean isEnableScale) {
            enableScale = isEnableScale;
        }

        @Override
        public void transformPage(@NonNull View page, float position) {
            // Clamps positions beyond one page, so pages further off stay at the minimum scale.
            if (position < -1) {
                position = -1;
            } else if (position > 1) {
                position = 1;
            }
            float scale;
            final float scaleSize = 1 - 0.8f;
            if (position < 0) {
                // scale = 0.8 + (1 − |position|) × 0.2. For example, position −0.5 gives 0.8 + 0.5
                // × 0.2 = 0.9, position 0 gives 1.0, and ±1 gives 0.8.
                scale = (1 - scaleSize) + (1 + position) * scaleSize;
            } else {
                scale = (1 - scaleSize) + (1 - position) * scaleSize;
            }
            // enableScale gates only horizontal scaling; vertical scaling is applied in every
            // case.
            if (enableScale) page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }

}
