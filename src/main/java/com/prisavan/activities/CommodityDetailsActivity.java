/*
 * Shows a purchasable course package and lets the user buy it, join as a member, claim it for free
 * through friend shares, or share it to WeChat. Startup runs readIntentExtras, the login check,
 * initViews and readLaunchIntent in that order. readLaunchIntent fires two course-list requests;
 * the Volley one decides isMember and then triggers the detail request (code 2056). The parsed
 * CommodityDetails is held in the shared field commodityDetails and drives updateView2, the sale
 * countdown, the coupon check and every click branch in buyClickListener. Network replies come
 * back through onJsonSuccess keyed by request code, and some are forwarded to handleOtherMessage
 * through messageHandler.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.bean.AppGZHInfo;
import com.prisavan.bean.CommodityData;
import com.prisavan.bean.CommodityDetails;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveList;
import com.prisavan.bean.SelectServices;
import com.prisavan.fragments.CourseIntroductionFragment;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.fragments.LiveModuleListFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.SplashActivity;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.HoldTabScrollView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.dialog.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.WechatConfig;

import app.util.PermissionUtil;
import app.util.DebouncedClickListener;
import app.util.AppUtils;
import app.util.TabSpacingHelper;
import app.util.EmptyUtils;
import app.util.DialDialog;
import app.util.VolleyHttpUtil;
import app.util.TryLoginDialog;
import app.util.WxFunctionUtil;
import app.util.MiniProgramLauncher;
import app.util.LiveListLoader;
import app.util.PrefsStore;
import app.util.AppLog;

import app.ui.CustomToast;

import app.adapter.HelpPeopleAdapter;

//会员制商品详情
public class CommodityDetailsActivity extends BaseApiActivity {

    public String sessionId;
    public String uid;
    /**
     * Package id from the "id" extra; loadCommodityDetail does nothing while it is empty.
     */
    public String commodityId = null;
    public String couponId;
    public String categoryId;
    public String courseId;
    public String shortTitle;
    public LinearLayout freeCollarTopLl;
    public LinearLayout freeCollarBottomRl;
    public RelativeLayout graspVipRl;
    public TextView graspVipCourseNameTv;
    public TextView graspVipIconTv;
    public ImageView graspCloseIcon;
    public TextView panicBuyingPriceTv;
    public SwipeRefreshLayout swipeContainer;
    public TextView titleTv;
    public TextView moneyTv;
    public TextView freeTv;
    public TextView commodityTitleTv;
    public TextView commodityTipTv;
    public TextView commodityPeopleTv;
    public TextView seckillNumberTv;
    public LinearLayout seckillLl;
    public CircleNetworkImage seckillCni;
    public TextView seckillTipTv;
    public TextView seckillDayTv;
    public TextView seckillHoursTv;
    public TextView seckillMinTv;
    public TextView seckillSecTv;
    public TextView seckillPriceTv;

    public HoldTabScrollView detailsScrollView;
    public LinearLayout headmasterLl;
    public TextView headmasterContentTv;
    public CircleNetworkImage coverCni;
    public TextView btnGoTv;
    /**
     * Activity (sale) price parsed from the detail; 0.0 when the server sends an empty string.
     */
    public Double price;
    /**
     * Regular price shown on buttons and sent to checkout; updateSeckillState overwrites it with
     * price while a sale is running, so later reads see the sale price.
     */
    public Double goodsPrice;
    public TabLayout tabLayout;
    public CourseIntroductionFragment courseIntroFragment;
    public String orderId;
    /**
     * Request code matched in onRequestPermissionsResult to route the grant to saveQrCodeToAlbum.
     */
    public int storagePermissionRequestCode = 1638;
    /**
     * Bitmap written by saveQrCodeToAlbum once the storage permission is granted.
     */
    public Bitmap qrBitmap;
    public String qrCodeUrl;
    public String qrTitle;
    public AppGZHInfo appGzhInfo;
    /**
     * Set by onCourseListLoaded when the matching course in the course list has isMember "1";
     * gates the member upsell views in updateView2.
     */
    public boolean isMember;
    /**
     * Created first in readIntentExtras because checkLogin and the logout handlers read and edit
     * it.
     */
    public PrefsStore prefs;
    // 推广可赚金额
    public Double commissionMoney = 0.00;
    public LinearLayout liveBuyLl;
    public TextView textLiveBuy;
    public LiveModuleListFragment liveModuleFragment;

    // 秒杀预热时长
    public Double preheatHour = -1.0;
    // 倒计时天数
    public long days;
    // 倒计时小时数
    public long hours;
    // 倒计时分钟数
    public long minutes;
    // 倒计时秒钟数
    public long seconds;

    public TextView buyDirectlyTv;
    public int useFlag = 0;
    public TextView getForFreeTv;//去领取按钮 
    public String orderGuid;

    /**
     * True when the "GIOPUSH" extra is "1"; such launches refresh the session and return to
     * SplashActivity on back or after a purchased item is tapped.
     */
    public boolean fromGioPush = false;
    /**
     * Free-claim layout: getForFreeTv and buyDirectlyTv replace btnGoTv, and buyDirectlyTv gets
     * the nationalBtnText label.
     */
    public boolean freeCollarPage = false;
    /**
     * Live-module purchase mode: adds the catalog tab and live buy bar in initViews and loads the
     * live list fragment in updateView2; also set when memberType is "4".
     */
    public boolean liveModuleBuy = false;


    /**
     * Filled from "isShowUnit" in the code-1824 reply.
     */
    public String showUnit = "0";

    public String liveId;

    /**
     * True only when the coupon query (code 2089) returned a count above zero; buy taps then go
     * through ConfirmationOrdersActivity instead of creating an order directly.
     */
    public boolean hasUsableCoupon;
    /**
     * Share link, title, subtitle and icon for the free-claim flow, filled from the details or
     * from the join reply (code 1578801) and read when a share button is tapped.
     */
    public String freeGetShareUrl;
    public String freeGetShareTitle;
    public String freeGetShareSubTitle;
    public String freeGetShareIcon;
    /**
     * Icon fetched by loadShareIcon; shareToWechat uses it as the thumbnail when an icon URL
     * exists, otherwise it uses the bundled image.
     */
    public Bitmap shareBitmap;
    public TextView joinVipBtnGo;

    /**
     * Scroll position where the tab bar pins to the top, taken from freeCollarBottomRl.getTop()
     * once the window gains focus.
     */
    public int detailsTopOffset = 0;
    public HelpPeopleAdapter helpAdapter;
    public List<CommodityDetails.freeGetHelpListBean> helpList;


    /**
     * Tab contents by position: index 0 is the course intro, index 1 the live catalog when it has
     * loaded; cleared by refreshAll and onRestart before a reload.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public CommodityDetails commodityDetails;

    public LinearLayout otherBuyLl;

    public int currentTabIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commodity_details);
        readIntentExtras(getIntent());


        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sessionId)) {
            if (!checkLogin()) {
                return;
            }
        } else {
            if (!TextUtils.isEmpty(sessionId) && fromGioPush) {
                refreshSession(sessionId);
            }
        }
        initViews();
        readLaunchIntent();
        bindGoBackView();
    }

    /**
     * Sends the user to the login chooser, clears the two login flags in prefs, then closes every
     * activity so no screen keeps the old session.
     */
    private void clearLoginState(int which, View v) {
        Intent intent = new Intent(this, ChooseLoginModeActivity.class);
        startActivity(intent);

        PrefsStore.PrefsEditor editor = prefs.edit();
        editor.putBoolean("login_state", false);
        editor.putBoolean("weixinlogin", false);
        editor.apply();
        App.finishAllActivities();
    }

    private void returnToSplash(View view) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        String schoolName = "";
        if (!EmptyUtils.isEmpty2(appGzhInfo)) {
            if (!"".equals(appGzhInfo.getGzhName())) {
                schoolName = appGzhInfo.getGzhName();
            }
        }
        if (WechatConfig.selectedClassType == 1) {
            HomeFragment.showWechatAuthDialog(context, schoolName, true);
            WechatConfig.selectedClassType = -1;
        } else {
            if (WechatConfig.selectedClassType == 0) {
                HomeFragment.showWechatAuthDialog(context, schoolName, false);
                WechatConfig.selectedClassType = -1;
            }
        }
    }

    /**
     * Only logs on errcode 0; other errcodes and unparsable bodies are ignored, so a rejected
     * refresh does not log the user out here. Only a network failure reaches
     * onRefreshSessionError.
     */
    public static void onRefreshSessionResult(String jsonObject) {
        try {
            JSONObject jsonObject2 = new JSONObject(jsonObject);
            int errocode = jsonObject2.optInt("errcode");
            if (errocode == 0) {
                AppLog.info("App", "刷新会话有效期成功");

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void clearLoginStateAfterRefresh(int which, View v) {
        Intent intent = new Intent(this, ChooseLoginModeActivity.class);
        startActivity(intent);

        PrefsStore.PrefsEditor editor = prefs.edit();
        editor.putBoolean("login_state", false);
        editor.putBoolean("weixinlogin", false);
        editor.apply();
        App.finishAllActivities();
    }

    /**
     * A failed refresh call asks the user to log in again; confirming runs
     * clearLoginStateAfterRefresh.
     */
    private void onRefreshSessionError(VolleyError error) {
        showConfirmDialog("刷新会话信息失败，请重新登录~", (which, v) -> clearLoginStateAfterRefresh(which, v));
        AppLog.warn("App", error.getMessage());
    }

    /**
     * Scans the exam's course list for the entry whose id equals courseId to learn if it is a
     * member course and to pick shortTitle, falling back to title when empty. The detail request
     * is sent after an errcode 0 reply or a parse failure; any other errcode leaves it unsent.
     */
    private void onCourseListLoaded(String jsonObject) {
        try {
            JSONObject obj = new JSONObject(jsonObject);
            int errorCode = obj.optInt("errcode");
            if (errorCode == 0) {
                JSONArray courseArray = obj.optJSONArray("courseList");
                // optJSONArray returns null when the key is absent; the scan is then skipped and the
                // details still load.
                if (courseArray != null && courseArray.length() > 0) {
                    for (int i = 0; i < courseArray.length(); i++) {
                        JSONObject item = courseArray.getJSONObject(i);
                        if (item.optString("id").equals(courseId)) {
                            // An entry without the isMember key leaves the flag as it was; a
                            // non-"1" value clears it and the scan continues.
                            if (item.has("isMember")) {
                                if (item.optString("isMember").equals("1")) {
                                    isMember = true;
                                    shortTitle = item.getString("shortTitle");
                                    if (TextUtils.isEmpty(shortTitle)) {
                                        shortTitle = item.getString("title");
                                    }
                                    break;
                                } else {
                                    isMember = false;
                                }
                            }
                        }
                    }
                }
                loadCommodityDetail(true);
            }
        } catch (JSONException e) {
            loadCommodityDetail(true);
            e.printStackTrace();
        }

    }

    /**
     * Opens this app's system settings page, used when the storage permission was refused.
     */
    private void openAppSettings(int which, View v) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    private void onPermissionDialogCancel(int which, View v) {
        dismissDialogs();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                if (freeCollarBottomRl != null) {
                    detailsTopOffset = freeCollarBottomRl.getTop();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Flips the selected state of the "don't show again" image inside the official-account dialog.
     */
    public static void toggleSelected(ImageView imageCheckBox, View v) {
        if (imageCheckBox.isSelected()) {
            imageCheckBox.setSelected(false);
        } else {
            imageCheckBox.setSelected(true);
        }
    }

    /**
     * Closes the dialog, then opens the WeChat subscribe flow for the package's zfActivityId, or
     * the generic subscribe flow when that id is an empty string.
     */
    private void openHomeFromQrDialog(final CustomDialog dialog, View v) {
        dialog.dismiss();
        if (!"".equals(commodityDetails.getZfActivityId())) {
            HomeFragment.requestWechatSubscribe(context, commodityDetails.getZfActivityId());
        } else {
            HomeFragment.openWechatSubscribe(context);
        }
    }

    public static void closeQrDialog(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Closes the dialog and hands the headmaster's WeChat id to
     * HeadmasterActivity.copyWechatAndLaunch.
     */
    private void openHeadmasterWeChat(CustomDialog dialog, View v) {
        dialog.dismiss();
        HeadmasterActivity.copyWechatAndLaunch(context, commodityDetails.getBanzhurenwx());
    }

    public static void closeHeadmasterDialog(CustomDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Callback for LiveListLoader; appending puts the catalog at index 1, matching the second tab
     * added in initViews.
     */
    private void addLiveModuleFragment(LiveList list) {
        liveModuleFragment = LiveModuleListFragment.newInstance(list, 2);
        fragments.add(liveModuleFragment);
    }

    /**
     * Splits a millisecond duration into days, hours, minutes and seconds using whole-second
     * division. Example: 90061000 ms gives 90061 s, so days 1, hours (90061-86400)/3600 = 1,
     * minutes 61/60 = 1, seconds 1. Removing pending callbacks before posting keeps a single
     * one-second chain even when called twice in a row, as updateView2 does.
     */
    public final void startCountdown(long millseconds) {
        days = millseconds / (1000 * 60 * 60 * 24);
        hours = (millseconds / 1000 - days * 60 * 60 * 24) / (60 * 60);
        minutes = (millseconds / 1000 - days * 60 * 60 * 24 - hours * 60 * 60) / 60;
        seconds = millseconds / 1000 - days * 60 * 60 * 24 - hours * 60 * 60 - minutes * 60;
        updateCountdownViews(days, hours, minutes, seconds);

        if (messageHandler != null) {
            messageHandler.removeCallbacks(countdownRunnable);
            messageHandler.postDelayed(countdownRunnable, 1000);
        }
    }

    /**
     * Ticks once per second. When all four fields reach zero the chain stops and, unless already
     * bought, updateSeckillState recomputes the phase, which can start a new countdown (for
     * example from "starts in" to "ends in") and relabels btnGoTv.
     */
    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            tickCountdown();
            updateCountdownViews(days, hours, minutes, seconds);

            // During preheat the sale bar stays hidden until the remaining hours, days counted in,
            // drop below preheatHour; a preheatHour of -1 (the default) never triggers this.
            if (preheatHour > 0 && seckillLl.getVisibility() == View.GONE && days * 24 + hours < preheatHour) { // 小于预热的秒杀的时间显示秒杀
                seckillLl.setVisibility(View.VISIBLE);
                findViewById(R.id.seckill_line).setVisibility(View.VISIBLE);
            }
            if (seconds == 0 && minutes == 0 && hours == 0 && days == 0) {
                if (!"1".equals(commodityDetails.getIsBuy())) {
                    btnGoTv.setText(updateSeckillState(commodityDetails));
                }
            } else {
                messageHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Each unit is zero-padded to two digits by padTwoDigits.
     */
    public final void updateCountdownViews(long day, long hour, long minute, long second) {
        seckillDayTv.setText(padTwoDigits(day));
        seckillHoursTv.setText(padTwoDigits(hour));
        seckillMinTv.setText(padTwoDigits(minute));
        seckillSecTv.setText(padTwoDigits(second));
    }

    @SuppressLint("SetTextI18n")
    public final void updateView2(CommodityDetails commodityDetails2) {
        if (commodityDetails2 == null) {
            AppLog.logError(className, "------updateView(CommodityDetails commodityDetails) commodityDetails is null------");
            return;
        }

        // An empty price string becomes 0.0, so later comparisons and formatting never see null.
        price = TextUtils.isEmpty(commodityDetails2.getPrice()) ? 0.00 : Double.valueOf(commodityDetails2.getPrice());
        goodsPrice = TextUtils.isEmpty(commodityDetails2.getGoodsPrice()) ? 0.00 : Double.valueOf(commodityDetails2.getGoodsPrice());
        titleTv.setText(commodityDetails2.getTitle());

        coverCni.setImageUrl(commodityDetails2.getCoverUrl(), App.imageLoader);
        if ("1".equals(commodityDetails2.getIsJoinExtension())) {
            moneyTv.setVisibility(View.VISIBLE);
            // The promotion button is hidden again when WxFunctionUtil blocks function 0, even if
            // the package joins the promotion.
            if (WxFunctionUtil.isFunctionBlocked(0)) {
                moneyTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(commodityDetails2.getCommissionProportion())) {
                //抵扣金额
                if (commodityDetails2.getIsActivity() == 1 && "2".equals(commodityDetails2.getState())) {
                    commissionMoney = goodsPrice * Double.valueOf(commodityDetails2.getCommissionProportion());
                } else {
                    commissionMoney = price * Double.valueOf(commodityDetails2.getCommissionProportion());
                }
            }
            moneyTv.setText("赚￥" + AppUtils.format2Decimals(commissionMoney));
        } else {
            moneyTv.setVisibility(View.GONE);
        }

        if ("1".equals(commodityDetails2.getIsShowFree())) {
            freeTv.setVisibility(View.VISIBLE);
            if (WxFunctionUtil.isFunctionBlocked(0)) {
                freeTv.setVisibility(View.GONE);
            }
        } else {
            freeTv.setVisibility(View.GONE);
        }

        commodityTitleTv.setText(commodityDetails2.getLongTitle());
        commodityTipTv.setText(commodityDetails2.getDescription());
        if (!TextUtils.isEmpty(commodityDetails2.getSalesVolume())) {
            int salesVolume = Integer.parseInt(commodityDetails2.getSalesVolume());
            // At 10000 and above the count is shown in units of ten thousand. An exact multiple
            // passes n/10000 (20000 gives 2.0); otherwise 0.1 is added first, so 12345 passes
            // 1.3345 to format1Decimal and the figure is nudged upward rather than cut down.
            if (salesVolume >= 10000) {
                if (salesVolume % 10000 == 0) {
                    commodityPeopleTv.setText(AppUtils.format1Decimal(salesVolume / 10000D) + "W人开通");
                } else {
                    commodityPeopleTv.setText(AppUtils.format1Decimal(salesVolume / 10000D + 0.1) + "W人开通");
                }
            } else {
                commodityPeopleTv.setText(commodityDetails2.getSalesVolume() + "人开通");
            }
        } else {
            commodityPeopleTv.setText("0人开通");
        }
        if (isMember) {
            panicBuyingPriceTv.setVisibility(View.VISIBLE);
            // memberType 3 hides every member upsell view; for other types they show only when the
            // package is contained in membership (contains "1").
            if (Integer.parseInt(commodityDetails2.getMemberType()) == 3) {
                panicBuyingPriceTv.setVisibility(View.GONE);
                graspVipRl.setVisibility(View.GONE);
                joinVipBtnGo.setVisibility(View.GONE);
            } else {
                if (commodityDetails2.getContains().equals("1")) {
                    joinVipBtnGo.setVisibility(View.VISIBLE);
                    graspVipRl.setVisibility(View.VISIBLE);
                    // Without a title from the course list, the first course of the selected
                    // category supplies shortTitle, preferring its short title.
                    if (shortTitle == null || shortTitle.isEmpty()) {
                        if (!TextUtils.isEmpty(App.loadSelectedCategory().firstCourse.getShortTitle())) {
                            shortTitle = App.loadSelectedCategory().firstCourse.getShortTitle();
                        } else {
                            shortTitle = App.loadSelectedCategory().firstCourse.getTitle();
                        }
                    }
                    // Type 1 labels the banner as free practice for members; type 2 falls through
                    // into type 4 and gets the free-lessons label; any other type leaves the text
                    // unchanged.
                    switch (Integer.parseInt(commodityDetails2.getMemberType())) {
                        case 1:
                            graspVipCourseNameTv.setText(shortTitle + "会员免费做题");
                            break;
                        case 2:

                        case 4:
                            graspVipCourseNameTv.setText(shortTitle + "会员免费听课");
                            break;
                    }
                } else {
                    panicBuyingPriceTv.setVisibility(View.GONE);
                    graspVipRl.setVisibility(View.GONE);
                    joinVipBtnGo.setVisibility(View.GONE);
                }
            }
        } else {
            graspVipRl.setVisibility(View.GONE);
            joinVipBtnGo.setVisibility(View.GONE);
            panicBuyingPriceTv.setVisibility(View.GONE);
        }

        if (!freeCollarPage) {
            getForFreeTv.setVisibility(View.GONE);
            buyDirectlyTv.setVisibility(View.GONE);
            btnGoTv.setVisibility(View.VISIBLE);
        } else {
            btnGoTv.setVisibility(View.GONE);
            joinVipBtnGo.setVisibility(View.GONE);
            panicBuyingPriceTv.setVisibility(View.GONE);

            getForFreeTv.setVisibility(View.VISIBLE);
            buyDirectlyTv.setVisibility(View.VISIBLE);
        }

        // isBuyMember "1" or "-1" labels the button as a renewal, "2" as opening membership; other
        // values keep the previous label.
        if ("1".equals(commodityDetails2.getIsBuyMember()) || "-1".equals(commodityDetails2.getIsBuyMember())) {
            joinVipBtnGo.setText("立即续费");
        } else if ("2".equals(commodityDetails2.getIsBuyMember())) {
            joinVipBtnGo.setText("开通会员");
        }

        // Two labels are built in parallel: iosBtnText goes to btnGoTv and nationalBtnText to
        // buyDirectlyTv, chosen by freeCollarPage further down.
        String iosBtnText;
        String nationalBtnText;

        // 是否是活动价
        if (commodityDetails2.getIsActivity() == 1) {
            setBuyButtonStyle(true);

            // An empty state or state "3" means no sale to show: the bar is hidden and both labels
            // show the original price.
            if (TextUtils.isEmpty(commodityDetails2.getState()) || "3".equals(commodityDetails2.getState())) {
                seckillLl.setVisibility(View.GONE);
                findViewById(R.id.seckill_line).setVisibility(View.GONE);

                iosBtnText = "原价订购" + "  ￥" + AppUtils.format2Decimals(goodsPrice);
                nationalBtnText = "原价订购" + "  ￥" + AppUtils.format2Decimals(goodsPrice);
            } else {
                seckillLl.setVisibility(View.VISIBLE);
                TextView iconTv = findViewById(R.id.seckill_txt_tv);
                // Without an icon URL a text badge is shown: the server's tag, or a fixed label
                // chosen by type "1" versus any other type.
                if (TextUtils.isEmpty(commodityDetails2.getActivityIcon())) {
                    iconTv.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(commodityDetails2.getActivityTag())) {
                        if ("1".equals(commodityDetails2.getType())) {
                            iconTv.setText("限时折扣");
                        } else {
                            iconTv.setText("秒杀");
                        }
                    } else {
                        iconTv.setText(commodityDetails2.getActivityTag());
                    }
                } else {
                    iconTv.setVisibility(View.GONE);
                    seckillCni.setImageUrl(commodityDetails2.getActivityIcon(), App.imageLoader);
                }
                // 活动是否有数量限制
                if ("1".equals(commodityDetails2.getIsLimited()) && commodityDetails2.getRest() > 0) {
                    seckillNumberTv.setText(String.format(getString(R.string.seckill_number), commodityDetails2.getRest()));
                } else {
                    seckillNumberTv.setText("");
                }
                String seckillPrice = "￥" + AppUtils.format2Decimals(price);
                // The span starts at the currency sign, which is the first character here, so the
                // whole price text is enlarged 1.6 times and bold.
                int taxStartIndex = seckillPrice.lastIndexOf("￥");
                SpannableString spannableStringBuilder = new SpannableString(seckillPrice);
                spannableStringBuilder.setSpan(new RelativeSizeSpan(1.6f), taxStartIndex, seckillPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), taxStartIndex, seckillPrice.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                seckillPriceTv.setText(spannableStringBuilder);

                // Must be set before updateSeckillState, because the countdown it starts reads
                // preheatHour on each tick.
                preheatHour = Double.valueOf(commodityDetails2.getPreheatHour());
                // 秒杀状态
                iosBtnText = updateSeckillState(commodityDetails2);
                nationalBtnText = updateSeckillState(commodityDetails2);
            }
            textLiveBuy.setBackgroundResource(R.drawable.shape_commodity_details_btn_activity);
            textLiveBuy.setText("立即抢购" + "  ￥" + AppUtils.format2Decimals(goodsPrice));
        } else {
            setBuyButtonStyle(false);

            seckillLl.setVisibility(View.GONE);
            findViewById(R.id.seckill_line).setVisibility(View.GONE);

            // 不是活动价的时候
            if (goodsPrice <= 0) {
                nationalBtnText = "￥0 直接购";
                if (joinVipBtnGo.getVisibility() == View.GONE) {
                    iosBtnText = "立即购买 ￥" + AppUtils.format2Decimals(goodsPrice);
                } else {
                    iosBtnText = "立即购买";
                }
            } else {
                nationalBtnText = "￥" + AppUtils.format2Decimals(goodsPrice) + "直接购";
                iosBtnText = "立即购买";
            }
            textLiveBuy.setBackgroundResource(R.drawable.shape_commodity_details_joinvip_btn);
            textLiveBuy.setText("立即报名" + "  ￥" + AppUtils.format2Decimals(goodsPrice));
            // On the free-claim page the live buy bar drops the price from its label.
            if (freeCollarPage) {
                textLiveBuy.setText("立即报名");
            }
        }

        // 已购买时改为立即学习
        if (isPurchased()) {
            joinVipBtnGo.setVisibility(View.GONE);
            textLiveBuy.setText("立即学习");
            textLiveBuy.setBackgroundResource(R.drawable.shape_commodity_details_joinvip_btn);
            iosBtnText = "立即学习";
            nationalBtnText = "立即学习";
        }

        if (freeCollarPage) {
            buyDirectlyTv.setText(nationalBtnText);
        } else {
            btnGoTv.setText(iosBtnText);
            // The separate price tag is refreshed only when the member branch left it visible.
            if (panicBuyingPriceTv.getVisibility() != View.GONE) {
                if (goodsPrice <= 0) {
                    panicBuyingPriceTv.setText("￥0");
                } else {
                    panicBuyingPriceTv.setText("￥" + AppUtils.format2Decimals(goodsPrice));
                }
            }
        }

        // 班主任标签
        if ("1".equals(commodityDetails2.getIsShowBanzhuren())) {
            headmasterLl.setVisibility(View.VISIBLE);
            findViewById(R.id.headmaster_line).setVisibility(View.VISIBLE);
            headmasterContentTv.setText(commodityDetails2.getBanzhurenLabelTitle());
        } else if ("0".equals(commodityDetails2.getIsShowBanzhuren())) {
            headmasterLl.setVisibility(View.GONE);
            findViewById(R.id.headmaster_line).setVisibility(View.GONE);
        }

        // 详情
        courseIntroFragment = new CourseIntroductionFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("commodityDetails", commodityDetails2.getCourseDetail());
        courseIntroFragment.setArguments(bundle3);
        fragments.add(courseIntroFragment);
        // 目录
        if (liveModuleBuy && !TextUtils.isEmpty(liveId)) {
            new LiveListLoader(this, courseId, categoryId, liveId)
                    .loadLiveList(this::addLiveModuleFragment);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.commodity_details_fl, fragments.get(0)).commit();

        // The package's own category, when present, replaces the one from the intent or selected
        // category for later requests.
        if (!TextUtils.isEmpty(commodityDetails2.getCategoryId())) {
            categoryId = commodityDetails2.getCategoryId();
        }

        // Falls back to the saved category when MainActivity has no selected course; any template
        // other than 0 hides all member upsell views.
        HomeSelectCourse homeSelectCourse = MainActivity.homeSelectCourse;
        int examTemplate = homeSelectCourse == null ? App.loadSelectedCategory().homeSelectCourse.getTemplateId() : homeSelectCourse.getTemplateId();
        if (examTemplate != 0) {
            joinVipBtnGo.setVisibility(View.GONE);
            panicBuyingPriceTv.setVisibility(View.GONE);
            graspVipRl.setVisibility(View.GONE);
        }
        // 免费领课、获取领课数据
        if (commodityDetails2.getIsOpenFreeGet() != null && commodityDetails2.getIsOpenFreeGet().equals("1")) {
            if (!commodityDetails2.getContains().equals("1")) {
                findViewById(R.id.id_tv_vip_free).setVisibility(View.GONE);
            }
            graspVipRl.setVisibility(View.GONE);
            otherBuyLl.setVisibility(View.GONE);
            liveBuyLl.setVisibility(View.GONE);
            freeGetShareUrl = commodityDetails2.getFreeGetShareUrl();
            freeGetShareTitle = commodityDetails2.getFreeGetShareTitle();
            freeGetShareSubTitle = commodityDetails2.getFreeGetShareSubTitle();
            freeGetShareIcon = commodityDetails2.getFreeGetShareIcon();

            LinearLayout shapeHelpStudy = findViewById(R.id.id_help_study);
            RelativeLayout helpBeginStudy = findViewById(R.id.id_help_begin_study);
            helpBeginStudy.setOnClickListener(buyClickListener);
            TextView separatePriceTv = findViewById(R.id.id_tv_separate_price);
            separatePriceTv.setText("￥" + goodsPrice);
            TextView haveToReceiveTv = findViewById(R.id.id_tv_have_to_receive);
            TextView commodityPeopleTop = findViewById(R.id.id_tv_top);
            commodityPeopleTop.setText("分享" + commodityDetails2.getNeedHelpNum() + "人免费领取");
            int helpNum = commodityDetails2.getFreeGetHelpList() != null ?
                    commodityDetails2.getFreeGetHelpList().size() : 0;
            haveToReceiveTv.setText("(已有" + helpNum + "人领取)");

            if (commodityDetails2.getIsBuy().equals("1")) {
                helpBeginStudy.setVisibility(View.VISIBLE);
                shapeHelpStudy.setVisibility(View.GONE);
            } else {
                int size = commodityDetails2.getFreeGetHelpList() == null ? 0 :
                        commodityDetails2.getFreeGetHelpList().size();
                // Unlocks when the helper count exactly matches the required number. Example: need
                // 3 with 3 helpers gives 0 and shows the start-studying row; need 3 with 1 helper
                // shows the share panel.
                if (commodityDetails2.getNeedHelpNum() - size == 0) {
                    helpBeginStudy.setVisibility(View.VISIBLE);
                    shapeHelpStudy.setVisibility(View.GONE);
                } else {
                    helpBeginStudy.setVisibility(View.GONE);
                    shapeHelpStudy.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 2056:
                //日期格式化
                String currentDate = AppUtils.formatNow("yyyy-MM-dd");
                //数据请求结果比较
                int result = currentDate.compareTo(commodityDetails.getExpirationDate());
                if (result > 0) {
                    //如果已过有效期
                    commodityDetails.setIsBuy("-1");
                }
                if ("4".equals(commodityDetails.getMemberType())) {
                    liveModuleBuy = true;
                }
                updateView2(commodityDetails);
                requestOfficialAccountInfo();
                return;

            case 30803:
                // Builds the mini-program query from the category, the package's activity id and
                // the title from the QR reply, then launches it under
                // WechatConfig.serviceAdminPath.
                String title = qrTitle;
                String zfActivityId = commodityDetails.getZfActivityId();
                String path = "categoryId=" + categoryId + "&zfActivityId=" + zfActivityId + "&type=1" + "&title=" + title;
                if (!path.isEmpty()) {
                    MiniProgramLauncher.launchMiniProgram(this, WechatConfig.serviceAdminPath + path, null);
                }
                break;
        }
        super.handleOtherMessage(msg);
    }

    /**
     * Keeps the tab bar sticky: once the scroll passes detailsTopOffset it moves into the top
     * holder, and back into the in-page holder below it. A view can have only one parent, so the
     * other holder is emptied before addView.
     */
    public final void bindTabListeners() {
        detailsScrollView.setOnObservableScrollViewScrollChanged(new HoldTabScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (t >= detailsTopOffset) {
                    if (freeCollarBottomRl.getChildCount() != 0) {
                        freeCollarBottomRl.removeAllViews();
                    }
                    if (tabLayout.getParent() != freeCollarTopLl) {
                        freeCollarTopLl.addView(tabLayout);
                        freeCollarTopLl.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (freeCollarTopLl.getChildCount() != 0) {
                        freeCollarTopLl.removeAllViews();
                    }
                    if (tabLayout.getParent() != freeCollarBottomRl) {
                        freeCollarBottomRl.addView(tabLayout);
                        freeCollarTopLl.setVisibility(View.GONE);
                    }
                }
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                currentTabIndex = i;
                // Positions without a loaded fragment are ignored instead of throwing.
                if (i < fragments.size()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.commodity_details_fl, fragments.get(i)).commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    // 将带透明度的图片与白色背景混合
    public Bitmap blendBitmapWithWhite(Bitmap sourceBitmap) {
        if (sourceBitmap == null) {
            return null;
        }

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        int[] blendedPixels = new int[width * height];

        for (int y = 0, index = 0; y < height; y++) {
            for (int x = 0; x < width; x++, index++) {
                blendedPixels[index] = blendPixelWithWhite(sourceBitmap.getPixel(x, y));
            }
        }

        return Bitmap.createBitmap(blendedPixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Drops alpha and blends each color channel separately with blendChannel.
     */
    public final int blendPixelWithWhite(int pixel) {
        int alpha = Color.alpha(pixel);
        int red = Color.red(pixel);
        int green = Color.green(pixel);
        int blue = Color.blue(pixel);

        return Color.rgb(
                blendChannel(red, alpha),
                blendChannel(green, alpha),
                blendChannel(blue, alpha)
        );
    }

    /**
     * Computes c*a/255 + (255 - a) with integer division. Example: channel 200 with alpha 128
     * gives 25600/255 = 100, plus 127, so 227. Alpha 0 gives 255 (white) and alpha 255 keeps the
     * channel; the min caps the result at 255.
     */
    public final int blendChannel(int channelValue, int alpha) {
        int blended = channelValue * alpha / 255 + 255 - alpha;
        return Math.min(blended, 255);
    }

    /**
     * True when the target moment is now or earlier. Both sides are parsed with the same pattern;
     * a target string that fails to parse returns false, so it is treated as not yet reached.
     */
    public final boolean isTimeReached(String targetTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date nowDate = simpleDateFormat.parse(AppUtils.nowDateTime());
            Date targetDate = simpleDateFormat.parse(targetTime);
            if (targetDate.getTime() < nowDate.getTime()) {
                return true;
            } else if (targetDate.getTime() == nowDate.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Counts down one second with borrowing. Example: 0d 1h 0m 0s becomes 0d 0h 59m 59s. When days
     * would go below zero every field is pinned to zero, so ticking at zero stays at zero.
     */
    public final void tickCountdown() {
        if (--seconds < 0) {
            if (--minutes < 0) {
                minutes = 59;
                if (--hours < 0) {
                    hours = 23;
                    if (--days < 0) {
                        days = 0;
                        hours = 0;
                        minutes = 0;
                        seconds = 0;
                        return;
                    }
                }
                seconds = 59;
            }
            seconds = 59;
        }
    }

    /**
     * Pads single digits with a leading zero, so 5 becomes "05"; values of 10 or more are
     * unchanged.
     */
    public final String padTwoDigits(long value) {
        return value >= 10 ? String.valueOf(value) : "0" + value;
    }

    /**
     * Decides the sale phase from start and end times, sets the countdown caption, starts the
     * countdown and returns the button label. It starts by hiding the bar; only a running sale
     * shows it again, and a not-yet-started sale relies on the preheat check in countdownRunnable.
     * A missing start time shows an error toast and no countdown.
     */
    public final String updateSeckillState(CommodityDetails commodityDetails2) {
        // 秒杀数据
        String startTime = commodityDetails2.getStarttime();
        String endTime = commodityDetails2.getEndtime();
        String nationalBtnText = "原价订购" + "  ￥" + AppUtils.format2Decimals(goodsPrice);
        seckillLl.setVisibility(View.GONE);
        findViewById(R.id.seckill_line).setVisibility(View.GONE);

        long restTimes = 0;
        if (TextUtils.isEmpty(startTime)) {
            CustomToast.makeToast(context, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            AppLog.logError(className, "---------starttime is null （活动开始时间为空）.---------");
        } else {
            // 活动未开始
            if (!isTimeReached(startTime)) {
                seckillTipTv.setText("距活动开始时间:");
                restTimes = AppUtils.durationMillis(AppUtils.nowDateTime(), startTime);
            } else {
                // 在活动进行中
                if (!isTimeReached(endTime)) {
                    seckillLl.setVisibility(View.VISIBLE);
                    findViewById(R.id.seckill_line).setVisibility(View.VISIBLE);
                    // 倒计时
                    seckillTipTv.setText("活动倒计时:");
                    // 截止时间倒计时
                    restTimes = AppUtils.durationMillis(AppUtils.nowDateTime(), endTime);
                    // 秒杀的时候属于活动价
                    goodsPrice = price;
                    useFlag = 1;
                    nationalBtnText = "立即抢购";
                }
            }
        }
        // Zero remaining time, from a missing start time or an ended sale, hides the bar and
        // starts nothing.
        if (restTimes == 0) {
            seckillLl.setVisibility(View.GONE);
            findViewById(R.id.seckill_line).setVisibility(View.GONE);
        } else {
            startCountdown(restTimes);
        }
        return nationalBtnText;
    }

    @Override
    public void onJsonSuccess(JSONObject obj, int reqCode) {
        // Every reply stops the pull-to-refresh spinner, whatever its code.
        swipeContainer.setRefreshing(false);
        switch (reqCode) {
            // A created order (from readyToBuyMember) opens SafePaymentActivity with its guid for
            // the result; a debug build shows the try-login dialog instead and refresh mode shows
            // the offline message.
            case 22:
                if (obj.optInt("errcode") == 0) {
                    if (!App.isDebugBuild) {
                        if (App.isRefreshing) {
                            showErrorMessage("离线模式暂不支持");
                        } else {
                            orderGuid = obj.optString("orderguid");
                            orderId = obj.optString("orderid");
                            Intent intent = new Intent(this, SafePaymentActivity.class);
                            intent.putExtra("orderguid", orderGuid);
                            intent.putExtra("accountRecharge", false);
                            intent.putExtra("needSuccesssReturn", true);
                            intent.putExtra("memberSystemid", commodityDetails.getId());
                            if ("4".equals(commodityDetails.getMemberType())) {
                                intent.putExtra("isLiveModuleBuy", false);
                            }
                            startActivityForResult(intent, 0);

                        }
                    } else {
                        TryLoginDialog.showTryLoginDialog(context);
                    }
                }
                break;
            case 2056:
                // The old countdown is cancelled before new details replace commodityDetails, so
                // no tick reads a half-updated state.
                messageHandler.removeCallbacks(countdownRunnable);
                String commodityDetailsStr = obj.optString("commodityDetail");
                commodityDetails = new Gson().fromJson(commodityDetailsStr, CommodityDetails.class);
                // Must run after the Gson parse because it reads commodityDetails.getId().
                loadUsableCoupons();
                messageHandler.obtainMessage(2056).sendToTarget();
                break;

            // Reply to requestFreeGetJoin: stores the share texts and prefetches the icon bitmap
            // for the thumbnail.
            case 1578801:
                freeGetShareUrl = obj.optString("freeGetShareUrl");
                freeGetShareTitle = obj.optString("freeGetShareTitle");
                freeGetShareSubTitle = obj.optString("freeGetShareSubTitle");
                freeGetShareIcon = obj.optString("freeGetShareIcon");

                loadShareIcon(freeGetShareIcon);
                break;
            case 2089:
                // hasUsableCoupon becomes true only when "count" exists, is not an empty string
                // and is above zero; every other shape clears it.
                if (obj.has("count")) {
                    if (!obj.optString("count").isEmpty()) {
                        int usableCouponCount = obj.optInt("count");
                        if (usableCouponCount > 0) {
                            hasUsableCoupon = true;
                        } else {
                            hasUsableCoupon = false;
                        }
                    } else {
                        hasUsableCoupon = false;
                    }
                } else {
                    hasUsableCoupon = false;
                }
                break;
            // The QR reply is stored and then handled in handleOtherMessage, which launches the
            // mini program.
            case 30803:
                qrCodeUrl = obj.optString("qrCodeUrl");
                qrTitle = obj.optString("title");
                messageHandler.sendEmptyMessage(30803);
                break;
            case 337009:
                appGzhInfo = new Gson().fromJson(obj.toString(), AppGZHInfo.class);
                break;
            case 1824:
                showUnit = obj.optString("isShowUnit");
                break;
            default:
                super.onJsonSuccess(obj, reqCode);
                break;
        }
    }

    @Override
    public void onRequestFailed(int reqCode) {
        super.onRequestFailed(reqCode);
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void onRequestError(int reqCode) {
        super.onRequestError(reqCode);
        swipeContainer.setRefreshing(false);
    }

    /**
     * Reads the package and course ids, defaults categoryId to the saved category, and starts both
     * course-list requests. Runs from onCreate after initViews and from onRestart.
     */
    public final void readLaunchIntent() {
        if (getIntent() != null) {
            if (getIntent() != null) {
                couponId = getIntent().getStringExtra("couponId");
                commodityId = getIntent().getStringExtra("id");
                liveId = getIntent().getStringExtra("liveid");
                categoryId = getIntent().getStringExtra("categoryId");
                courseId = getIntent().getStringExtra("courseId");
                if (categoryId == null || categoryId.isEmpty()) {
                    categoryId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                }
                loadCoursesByExam();
                loadCourseList();
            }
            if (categoryId == null || categoryId.isEmpty()) {
                categoryId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (fromGioPush) {
            Intent intent = new Intent(context, SplashActivity.class);
            context.startActivity(intent);
            finish();
        }
    }

    public final void bindGoBackView() {
        // 返回
        if (fromGioPush) {
            View goBackView = findViewById(R.id.gobcak_iv);
            if (goBackView != null) {
                goBackView.setOnClickListener(view -> returnToSplash(view));
            }
        }
    }

    /**
     * Must run before any login check: it creates prefs and takes uid and sessionId from the
     * stored account.
     */
    public final void readIntentExtras(Intent intent) {

        prefs = new PrefsStore(context, null, 0);
        freeCollarPage = intent.getBooleanExtra("IsFreeCollarPage", false);
        commodityId = intent.getStringExtra("id");
        fromGioPush = "1".equals(intent.getStringExtra("GIOPUSH"));
        liveModuleBuy = intent.getBooleanExtra("IsLiveModuleBuy", false);
        uid = App.loadAccount(context).getUid();
        sessionId = App.loadAccount(context).getSessionid();
    }
    /**
     * Sends code 2056; the reply flows through onJsonSuccess and handleOtherMessage into
     * updateView2.
     */
    public final void loadCommodityDetail(boolean showLoading) {
        if (TextUtils.isEmpty(commodityId)) {
            AppLog.logError(className, "------getDetailsData() commodityId is null------");
            return;
        }
        HashMap<String, String> params = new HashMap<>(16);
        params.put("id", commodityId);
        params.put("uid", uid);
        params.put("sessionid", sessionId);
        params.put("market", App.channelName);
        doRequest(App.apiBaseUrl + "/fanli/getCommodityDetail", "【推荐有礼】获取会员制商品详情", params, 2056, showLoading, true);

    }
    /**
     * uid always comes from prefs, and sessionId only when still empty. Missing either shows the
     * login prompt and returns false; otherwise the session is refreshed and true is returned.
     */
    public final boolean checkLogin() {
        uid = prefs.getString("uid", null);
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = prefs.getString("sessionid", null);
        }
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(sessionId)) {
            showConfirmDialog("您还未登录，请先登录..", (which, view) -> clearLoginState(which, view));
            return false;
        }
        refreshSession(sessionId);
        return true;
    }

    /**
     * Looks up every view, adds the tabs and points all buy, share and consult controls at
     * buyClickListener, which dispatches by view id. It runs after readIntentExtras, because
     * liveModuleBuy decides the second tab and which buy bar shows.
     */
    public final void initViews() {

        findViewById(R.id.commodity_details_continers).setVisibility(View.VISIBLE);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeContainer.setColorSchemeResources(R.color.theme_bar_title);
        // Pull to refresh reruns the course-list chain; the spinner is stopped in onJsonSuccess,
        // onRequestFailed or onRequestError.
        swipeContainer.setOnRefreshListener(()-> refreshAll());
        // 标题
        titleTv = (TextView) findViewById(R.id.id_title);
        // 赚
        moneyTv = (TextView) findViewById(R.id.money_tv);
        // 免费领取的
        freeTv = (TextView) findViewById(R.id.free_tv);
        // 课程标题文字
        commodityTitleTv = (TextView) findViewById(R.id.commodity_title);
        // 课程介绍
        commodityTipTv = (TextView) findViewById(R.id.commodity_tip);
        // 开通人数
        commodityPeopleTv = (TextView) findViewById(R.id.commodity_people);
        // 秒杀 剩余数量
        seckillNumberTv = (TextView) findViewById(R.id.seckill_number_tv);
        // 秒杀
        seckillLl = (LinearLayout) findViewById(R.id.seckill_ll);
        // 秒杀图标
        seckillCni = (CircleNetworkImage) findViewById(R.id.seckill_cni);
        // 秒杀 倒计时文字
        seckillTipTv = (TextView) findViewById(R.id.seckill_tip_tv);
        // 秒杀 天
        seckillDayTv = (TextView) findViewById(R.id.seckill_day_tv);
        // 秒杀 时
        seckillHoursTv = (TextView) findViewById(R.id.seckill_hours_tv);
        // 秒杀 分
        seckillMinTv = (TextView) findViewById(R.id.seckill_min_tv);
        // 秒杀 秒
        seckillSecTv = (TextView) findViewById(R.id.seckill_sec_tv);
        // 秒杀 金额
        seckillPriceTv = (TextView) findViewById(R.id.seckill_price_tv);

        //班主任
        headmasterLl = (LinearLayout) findViewById(R.id.headmaster_ll);
        headmasterContentTv = (TextView) findViewById(R.id.headmaster_content_tv);
        // 课程封面
        coverCni = (CircleNetworkImage) findViewById(R.id.cover_cni);
        // 立即购买
        btnGoTv = (TextView) findViewById(R.id.btn_go);
        buyDirectlyTv = (TextView) findViewById(R.id.buy_directly);
        getForFreeTv = (TextView) findViewById(R.id.get_for_free);
        otherBuyLl = (LinearLayout) findViewById(R.id.other_buy_lv);
        // 直播
        liveBuyLl = (LinearLayout) findViewById(R.id.live_buy_lv);
        textLiveBuy = (TextView) findViewById(R.id.text_live_buy);

        // 详情
        tabLayout = (TabLayout) findViewById(R.id.tb_detail);

        detailsScrollView = (HoldTabScrollView) findViewById(R.id.fragment_content_sv);
        freeCollarBottomRl = (LinearLayout) findViewById(R.id.free_collar_course_bottom_rl);
        freeCollarTopLl = (LinearLayout) findViewById(R.id.free_collar_course_top_rl);

        tabLayout.addTab(tabLayout.newTab().setText("详情"));
        // The details tab is selected before the listener is attached, so this first selection
        // replaces no fragment.
        tabLayout.getTabAt(0).select();

        TabSpacingHelper.applyTabSpacing(tabLayout, 38);

        if (liveModuleBuy) {
            otherBuyLl.setVisibility(View.GONE);
            liveBuyLl.setVisibility(View.VISIBLE);
            tabLayout.addTab(tabLayout.newTab().setText("目录"));
        }

        graspVipRl = (RelativeLayout) findViewById(R.id.grasp_vip_rl);
        graspVipCourseNameTv = (TextView) findViewById(R.id.grasp_vip_coursename);
        graspVipIconTv = (TextView) findViewById(R.id.grasp_vip_icon_tv);
        graspCloseIcon = (ImageView) findViewById(R.id.grasp_close_icon);

        // Opens the membership centre for the current course, with the title found in the course
        // list.
        graspVipIconTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommodityDetailsActivity.this, VipCentreActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("courseTitle", shortTitle);
                startActivity(intent);
            }
        });
        graspCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graspVipRl.setVisibility(View.GONE);
            }
        });
        // 秒杀、原价 课程售价
        panicBuyingPriceTv = (TextView) findViewById(R.id.panic_buying_price_tv);
        // 秒杀、原价 会员购买
        joinVipBtnGo = findViewById(R.id.joinvip_btn_go);

        joinVipBtnGo.setOnClickListener(buyClickListener);
        getForFreeTv.setOnClickListener(buyClickListener);
        btnGoTv.setOnClickListener(buyClickListener);
        buyDirectlyTv.setOnClickListener(buyClickListener);
        freeTv.setOnClickListener(buyClickListener);
        moneyTv.setOnClickListener(buyClickListener);
        // 班主任
        headmasterLl.setOnClickListener(buyClickListener);
        // 咨询
        findViewById(R.id.live_buy_zixun).setOnClickListener(buyClickListener);
        textLiveBuy.setOnClickListener(buyClickListener);
        findViewById(R.id.id_shape_help).setOnClickListener(buyClickListener);
        findViewById(R.id.id_tv_vip_free).setOnClickListener(buyClickListener);
        findViewById(R.id.id_rl_all_price_buy).setOnClickListener(buyClickListener);

        bindTabListeners();

    }

    /**
     * Empties the fragment list first so the next updateView2 puts the new intro fragment at index
     * 0.
     */
    public final void refreshAll() {
        fragments.clear();
        loadCoursesByExam();
        loadCourseList();
    }

    /**
     * Refreshes with the given session id; replies go to onRefreshSessionResult and failures to
     * onRefreshSessionError.
     */
    public final void refreshSession(String sessionId) {
        AppLog.info("App", "刷新会话有效期");
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", sessionId);
        params.put("from", "androidapp");
        VolleyHttpUtil.sendPostRequest(context, className, App.apiBaseUrl + "/userInfo/refreshSession",
                "【登录_注册】刷新会话有效期", params,
                response -> onRefreshSessionResult(response),
                error -> onRefreshSessionError(error));
    }

    /**
     * The course list reply decides isMember and shortTitle and then requests the details; a
     * network failure still requests the details through onCourseListError.
     */
    public final void loadCourseList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("examId", categoryId);
        params.put("uid", App.loadAccount(context).getUid());
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getSimpleName(), App.apiBaseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表", params,
                response -> onCourseListLoaded(response),
                error -> onCourseListError(error));
    }

    /**
     * Asks for the first page of 8 usable coupons for this package; only the returned count is
     * used, in case 2089.
     */
    public void loadUsableCoupons() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("pageIndex", String.valueOf(1));
        params.put("pageSize", String.valueOf(8));
        params.put("id", commodityDetails.getId());
        requestApiWithIndex(App.apiBaseUrl + "/coupon/useableCoupon",
                "【推荐有礼】h5购买会员制商品时选择优惠券", params, 2089);
    }

    /**
     * Fetches the share icon scaled to at most 500x500 into shareBitmap; a failure only shows a
     * network toast and leaves shareBitmap as it was.
     */
    public void loadShareIcon(String imgUrl) {
        ImageRequest request = new ImageRequest(imgUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        shareBitmap = bitmap;
                    }
                }, 500, 500, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getBaseContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
        App.requestQueue.add(request);
    }

    /**
     * Same endpoint as loadCourseList but through doRequest with code 1824; its reply only sets
     * showUnit.
     */
    public void loadCoursesByExam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("examId", categoryId);
        params.put("from", "androidapp");
        params.put("uid", App.loadAccount(context).getUid());
        doRequest(App.apiBaseUrl + "/exam/findCourceByExamId",
                "【首页】第二步_输出考试下课程列表", params, 1824, false, false);
    }

    /**
     * isBuy "1" always means purchased. Otherwise, when contains is empty or "1", membership
     * status (isBuyMember "1") decides it; any other contains value or missing details give false.
     */
    public final boolean isPurchased() {

        boolean pur = false;

        if (commodityDetails != null) {

            if (commodityDetails.getIsBuy().equals("1")) {
                return true;
            }
            if (commodityDetails.getContains() == null || commodityDetails.getContains().isEmpty()) {
                return commodityDetails.getIsBuyMember().equals("1");
            }
            if (commodityDetails.getContains().equals("1")) {
                return commodityDetails.getIsBuyMember().equals("1");
            }
        } else {
            return pur;
        }
        return pur;
    }

    /**
     * Registers the app id with the WeChat API before asking whether WeChat is installed.
     */
    public final boolean isWxInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(BaseApiActivity.appId);
        return api.isWXAppInstalled();
    }

    /**
     * Network failure of the course list still loads the details, with isMember left as it was.
     */
    private void onCourseListError(VolleyError error) {
        loadCommodityDetail(true);
    }


    public DebouncedClickListener buyClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Taps before the details arrive are ignored.
            if (commodityDetails == null) {
                AppLog.logError(className, "---------commodityDetails is null------");
                return;
            }

            switch (v.getId()) {

                // 立即购买 支付 申请
                case R.id.btn_go:
                // Purchased items route to study: the live-module home, the user's course page, or
                // SplashActivity for push launches. Otherwise, with a usable coupon the order
                // confirmation screen opens; without one an order is created directly through
                // readyToBuyMember.
                case R.id.buy_directly:
                case R.id.text_live_buy:
                    if (!App.isDebugBuild) {
                        if (App.isRefreshing) {
                            showErrorMessage("离线模式暂不支持");
                        } else {
                            // 判断当前用户信息是否是购买状态
                            if (isPurchased()) {
                                // 是否从推送进入
                                if (!fromGioPush) {
                                    // 普通直播模块
                                    if (liveModuleBuy) {
                                        Intent intent3 = new Intent(context, HomeLiveModuleActivity.class);
                                        intent3.putExtra("categoryId", commodityDetails.getCategoryId());
                                        context.startActivity(intent3);
                                    } else {
                                        HomeSelectCourse.CourseListBean courseListBean = new HomeSelectCourse.CourseListBean();
                                        courseListBean.setId(commodityDetails.getCourseId());
                                        courseListBean.setTitle(commodityDetails.getCourseName());
                                        // 常规课程
                                        Intent intent3 = new Intent(context, MyCourseActivityNew.class);
                                        intent3.putExtra("examId", commodityDetails.getCategoryId());
                                        intent3.putExtra("courseListBean", new Gson().toJson(courseListBean));
                                        context.startActivity(intent3);
                                    }
                                } else {
                                    CommodityDetailsActivity.this.startActivity(new Intent(context,SplashActivity.class));
                                }
                                break;
                            }

                            if (hasUsableCoupon) {
                                CommodityData commodityData = new CommodityData();
                                commodityData.setCourseid(commodityDetails.getCourseId());
                                // Sends goodsPrice, which during a running sale has already been
                                // replaced by the sale price.
                                commodityData.setPrice(AppUtils.format2Decimals(goodsPrice));
                                commodityData.setCoursename(commodityDetails.getCourseName());
                                commodityData.setId(commodityDetails.getId());
                                commodityData.setValidity(commodityDetails.getExpirationDate());
                                commodityData.setTitle(commodityDetails.getLongTitle());
                                commodityData.setCover(commodityDetails.getCoverUrl());
                                commodityData.setCostprice(commodityDetails.getCostPrice());

                                SelectServices.ListBean listBean = new SelectServices.ListBean();
                                listBean.setMemberSystemid(commodityDetails.getId());
                                listBean.setCommissionProportion(commodityDetails.getCommissionProportion());
                                listBean.setPrice(commodityDetails.getPrice());
                                listBean.setCostPrice(commodityDetails.getCostPrice());
                                listBean.setIsShowFree(commodityDetails.getIsShowFree());
                                listBean.setIsJoinExtension(commodityDetails.getIsJoinExtension());
                                listBean.setZfActivityId(commodityDetails.getZfActivityId());
                                listBean.setuDesk(commodityDetails.getuDesk());
                                CommodityDetailsActivity.this.startActivity(new Intent(context, ConfirmationOrdersActivity.class)
                                        .putExtra("useFlag", useFlag)
                                        .putExtra("fromid", 5)
                                        .putExtra("commodityData", new Gson().toJson(commodityData))
                                        .putExtra("couponId", couponId)
                                        .putExtra("services", new Gson().toJson(listBean))
                                        .putExtra("isUnit", TextUtils.equals(commodityDetails.getIsUnit(), "1")));
                            } else {
                                readyToBuyMember();
                            }
                        }
                    } else {
                        TryLoginDialog.showTryLoginDialog(context);
                    }
                    break;

                // 去赚钱 分享
                case R.id.money_tv:
                    if (!App.isDebugBuild) {
                        Intent intent1 = new Intent(context, InvitationFriend.class);
                        intent1.putExtra("commdityid", commodityDetails.getId());
                        intent1.putExtra("categoryId", categoryId);
                        intent1.putExtra("cumulativePrice", commissionMoney);
                        intent1.putExtra("zekou", commodityDetails.getCommissionProportion());
                        startActivity(intent1);
                    } else {
                        TryLoginDialog.showTryLoginDialog(context);
                    }
                    break;
                // 班主任
                case R.id.headmaster_ll:
                    showAttentionDialog(0);
                    break;

                // 立即领取免费
                case R.id.free_tv:
                case R.id.get_for_free:
                    String zfActivityId = commodityDetails.getZfActivityId();
                    requestFreeGetQrCode(zfActivityId);
                    break;

                // 分享好友助力
                case R.id.id_shape_help:
                    openShareHelp();
                    break;

                // 会员免费听课
                case R.id.id_tv_vip_free:
                    // 判断是否是会员账号
                    if (isPurchased()) {
                        //免费听课入口  到个人课程
                        HomeSelectCourse.CourseListBean courseListBean = new HomeSelectCourse.CourseListBean();
                        courseListBean.setId(commodityDetails.getCourseId());
                        courseListBean.setTitle(commodityDetails.getCourseName());
                        // 普通直播
                        Intent intent3 = new Intent(context, MyCourseActivityNew.class);
                        intent3.putExtra("examId", commodityDetails.getCategoryId());
                        intent3.putExtra("courseListBean", new Gson().toJson(courseListBean));
                        context.startActivity(intent3);
                    } else {
                        if (!App.isDebugBuild) {
                            Intent intent3 = new Intent(CommodityDetailsActivity.this, VipCentreActivity.class);
                            intent3.putExtra("courseId", courseId);
                            intent3.putExtra("courseTitle", shortTitle);
                            intent3.putExtra("isBuy", true);
                            startActivity(intent3);
                        } else {
                            TryLoginDialog.showTryLoginDialog(context);
                        }
                    }
                    break;

                // 好友助力立即报名
                case R.id.id_help_begin_study:
                    HomeSelectCourse.CourseListBean courseListBean = new HomeSelectCourse.CourseListBean();
                    courseListBean.setId(commodityDetails.getCourseId());
                    courseListBean.setTitle(commodityDetails.getCourseName());
                    // 普通直播
                    Intent intent3 = new Intent(context, MyCourseActivityNew.class);
                    intent3.putExtra("examId", commodityDetails.getCategoryId());
                    intent3.putExtra("courseListBean", new Gson().toJson(courseListBean));
                    context.startActivity(intent3);
                    break;

                //会员购买
                case R.id.joinvip_btn_go:
                    if (!App.isDebugBuild) {
                        Intent intent = new Intent(CommodityDetailsActivity.this, VipCentreActivity.class);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("courseTitle", shortTitle);
                        intent.putExtra("isBuy", true);
                        startActivity(intent);
                    } else {
                        TryLoginDialog.showTryLoginDialog(context);
                    }
                    break;

                // 免费领取 课程购买
                case R.id.id_rl_all_price_buy:
                    if (hasUsableCoupon) {
                        CommodityData commodityData = new CommodityData();
                        commodityData.setCourseid(commodityDetails.getCourseId());
                        commodityData.setPrice(AppUtils.format2Decimals(goodsPrice));
                        commodityData.setCoursename(commodityDetails.getCourseName());
                        commodityData.setId(commodityDetails.getId());
                        commodityData.setValidity(commodityDetails.getExpirationDate());
                        commodityData.setTitle(commodityDetails.getLongTitle());
                        commodityData.setCover(commodityDetails.getCoverUrl());
                        commodityData.setCostprice(commodityDetails.getCostPrice());
                        SelectServices.ListBean listBean = new SelectServices.ListBean();
                        listBean.setMemberSystemid(commodityDetails.getId());
                        listBean.setCommissionProportion(commodityDetails.getCommissionProportion());
                        listBean.setPrice(commodityDetails.getPrice());
                        listBean.setCostPrice(commodityDetails.getCostPrice());
                        listBean.setIsShowFree(commodityDetails.getIsShowFree());
                        listBean.setIsJoinExtension(commodityDetails.getIsJoinExtension());
                        listBean.setZfActivityId(commodityDetails.getZfActivityId());
                        listBean.setuDesk(commodityDetails.getuDesk());
                        CommodityDetailsActivity.this.startActivity(new Intent(context, ConfirmationOrdersActivity.class)
                                .putExtra("useFlag", useFlag)
                                .putExtra("fromid", 5)
                                .putExtra("commodityData", new Gson().toJson(commodityData))
                                .putExtra("couponId", couponId)
                                .putExtra("services", new Gson().toJson(listBean))
                                .putExtra("isUnit", TextUtils.equals(commodityDetails.getIsUnit(), "1")));
                    } else {
                        readyToBuyMember();
                    }
                    break;

                // 课程咨询
                case R.id.live_buy_zixun:
                    DialDialog.showDialog(CommodityDetailsActivity.this);
                    break;
            }
        }
    };

    /**
     * Joins the free-claim activity for this package; the reply (code 1578801) fills the share
     * fields and icon.
     */
    public void requestFreeGetJoin() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("membersysId", commodityDetails.getId());
        doRequest(App.apiBaseUrl + "/fanli/joinFreeGet", "免费领裂变活动_参加免费领裂变活动", params, 1578801, false, false);

    }

    /**
     * Sale and regular prices use different button background and text color on btnGoTv.
     */
    public final void setBuyButtonStyle(boolean isActivity) {
        if (isActivity) {
            btnGoTv.setBackgroundResource(R.drawable.shape_commodity_details_btn_activity);
            btnGoTv.setTextColor(getResources().getColor(R.color.white));
        } else {
            btnGoTv.setBackgroundResource(R.drawable.shape_fc2_commodity_details_btn);
            btnGoTv.setTextColor(getResources().getColor(R.color.gfdc936));
        }
    }

    /**
     * 分享好友助力弹窗
     */
    public final void openShareHelp() {
        // Known share data only refreshes the icon; otherwise joining the activity fetches it. The
        // dialog opens at once, and the share buttons read the fields when tapped, so they use
        // whatever has arrived by then.
        if (freeGetShareUrl != null && !freeGetShareUrl.isEmpty()) {
            loadShareIcon(freeGetShareIcon);
        } else {
            requestFreeGetJoin();
        }
        View dialogView = View.inflate(context, R.layout.dialog_shape_help_message, null);
        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.id_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        int helpedCount = 0;
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(helpAdapter = new HelpPeopleAdapter());
        if (helpList == null) {
            helpList = new ArrayList<>();
        } else {
            helpList.clear();
        }
        // 先按需要助力人数占位，再填入已助力的好友
        if (commodityDetails.getNeedHelpNum() > 0) {
            for (int i = 0; i < commodityDetails.getNeedHelpNum(); i++) {
                helpList.add(new CommodityDetails.freeGetHelpListBean());
            }
            if (commodityDetails.getFreeGetHelpList() != null && commodityDetails.getFreeGetHelpList().size() > 0) {
                for (int i = 0; i < commodityDetails.getFreeGetHelpList().size(); i++) {
                    CommodityDetails.freeGetHelpListBean helpBean = commodityDetails.getFreeGetHelpList().get(i);
                    helpBean.setShowIcon(true);
                    helpList.set(i, helpBean);
                }
            }
        }
        helpAdapter.setDetailHelpList(helpList);
        Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialogView.findViewById(R.id.id_image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.id_share_wx).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                shareToWechat(0, freeGetShareUrl, freeGetShareTitle, freeGetShareSubTitle, freeGetShareIcon);
            }
        });
        dialogView.findViewById(R.id.id_shape_circle).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                shareToWechat(1, freeGetShareUrl, freeGetShareTitle, freeGetShareSubTitle, freeGetShareIcon);
            }
        });
        if (commodityDetails.getFreeGetHelpList() != null) {
            helpedCount = commodityDetails.getFreeGetHelpList().size();
        }
        // Remaining count is need minus helpers; 3 and 1 give "2".
        String helpTip = "已有" + helpedCount + "人领取，再有" + (commodityDetails.getNeedHelpNum() - helpedCount)
                + "人领取，立即解锁本课程";
        ((TextView) dialogView.findViewById(R.id.id_tv_one)).setText(helpTip);
        ((TextView) dialogView.findViewById(R.id.id_share_content))
                .setText("好友0元领课，你也免费获得" + price + "元课程");
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            // The dialog spans the full display width and sits at the bottom.
            attributes.width = ((WindowManager) getSystemService("window")).getDefaultDisplay().getWidth();
            window.setAttributes(attributes);
        }
    }

    /**
     * 分享到微信，scene 为 0 时发给好友，否则发到朋友圈
     */
    public void shareToWechat(int scene, String webpageUrl, String title, String description, String iconUrl) {
        // Without WeChat installed a toast is shown and nothing is sent.
        if (!isWxInstalled()) {
            CustomToast.makeToast(context, "安装微信可分享", Toast.LENGTH_LONG).show();
            return;
        }
        WXMediaMessage message;
        // With no title and no description the URL argument is read as a local image file and
        // shared as an image; otherwise it is shared as a webpage link.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(description)) {
            message = new WXMediaMessage();
            buildImageMessage(message, webpageUrl);
        } else {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = webpageUrl;
            message = new WXMediaMessage(webpageObject);
            Bitmap iconBitmap;
            if (iconUrl != null && !iconUrl.isEmpty() && (iconBitmap = shareBitmap) != null) {
                // Recycling right after setThumbImage relies on setThumbImage having already taken
                // what it needs from the bitmap.
                Bitmap thumb = Bitmap.createScaledBitmap(blendBitmapWithWhite(iconBitmap), 200, 200, true);
                message.setThumbImage(thumb);
                thumb.recycle();
            } else {
                Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.wx_share_icon);
                message.setThumbImage(thumb);
                thumb.recycle();
            }
        }
        message.title = title;
        message.description = description;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // scene 0 sends to a chat session; any other value posts to the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        BaseApiActivity.wxApi.sendReq(req);
    }

    /**
     * 以本地图片文件作为分享内容
     */
    public final void buildImageMessage(WXMediaMessage message, String imagePath) {
        // Read or decode failures leave the message without media and return quietly.
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(imagePath)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        if (bitmap == null) {
            return;
        }
        message.mediaObject = new WXImageObject(bitmap);
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, 150, 150, true));
        // The source is recycled after building the image object and thumbnail, so both must
        // already hold their own data.
        bitmap.recycle();
    }

    /**
     * type 0：班主任二维码弹窗；type 1：关注公众号弹窗
     */
    public final void showAttentionDialog(int type) {
        // Type 0 shows the headmaster QR dialog, type 1 the official-account dialog; other types
        // show nothing.
        if (type != 0) {
            if (type == 1) {
                CustomDialog dialog = new CustomDialog(context, 0, 0,
                        View.inflate(context, R.layout.dialog_wx_attention_new, null), R.style.MyDialogStyle);
                dialog.show();
                ImageView noDisplayImg = (ImageView) dialog.findViewById(R.id.no_display_img);
                NetworkImageView qrCodeNiv = (NetworkImageView) dialog.findViewById(R.id.qr_code_niv);
                TextView dialogTitleTv = (TextView) dialog.findViewById(R.id.id_title);
                // Without appGzhInfo the dialog keeps its layout defaults; an empty account name
                // falls back to a fixed title.
                if (!EmptyUtils.isEmpty2(appGzhInfo)) {
                    if (!"".equals(appGzhInfo.getQrCode()) && !EmptyUtils.isEmpty2(appGzhInfo.getQrCode())) {
                        qrCodeNiv.setImageUrl(appGzhInfo.getQrCode(), App.imageLoader);
                    }
                    dialogTitleTv.setText(!"".equals(appGzhInfo.getGzhName()) && !EmptyUtils.isEmpty2(appGzhInfo.getGzhName())
                            ? appGzhInfo.getGzhName() : "知学堂");
                }
                dialog.findViewById(R.id.no_display).setOnClickListener(v -> toggleSelected(noDisplayImg, v));
                dialog.findViewById(R.id.btn_go).setOnClickListener(v -> openHomeFromQrDialog(dialog, v));
                dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> closeQrDialog(dialog, v));
            }
        } else {
            CustomDialog dialog = new CustomDialog(context, 0, 0,
                    View.inflate(context, R.layout.dialog_take_attention, null), R.style.MyDialogStyle);
            dialog.show();
            TextView dialogTitleTv = (TextView) dialog.findViewById(R.id.dialog_title_tv);
            TextView headmasterNameTv = (TextView) dialog.findViewById(R.id.headmaster_name_tv);
            NetworkImageView qrCodeNiv = (NetworkImageView) dialog.findViewById(R.id.qr_code_niv);
            TextView goTv = (TextView) dialog.findViewById(R.id.btn_go_tv);
            TextView bottomTipTv = (TextView) dialog.findViewById(R.id.bottom_tip_tv);
            dialogTitleTv.setText(commodityDetails.getBanzhurenDescribe());
            headmasterNameTv.setVisibility(View.VISIBLE);
            headmasterNameTv.setText(commodityDetails.getBanzhurenQrcodeTitle());
            // Copies the QR view's size into new params so only the top and bottom margins change.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(qrCodeNiv.getLayoutParams());
            params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dimen_12_dip), 0,
                    getResources().getDimensionPixelSize(R.dimen.dimen_18_dip));
            qrCodeNiv.setLayoutParams(params);
            qrCodeNiv.setImageUrl(commodityDetails.getBanzhurenQrcodeUrl(), App.imageLoader);
            goTv.setText("复制微信号并打开微信");
            dialog.findViewById(R.id.btn_go_ll).setOnClickListener(v -> openHeadmasterWeChat(dialog, v));
            bottomTipTv.setText("操作提示：点击按钮直接进入微信添加\n好友页面，直接粘贴即可");
            dialog.findViewById(R.id.dialog_close).setOnClickListener(v -> closeHeadmasterDialog(dialog, v));
        }
    }

    /**
     * 保存二维码图片到相册
     */
    public final void saveQrCodeToAlbum(Bitmap bmp) {
        // Saves under the app's external pictures folder with a fixed file name, so each save
        // overwrites the last. On success a media-scan broadcast is sent for the file.
        File appDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = "ytk_QR_code.jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 100; an IOException shows a failure toast and stops before the
            // success toast.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            CustomToast.makeToast(this, "保存失败~", Toast.LENGTH_SHORT).show();
            AppLog.logError(className, "保存二维码到手机失败！" + e.getMessage());
            e.printStackTrace();
            return;
        }
        CustomToast.makeToast(this, "保存成功~", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.parse("file://" + file.getAbsolutePath());
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant is judged from grantResults[1]; any other outcome shows the go-to-settings
        // prompt.
        if (requestCode == storagePermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                saveQrCodeToAlbum(qrBitmap);
            } else {
                showStoragePermissionDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Two-button prompt: one opens app settings, the other only dismisses dialogs.
     */
    public final void showStoragePermissionDialog() {
        showTwoButtonAlert("温馨提示", "获取读写权限失败,\n请前往设置！", "去设置", (which, view) -> openAppSettings(which, view), "取 消", (which, view) -> onPermissionDialogCancel(which, view));
    }

    @Override
    public void onDestroy() {
        // Stops the one-second countdown so it no longer posts after the screen is gone.
        super.onDestroy();
        if (countdownRunnable != null) {
            messageHandler.removeCallbacks(countdownRunnable);
        }
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Where a light status bar cannot be set, a fixed translucent dark color is used instead.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        fragments.clear();
        readLaunchIntent();

    }

    // 获取公众号信息
    public void requestOfficialAccountInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("categoryId", categoryId);
        doRequest(App.apiBaseUrl + "/userInfo/getAppGZHInfo", "【首页】获取公众号信息", params,
                337009, false, false);
    }

    // app获取免费领课二维码
    public final void requestFreeGetQrCode(String zfActivityId) {
        HashMap<String, String> params = new HashMap<>(7);
        params.put("market", App.channelName);
        params.put("categoryId", categoryId);
        params.put("zfActivityId", zfActivityId);
        doRequest(App.apiBaseUrl + "/fanli/getQrCode", "【推荐有礼】app获取免费领课二维码", params, 30803, true, false);
    }

    /**
     * Creates an order, and the reply (code 22) opens payment. Unit-priced packages outside
     * live-module mode use buyAllUnit with the key "memberSystemId"; every other case uses
     * buymember with "memberSystemid".
     */
    public final void readyToBuyMember() {
        showLoadingDialog("生成订单中……");
        // 创建订单
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        if (TextUtils.equals(commodityDetails.getIsUnit(), "1")) {
            if (liveModuleBuy) {
                params.put("memberSystemid", commodityDetails.getId());
                requestApiWithIndex(App.apiBaseUrl + "/order/buymember", "【支付】生成会员制课程模块订单", params, 22);

            } else {
                params.put("memberSystemId", commodityDetails.getId());
                requestApiWithIndex(App.apiBaseUrl + "/order/buyAllUnit", "打包购买章节课", params, 22);
            }
        } else {

            params.put("memberSystemid", commodityDetails.getId());
            requestApiWithIndex(App.apiBaseUrl + "/order/buymember", "【支付】生成会员制课程模块订单", params, 22);
        }


    }

}
