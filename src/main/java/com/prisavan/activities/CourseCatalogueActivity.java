/*
 * Shows a purchasable course product. It reads a product id from the launching intent, requests
 * the product detail, and fills price, title, cover, class type, service tags and two content
 * fragments from the JSON reply. Request indices tie calls to replies: 101 is the detail, 102 adds
 * a favourite and 103 removes it, and handleApiResponse branches on them. Picking subjects in the
 * bottom dialog either sums several prices in place or swaps commodityId and requests the detail
 * again, with pendingPriceUpdate and rebuildFragments carrying the follow-up work into the next
 * reply. Buying serializes the possibly merged product into an intent for the order confirmation
 * screen, and sharing sends a webpage or image message through the WeChat SDK.
 */
package com.prisavan.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.SetQuestionNumberData;
import com.prisavan.fragments.CourseIntroductionFragment;
import com.prisavan.fragments.IntroductionTeachersFragment;
import com.prisavan.view.MyScrollView;
import com.google.gson.Gson;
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

import app.dialog.CustomDialog;

import org.json.JSONObject;

import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.DialDialog;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.TryLoginDialog;
import app.util.WxFunctionUtil;

import app.ui.BaseDialog;
import app.ui.CustomToast;

import app.adapter.QuestionNumberAdapter;
import app.adapter.ServiceDetailsAdapter;

public class CourseCatalogueActivity extends BaseApiActivity implements View.OnClickListener, MyScrollView.OnScrollChangeListener {

    public ImageView shareImage,downloadImage;
    public RelativeLayout handoutLayout;
    public RelativeLayout catalogLayout;
    public RelativeLayout teacherLayout;

    public RelativeLayout oneRowLayout;
    public RelativeLayout twoRowLayout;

    public TextView handoutText;
    public TextView catalogText;
    public TextView teacherText;
    public TextView classStateText;
    public TextView validityText;

    public LinearLayout tabView;
    public LinearLayout topTabContainer;
    public LinearLayout tabTopView;

    public TextView tryText;
    public View handoutLine;
    public View catalogLine;
    public View teacherLine;
    public TextView serviceText;
    public TextView subtitleText;
    public TextView consultText;
    public TextView oneText;

    public FragmentManager fragmentManager;
    /**
     * The two tab fragments, with the introduction at index 0 and the teachers at index 1, as
     * switchTab indexes them.
     */
    public Fragment[] fragments;
    public FragmentManager manager;
    public FragmentTransaction fragmentTransaction;
    public CourseIntroductionFragment introFragment;
    public IntroductionTeachersFragment teachersFragment;

    public TextView buyText;
    public CheckBox collectCheckBox;
    public TextView titleText;
    public NetworkImageView coverImage;
    public TextView moneyText;
    public TextView courseTitleText;

    /**
     * Last successfully parsed detail reply; buildSelectedIds rewrites its id and prices before
     * ordering.
     */
    public CommodityData commodity;
    public QuestionNumberAdapter questionNumberAdapter;
    /**
     * One entry per product in commodity's goods list, in the same order; it is built once by
     * updateSelectionText and afterwards indexed by position against whichever goods list the
     * latest reply holds.
     */
    public List<SetQuestionNumberData> selectionList;
    /**
     * Product currently shown and requested; it starts from the intent and is replaced when a
     * single subject is chosen.
     */
    public String commodityId;
    /**
     * Set before a request is sent again so that the next detail reply rebuilds the tab fragments;
     * updateFragments clears it.
     */
    public boolean rebuildFragments = false;
    public Intent pendingIntent;
    /**
     * Price of the chosen subjects, written by updatePriceByMode and buildSelectedIds.
     */
    public double selectedPrice = 0;
    /**
     * Set before a request is sent again so that the next reply's updateCourseInfo runs the mode 3
     * sum; it is cleared there.
     */
    public boolean pendingPriceUpdate = false;
    public String subtitle;
    public String selectedTitle;
    public String validity;
    /**
     * Service tags of the product; starts empty, is replaced by a reply's non-null tag list, and
     * is listed by showServiceDialog.
     */
    public List<String> tags = new ArrayList<>();
    public ServiceDetailsAdapter serviceAdapter;
    public double totalAmount = 0.0;

    public LinearLayout oneLayout;
    public LinearLayout classStateLayout;

    /**
     * Reads commodityId, subtitle and validity from the intent before bindViews, because bindViews
     * shows subtitle and validity at once; views must be bound before loadData, since the detail
     * reply writes into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_catalogue);
        Intent intent = getIntent();
        commodityId = intent.getStringExtra("commodityId");
        subtitle = intent.getStringExtra("subtitle");
        validity = intent.getStringExtra("validity");
        fragmentManager = getSupportFragmentManager();
        bindViews();
        loadData();
    }

    /**
     * Single entry point for loading; it only issues the detail request, whose reply arrives in
     * handleApiResponse with index 101.
     */
    public final void loadData(){
        requestCommodityDetail();
    }

    /**
     * Any failed request, whatever its index i, shows the no-content dialog and closes the
     * activity once its button is pressed, so a failed favourite call also ends the screen.
     */
    @Override
    public void onRequestError(int i) {
        showConfirmDialog("该课程未有相关内容！", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int position, View v) {
                dismissDialogs();
                finish();
            }
        });
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            // 半透明黑色状态栏
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    /**
     * Dispatches on the request index given to requestApiWithIndex. For 101 the whole reply is
     * mapped onto CommodityData with Gson, and only an errcode of 0 together with errmsg ok
     * updates the screen; 102 and 103 just show a toast on success.
     */
    @Override
    public void handleApiResponse(String response, int type) throws Exception {
        super.handleApiResponse(response, type);
        switch (type) {
            case 101:
                JSONObject object = new JSONObject(response);
                Gson gson = new Gson();
                commodity = gson.fromJson(object.toString(), CommodityData.class);
                if (commodity != null) {
                    // Integer.parseInt throws on a missing or non-numeric errcode, and the
                    // exception leaves this method through its throws clause.
                    if (Integer.parseInt(commodity.getErrcode()) == 0 && commodity.getErrmsg().equals("ok")) {
                        subtitle = commodity.getSubtitle();
                        subtitleText.setText(subtitle);
                        // updateCourseInfo may run the deferred price sum, and updateFragments
                        // creates or rebuilds the tabs from this reply.
                        updateCourseInfo();
                        updateFragments();
                        // Class-type groups, each with a title and a banxinglist of entries; an
                        // absent or empty list hides the whole class-state row.
                        if (commodity.getList() != null && commodity.getList().size() > 0) {
                            classStateLayout.setVisibility(View.VISIBLE);
                            boolean isHasCommodityIdList = false;
                            // Looks for the entry whose id equals the product's own id, to show
                            // its title and its group's title. The break leaves only the inner
                            // loop, so later groups are still scanned and a later match would
                            // overwrite the texts.
                            for (int i = 0; i < commodity.getList().size(); i++) {
                                for (int j = 0; j < commodity.getList().get(i).getBanxinglist().size(); j++) {
                                    if (commodity.getList().get(i).getBanxinglist().get(j).getId().equals(commodity.getId())) {
                                        selectedTitle = commodity.getList().get(i).getBanxinglist().get(j).getTitle();
                                        classStateText.setText(selectedTitle);
                                        if (commodity.getTagList()!=null) {
                                            // Keeps the tags for the service dialog and joins them
                                            // with " · " for the row text, so the list A, B, C is
                                            // shown as "A · B · C".
                                            tags = commodity.getTagList();
                                            for (int k = 0; k < tags.size(); k++) {
                                                StringBuilder builder = new StringBuilder();
                                                for (int m = 0; m < tags.size(); m++) {
                                                    if (m < tags.size() - 1) {
                                                        builder.append(tags.get(m)).append(" · ");
                                                    } else {
                                                        builder.append(tags.get(m));
                                                    }
                                                }
                                                // 输出ArrayList中元素用" · "隔开
                                                String result = builder.toString();
                                                serviceText.setText(result);
                                            }
                                        }
                                        // oneText gets the group title; updateSelectionText
                                        // compares it with goods titles to decide the initial
                                        // selection, so this has to happen before that call.
                                        oneText.setText(commodity.getList().get(i).getTitle());
                                        isHasCommodityIdList = true;
                                        break;
                                    }
                                }

                            }
                            // With no match, the first entry of the first group is shown. This
                            // reads index 0 of both lists, so it needs a non-empty first group.
                            if (!isHasCommodityIdList){
                                selectedTitle = commodity.getList().get(0).getBanxinglist().get(0).getTitle();
                                classStateText.setText(selectedTitle);
                                oneText.setText(commodity.getList().get(0).getTitle());
                            }
                            // Builds the selection list on the first reply, or refreshes oneText
                            // from the current choices on later ones.
                            updateSelectionText();

                            // Validity from the reply replaces the one from the intent and makes
                            // the line visible even if bindViews hid it, so a validday of 30
                            // appears as 30 followed by 天.
                            if (commodity.getValidday() != null){
                                validityText.setText("商品有效期：" + commodity.getValidday() + "天");
                                validityText.setVisibility(View.VISIBLE);
                            }

                        } else {
                            classStateLayout.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 102:
                JSONObject object1 = new JSONObject(response);
                if (object1.getInt("errcode") == 0 && object1.getString("errmsg").equals("ok")) {
                    CustomToast.makeToast(context, "收藏成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case 103:
                JSONObject object2 = new JSONObject(response);
                if (object2.getInt("errcode") == 0 && object2.getString("errmsg").equals("ok")) {
                    CustomToast.makeToast(context, "取消成功", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Asks the server to add this product to the user's favourites, with the reply coming back as
     * index 102. It sends the current commodityId, which may have changed after a subject was
     * picked.
     */
    public final void addCollection() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("commodityid", commodityId);
        requestApiWithIndex(App.apiBaseUrl + "/commodity/commodityCollect", "【选课】收藏商品", params, 102);
    }

    /**
     * Removes the favourite, with the reply coming back as index 103. Both favourite calls read
     * uid and sessionid from the stored account each time.
     */
    public final void removeCollection() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("commodityid", commodityId);
        requestApiWithIndex(App.apiBaseUrl + "/commodity/deleteCommodityCollect", "【选课】取消收藏选课商品", params, 103);
    }

    /**
     * Creates an SDK handle, registers it with the inherited accessToken and asks whether the
     * client app is installed; shareToWx checks this before building any message.
     */
    public final boolean isWxInstalled() {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, null);
        iwxapi.registerApp(accessToken);
        return iwxapi.isWXAppInstalled();
    }

    /**
     * A scene of 0 sends to a chat and any other value to the timeline. When title and description
     * are both empty, url is treated as a local file path and sent as an image; otherwise it is
     * sent as a webpage link with a thumbnail.
     */
    public void shareToWx(int scene, String url, String title, String des, int imageId) {
        boolean isWxInstalled = isWxInstalled();
        if (!isWxInstalled) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        WXMediaMessage msg;
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(des)) {
            msg = new WXMediaMessage();
            setThumbFromFile(msg, url);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            // An imageId of 0 means the app logo, which adjustBitmapAlpha first flattens onto
            // white so the thumbnail has no transparency.
            if (imageId == 0) {
                Bitmap tem = BitmapFactory.decodeResource(context.getResources(), R.mipmap.applog);
                Bitmap nb = adjustBitmapAlpha(tem);
                msg.setThumbImage(nb);
                // The bitmap is recycled only after setThumbImage has used it.
                nb.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), imageId);
                msg.setThumbImage(thumb);
                thumb.recycle();
            }
        }
        msg.title = title;
        msg.description = des;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = (scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
        wxApi.sendReq(req);
    }

    /**
     * Decodes the file at localUrl into the image payload and attaches a 150x150 thumbnail scaled
     * from it; the aspect ratio is not kept, so a 300x600 picture is squeezed to 150x150.
     */
    public final void setThumbFromFile(WXMediaMessage wxMsg, String localUrl) {
        Bitmap bmp = null;
        try (FileInputStream in = new FileInputStream(localUrl)) {
            // If the file is missing, bmp stays null and nothing is attached.
            bmp = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // decodeStream also returns null for data that is not an image; in every null case
        // shareToWx still sends the message, only without media.
        if (bmp == null) {
            return;
        }
        WXImageObject imageObject;
        imageObject = new WXImageObject(bmp);
        wxMsg.mediaObject = imageObject;
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        wxMsg.setThumbImage(thumb);
        bmp.recycle();
    }

    /**
     * Returns a new opaque ARGB_8888 bitmap in which each pixel has been mixed with white by its
     * alpha. The source bitmap is left unchanged, and a null input gives a null result.
     */
    public Bitmap adjustBitmapAlpha(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 与原图像大小相同的像素数组
        int[] pixels = new int[width * height];

        // 遍历所有像素，按alpha值与白色背景混合
        for (int y = 0, index = 0; y < height; y++) {
            // index runs in row-major order, index = y * width + x, which is the layout
            // createBitmap expects; in a 2x2 image, pixel (1,0) lands at 1 and pixel (0,1) at 2.
            for (int x = 0; x < width; x++, index++) {
                pixels[index] = blendPixel(bitmap.getPixel(x, y));
            }
        }

        // 创建一个新的Bitmap，用处理过的像素数据填充它
        Bitmap newBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

        // 返回新的Bitmap
        return newBitmap;
    }

    /**
     * Splits the pixel into channels, blends each one and rebuilds the colour with Color.rgb,
     * which always sets alpha to 255, so the result has no transparency.
     */
    public final int blendPixel(int pixel) {
        // 提取原始alpha通道
        int alpha = Color.alpha(pixel);
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);
        red = blendChannel(red, alpha);
        green = blendChannel(green, alpha);
        blue = blendChannel(blue, alpha);
        // 返回调整后的颜色
        return Color.rgb(red, green, blue);
    }

    /**
     * Computes color * alpha / 255 + (255 - alpha) in integer arithmetic. For color 200 and alpha
     * 128, 25600 / 255 is 100, and adding 127 gives 227; alpha 0 gives 255 and alpha 255 returns
     * the colour unchanged.
     */
    public final int blendChannel(int color, int alpha) {
        // 按alpha值与白色混合
        int adjustedAlpha = alpha;
        int result = (color * adjustedAlpha) / 255 + 255 - adjustedAlpha;
        return (result <= 255) ? result : 255;
    }

    /**
     * Builds the bottom share sheet with two targets, chat and timeline, each sharing this
     * course's link with the course title and subtitle; the save option of the shared layout is
     * hidden.
     */
    public final void showSharePopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.my_exclusive_card_bottom_popup,
                null);
        LinearLayout saveImage = (LinearLayout) popupView
                .findViewById(R.id.exclusive_card_popup_save);
        saveImage.setVisibility(View.GONE);
        popupView.findViewById(R.id.exclusive_card_popup_wx).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                shareToWx(0, "http://share.example/vipb/"+commodityId, courseTitleText.getText().toString(), subtitle, 0);
            }
        });

        popupView.findViewById(R.id.exclusive_card_popup_friend).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                shareToWx(1, "http://share.example/vipb/"+commodityId, courseTitleText.getText().toString(), subtitle, 0);
            }
        });
        LinearLayout linearLayout = (LinearLayout) popupView.findViewById(R.id.exclusive_card_popup_layout);
        Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_fade_in);
        popupView.startAnimation(inAnimation);
        Animation inAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_exclusive_card_bottom_in);
        linearLayout.startAnimation(inAnimation2);
        // The sheet spans the full screen width and is half as tall as the screen is wide, so on a
        // screen 1080 pixels wide it is 1080 by 540.
        int width = getScreenWidth(this);
        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display); // 获取屏幕宽高用
        final PopupWindow popupwindow = new PopupWindow(popupView, display.widthPixels,
                width / 2);
        // Focus, outside touch and a background drawable together let a tap outside or Back close
        // the sheet, which fires the listener that restores full window alpha.
        popupwindow.setFocusable(true);
        popupwindow.setOutsideTouchable(true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        setWindowAlpha(0.5f);
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        popupwindow.showAtLocation(shareImage, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Changes the alpha of the whole activity window: 0.5 dims it behind the share sheet and 1.0
     * restores it.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Returns the display width in pixels as reported by the metrics of the default display.
     */
    public final int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Looks up every view this screen writes to and registers this activity as click listener for
     * the tabs, buttons and selector rows, plus the scroll listener that drives
     * onVerticalScrolled. It must run before any reply arrives, because handleApiResponse uses
     * these fields without null checks.
     */
    public final void bindViews() {

        ((MyScrollView) findViewById(R.id.id_scr)).setOnScrollChangeListener(this);

        tabView = findViewById(R.id.ll_tabView);
        topTabContainer = findViewById(R.id.id_top_ll_tabView);
        tabTopView = findViewById(R.id.ll_tabTopView);

        consultText = findViewById(R.id.zixun_tv);
        consultText.setOnClickListener(this);

        oneLayout = (LinearLayout) findViewById(R.id.id_ll_one);

        shareImage = (ImageView) findViewById(R.id.id_share);
        shareImage.setOnClickListener(this);
        // Hides the share button when WxFunctionUtil reports function 0 as blocked, so
        // showSharePopup cannot be reached.
        if (WxFunctionUtil.isFunctionBlocked(0)) {
            shareImage.setVisibility(View.GONE);
        }

        buyText = (TextView) findViewById(R.id.id_to_buy);
        buyText.setOnClickListener(this);
        collectCheckBox = (CheckBox) findViewById(R.id.collection_cb);
        collectCheckBox.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.id_title);
        downloadImage = (ImageView) findViewById(R.id.id_down);
        downloadImage.setOnClickListener(this);
        coverImage = (NetworkImageView) findViewById(R.id.id_tv);
        coverImage.setOnClickListener(this);
        moneyText = (TextView) findViewById(R.id.id_tv_money);
        courseTitleText = (TextView) findViewById(R.id.coursetitle_tv);
        handoutLayout = (RelativeLayout) findViewById(R.id.handout_rl);
        handoutLayout.setOnClickListener(this);
        catalogLayout = (RelativeLayout) findViewById(R.id.catalog_rl);
        catalogLayout.setOnClickListener(this);
        teacherLayout = (RelativeLayout) findViewById(R.id.teacher_rl);
        teacherLayout.setOnClickListener(this);
        handoutText = (TextView) findViewById(R.id.handout_tv);
        catalogText = (TextView) findViewById(R.id.catalog_tv);
        teacherText = (TextView) findViewById(R.id.teacher_tv);
        handoutLine = findViewById(R.id.handout_v);
        catalogLine = findViewById(R.id.catalog_v);
        teacherLine = findViewById(R.id.teacher_v);
        tryText = (TextView) findViewById(R.id.try_tv);

        classStateLayout = (LinearLayout) findViewById(R.id.id_ll_class_state);
        subtitleText = (TextView) findViewById(R.id.id_subtitle_tv);
        validityText = (TextView) findViewById(R.id.id_validity_tv);
        subtitleText.setText(subtitle);
        // Shows the validity from the intent; without it the line stays hidden until a reply with
        // a validday makes it visible.
        if (validity != null){
            validityText.setText("商品有效期："+validity+"天");
        }else {
            validityText.setVisibility(View.GONE);
        }

        oneRowLayout = (RelativeLayout) findViewById(R.id.id_rl_one);
        twoRowLayout = (RelativeLayout) findViewById(R.id.id_rl_two);
        oneRowLayout.setOnClickListener(this);
        twoRowLayout.setOnClickListener(this);
        oneText = (TextView) findViewById(R.id.id_tv_one);
        classStateText = (TextView) findViewById(R.id.id_tv_class_state);
        serviceText = (TextView) findViewById(R.id.id_tv_class_service);

    }

    /**
     * Copies cover, price and title from the current commodity into the header. Double.parseDouble
     * throws on a null or non-numeric price.
     */
    public final void updateCourseInfo() {
        // The favourite state is synced only outside debug builds; in debug builds onClick unticks
        // the checkbox and shows the try-login dialog instead.
        if (!App.isDebugBuild) {
            if (commodity.getIsCollect() == 0) {
                collectCheckBox.setChecked(false);
            } else {
                collectCheckBox.setChecked(true);
            }
        }
        titleText.setText("课程详情");
        coverImage.setImageUrl(commodity.getCover(), App.imageLoader);
        double money = Double.parseDouble(commodity.getPrice());
        moneyText.setText(AppUtils.formatNumber(money));
        courseTitleText.setText(commodity.getCoursename() + commodity.getTitle());
        // Second half of a subject switch: updatePriceByMode set this flag before requesting
        // again, and the fresh detail now gets the multi-subject sum of mode 3. The flag is
        // cleared first so later replies do not repeat it.
        if (pendingPriceUpdate) {
            pendingPriceUpdate = false;
            updatePriceByMode(3);
        }
    }

    /**
     * Recomputes the price from selectionList, whose positions match commodity.getGoodsList() one
     * to one. Mode 1 handles a tap in the subject dialog, mode 2 only switches to the first chosen
     * product, and mode 3 sums after a reload.
     */
    public final void updatePriceByMode(int type) {
        if (type == 1) {
            int size = 0;
            for (int m = 0; m < selectionList.size(); m++) {
                if (selectionList.get(m).isChoose()) {
                    size++;
                }
            }
            // With zero or one subject chosen, the first chosen product becomes the current one:
            // its price goes to selectedPrice, commodityId is replaced and the detail is requested
            // again, so the whole page shows that single product. With none chosen, id stays empty
            // and nothing is requested.
            if (size <= 1) {
                String id = "";
                for (int m = 0; m < selectionList.size(); m++) {
                    if (selectionList.get(m).isChoose()) {
                        id = commodity.getGoodsList().get(m).getId();
                        selectedPrice = Double.parseDouble(commodity.getGoodsList().get(m).getPrice());
                        break;
                    }
                }
                if (!id.isEmpty()) {
                    commodityId = id;
                    pendingPriceUpdate = true;
                    rebuildFragments = true;
                    requestCommodityDetail();
                }
            } else {
                selectedPrice = 0;
                for (int m = 0; m < selectionList.size(); m++) {
                    if (selectionList.get(m).isChoose()) {
                        selectedPrice += Double.parseDouble(commodity.getGoodsList().get(m).getPrice());
                    }
                }
                moneyText.setText(AppUtils.formatNumber(selectedPrice));
            }
        } else if (type == 2) {
            // Mode 2 skips the count and always switches to the first chosen product, requesting
            // its detail again.
            String id = "";
            for (int a = 0; a < selectionList.size(); a++) {
                if (selectionList.get(a).isChoose()) {
                    id = commodity.getGoodsList().get(a).getId();
                    break;
                }
            }
            if (!id.isEmpty()) {
                commodityId = id;
                pendingPriceUpdate = true;
                rebuildFragments = true;
                requestCommodityDetail();
            }
        } else {
            // Mode 3 adds only chosen entries whose price is non-empty and counts them in a. The
            // header is overwritten only when more than one priced subject is chosen, so with a
            // single subject the price from the detail reply stays.
            if (type == 3) {
                int a = 0;
                selectedPrice = 0;
                for (int m = 0; m < selectionList.size(); m++) {
                    if (selectionList.get(m).isChoose()) {

                        if (commodity.getGoodsList().get(m).getPrice() != null && !commodity.getGoodsList().get(m).getPrice().isEmpty()) {
                            selectedPrice += Double.parseDouble(commodity.getGoodsList().get(m).getPrice());
                            a++;
                        }
                    }
                }
                if (a > 1) {
                    moneyText.setText(AppUtils.formatNumber(selectedPrice));
                }

            }
        }
    }

    /**
     * Requests the detail of the current commodityId under index 101. It runs again after a
     * subject switch and after the order screen reports back, and each reply passes through
     * handleApiResponse.
     */
    public void requestCommodityDetail() {

        HashMap<String, String> params = new HashMap<>();
        params.put("id", commodityId);
        params.put("uid", App.loadAccount(context).getUid());
        requestApiWithIndex(App.apiBaseUrl + "/commodity/commoditydetail", "【选课】获取课程商品详情", params, 101);
    }

    /**
     * Keeps two tab fragments in catalog_fl, both receiving the commodity as Gson JSON under
     * commodityData. On the first reply they are created and added, with the introduction shown
     * and the teachers tab hidden; later replies leave them alone unless rebuildFragments is set.
     */
    public final void updateFragments() {
        // Rebuild path after a product switch or a returned order: the flag is cleared, and fresh
        // fragments carrying the new commodity replace the container contents, again with the
        // introduction showing first.
        if (rebuildFragments) {
            rebuildFragments = false;
            // Without existing fragments there is nothing to rebuild, and because the flag is
            // already cleared, this reply adds no fragments.
            if (introFragment == null || teachersFragment == null) {
                return;
            }
            fragmentTransaction.remove(introFragment);
            fragmentTransaction.remove(teachersFragment);
            introFragment = new CourseIntroductionFragment();
            teachersFragment = new IntroductionTeachersFragment();
            Bundle args = new Bundle();
            args.putString("commodityData", new Gson().toJson(commodity));
            introFragment.setArguments(args);
            teachersFragment.setArguments(args);
            // switchTab uses fragments and manager, so tab clicks do nothing until they are set.
            fragments = new Fragment[]{
                    introFragment,
                    teachersFragment
            };
            manager = getSupportFragmentManager();
            fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.replace(R.id.catalog_fl, introFragment);
            fragmentTransaction.add(R.id.catalog_fl, teachersFragment);
            fragmentTransaction.show(introFragment).hide(teachersFragment);
            fragmentTransaction.commit();

        } else if (introFragment == null || teachersFragment == null) {
            introFragment = new CourseIntroductionFragment();
            teachersFragment = new IntroductionTeachersFragment();
            Bundle args = new Bundle();
            args.putString("commodityData", new Gson().toJson(commodity));
            introFragment.setArguments(args);
            teachersFragment.setArguments(args);
            fragments = new Fragment[]{
                    introFragment,
                    teachersFragment
            };
            manager = getSupportFragmentManager();
            fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(R.id.catalog_fl, introFragment);
            fragmentTransaction.add(R.id.catalog_fl, teachersFragment);
            fragmentTransaction.show(introFragment).hide(teachersFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * The first call creates one selection entry per product in the goods list and chooses those
     * whose title equals the group title just written to oneText. Later calls rewrite oneText from
     * the choices: one chosen gives that product's title, several give the multi-subject label,
     * and none leaves the text unchanged.
     */
    public final void updateSelectionText() {
        if (selectionList == null) {
            selectionList = new ArrayList<>();
            for (int m = 0; m < commodity.getGoodsList().size(); m++) {
                selectionList.add(new SetQuestionNumberData(commodity.getGoodsList().get(m).getTitle(),
                        oneText.getText().toString().equals(commodity.getGoodsList().get(m).getTitle()),
                        commodity.getGoodsList().get(m).getCourseId(), commodity.getGoodsList().get(m).getTitle()));
            }

        } else {
            int a = 0;
            String title = "";
            // title ends up as the last chosen product's title and is used only when exactly one
            // is chosen.
            for (int m = 0; m < selectionList.size(); m++) {
                if (selectionList.get(m).isChoose()) {
                    a++;
                    title = commodity.getGoodsList().get(m).getTitle();
                }
            }
            if (a == 1) {
                oneText.setText(title);
            } else {
                if (a > 1) {
                    oneText.setText("多科");
                }
            }
        }
    }

    /**
     * Routes every registered click by view id; the tab cases recolour labels and underlines and
     * then switch the visible fragment.
     */
    @Override
    public void onClick(View v) {
        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        switch (v.getId()) {
            // Handout and catalogue both show fragment 0 and differ only in which label and
            // underline are highlighted; teacher shows fragment 1.
            case R.id.handout_rl:
                handoutText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handoutLine.setVisibility(View.VISIBLE);
                catalogText.setTextColor(getResources().getColor(R.color.g333333));
                catalogLine.setVisibility(View.GONE);
                teacherText.setTextColor(getResources().getColor(R.color.g333333));
                teacherLine.setVisibility(View.GONE);
                switchTab(0);
                break;
            case R.id.catalog_rl:
                handoutText.setTextColor(getResources().getColor(R.color.g333333));
                handoutLine.setVisibility(View.GONE);
                catalogText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                catalogLine.setVisibility(View.VISIBLE);
                teacherText.setTextColor(getResources().getColor(R.color.g333333));
                teacherLine.setVisibility(View.GONE);
                switchTab(0);
                break;
            case R.id.teacher_rl:
                handoutText.setTextColor(getResources().getColor(R.color.g333333));
                handoutLine.setVisibility(View.GONE);
                catalogText.setTextColor(getResources().getColor(R.color.g333333));
                catalogLine.setVisibility(View.GONE);
                teacherText.setTextColor(getResources().getColor(R.color.theme_bar_title));
                teacherLine.setVisibility(View.VISIBLE);
                switchTab(1);
                break;
            case R.id.id_share:
                showSharePopup();
                break;
            case R.id.zixun_tv:
                DialDialog.showDialog(this);
                break;
            case R.id.id_rl_one:
                showCourseSelectDialog();
                break;
            case R.id.id_rl_two:
                // The service dialog opens only when the reply supplied at least one tag.
                if (tags!=null && tags.size()>0) {
                    showServiceDialog();
                }
                break;
            case R.id.id_to_buy:
                // Buying needs a network and a loaded product whose state is the string 1.
                // buildSelectedIds then folds the chosen subjects into commodity before it is
                // serialized for ConfirmationOrdersActivity with fromid 6, which is started with
                // request code 0 so that onActivityResult can recognise it.
                if (NetworkUtils2.isNetworkAvailable(this)) {
                    if (commodity != null&&commodity.getState()!=null&& TextUtils.equals("1",commodity.getState())) {
                        buildSelectedIds();
                        pendingIntent = new Intent(this, ConfirmationOrdersActivity.class);
                        pendingIntent.putExtra("commodityData", new Gson().toJson(commodity));
                        pendingIntent.putExtra("fromid", 6);
                        startActivityForResult(pendingIntent, 0);
                    }else {
                        CustomToast.makeToast(this,"商品异常,请选择其他商品购买。",Toast.LENGTH_LONG).show();
                    }
                } else {
                    showToast(R.string.network_error);
                }
                break;
            case R.id.id_down:
                // Download only shows the buy-required dialog with this message.
                showLoadingDialog("该课程报名后才可下载~~");
                break;
            case R.id.collection_cb:
                if (NetworkUtils2.isNetworkAvailable(this)) {
                    if (!App.isDebugBuild) {

                        // The checkbox has already toggled when the click arrives, so its new
                        // state decides whether the favourite is added or removed.
                        if (collectCheckBox.isChecked()) {
                            addCollection();
                        } else {
                            removeCollection();
                        }
                    } else {
                        collectCheckBox.setChecked(false);
                        TryLoginDialog.showTryLoginDialog(context);
                    }
                } else {
                    showToast(R.string.network_error);
                }
                break;
        }
        fTransaction.commit();
    }

    /**
     * Merges the chosen subjects into commodity for ordering. Their ids are joined with a bar, so
     * ids 11 and 12 become 11|12, and when more than one priced subject is chosen, price and
     * costprice become their sum. It changes the loaded commodity in place, so the merged values
     * stay until the next detail reply replaces it.
     */
    public final void buildSelectedIds() {
        // selectedPrice is reset here, so it ends as the sum over the priced chosen subjects.
        selectedPrice = 0;
        if (selectionList != null && selectionList.size() > 0) {
            int a = 0;
            StringBuilder builder = new StringBuilder();
            for (int m = 0; m < selectionList.size(); m++) {
                if (selectionList.get(m).isChoose()) {
                    builder.append(commodity.getGoodsList().get(m).getId()).append("|");
                    if (commodity.getGoodsList().get(m).getPrice() != null && !commodity.getGoodsList().get(m).getPrice().isEmpty()) {
                        selectedPrice += Double.parseDouble(commodity.getGoodsList().get(m).getPrice());
                        a++;
                    }
                }
            }
            // 未选中任何科目时保留原商品id
            if (builder.length() > 0) {
                // Drops the trailing bar that the loop leaves after the last id.
                builder.deleteCharAt(builder.length() - 1);
                commodity.setId(builder.toString());
            }
            // With one priced subject or none, the price from the detail reply is kept.
            if (a > 1) {
                commodity.setPrice(String.valueOf(selectedPrice));
                commodity.setCostprice(String.valueOf(selectedPrice));
            }
        }
    }

    /**
     * Bottom sheet for picking subjects: a two-column grid over selectionList, the running price,
     * a commit button that orders like the buy button, and a close button. Touches outside do not
     * dismiss it. It relies on selectionList and commodity from an earlier successful detail
     * reply.
     */
    public final void showCourseSelectDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        dialog.setCanceledOnTouchOutside(false);
        final View view = LayoutInflater.from(context).inflate(R.layout.select_course_dialog, null);
        RecyclerView mQuestionRv = view.findViewById(R.id.id_course_rv);
        mQuestionRv.setLayoutManager(new GridLayoutManager(context, 2));
        questionNumberAdapter = new QuestionNumberAdapter();
        questionNumberAdapter.setData(selectionList);
        mQuestionRv.setAdapter(questionNumberAdapter);

        // This local moneyText shadows the field: it is the dialog's own price label, and it
        // starts from the raw price string of the reply.
        TextView moneyText = view.findViewById(R.id.id_money_tv);
        moneyText.setText(commodity.getPrice());
        ViewTreeObserver viewTreeObserver = mQuestionRv.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
        questionNumberAdapter.setOnItemClickListener(new QuestionNumberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Entries with a negative course id are exclusive: choosing one clears every other
                // choice, and the tapped entry ends up chosen. Integer.parseInt throws if the
                // course id is not numeric.
                if (selectionList.get(position).getCourseid() != null) {
                    if (Integer.parseInt(selectionList.get(position).getCourseid()) < 0) {
                        for (int m = 0; m < selectionList.size(); m++) {
                            selectionList.get(m).setChoose(false);
                        }
                        selectionList.get(position).setChoose(!selectionList.get(position).isChoose());
                        selectionList.get(position).isChoose();
                    } else {
                        // For an ordinary entry, exclusive entries are unchosen first and the
                        // remaining choices are counted. With more than one chosen the tap
                        // toggles; otherwise it can only choose, so the last chosen subject cannot
                        // be cleared. With only A chosen, tapping A keeps it, tapping B gives A
                        // and B, and tapping A again leaves B.
                        int size = 0;
                        for (int a = 0; a < selectionList.size(); a++) {
                            if (selectionList.get(a).getCourseid() != null) {
                                if (Integer.parseInt(selectionList.get(a).getCourseid()) < 0) {
                                    selectionList.get(a).setChoose(false);
                                }
                            }
                            if (selectionList.get(a).isChoose()) {
                                size++;
                            }
                        }
                        if (size > 1) {
                            selectionList.get(position).setChoose(!selectionList.get(position).isChoose());
                        } else {
                            if (!selectionList.get(position).isChoose()) {
                                selectionList.get(position).setChoose(true);
                            }
                        }
                    }

                }
                // Mode 1 either sums several subjects or switches the page to the single chosen
                // product. The dialog shows selectedPrice unformatted, for example 298.0, while
                // the page header uses AppUtils.formatNumber.
                updatePriceByMode(1);
                moneyText.setText(String.valueOf(selectedPrice));
                questionNumberAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(View view) {

            }
        });
        TextView titleText = view.findViewById(R.id.id_title_tv);
        titleText.setText(commodity.getCoursename() + commodity.getTitle());

        view.findViewById(R.id.id_commit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same ordering path as the buy button, using the choices made in this dialog.
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    buildSelectedIds();
                    pendingIntent = new Intent(context, ConfirmationOrdersActivity.class);
                    pendingIntent.putExtra("commodityData", new Gson().toJson(commodity));
                    pendingIntent.putExtra("fromid", 6);
                    startActivityForResult(pendingIntent, 0);
                } else {
                    showToast(R.string.network_error);
                }
            }
        });
        final Dialog dialog2 = dialog;
        view.findViewById(R.id.id_closing_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Shows fragments[position] and hides the other. Does nothing until updateFragments has run,
     * because manager and fragments are null before then.
     */
    public final void switchTab(int position) {
        if (manager == null || fragments == null) {
            return;
        }
        // commitAllowingStateLoss lets a tab switch commit even after the activity state has been
        // saved, at the cost of that change being lost if the activity is recreated.
        fragmentTransaction = manager.beginTransaction();
        if (position == 0) {
            fragmentTransaction.hide(fragments[1]).show(fragments[0]).commitAllowingStateLoss();
        } else {

            fragmentTransaction.hide(fragments[0]).show(fragments[1]).commitAllowingStateLoss();
        }
    }

    /**
     * Bottom sheet listing the tags from the last reply through ServiceDetailsAdapter. The later
     * setCanceledOnTouchOutside(true) overrides the earlier false, so a touch outside closes it.
     */
    public final void showServiceDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        Window window = dialog.getWindow();
        dialog.setCanceledOnTouchOutside(false);
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(context).inflate(R.layout.service_regulations_dialog, null);

        serviceAdapter = new ServiceDetailsAdapter(this);
        ((ListView) view.findViewById(R.id.id_listview_service)).setAdapter(serviceAdapter);
        // 数据可以放在此地方进行更新
        serviceAdapter.setItems(tags);

        view.findViewById(R.id.id_closing_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Overrides the base loading dialog to show the buy-required dialog with the given text; its
     * cancel button dismisses it.
     */
    @Override
    public void showLoadingDialog(String messgage) {
        View all = View.inflate(context, R.layout.dialog_need_buy, null);
        TextView message = (TextView) all.findViewById(R.id.id_message);
        message.setText(messgage);
        final CustomDialog dialog = new CustomDialog(context,
                0, 0, all, R.style.MyDialogStyle);
        dialog.show();

        dialog.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * When the order screen started with request code 0 finishes with result code 40055, the
     * detail is reloaded and the tab fragments are rebuilt from the new data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 40055 && requestCode == 0) {
            rebuildFragments = true;
            requestCommodityDetail();
        }

    }

    // 滚动超过顶部容器时把标签栏移到顶部悬浮布局，否则移回原位
    @Override
    public void onVerticalScrolled(int scrollY) {
        // The inline container's top is the scroll offset at which the tab bar reaches the top
        // edge; at scrollY 0 the bar always returns inline.
        int top = topTabContainer.getTop();
        if (scrollY > 0 && scrollY >= top) {
            // The parent checks make each move happen once per transition. addView throws when the
            // view still has a parent, so the bar is removed from its current container before
            // being added to the other.
            if (tabView.getParent() != tabTopView) {
                topTabContainer.removeView(tabView);
                tabTopView.addView(tabView);
            }
        } else if (tabView.getParent() != topTabContainer) {
            tabTopView.removeView(tabView);
            topTabContainer.addView(tabView);
        }
    }
}
