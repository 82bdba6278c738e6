/*
 * Builds the user's personal-center screen: a header showing the account's profile or a login
 * prompt, a title bar that fades in as the page scrolls, and a grid of entries that open other
 * screens. onCreateView inflates the layout, resolves the selected subject id and stores it in
 * preferences. onActivityCreated then fires three requests (agreements, orders, unread notices).
 * Each reply lands in onJsonResponse, which stores a count in a field and posts a handler message
 * that onOtherMessage turns into a badge and a bottom-tab badge refresh. Screens opened for a
 * result reload their own count in onActivityResult, and bindViews runs again on every resume so
 * the header follows login changes.
 */
package com.prisavan.fragments;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import androidx.core.content.res.ResourcesCompat;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.AboutMineActivity;
import com.prisavan.activities.BKKTLearningAnalysisActivity;
import com.prisavan.activities.CollectedLessonsActivity;
import com.prisavan.activities.ExchangeCenterActivity;
import com.prisavan.activities.HeadmasterActivity;
import com.prisavan.activities.InvoiceApplyActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.ModifyMyDataActivity;
import com.prisavan.activities.MyAgreementActivity;
import com.prisavan.activities.MyCouponActivity;
import com.prisavan.activities.MyCourseActivityNew;
import com.prisavan.activities.MyOrderActivity;
import com.prisavan.activities.MyRecommendGiftActivity;
import com.prisavan.activities.MyVIPCourseActivity;
import com.prisavan.activities.MyWalletActivity;
import com.prisavan.activities.NoticeActivity;
import com.prisavan.activities.SetMoreActivity;
import com.prisavan.activities.SetUpActivity;
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.WrongTopicsAndCollectionActivity;
import com.prisavan.offline.activity.MyCacheActivity;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.MyScrollView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.ui.CustomToast;

import app.util.PrefsStore;
import app.util.RatingHelper;
import app.util.TryLoginDialog;
import app.util.AppLog;

/**
 * 用户个人中心
 */
public class BkktMyFragment extends BaseFragmentNew implements View.OnClickListener {

    /**
     * When true, the headmaster entry opens the VIP course screen and the my-course entry switches
     * the main tab instead of opening the course list.
     */
    public boolean isHeadmaster = false;
    /**
     * Created in onCreateView; loadUnreadNotices reads the stored subject id from it, so that
     * method must not run before onCreateView.
     */
    public PrefsStore preferences;
    public View rootView;
    public RelativeLayout headPortraitRl;
    public CircleNetworkImage headPortraitCnwi;
    public TextView usernameTv;
    public TextView notSignedNumberTv;
    /**
     * Filled from the agreement reply's "val.total" and drawn by showBadge on message 1; also
     * counts toward the bottom-tab badge.
     */
    public int agreementTotal;// 未签名的协议数量
    /**
     * Filled from the "unRead" field of the notice reply and drawn on message 1281.
     */
    public int unreadNoticeCount;// 未读的通知数量
    /**
     * Filled from the "total" field of the order reply and drawn on message 769.
     */
    public int orderUnbuyCount;// 未支付的订单数量
    public TextView notNoticeNumberTv;
    public ImageView sexIv;
    public TextView nicknameTv;
    public TextView myCourseTv, myCacheTv, learningReportTv, mistitledCollectionTv;
    public LinearLayout orderLl, walletLl, couponLl;
    public RelativeLayout basicInfoRl;
    public RelativeLayout myNoticesRl, collectionCourseRl, serviceCenterRl;
    public TextView agreementNotSignNumTv, orderNotBuyNumTv;
    public RelativeLayout vipCourseRl, infoRl, loginOrRegistRl, headmasterRl;
    /**
     * Empty until onCreateView or loadUnreadNotices resolves it; it is passed to the more-settings
     * and my-course screens, the ad request and the notice request.
     */
    public String categoryId = "";
    public MainActivity mainActivity;
    public TextView titleTv;
    public RelativeLayout moreRl, setUpRl;
    /**
     * Sent as the "state" parameter of the agreement list request.
     */
    public String state = "2";
    /**
     * Holds whichever intent onClick built last; each click replaces it.
     */
    public Intent lastIntent;


    /**
     * The subject id comes first from the saved selected category, otherwise from the static
     * course held on MainActivity; if neither has one it stays empty and is not written to
     * preferences.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing a null parent means the root's layout params from XML are not applied against
        // the container.
        rootView = inflater.inflate(R.layout.bkkt_my_fragment_layout, null, false);
        bindViews(rootView);
        mainActivity = (MainActivity) getActivity();
        if (App.loadSelectedCategory().homeSelectCourse != null) {//获取用户选择的科目
            categoryId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        } else {
            if (mainActivity != null && MainActivity.homeSelectCourse != null) {
                categoryId = String.valueOf(MainActivity.homeSelectCourse.getCategoryId());
            }
        }
        // This store must exist before the first loadUnreadNotices call, which falls back to it
        // when categoryId is empty.
        preferences = new PrefsStore(context, null, 0);
        if (!TextUtils.isEmpty(categoryId)) {
            // 科目ID
            preferences.edit().putString("categoryId", categoryId).apply();
        }
        // The ad request reads firstCourse from the saved selected category, so it runs only when
        // analytics is enabled.
        if (App.enableAnalytics) {
            MainActivity.requestAdList("modalBanner", categoryId, App.loadSelectedCategory().firstCourse.getId(), "1", "10", context);
        }
        return rootView;
    }

    /**
     * Re-running bindViews refreshes the header from the stored account each time the screen
     * returns, for example after logging in or editing the profile elsewhere; it also re-installs
     * all click and scroll listeners.
     */
    @Override
    public void onResume() {
        super.onResume();
        bindViews(rootView);
    }

    /**
     * Opens the dialer with the number filled in through ACTION_DIAL, so no call is placed until
     * the user confirms.
     */
    public void dialPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * The three requests start here rather than in onCreateView; their replies arrive later
     * through onJsonResponse with the action ids 65539, 1 and 1537.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAgreements();//请求我的协议列表接口
        loadOrderList();//加载我的订单列表
        loadUnreadNotices();//请求未读通知数量接口
    }

    /**
     * The request codes match those used in onClick: 1281 for the notice screen, 2 for agreements
     * and 3 for orders; the result code is not checked, so the count reloads however the screen
     * was closed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1281:
                loadUnreadNotices();
                break;
            case 2:
                loadAgreements();
                break;
            case 3:
                loadOrderList();
                break;
            default:
                break;
        }
    }

    /**
     * 加载我的订单列表
     */
    public final void loadOrderList() {
        // Asks for orders with state "0"; the reply's "total" becomes the unpaid-order badge, and
        // action id 1 routes it back to onJsonResponse.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("market", App.channelName);
        params.put("state", "0");
        requestData(App.apiBaseUrl + "/order/myOrderList", "【我的订单】我的订单列表", params, 1);
    }

    /**
     * 请求未读通知数量接口
     */
    public void loadUnreadNotices() {
        // Needs the account's uid and session id plus a subject id sent as "masterId".
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // Falls back to the id saved by onCreateView, and to "10" when nothing was saved.
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = preferences.getString("categoryId", "10");
        }
        params.put("masterId", categoryId);
        // Action id 1537 is the one onJsonResponse and handleError switch on for this reply.
        requestData(App.apiBaseUrl + "/notice/getUnreadNum", "【通知】通知获取未读数量", params, 1537);
    }

    /**
     * Looks up every view, wires each clickable one to onClick, sets up the fading title and fills
     * the header from the stored account; it runs on both create and resume, so everything here
     * must be safe to repeat.
     */
    public final void bindViews(View rootView) {
        moreRl = (RelativeLayout) rootView.findViewById(R.id.id_more_rl);
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);// 顶部title
        MyScrollView scrollView = (MyScrollView) rootView.findViewById(R.id.id_scroll_one);
        //获取整型颜色变量r,g,b值
        int colorFfffff = getResources().getColor(R.color.theme_bar_other_title_text);
        final int colorRed = (colorFfffff & 0xff0000) >> 16;
        final int colorGreen = (colorFfffff & 0x00ff00) >> 8;
        final int colorBlue = (colorFfffff & 0x0000ff);
        // Starts with a fully transparent title so it appears only once the page scrolls.
        titleTv.setTextColor(Color.argb(0, colorRed, colorGreen, colorBlue));

        // Maps scroll offset to opacity: at 0 the title is invisible, from 1 to 159 the alpha is
        // twice the offset, capped at 255, and from 160 on the background and text are fully
        // opaque.
        scrollView.setScrollViewListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (titleTv.getVisibility() == View.GONE) {
                titleTv.setVisibility(View.VISIBLE);
            }
            if (scrollY == 0) {
                // mutate() keeps the alpha change on this view's drawable instead of on a drawable
                // state it may share with other views.
                titleTv.getBackground().mutate().setAlpha(0);
                titleTv.setTextColor(Color.argb(0, colorRed, colorGreen, colorBlue));
            } else if (scrollY >= 0 && scrollY < 160) {
                Drawable background = titleTv.getBackground().mutate();// 设置背景
                // 渐变
                int alpha = scrollY * 2;// 设置alpha = 255时，背景色完全显示，alpha = 0时，背景色完全透明
                if (alpha >= 255) {
                    alpha = 255;
                }
                background.setAlpha(alpha);
                if (alpha >= 255) {
                    alpha = 255;
                }
                titleTv.setTextColor(Color.argb(alpha, colorRed, colorGreen, colorBlue));

            } else if (scrollY >= 160) {
                titleTv.getBackground().mutate().setAlpha(255);
                // Full opacity is restored with the original color value rather than rebuilt from
                // its components.
                titleTv.setTextColor(colorFfffff);
            }
        });
        setUpRl = (RelativeLayout) rootView.findViewById(R.id.set_up_rl);
        setUpRl.setOnClickListener(this);

        //收藏的课程
        collectionCourseRl = rootView.findViewById(R.id.collection_course_rl);
        collectionCourseRl.setOnClickListener(this);

        //联系我们
        serviceCenterRl = rootView.findViewById(R.id.service_center_rl);
        serviceCenterRl.setOnClickListener(this);

        infoRl = (RelativeLayout) rootView.findViewById(R.id.info_rl);
        loginOrRegistRl = (RelativeLayout) rootView
                .findViewById(R.id.login_or_regist_rl);
        sexIv = (ImageView) rootView.findViewById(R.id.sex_iv);
        nicknameTv = (TextView) rootView.findViewById(R.id.nickname_tv);
        usernameTv = (TextView) rootView.findViewById(R.id.username_tv);
        notSignedNumberTv = (TextView) rootView.findViewById(R.id.not_signe_number);
        headPortraitCnwi = (CircleNetworkImage) rootView.findViewById(R.id.head_portrait_cnwi);
        headPortraitRl = (RelativeLayout) rootView.findViewById(R.id.head_portrait_rl);
        headPortraitRl.setOnClickListener(this);
        vipCourseRl = (RelativeLayout) rootView.findViewById(R.id.VIPCourse);
        vipCourseRl.setOnClickListener(this);
        // In a debug build the header shows the guest name and default avatar and hides the level
        // label, whatever the stored account holds.
        if (!App.isDebugBuild) {// 正式版本
            // A stored session id decides between the profile panel and the login-or-register
            // panel.
            if (App.loadAccount(context).getSessionid() != null) {
                //根据性别显示图标
                if ("1".equals(App.loadAccount(context).getSex())) {
                    sexIv.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.man));
                } else {
                    sexIv.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.woman));
                }
                usernameTv.setText(App.loadAccount(context).getUsername());
                nicknameTv.setText(App.loadAccount(context).getNickname());
                TextView userVipTv = (TextView) rootView.findViewById(R.id.id_user_vip);
				/*
				 * 1.白金会员2.高级会员3.黑卡会员(其他状态均为普通用户，如不是会员，则不显示会员图标)
				 */
                userVipTv.setOnClickListener(this);
                // Levels "1", "2" and "3" each get their own label and any other non-empty value
                // gets the plain-user label; a null or empty level takes the else branches.
                if (App.loadAccount(context) != null) {
                    if (App.loadAccount(context).getLevel() != null) {
                        if (!App.loadAccount(context).getLevel().isEmpty()) {
                            userVipTv.setVisibility(View.GONE);
                            if ("1".equals(App.loadAccount(context).getLevel())) {
                                userVipTv.setText("白金会员");
                            } else if ("2".equals(App.loadAccount(context).getLevel())) {
                                userVipTv.setText("高级会员");
                            } else if ("3".equals(App.loadAccount(context).getLevel())) {
                                userVipTv.setText("黑卡会员");
                            } else {
                                userVipTv.setText("普通用户");
                            }
                        } else {//如果不是会员，则不显示会员图标
                            userVipTv.setVisibility(View.GONE);
                        }
                    } else {//如果不是会员，则不显示会员图标
                        userVipTv.setVisibility(View.GONE);
                    }
                } else {
                    userVipTv.setVisibility(View.GONE);
                }
                infoRl.setVisibility(View.VISIBLE);
                loginOrRegistRl.setVisibility(View.GONE);
                // The avatar is loaded from the account's icon URL through the shared
                // App.imageLoader.
                headPortraitCnwi.setImageUrl(App.loadAccount(context).getIcon(),
                        App.imageLoader);
            } else {
                infoRl.setVisibility(View.GONE);
                loginOrRegistRl.setVisibility(View.VISIBLE);
            }
        } else {
            nicknameTv.setText("游客");
            headPortraitCnwi.setDefaultImageResId(R.mipmap.default_icon);
            ((TextView) rootView.findViewById(R.id.id_user_vip))
                    .setVisibility(View.GONE);
        }
        // The headmaster entry is wired for clicks here but hidden a few lines below on every
        // bind.
        headmasterRl = (RelativeLayout) rootView.findViewById(R.id.headmaster_tv);
        headmasterRl.setOnClickListener(this);
        myCourseTv = (TextView) rootView.findViewById(R.id.my_course_tv);
        myCourseTv.setOnClickListener(this);
        myCacheTv = (TextView) rootView.findViewById(R.id.my_cache_tv);
        myCacheTv.setOnClickListener(this);
        learningReportTv = (TextView) rootView.findViewById(R.id.learing_report_tv);
        learningReportTv.setOnClickListener(this);
        mistitledCollectionTv = (TextView) rootView.findViewById(R.id.mistitled_collection_tv);
        mistitledCollectionTv.setOnClickListener(this);
        walletLl = (LinearLayout) rootView.findViewById(R.id.wallet_ll);
        walletLl.setOnClickListener(this);
        myNoticesRl = (RelativeLayout) rootView.findViewById(R.id.my_notices_iv);
        myNoticesRl.setOnClickListener(this);
        orderLl = (LinearLayout) rootView.findViewById(R.id.order_ll);
        orderLl.setOnClickListener(this);
        basicInfoRl = (RelativeLayout) rootView.findViewById(R.id.my_agreement_rl);
        basicInfoRl.setOnClickListener(this);
        agreementNotSignNumTv = (TextView) rootView.findViewById(R.id.agreement_notsign_num);
        orderNotBuyNumTv = (TextView) rootView.findViewById(R.id.order_notbuy_num);
        notNoticeNumberTv = (TextView) rootView.findViewById(R.id.not_notice_number);
        couponLl = (LinearLayout) rootView.findViewById(R.id.coupon_ll);
        couponLl.setOnClickListener(this);
        rootView.findViewById(R.id.my_vip).setOnClickListener(this);
        //申请发票
        rootView.findViewById(R.id.id_apply_invoice).setOnClickListener(this);
        //默认隐藏整个模块
        headmasterRl.setVisibility(View.GONE);

        //我的消息
        rootView.findViewById(R.id.iv_my_notice).setOnClickListener(this);
        //设置
        rootView.findViewById(R.id.iv_my_setting).setOnClickListener(this);
        //学习分析
        rootView.findViewById(R.id.iv_my_study_analysis).setOnClickListener(this);
        //推荐有礼
        rootView.findViewById(R.id.iv_my_recommend_gift).setOnClickListener(this);

        rootView.findViewById(R.id.exchange_center_ll).setOnClickListener(this);

        rootView.findViewById(R.id.my_agreement_ll).setOnClickListener(this);

        rootView.findViewById(R.id.apply_invoice_ll).setOnClickListener(this);

        //服务中心
        rootView.findViewById(R.id.service_center_ll).setOnClickListener(this);

        //关于我们
        rootView.findViewById(R.id.about_bk_ll).setOnClickListener(this);
        //给我们点赞
        rootView.findViewById(R.id.give_zan_ll).setOnClickListener(this);
    }

    /**
     * Shows a count badge only while num is positive and the fragment is attached, since
     * getResources needs an attached fragment; example: 42 shows "42" on the theme background, 150
     * shows "99+" on the red background, 0 or less hides it.
     */
    public void showBadge(TextView textView, int num) {
        if (num > 0 && isAdded()) {
            textView.setVisibility(View.VISIBLE);
            if (num > 99) {//数字超过99显示红色样式
                textView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.notice_red_background, null));
                textView.setText("99+");
            } else {//数字小于等于99显示主题色背景
                textView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.notice_red_background_main, null));
                textView.setText(String.valueOf(num));
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Most entries share one guard: a debug build shows the try-login dialog, App.isRefreshing
     * shows the offline-mode message, and only otherwise is the target screen opened.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_more_rl:
                lastIntent = new Intent(getActivity(), SetMoreActivity.class);
                lastIntent.putExtra("categoryId", categoryId);
                startActivity(lastIntent);
                break;

            // 收藏的课程
            case R.id.collection_course_rl:
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), CollectedLessonsActivity.class);
                    startActivity(lastIntent);
                }
                break;

            //服务中心
            case R.id.service_center_ll:
                showServicePhoneDialog();
                break;

            // The avatar and the level label both open the profile editing screen.
            case R.id.head_portrait_rl:
            case R.id.id_user_vip:// 修改个人信息
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), ModifyMyDataActivity.class);
                    startActivity(lastIntent);
                }
                break;
            case R.id.headmaster_tv:

                // The non-headmaster branch skips the debug-build check and reads the course id
                // from MainActivity.selectedCourseBean, which must be set before this click.
                if (isHeadmaster) {
                    if (App.isDebugBuild) {
                        TryLoginDialog.showTryLoginDialog(context);
                    } else if (App.isRefreshing) {
                        showMessage("离线模式暂不支持");
                    } else {
                        lastIntent = new Intent(getActivity(), MyVIPCourseActivity.class);
                        startActivity(lastIntent);
                    }
                } else {
                    if (App.isRefreshing) {
                        showMessage("离线模式暂不支持");
                    } else {
                        lastIntent = new Intent(getActivity(), HeadmasterActivity.class);
                        lastIntent.putExtra("coursid", MainActivity.selectedCourseBean.getId());
                        startActivity(lastIntent);
                    }
                }
                break;
            // Headmasters are sent to main tab 5 through the stored MainActivity; others get the
            // course list with the subject id as "examId".
            case R.id.my_course_tv:
                if (isHeadmaster) {
                    mainActivity.switchTab(5);
                } else {//非vip跳我的课程
                    if (App.isDebugBuild) {
                        TryLoginDialog.showTryLoginDialog(context);
                    } else if (App.isRefreshing) {
                        showMessage("离线模式暂不支持");
                    } else {
                        lastIntent = new Intent(getActivity(), MyCourseActivityNew.class);
                        lastIntent.putExtra("examId", categoryId);
                        startActivity(lastIntent);
                    }
                }
                break;
            // Only the debug-build check applies, so the cache screen still opens while
            // App.isRefreshing is set.
            case R.id.my_cache_tv://我的缓存
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else {
                    lastIntent = new Intent(getActivity(), MyCacheActivity.class);
                    startActivity(lastIntent);
                }
                break;
            case R.id.mistitled_collection_tv://错题与收藏
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), WrongTopicsAndCollectionActivity.class);
                    startActivity(lastIntent);
                }
                break;
            // Opened for result with code 3 so that onActivityResult reloads the unpaid-order
            // count on return.
            case R.id.order_ll:// 我的订单
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), MyOrderActivity.class);
                    startActivityForResult(lastIntent, 3);
                }
                break;
            case R.id.wallet_ll:// 我的钱包
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), MyWalletActivity.class);
                    startActivity(lastIntent);
                }
                break;
            case R.id.coupon_ll:// 我的优惠券
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), MyCouponActivity.class);
                    startActivity(lastIntent);
                }
                break;
            case R.id.my_vip:// 我的VIP会员
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), MyVIPCourseActivity.class);
                    startActivity(lastIntent);
                }
                break;

            // Opened for result with code 1281 so the unread-notice count reloads on return.
            case R.id.iv_my_notice:
                // 我的消息
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), NoticeActivity.class);
                    startActivityForResult(lastIntent, 1281);
                }
                break;

            case R.id.iv_my_setting:
                // 设置
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), SetUpActivity.class);
                    startActivity(lastIntent);
                }
                break;

            case R.id.iv_my_study_analysis:
                // 学习分析
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), BKKTLearningAnalysisActivity.class);
                    startActivity(lastIntent);
                }
                break;

            case R.id.iv_my_recommend_gift:
                // 推荐有礼
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), MyRecommendGiftActivity.class);
                    startActivity(lastIntent);
                }
                break;

            case R.id.exchange_center_ll:
                // 兑换中心
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), ExchangeCenterActivity.class);
                    startActivity(lastIntent);
                }
                break;

            // Opened for result with code 2 so the unsigned-agreement count reloads on return.
            case R.id.my_agreement_ll:
                // 我的协议
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), MyAgreementActivity.class);
                    startActivityForResult(lastIntent, 2);
                }
                break;

            case R.id.apply_invoice_ll:
                // 申请发票
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), InvoiceApplyActivity.class);//申请发票
                    startActivity(lastIntent);
                }
                break;

            case R.id.about_bk_ll:
                // 关于我们
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), AboutMineActivity.class);
                    startActivity(lastIntent);
                }
                break;

            case R.id.give_zan_ll:
                // 给我们点赞
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    // Hands the rating flow to RatingHelper instead of starting an activity from
                    // this fragment.
                    RatingHelper.openAppRating(context);
                }
                break;

            case R.id.VIPCourse:
                // 考试课程
                if (App.isDebugBuild) {
                    TryLoginDialog.showTryLoginDialog(context);
                } else if (App.isRefreshing) {
                    showMessage("离线模式暂不支持");
                } else {
                    lastIntent = new Intent(getActivity(), VIPCoursesActivity.class);
                    startActivity(lastIntent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The base handler runs first; then each action id stores its count and posts a message whose
     * code onOtherMessage switches on: 65539 posts 1, 1537 posts 1281 and 1 posts 769.
     */
    @Override
    public void onJsonResponse(JSONObject response, int actionId)
            throws Exception {
        super.onJsonResponse(response, actionId);
        switch (actionId) {
            case 65539://我的协议返回
                // getJSONObject throws when "val" is missing, while optInt yields 0 when "total"
                // is missing or not numeric.
                JSONObject jsonObject = response.getJSONObject("val");
                agreementTotal = jsonObject.optInt("total");
                handler.sendEmptyMessage(1);
                break;
            case 1537:// 未读通知数量
                // getInt throws JSONException when "unRead" is absent; the method declares throws
                // Exception, so the exception goes to the caller instead of being caught here.
                unreadNoticeCount = response.getInt("unRead");
                handler.sendEmptyMessage(1281);
                break;
            case 1://我的订单返回
                orderUnbuyCount = response.getInt("total");
                handler.sendEmptyMessage(769);
                break;
        }

    }

    /**
     * Agreement failures are only logged and notice failures only toast and log for errcode 40002;
     * every other notice error is dropped, and the remaining actions, including the order list,
     * fall through to the base handler.
     */
    @Override
    public void handleError(int actionId, int errcode, String errmsg) {
        switch (actionId) {
            case 65539:
                AppLog.logError(tag,
                        "----ACTIONID_MYSIGNE ----errcode: " + errcode + " errmsg:"
                                + errmsg);
                break;
            case 1537:
                if (errcode == 40002) {
                    showToast(R.string.unknown_error);
                    AppLog.logError(tag,
                            "----ACTIONID_NOTREDNOTICESNUM ----errcode: " + errcode + " errmsg:"
                                    + errmsg);
                }
                break;
            default:
                super.handleError(actionId, errcode, errmsg);
                break;
        }
    }

    /**
     * The bottom-tab badge is refreshed for any message, including codes this switch does not
     * handle, before the matching count badge is drawn.
     */
    @Override
    public void onOtherMessage(Message msg) {
        refreshTabBadge();//刷新角标
        switch (msg.what) {
            case 1281:// 未读的通知数量
                showBadge(notNoticeNumberTv, unreadNoticeCount);
                break;
            case 1://我的协议
                showBadge(agreementNotSignNumTv, agreementTotal);
                break;
            case 769://我的订单
                showBadge(orderNotBuyNumTv, orderUnbuyCount);
                break;
        }
    }

    /**
     * 刷新底部导航栏角标
     */
    public void refreshTabBadge() {
        // Skipped when the fragment never obtained its activity in onCreateView.
        if (mainActivity == null) {
            return;
        }
        if (MainActivity.mainBarAdapter != null) {
            // The tab badge shows when the three counts sum above zero; example: 0 agreements, 3
            // notices, 0 orders gives 3, so it shows.
            MainActivity.mainBarAdapter.setShowBadge6Visible(agreementTotal + unreadNoticeCount + orderUnbuyCount > 0);
        }
    }

    // 我的协议列表接口
    public final void loadAgreements() {
        // Reads the account through getActivity(), so it must run while attached;
        // onActivityCreated and onActivityResult both satisfy that.
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", App.loadAccount(getActivity())
                .getSessionid());
        params.put("uid", App.loadAccount(getActivity()).getUid());
        params.put("pageCurrent", String.valueOf(1));
        params.put("state", state);
        //参数is_get_all为1代表查所有签约的协议
        params.put("is_get_all", "1");
        //市场渠道
        params.put("market", App.channelName);
        // Uses sendRequest with two extra false flags, unlike the other loaders, which use
        // requestData; action id 65539 routes the reply back here.
        sendRequest(App.apiBaseUrl + "/setting/myAgreement",
                "【我的协议】获取我的协议列表", params, 65539, false, false);
    }

    /**
     * 展示联系电话弹框
     */
    public final void showServicePhoneDialog() {
        // Builds a cancellable bottom sheet that fills the display and offers dial,
        // copy-to-clipboard and cancel actions for one fixed service number.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(true); // 设置窗口外点击消失
        dialog.setCancelable(true);

        View v = LayoutInflater.from(context).inflate(R.layout.com_dial_phone_popw_layout, null);

        Window window = dialog.getWindow(); // 得到当前窗体
        window.setGravity(Gravity.BOTTOM); // 设置显示在底部
        // requestWindowFeature has to run before setContentView, which is called further down.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getAttributes(); // 得到窗体的属性

        // Display.getWidth and getHeight give the full display size, so the transparent window
        // covers the screen while the inflated content sits at the bottom gravity.
        Display dm = getActivity().getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.height = dm.getHeight();
        wl.width = dm.getWidth();
        window.setAttributes(wl);

        // Dialing dismisses the dialog, while copying leaves it open so the user can still dial or
        // cancel.
        v.findViewById(R.id.dial_phone_tv).setOnClickListener(v12 -> {
            dialPhone("4000000000");
            dialog.dismiss();
        });
        v.findViewById(R.id.dial_copy_tv).setOnClickListener(v1 -> {
            CustomToast.makeToast(context, "电话号码已复制~", Toast.LENGTH_SHORT).show();
            // The toast is shown before the clip is written; the number goes to the clipboard
            // under the label "tel".
            ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("tel","4000000000"));
        });
        v.findViewById(R.id.cancel_tv).setOnClickListener(v13 -> dialog.dismiss());

        dialog.setContentView(v);
        dialog.show();// 显示
    }
}
