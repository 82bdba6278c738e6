/*
 * Shows the membership centre for one course and runs the purchase of a membership for it.
 * onCreate asks for the exam's course list and builds a pager with one page per course. After
 * that, each course selection requests the course's member goods, its upgrade price options and
 * the user's balance. The goods response fills the privilege grid and the dynamic course, video
 * and punch-card sections. The buy flow goes from the price dialog to order creation, then either
 * a balance confirmation and an order check, or a hand-off to SafePaymentActivity. State lives in
 * public fields shared by the Handler, the network callbacks and the dialogs.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.VipCentreAllData;
import com.prisavan.bean.VipCentrePriceData;
import com.prisavan.fragments.VipCentreFragment;
import com.prisavan.fragments.VipChangeCourseFragment;
import com.prisavan.tools.ViewPagerAdapter.MyViewPager;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.view.MyListView;
import com.prisavan.view.RoundAnyImageView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.VipCentreAdapter;
import app.adapter.VipPunchCardAdapter;

import cn.talnono.R;

import app.dialog.CustomDialog;


import org.json.JSONException;
import org.json.JSONObject;


import app.ui.CustomToast;

import com.prisavan.activities.MyShareCourtesyActivity.ScalePageTransformer;

import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.MiniProgramLauncher;
import app.util.CourseEntry;
import app.util.PrefsStore;
import app.util.TryLoginDialog;
import app.util.VolleyHttpUtil;
import app.util.PermissionUtil;
import com.bumptech.glide.Glide;

/**
 * Responses arrive through the BaseApiActivity callbacks, keyed by the integer code passed with
 * each request. Several of the same codes are reused as Handler message codes, so UI work runs as
 * a separate message after the response has been parsed into fields.
 */
public class VipCentreActivity extends BaseApiActivity implements View.OnClickListener {

    //课程切换
    public MyViewPager viewPager;
    /**
     * Adapter for the course pager. It holds one VipChangeCourseFragment per entry of
     * courseSelectData's course list.
     */
    public CourseFragmentAdapter courseAdapter;
    public List<Fragment> courseFragments;
    public LinearLayout container;
    /**
     * categoryId and courseId come from intent extras. When those are empty, the course-list
     * response fills them from App state or saved preferences. Both are sent with the goods, price
     * and order requests.
     */
    public String categoryId;
    public String courseId;
    public String courseTitle;
    /**
     * Parsed course-list response. Its course list drives the pager pages, and onPageSelected
     * indexes into it by page position.
     */
    public HomeSelectCourse courseSelectData;
    //课程筛选选中的
    public HomeSelectCourse.CourseListBean selectedCourse;
    //打卡专区整体
    public View punchCardView;
    //一级模块整体
    public View oneModuleView;
    //视频专区
    public View videoModuleView;
    public TextView buyButton;
    //会员权益功能区
    public LinearLayout functionContainer;
    /**
     * The order fields below are filled from the order-creation response, or by createOrder for
     * memberSystemId. They are forwarded as extras whenever SafePaymentActivity is started, so
     * they must describe the order currently being paid.
     */
    public double orderPrice;
    public String memberSystemId;
    public String orderGuid;
    public String orderId;
    /**
     * Price string from the "choosePrice" extra. In the multi-option pay dialog, the option whose
     * price equals it starts selected.
     */
    public String choosePrice;
    //每月价格
    public String monthPrice;
    //权益图标
    public ImageView tipsImage;
    //权益文字
    public TextView rightsText;
    /**
     * Purchase dialog. showPayDialog builds a new instance each time it is not already showing,
     * and showPayOverDialog dismisses it.
     */
    public Dialog payDialog;
    //特权专区adapter
    public VipCentreAdapter moduleAdapter;
    /**
     * Created on the first showPayOverDialog call and reused after that.
     */
    public CustomDialog payOverDialog;
    //展开/收起
    public TextView openMoreText;
    /**
     * Member goods for the current course. It stays null until the first goods response, and
     * updateViews does nothing while it is null.
     */
    public VipCentreAllData vipCentreAllData;
    /**
     * Upgrade price options from the request with code 23. showPayDialog and the balance check in
     * onJsonSuccess both index its list with selectedPriceIndex.
     */
    public VipCentrePriceData priceData;
    /**
     * Option containers of the multi-option pay dialog. They are reassigned each time that dialog
     * is built, and every option's click handler repaints all three.
     */
    public LinearLayout optionOneLayout;
    public LinearLayout optionTwoLayout;
    public LinearLayout optionThreeLayout;
    public RelativeLayout optionOneRow;
    public RelativeLayout optionTwoRow;
    public RelativeLayout optionThreeRow;
    /**
     * Index of the selected course page, written by onPageSelected.
     */
    public int currentPage = 0;
    /**
     * From the "isBuy" extra. When true, the pay dialog opens on its own as soon as the price list
     * arrives.
     */
    public boolean isBuy = false;
    /**
     * Index into priceData's list of the option being bought. Each pay dialog build resets it to
     * 0, and option clicks or a choosePrice match change it.
     */
    public int selectedPriceIndex = 0;
    /**
     * -1.0 means the balance response has not arrived yet. The order-creation branch then falls
     * back to the balance stored on the account.
     */
    public double balance = -1.0;
    /**
     * Set after a successful order check so that the next updateViews leaves the course sections
     * alone. A page change clears it.
     */
    public boolean orderChecked = false;
    /**
     * Runs the UI step for each request code after onJsonSuccess or the failure callbacks have
     * stored their data.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Dispatch by message code: 1114246 rebinds the current course page and the views,
            // 1824 starts per-course loading, and 23 may open the pay dialog.
            int what = message.what;
            if (what != 23) {
                if (what != 1824) {
                    // FragmentPagerAdapter tags each fragment it adds as "android:switcher:<pager
                    // view id>:<position>", so this lookup gets the fragment of the visible page.
                    // That fragment is then given the selected course and the fresh goods data.
                    if (what == 1114246) {
                        ((VipChangeCourseFragment) getSupportFragmentManager()
                                .findFragmentByTag("android:switcher:2131366136:"
                                + viewPager.getCurrentItem()))
                                .bindData(selectedCourse, vipCentreAllData);
                        updateViews();
                    }
                } else {
                    // The course list is ready, or its request failed. In both cases the goods,
                    // prices and balance for the current courseId are loaded.
                    initViewsAndData();
                }
            } else if (isBuy) {
                // Only runs when the activity was opened with isBuy set. Debug builds show the
                // trial login dialog instead of the purchase dialog, the same as a tap on the buy
                // button.
                if (!App.isDebugBuild) {
                    showPayDialog();
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    //检查订单结果
    private void handleCheckOrderResponse(String response) {
        // Runs before parsing, so the loading state is cleared even when the body is not valid
        // JSON and the catch only logs the error.
        dismissDialogs();
        try {
            JSONObject object = new JSONObject(response);
            // errcode 0 leads to a step string. "qianyue" and "donothing" both count the order as
            // settled: they set orderChecked, refresh the goods so the membership state is
            // current, and show the completion dialog. "zhifu" sends the user to
            // SafePaymentActivity. Any other step does nothing.
            if (object.optInt("errcode") == 0) {
                String step = object.optString("step");
                if ("qianyue".equals(step)) {
                    orderChecked = true;
                    requestMemberGoods();
                    showPayOverDialog();
                } else if ("zhifu".equals(step)) {
                    Intent intent = new Intent(this, SafePaymentActivity.class);
                    intent.putExtra("orderguid", orderGuid);
                    intent.putExtra("orderid", orderId);
                    intent.putExtra("orderprice", orderPrice);
                    intent.putExtra("accountRecharge", false);
                    intent.putExtra("needSuccesssReturn", true);
                    intent.putExtra("memberSystemid", memberSystemId);
                    // The same extras are sent here as in the other two SafePaymentActivity
                    // launches, with accountRecharge false and needSuccesssReturn true.
                    startActivityForResult(intent, 0);
                } else if ("donothing".equals(step)) {
                    orderChecked = true;
                    requestMemberGoods();
                    showPayOverDialog();
                }
            } else {
                // A non-zero errcode also falls back to SafePaymentActivity, with the order taken
                // from the creation response.
                Intent intent = new Intent(this, SafePaymentActivity.class);
                intent.putExtra("orderguid", orderGuid);
                intent.putExtra("orderid", orderId);
                intent.putExtra("orderprice", orderPrice);
                intent.putExtra("accountRecharge", false);
                intent.putExtra("needSuccesssReturn", true);
                intent.putExtra("memberSystemid", memberSystemId);
                startActivityForResult(intent, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A transport failure of the order check only clears the loading state and shows the network
     * error toast. The order fields are kept, so the user can try again.
     */
    private void handleCheckOrderError(VolleyError error) {
        dismissDialogs();
        CustomToast.makeToast(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Closes the completion dialog if it exists. The view argument is ignored.
     */
    private void closePayOverDialog(View view) {
        if (payOverDialog != null) {
            payOverDialog.dismiss();
        }
    }

    //支付完成弹窗
    public final void showPayOverDialog() {
        // Dismisses the purchase dialog first. payDialog must therefore have been created by
        // showPayDialog before this runs.
        payDialog.dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_vip_centre_pay_over, null);
        if (payOverDialog == null) {
            // The dialog is built around the view inflated on its first call, and later calls
            // reuse that instance.
            payOverDialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        }
        view.findViewById(R.id.id_close).setOnClickListener(v -> closePayOverDialog(v));
        payOverDialog.show();
    }

    @Override
    public void onRequestFailed(int requestCode) {
        // A failed course-list request still posts 1824, so per-course loading goes ahead with
        // whatever categoryId and courseId came from the intent.
        super.onRequestFailed(requestCode);
        if (requestCode == 1824) {
            handler.sendEmptyMessage(1824);
        }
    }

    @Override
    public void onRequestError(int requestCode) {
        // Same fallback as onRequestFailed for the course-list request code.
        super.onRequestError(requestCode);
        if (requestCode == 1824) {
            handler.sendEmptyMessage(1824);
        }
    }

    @Override
    public void onJsonSuccess(JSONObject object, int requestCode) {
        super.onJsonSuccess(object, requestCode);
        // Loop index for matching courseId against the course list in the 1824 branch.
        int i = 0;
        // Request codes handled here: 22 order created, 23 price list, 1568 balance, 1824 course
        // list, 1114246 member goods. Other codes fall through with only the super call.
        if (requestCode != 22) {
            if (requestCode != 23) {
                if (requestCode != 1568) {
                    if (requestCode != 1824) {
                        if (requestCode == 1114246) {
                            // The whole response body is mapped onto VipCentreAllData. The posted
                            // message then does the view work.
                            vipCentreAllData = new Gson().fromJson(object.toString(), VipCentreAllData.class);
                            handler.sendEmptyMessage(1114246);
                        }
                    } else {
                        // Course-list response. An empty categoryId falls back to the category of
                        // App's home course selection.
                        courseSelectData = new Gson().fromJson(object.toString(), HomeSelectCourse.class);
                        if (TextUtils.isEmpty(categoryId)) {
                            categoryId = String.valueOf(App.getInstance().homeSelectCourse.getCategoryId());
                        }
                        // With no courseId from the intent, the course comes from App's in-memory
                        // selection, or else from the "default_course" JSON in the per-user
                        // preferences store "user_<uid>". courseId is then taken from that course.
                        if (TextUtils.isEmpty(courseId)) {
                            if (App.getInstance().selectedCourse != null) {
                                selectedCourse = App.getInstance().selectedCourse;
                            } else {
                                PrefsStore prefs = new PrefsStore(context, "user_" + App.loadAccount(context).getUid(), 0);
                                selectedCourse = new Gson()
                                        .fromJson(prefs.getString("default_course", ""),
                                        HomeSelectCourse.CourseListBean.class);
                            }
                            courseId = selectedCourse.getId();
                        } else {
                            // The loop has no break, so the last course with a matching id wins.
                            // With no match, selectedCourse keeps its previous value, which is
                            // null on first load.
                            for (; i < courseSelectData.getCourseList().size(); i++) {
                                if (TextUtils.equals(courseId,
                                        courseSelectData.getCourseList().get(i).getId())) {
                                    selectedCourse = courseSelectData.getCourseList().get(i);
                                }
                            }
                        }
                        // The pager is built before the 1824 message, so page fragments can exist
                        // by the time the goods response rebinds the current page.
                        initCoursePager();
                        handler.sendEmptyMessage(1824);
                    }
                } else {
                    // Balance response. It also stores the user's "group" value as the account
                    // level.
                    balance = object.optDouble("balance");
                    App.loadAccount(context).setLevel(object.optString("group"));
                }
            } else {
                // Price options are parsed, and message 23 may open the pay dialog.
                priceData = new Gson().fromJson(object.toString(), VipCentrePriceData.class);
                handler.sendEmptyMessage(23);
            }
        } else {
            // Order-creation response. The three order fields are kept for the balance
            // confirmation and for the SafePaymentActivity extras.
            orderGuid = object.optString("orderguid");
            orderId = object.optString("orderid");
            orderPrice = object.optDouble("orderprice");
            // If the balance request has not answered yet, the balance saved on the account is
            // used.
            if (balance == -1.0 && App.loadAccount(this) != null) {
                balance = App.loadAccount(this).getBalance();
            }
            //余额足够时用学币支付，否则跳转支付页面
            if (balance >= Double.parseDouble(((VipCentrePriceData.ListBean) priceData.getList().get(selectedPriceIndex)).getPrice())) {
                showBalancePayDialog(orderGuid, orderId, orderPrice);
            } else {
                Intent intent = new Intent(this, SafePaymentActivity.class);
                intent.putExtra("orderguid", orderGuid);
                intent.putExtra("orderid", orderId);
                intent.putExtra("orderprice", orderPrice);
                intent.putExtra("accountRecharge", false);
                intent.putExtra("needSuccesssReturn", true);
                intent.putExtra("memberSystemid", memberSystemId);
                startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Runs once per course: when the course list is handled, and again on every page change.
     * initModuleGrid creates moduleAdapter here, before the goods response reaches updateViews,
     * which fills that adapter.
     */
    public final void initViewsAndData() {
        initBuyButton();
        initModuleGrid();
        requestMemberGoods();
        requestUpgradePrices();
        requestBalance();
    }

    //学币支付确认弹窗
    public final void showBalancePayDialog(String guid, String id, double price) {
        // The price is formatted with AppUtils.format2Decimals and given a unit suffix. The same
        // text is located inside the message below so that it can be coloured.
        String priceText = AppUtils.format2Decimals(price) + "\u5b66\u5e01";
        String message = "\u60a8\u5c06\u82b1\u8d39" + priceText + "\uff0c\u786e\u8ba4\u8d2d\u4e70\uff1f";
        View view = View.inflate(context, R.layout.dialog_balance_fill, null);
        // A new confirmation dialog is built on each call. The commit button closes it and checks
        // the order, paying from the balance.
        CustomDialog dialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        view.findViewById(R.id.id_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkOrder(guid, id, price);
            }
        });
        view.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        try {
            // The span covers exactly the price text inside the message. The try block makes a
            // failed lookup or styling step skip the colouring only, and the dialog is still
            // shown.
            int indexOf = message.indexOf(priceText);
            SpannableString string = new SpannableString(message);
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gff5252)), indexOf,
                    priceText.length() + indexOf, 17);
            ((TextView) view.findViewById(R.id.safepay_payment)).setText(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    //生成订单
    public final void createOrder(String systemId) {
        // The member system id is stored before the request, because SafePaymentActivity later
        // receives it as "memberSystemid".
        memberSystemId = systemId;
        HashMap map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("memberSystemid", systemId);
        map.put("market", App.market);
        // Code 22 sends the response to the order branch of onJsonSuccess.
        requestApiWithIndex(App.baseUrl + "/order/buymember",
                "\u3010\u652f\u4ed8\u3011\u751f\u6210\u4f1a\u5458\u5236\u8bfe\u7a0b\u6a21\u5757\u8ba2\u5355", map, 22);
    }

    //检查订单
    public final void checkOrder(String guid, String id, double price) {
        // The balance and the total price are the same formatted amount and amountdue is "0", so
        // the check asks to settle the whole order from the balance.
        String balanceText = AppUtils.format2Decimals(price);
        String totalPrice = AppUtils.format2Decimals(price);
        HashMap map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("orderguid", guid);
        map.put("orderid", id);
        map.put("totalprice", totalPrice);
        map.put("balance", balanceText);
        map.put("amountdue", "0");
        // Sent through VolleyHttpUtil, not through the base request helpers. Its result therefore
        // goes to handleCheckOrderResponse and handleCheckOrderError, never to onJsonSuccess.
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/order/checkorder", "\u3010\u652f\u4ed8\u3011\u68c0\u67e5\u8ba2\u5355", map,
                response -> handleCheckOrderResponse(response), error -> handleCheckOrderError(error));
    }

    //请求考试下的课程列表
    public final void requestCourseList() {
        HashMap map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        // An empty categoryId falls back to App's home course category, the same fallback the
        // response handler applies.
        map.put("examId", TextUtils.isEmpty(categoryId) ? String.valueOf(App.getInstance().homeSelectCourse.getCategoryId()) : categoryId);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("type", "2");
        map.put("market", App.market);
        doRequest(App.baseUrl + "/exam/findCourceByExamId",
                "\u3010\u9996\u9875\u3011\u7b2c\u4e8c\u6b65_\u8f93\u51fa\u8003\u8bd5\u4e0b\u8bfe\u7a0b\u5217\u8868",
                map, 1824, false, false);
    }

    //请求用户余额
    public final void requestBalance() {
        HashMap map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        // Code 1568 stores the balance in onJsonSuccess. No Handler message follows.
        doRequest(App.baseUrl + "/userInfo/myBalance", "\u3010\u652f\u4ed8\u3011\u83b7\u53d6\u7528\u6237\u4f59\u989d", map, 1568,
                true, true);
    }

    //请求会员商品详情
    public final void requestMemberGoods() {
        HashMap map = new HashMap<>();
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("market", App.market);
        map.put("categoryId", categoryId);
        map.put("courseId", courseId);
        map.put("from", "androidapp");
        // Shows loading before the goods request. The goods response ends in message 1114246,
        // which redraws the page.
        showLoading(false);
        // The goods depend on categoryId and courseId, so both must already point at the selected
        // course.
        requestApiWithIndex(App.baseUrl + "/commodity/getMemberGoods", "\u83b7\u53d6\u4f1a\u5458\u5546\u54c1\u8be6\u60c5", map, 1114246);
    }

    //视频专区
    public final void addVideoModule(int index, String title) {
        // The video section is shown only when this list entry has modules. Otherwise the else
        // path removes any video section already on screen.
        if (vipCentreAllData.getList().get(index).getModuleList() != null
                && vipCentreAllData.getList().get(index).getModuleList().size() != 0) {
            // An existing section is removed and inflated again, so repeated updateViews calls
            // never stack two video sections in the container.
            View view = videoModuleView;
            if (view == null) {
                videoModuleView = LayoutInflater.from(this).inflate(R.layout.item_vip_centre_ll_two, null);
            } else {
                container.removeView(view);
                videoModuleView = null;
                videoModuleView = LayoutInflater.from(this).inflate(R.layout.item_vip_centre_ll_two, null);
            }
            LinearLayout videoLayout = (LinearLayout) videoModuleView.findViewById(R.id.vip_video_list);
            TextView titleText = (TextView) videoModuleView.findViewById(R.id.model_title_2);
            RoundAnyImageView videoIcon = (RoundAnyImageView) videoModuleView.findViewById(R.id.image_vip_video_icon);
            TextView videoTitle = (TextView) videoModuleView.findViewById(R.id.vip_video_title);
            TextView studyNum = (TextView) videoModuleView.findViewById(R.id.vip_video_study_num);
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            }
            // The section is attached before the "more" link is looked up through the activity's
            // findViewById, which only searches views already attached.
            container.addView(videoModuleView);
            // Only the first module of the entry is shown: its cover, with the default video image
            // as placeholder and on error, its title and its learner count.
            Glide.with(context)
                    .load(vipCentreAllData.getList().get(index)
                    .getModuleList().get(0).getCover()).placeholder(R.mipmap.image_default_item_video_module)
                    .error(R.mipmap.image_default_item_video_module).into(videoIcon);
            // The selected course title is wrapped in brackets and put in front of the first
            // module's title. selectedCourse must be set at this point.
            String courseName = "\u300a" + selectedCourse.getTitle() + "\u300b ";
            videoTitle.setText(courseName + vipCentreAllData.getList()
                    .get(index).getModuleList().get(0).getTitle());
            studyNum.setText(vipCentreAllData.getList().get(index)
                    .getModuleList().get(0).getBuyNum() + "\u4eba\u5b66\u4e60");
            // The "more" link opens the course module entry with the current courseId and
            // categoryId.
            findViewById(R.id.id_tv_more).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    CourseEntry navigator = new CourseEntry(4353, "\u89c6\u9891\u8bfe\u7a0b", VipCentreActivity.this);
                    navigator.setCourseId(courseId);
                    navigator.setCategoryId(categoryId);
                    navigator.openModule();
                }
            });
            // A tap opens VideoModuleListActivity with the first module's ids, title, video source
            // and grade. Integer.parseInt throws if the grade text is not numeric.
            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoModuleListActivity.class);
                    intent.putExtra("videoProductID",
                            vipCentreAllData.getList()
                            .get(index).getModuleList().get(0).getMemberSysId());
                    intent.putExtra("moduletitle",
                            vipCentreAllData.getList()
                            .get(index).getModuleList().get(0).getTitle());
                    intent.putExtra("moduleid",
                            vipCentreAllData.getList()
                            .get(index).getModuleList().get(0).getModule());
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("Videosource",
                            vipCentreAllData.getList()
                            .get(index).getModuleList().get(0).getVideoSource());
                    intent.putExtra("grade",
                            Integer.parseInt(vipCentreAllData.getList()
                            .get(index).getModuleList().get(0).getGrade()));
                    startActivity(intent);
                }
            });
            return;
        }
        // An entry without modules removes the earlier video section, so a course without videos
        // does not keep another course's section.
        View view = videoModuleView;
        if (view != null) {
            container.removeView(view);
            videoModuleView = null;
        }
    }

    @Override
    public void initStatusBar() {
        // Sets the status bar to non-light mode and makes it transparent.
        PermissionUtil.setStatusBarLightMode(this, false);
        PermissionUtil.setTransparentStatusBar(this);
    }

    /**
     * Binds the debounced buy button. Debug builds show the trial login dialog, the same branch
     * the Handler uses for message 23.
     */
    public final void initBuyButton() {
        (buyButton = (TextView) findViewById(R.id.id_to_buy)).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!App.isDebugBuild) {
                    showPayDialog();
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
            }
        });
    }

    public final void initViews() {
        // Reads the launch extras. Each missing string extra leaves its field null, which later
        // null or empty checks treat as not given.
        if (getIntent() != null) {
            isBuy = getIntent().getBooleanExtra("isBuy", false);
            choosePrice = getIntent().getStringExtra("choosePrice");
            courseId = getIntent().getStringExtra("courseId");
            courseTitle = getIntent().getStringExtra("courseTitle");
            categoryId = getIntent().getStringExtra("categoryId");
        }
        rightsText = (TextView) findViewById(R.id.member_rights_txt);
        tipsImage = (ImageView) findViewById(R.id.openvip_activity_tips);
        container = (LinearLayout) findViewById(R.id.id_ll_father_view);
        functionContainer = (LinearLayout) findViewById(R.id.id_ll_vip_function);
    }

    @Override
    public void onClick(View v) {
        // Toggles the privilege grid. When the label shows the expand text, the full module list
        // is loaded and the arrow switches to the close icon. Otherwise the grid goes back to the
        // top modules and the open icon.
        if (v.getId() == R.id.id_open_more) {
            if (openMoreText.getText().toString().trim().equals("\u5c55\u5f00")) {
                openMoreText.setText("\u6536\u8d77");
                openMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.mipmap.vip_close_jinatou), null);
                moduleAdapter.setModules(vipCentreAllData.getModuleList());
            } else {
                openMoreText.setText("\u5c55\u5f00");
                openMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.mipmap.vip_open_jinatou), null);
                moduleAdapter.setTopModules(vipCentreAllData.getModuleList());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_centre);
        // initViews must run first, because requestCourseList reads the categoryId taken from the
        // extras.
        initViews();
        requestCourseList();
    }

    //特权专区
    public final void initModuleGrid() {
        // Each initViewsAndData call replaces the grid adapter. The goods response fills it later
        // through updateViews.
        moduleAdapter = new VipCentreAdapter(this);
        GridView grid = (MyGridView) findViewById(R.id.id_my_grid);
        grid.setAdapter(moduleAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes into the full module list of vipCentreAllData and
                // opens the details screen for that module.
                Intent intent = new Intent(VipCentreActivity.this, VipCentreDetailsActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("title",
                        vipCentreAllData.getModuleList().get(position).getTitle());
                // The buy button's current label is passed on, so the details screen receives the
                // label updateViews chose.
                intent.putExtra("VipOpenState_Btn", buyButton.getText());
                startActivity(intent);
            }
        });
    }

    //请求升级会员商品价格列表
    public void requestUpgradePrices() {
        HashMap map = new HashMap<>();
        // Code 23 parses priceData and posts message 23. The list returned for this courseId feeds
        // showPayDialog.
        map.put("courseid", courseId);
        map.put("market", App.market);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("type", "3");
        requestApiWithIndex(App.baseUrl + "/commodity/getUpgradeMembersByCourse",
                "\u3010\u9009\u8bfe\u3011\u6839\u636e\u8bfe\u7a0bid\u83b7\u53d6\u5347\u7ea7\u9898\u5e93\u4f1a\u5458\u5236\u5546\u54c1\u5217\u8868",
                map, 23);
    }

    //打卡专区
    public final void addPunchCardModule(int index, String title) {
        // Like the video section: it is shown only when the entry has modules, rebuilt on each
        // call, and removed when the entry is empty.
        if (vipCentreAllData.getList().get(index).getModuleList() != null
                && vipCentreAllData.getList().get(index).getModuleList().size() != 0) {
            View view = punchCardView;
            if (view == null) {
                punchCardView = LayoutInflater.from(this).inflate(R.layout.item_vip_centre_ll_three, null);
            } else {
                container.removeView(view);
                punchCardView = null;
                punchCardView = LayoutInflater.from(this).inflate(R.layout.item_vip_centre_ll_three, null);
            }
            ListView punchCardList = (MyListView) punchCardView.findViewById(R.id.vip_punch_card_mylv);
            container.addView(punchCardView);
            // The "more" link is looked up after attaching. It opens the entry's mini program
            // page, and only when that page string is not empty.
            findViewById(R.id.id_tv_more_card).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    String miniPage = vipCentreAllData.getList().get(index)
                            .getMiniPage();
                    vipCentreAllData.getList().get(index).getMiniOriginId();
                    if (!miniPage.isEmpty()) {
                        MiniProgramLauncher.launchMiniProgram(VipCentreActivity.this, miniPage, null);
                    }
                }
            });
            // All modules of the entry go to the punch-card list adapter.
            punchCardList.setAdapter(new VipPunchCardAdapter(context, vipCentreAllData.getList().get(index).getModuleList()));
            return;
        }
        View view = punchCardView;
        if (view != null) {
            container.removeView(view);
            punchCardView = null;
        }
    }

    //课程切换
    public final void initCoursePager() {
        (viewPager = (MyViewPager) findViewById(R.id.vip_vp)).setPageTransformer(true, new ScalePageTransformer());
        // One fragment per course. CourseFragmentAdapter gives each its arguments when the pager
        // first asks for it.
        courseFragments = new ArrayList<>();
        // Page index of the selected course. It stays 0 when no course matches.
        int current = 0;
        for (int i = 0; i < courseSelectData.getCourseList().size(); i++) {
            courseFragments.add(new VipChangeCourseFragment());
        }
        CourseFragmentAdapter adapter = courseAdapter = new CourseFragmentAdapter(getSupportFragmentManager(), courseFragments);
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(30);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A course change resets per-course state and sets courseId from the new page's
                // course before anything is reloaded.
                currentPage = position;
                // Cleared so that updateViews rebuilds the sections for the new course.
                orderChecked = false;
                selectedCourse = courseSelectData.getCourseList().get(position);
                courseId = selectedCourse.getId();
                // All three dynamic sections are removed, so the new course never shows the
                // previous course's content while its goods load.
                if (oneModuleView != null) {
                    container.removeView(oneModuleView);
                    oneModuleView = null;
                }
                if (videoModuleView != null) {
                    container.removeView(videoModuleView);
                    videoModuleView = null;
                }
                if (punchCardView != null) {
                    container.removeView(punchCardView);
                    punchCardView = null;
                }
                // The privilege toggle is reset to its collapsed label and open icon, to match the
                // collapsed grid that updateViews sets up.
                if (openMoreText != null) {
                    openMoreText.setText("\u5c55\u5f00");
                    openMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.mipmap.vip_open_jinatou), null);
                }
                // Loads goods, prices and balance for the newly selected course.
                initViewsAndData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
        // Finds the page of selectedCourse by id, and the pager opens on that page.
        for (int i = 0; i < courseSelectData.getCourseList().size(); i++) {
            if (TextUtils.equals(selectedCourse.getId(), courseSelectData.getCourseList().get(i).getId())) {
                current = i;
                break;
            }
        }
        viewPager.setCurrentItem(current);
    }

    public final void updateViews() {
        // Nothing is drawn until the goods response has set vipCentreAllData.
        VipCentreAllData data = vipCentreAllData;
        if (data != null) {
            List<VipCentreAllData.ListBean> list = data.getList();
            int i = 0;
            // The buy area is shown only when both the section list and the privilege module list
            // are non-empty.
            if (list != null && vipCentreAllData.getList().size() != 0 && vipCentreAllData.getModuleList() != null && vipCentreAllData.getModuleList().size() != 0) {
                findViewById(R.id.id_rl_tv_to_buy).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.id_rl_tv_to_buy).setVisibility(View.GONE);
            }
            // isActivity "0" hides the tips image. Any other value, null included, shows it.
            if ("0".equals(vipCentreAllData.getIsActivity())) {
                tipsImage.setVisibility(View.GONE);
            } else {
                tipsImage.setVisibility(View.VISIBLE);
            }
            // isBuy "1" and "-1" get one button label. "2", null and any other value get the other
            // label.
            if (vipCentreAllData.getIsBuy() != null && vipCentreAllData.getIsBuy().equals("1")) {
                buyButton.setText("\u7acb\u5373\u7eed\u8d39");
            } else if (vipCentreAllData.getIsBuy() != null && vipCentreAllData.getIsBuy().equals("-1")) {
                buyButton.setText("\u7acb\u5373\u7eed\u8d39");
            } else if (vipCentreAllData.getIsBuy() != null && vipCentreAllData.getIsBuy().equals("2")) {
                buyButton.setText("\u7acb\u5373\u5f00\u901a");
            } else {
                buyButton.setText("\u7acb\u5373\u5f00\u901a");
            }
            // With privileges present, the rights line reads as the course short title, the text
            // for member-only benefits, and the count of privilege modules.
            if (vipCentreAllData.getModuleList() != null && vipCentreAllData.getModuleList().size() > 0) {
                functionContainer.setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
                String shortTitle = selectedCourse.getShortTitle();
                // A short title longer than 8 characters is cut to 8 and followed by "...". For
                // example, "ABCDEFGHIJ" becomes "ABCDEFGH...".
                String text = (shortTitle.length() > 8 ? shortTitle.substring(0, 8) + "..." : shortTitle)
                        + "\u4f1a\u5458\u4e13\u4eab<font color=\"#e7ac87\">" + vipCentreAllData.getModuleList().size()
                        + "\u9879</font>\u6743\u76ca";
                // Html.fromHtml turns the font tag into coloured text for the module count.
                rightsText.setText(Html.fromHtml(text));
                //超过4项时默认收起
                if (vipCentreAllData.getModuleList().size() > 4) {
                    (openMoreText = (TextView) findViewById(R.id.id_open_more)).setOnClickListener(this);
                    // Past 4 modules, the toggle is bound and shown and the grid starts collapsed
                    // to the top modules. With 4 or fewer, all modules are shown.
                    openMoreText.setVisibility(View.VISIBLE);
                    moduleAdapter.setTopModules(vipCentreAllData.getModuleList());
                } else {
                    moduleAdapter.setModules(vipCentreAllData.getModuleList());
                }
            } else {
                container.setVisibility(View.GONE);
                functionContainer.setVisibility(View.GONE);
            }
            // After an order check, the sections are not rebuilt. Only the buy label is set again
            // when isBuy is "1".
            if (!orderChecked) {
                if (vipCentreAllData.getList() != null && vipCentreAllData.getList().size() > 0) {
                    // Each list entry becomes a section picked by its type. The sections are
                    // appended to the container in list order.
                    for (; i < vipCentreAllData.getList().size(); i++) {
                        addModuleByType(vipCentreAllData.getList().get(i).getType(),
                                vipCentreAllData.getList().get(i).getTitle(), i);
                    }
                }
            } else if (vipCentreAllData.getIsBuy() != null && vipCentreAllData.getIsBuy().equals("1")) {
                // The buy button label is updated only when the view exists.
                TextView view = buyButton;
                if (view != null) {
                    view.setText("\u7acb\u5373\u7eed\u8d39");
                }
            }
        }
    }

    //一级模块专区
    public final void addCourseModule(int index, String title) {
        // Course-module section. It shows the entry's modules in a nested pager of
        // VipCentreFragment pages, and is replaced or removed the same way as the other sections.
        if (vipCentreAllData.getList().get(index).getModuleList() != null
                && vipCentreAllData.getList().get(index).getModuleList().size() != 0) {
            View view = oneModuleView;
            if (view == null) {
                oneModuleView = LayoutInflater.from(this).inflate(R.layout.item_vip_centre_ll_one, null);
            } else {
                container.removeView(view);
                oneModuleView = null;
                oneModuleView = LayoutInflater.from(this).inflate(R.layout.item_vip_centre_ll_one, null);
            }
            // The section is attached before its pager is configured, and the pager then uses the
            // activity's fragment manager.
            container.addView(oneModuleView);
            TextView titleText = (TextView) oneModuleView.findViewById(R.id.model_title_1);
            ViewPager pager = (MyViewPager) oneModuleView.findViewById(R.id.homepage_vp);
            ScalePageTransformer transformer = new ScalePageTransformer();
            // 1-based counter for the page-creation loop below.
            int page = 1;
            pager.setPageTransformer(true, transformer);
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            }
            List<Fragment> list = new ArrayList<>();
            //每页显示两个模块
            int pageCount = vipCentreAllData.getList().get(index).getModuleList().size() % 2 == 1
                    ? vipCentreAllData.getList().get(index).getModuleList().size() / 2 + 1
                    : vipCentreAllData.getList().get(index).getModuleList().size() / 2;
            // pageCount is half the module count, rounded up. For example, 5 modules give 5/2+1 =
            // 3 pages, and 4 give 2.
            for (; page <= pageCount; page++) {
                list.add(new VipCentreFragment());
            }
            // The adapter gets the entry's module list and its index in vipCentreAllData's list,
            // and passes both to each page.
            pager.setAdapter(new ModuleFragmentAdapter(getSupportFragmentManager(), list, vipCentreAllData.getList().get(index).getModuleList(), index));
            pager.setPageMargin(20);
            return;
        }
        // An entry without modules removes the earlier course-module section.
        View view = oneModuleView;
        if (view != null) {
            container.removeView(view);
            oneModuleView = null;
        }
    }

    /**
     * Type "1" is the course-module section, "2" the video section and "3" the punch-card section.
     * Any other type adds nothing.
     */
    public final void addModuleByType(String type, String title, int index) {
        switch (type) {
            case "1":
                addCourseModule(index, title);
                break;
            case "2":
                addVideoModule(index, title);
                break;
            case "3":
                addPunchCardModule(index, title);
                break;
            default:
                break;
        }
    }

    //购买会员弹窗
    public void showPayDialog() {
        // With no price options, the toast at the end is shown in place of the dialog.
        VipCentrePriceData data = this.priceData;
        if (data != null && data.getList() != null && this.priceData.getList().size() != 0) {
            Dialog dialog = this.payDialog;
            // A dialog that is already showing is kept, so a second tap or the isBuy message does
            // not open a second one.
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            // One option uses the single-option layout. Two or more use the up-to-three-option
            // layout.
            boolean onlyOne = this.priceData.getList().size() == 1;
            View view = View.inflate(context, R.layout.dialog_vip_centre, null);
            this.payDialog = new Dialog(context, R.style.dialog_style);
            String yearText = "1\u5e74";
            if (onlyOne) {
                ((LinearLayout) view.findViewById(R.id.id_ll_only_one)).setVisibility(View.VISIBLE);
                ((LinearLayout) view.findViewById(R.id.id_ll_more_choose)).setVisibility(View.GONE);
                TextView titleText = (TextView) view.findViewById(R.id.id_tv_title);
                TextView priceText = (TextView) view.findViewById(R.id.id_tv_price);
                TextView monthMoneyText = (TextView) view.findViewById(R.id.id_moth_money);
                TextView toBuyText = (TextView) view.findViewById(R.id.id_to_buy);
                // Single option: the duration label comes from expirationDate, read as a month
                // count.
                String price = this.priceData.getList().get(0).getPrice();
                String perMonth;
                String duration;
                // 12 months shows the year label, and any other count shows "<n>" plus the month
                // unit. The per-month figure is price / months, so "360" over 12 gives 30. Without
                // expirationDate, the option title is shown and the whole price is used as the
                // per-month text.
                if (this.priceData.getList().get(0).getExpirationDate() != null) {
                    int months = Integer.parseInt(this.priceData.getList().get(0)
                            .getExpirationDate());
                    duration = months != 12 ? months + "\u4e2a\u6708" : yearText;
                    perMonth = AppUtils.format2Decimals(Double.parseDouble(price) / months);
                } else {
                    duration = this.priceData.getList().get(0).getTitle();
                    perMonth = price;
                }
                toBuyText.setText("\u786e\u8ba4\u652f\u4ed8" + price + "\u5b66\u5e01");
                titleText.setText(duration);
                priceText.setText(price);
                monthMoneyText.setText("\u6298\u5408" + perMonth + "\u5143/\u6708");
                // The single option is always the one bought.
                selectedPriceIndex = 0;
            } else {
                TextView titleOne = (TextView) view.findViewById(R.id.id_title_one);
                TextView titleTwo = (TextView) view.findViewById(R.id.id_title_two);
                TextView titleThree = (TextView) view.findViewById(R.id.id_title_three);
                TextView priceOne = (TextView) view.findViewById(R.id.id_price_one);
                TextView priceTwo = (TextView) view.findViewById(R.id.id_price_two);
                TextView priceThree = (TextView) view.findViewById(R.id.id_price_three);
                TextView monthMoneyOne = (TextView) view.findViewById(R.id.id_moth_money_one);
                TextView monthMoneyTwo = (TextView) view.findViewById(R.id.id_moth_money_two);
                TextView monthMoneyThree = (TextView) view.findViewById(R.id.id_moth_money_three);
                TextView recommendOne = (TextView) view.findViewById(R.id.id_tv_recommend_one);
                TextView recommendTwo = (TextView) view.findViewById(R.id.id_tv_recommend_two);
                TextView recommendThree = (TextView) view.findViewById(R.id.id_tv_recommend_three);
                // The recommend badges start hidden. The loop shows one for each option whose
                // isActivity is "1".
                recommendOne.setVisibility(View.GONE);
                recommendTwo.setVisibility(View.GONE);
                recommendThree.setVisibility(View.GONE);
                TextView toBuyText = (TextView) view.findViewById(R.id.id_to_buy);
                // The confirm button starts with option one's price, matching the default
                // selection.
                toBuyText.setText("\u786e\u8ba4\u652f\u4ed8"
                        + this.priceData.getList().get(0).getPrice() + "\u5b66\u5e01");
                optionOneLayout = (LinearLayout) view.findViewById(R.id.id_ll_one);
                optionTwoLayout = (LinearLayout) view.findViewById(R.id.id_ll_two);
                optionThreeLayout = (LinearLayout) view.findViewById(R.id.id_ll_three);
                optionOneRow = (RelativeLayout) view.findViewById(R.id.id_rl_one);
                // The third row stays hidden until the loop fills a third entry.
                optionTwoRow = (RelativeLayout) view.findViewById(R.id.id_rl_two);
                (optionThreeRow = (RelativeLayout) view.findViewById(R.id.id_rl_three)).setVisibility(View.GONE);
                // Option one starts highlighted and selected.
                optionOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                selectedPriceIndex = 0;
                // Each option's click sets selectedPriceIndex, changes the confirm text to that
                // option's price and highlights only that option.
                optionOneLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPriceIndex = 0;
                        String buyText = "\u786e\u8ba4\u652f\u4ed8"
                                + priceData.getList()
                                .get(selectedPriceIndex).getPrice() + "\u5b66\u5e01";
                        toBuyText.setText(buyText);
                        optionOneLayout
                                .setBackground(getResources()
                                .getDrawable(R.drawable.shape_activity_vip_centre));
                        optionTwoLayout
                                .setBackground(getResources()
                                .getDrawable(R.drawable.shape_activity_vip_centre_write));
                        optionThreeLayout
                                .setBackground(getResources()
                                .getDrawable(R.drawable.shape_activity_vip_centre_write));
                    }
                });
                optionTwoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPriceIndex = 1;
                        String buyText = "\u786e\u8ba4\u652f\u4ed8"
                                + priceData.getList()
                                .get(selectedPriceIndex).getPrice() + "\u5b66\u5e01";
                        toBuyText.setText(buyText);
                        optionOneLayout
                                .setBackground(getResources()
                                .getDrawable(R.drawable.shape_activity_vip_centre_write));
                        optionTwoLayout
                                .setBackground(getResources()
                                .getDrawable(R.drawable.shape_activity_vip_centre));
                        optionThreeLayout
                                .setBackground(getResources()
                                .getDrawable(R.drawable.shape_activity_vip_centre_write));
                    }
                });
                optionThreeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPriceIndex = 2;
                        String buyText = "\u786e\u8ba4\u652f\u4ed8"
                                + priceData.getList()
                                .get(selectedPriceIndex).getPrice() + "\u5b66\u5e01";
                        toBuyText.setText(buyText);
                        optionOneLayout
                                .setBackground(getResources()
                                .getDrawable(R.drawable.shape_activity_vip_centre_write));
                        optionTwoLayout
                                .setBackground(getResources()
                                .getDrawable(R.drawable.shape_activity_vip_centre_write));
                        optionThreeLayout
                                .setBackground(getResources()
                                .getDrawable(R.drawable.shape_activity_vip_centre));
                    }
                });
                // Fills up to three rows from the price list. Entries past index 2 get no row.
                for (int i = 0; i < this.priceData.getList().size(); i++) {
                    if (i == 0) {
                        // A null entry leaves its badge hidden. The lines that follow still read
                        // that entry.
                        if (this.priceData.getList().get(i) != null) {
                            if (!TextUtils.isEmpty(this.priceData.getList().get(i)
                                    .getIsActivity()) && this.priceData.getList().get(i)
                                    .getIsActivity().equals("1")) {
                                recommendOne.setVisibility(View.VISIBLE);
                            } else {
                                recommendOne.setVisibility(View.GONE);
                            }
                        }
                        // An option whose price equals the "choosePrice" extra is preselected. If
                        // none matches, option one stays highlighted and selected.
                        String chosen = choosePrice;
                        if (chosen != null && !chosen.isEmpty()
                                && choosePrice.equals(this.priceData.getList().get(i).getPrice())) {
                            selectedPriceIndex = 0;
                            optionOneLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                            optionTwoLayout.setBackground(getResources()
                                    .getDrawable(R.drawable.shape_activity_vip_centre_write));
                            optionThreeLayout.setBackground(getResources()
                                    .getDrawable(R.drawable.shape_activity_vip_centre_write));
                        }
                        String duration;
                        // Same duration rule as the single-option case, with the per-month text
                        // taken from price / months.
                        if (this.priceData.getList().get(i).getExpirationDate() != null) {
                            int months = Integer.parseInt(this.priceData.getList().get(i)
                                    .getExpirationDate());
                            duration = months == 12 ? "1\u5e74" : months + "\u4e2a\u6708";
                            monthPrice = AppUtils.format2Decimals(Double.parseDouble(this.priceData.getList().get(i)
                                    .getPrice()) / months);
                        } else {
                            // Without expirationDate, the title is shown and the per-month text
                            // comes from dayPrice.
                            duration = this.priceData.getList().get(0).getTitle();
                            monthPrice = AppUtils.format2Decimals(Double.parseDouble(this.priceData.getList().get(i)
                                    .getDayPrice()));
                        }
                        titleOne.setText(duration);
                        priceOne.setText(this.priceData.getList().get(i).getPrice());
                        monthMoneyOne.setText("\u6bcf\u6708" + monthPrice + "\u5143");
                    } else if (i == 1) {
                        if (this.priceData.getList().get(i) != null) {
                            if (!TextUtils.isEmpty(this.priceData.getList().get(i)
                                    .getIsActivity()) && this.priceData.getList().get(i)
                                    .getIsActivity().equals("1")) {
                                recommendTwo.setVisibility(View.VISIBLE);
                            } else {
                                recommendTwo.setVisibility(View.GONE);
                            }
                        }
                        String chosen = choosePrice;
                        if (chosen != null && !chosen.isEmpty()
                                && choosePrice.equals(this.priceData.getList().get(i).getPrice())) {
                            selectedPriceIndex = 1;
                            optionOneLayout.setBackground(getResources()
                                    .getDrawable(R.drawable.shape_activity_vip_centre_write));
                            optionTwoLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                            optionThreeLayout.setBackground(getResources()
                                    .getDrawable(R.drawable.shape_activity_vip_centre_write));
                        }
                        String duration;
                        if (this.priceData.getList().get(i).getExpirationDate() != null) {
                            int months = Integer.parseInt(this.priceData.getList().get(i)
                                    .getExpirationDate());
                            duration = months == 12 ? "1\u5e74" : months + "\u4e2a\u6708";
                            monthPrice = AppUtils.format2Decimals(Double.parseDouble(this.priceData.getList().get(i)
                                    .getPrice()) / months);
                        } else {
                            duration = this.priceData.getList().get(i).getTitle();
                            monthPrice = AppUtils.format2Decimals(Double.parseDouble(this.priceData.getList().get(i)
                                    .getDayPrice()));
                        }
                        titleTwo.setText(duration);
                        priceTwo.setText(this.priceData.getList().get(i).getPrice());
                        monthMoneyTwo.setText("\u6bcf\u6708" + monthPrice + "\u5143");
                    } else if (i == 2) {
                        if (this.priceData.getList().get(i) != null) {
                            if (!TextUtils.isEmpty(this.priceData.getList().get(i)
                                    .getIsActivity()) && this.priceData.getList().get(i)
                                    .getIsActivity().equals("1")) {
                                recommendThree.setVisibility(View.VISIBLE);
                            } else {
                                recommendThree.setVisibility(View.GONE);
                            }
                        }
                        String chosen = choosePrice;
                        if (chosen != null && !chosen.isEmpty()
                                && choosePrice.equals(this.priceData.getList().get(i).getPrice())) {
                            selectedPriceIndex = 2;
                            optionOneLayout.setBackground(getResources()
                                    .getDrawable(R.drawable.shape_activity_vip_centre_write));
                            optionTwoLayout.setBackground(getResources()
                                    .getDrawable(R.drawable.shape_activity_vip_centre_write));
                            optionThreeLayout.setBackground(getResources().getDrawable(R.drawable.shape_activity_vip_centre));
                        }
                        String duration;
                        if (this.priceData.getList().get(i).getExpirationDate() != null) {
                            int months = Integer.parseInt(this.priceData.getList().get(i)
                                    .getExpirationDate());
                            duration = months == 12 ? "1\u5e74" : months + "\u4e2a\u6708";
                            monthPrice = AppUtils.format2Decimals(Double.parseDouble(this.priceData.getList().get(i)
                                    .getPrice()) / months);
                        } else {
                            duration = this.priceData.getList().get(i).getTitle();
                            monthPrice = AppUtils.format2Decimals(Double.parseDouble(this.priceData.getList().get(i)
                                    .getDayPrice()));
                        }
                        // The third row is shown only here, when the list has a third entry.
                        optionThreeRow.setVisibility(View.VISIBLE);
                        titleThree.setText(duration);
                        priceThree.setText(this.priceData.getList().get(i).getPrice());
                        monthMoneyThree.setText("\u6bcf\u6708" + monthPrice + "\u5143");
                    }
                }
            }
            TextView contentText = (TextView) view.findViewById(R.id.id_content);
            // The debounced confirm button creates an order for the memberSystemid of the selected
            // option, which leads to response code 22.
            view.findViewById(R.id.id_to_buy).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    createOrder(priceData.getList()
                            .get(selectedPriceIndex).getMemberSystemid());
                }
            });
            this.payDialog.setContentView(view);
            // A touch outside closes the dialog without starting an order.
            this.payDialog.setCanceledOnTouchOutside(true);
            this.payDialog.show();
            // Window attributes are set once the dialog is shown.
            Window window = this.payDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(null);
                WindowManager.LayoutParams attributes = window.getAttributes();
                // The dialog sits at the bottom of the screen at full display width.
                attributes.gravity = Gravity.BOTTOM;
                // The window is placed at the bottom of the screen, with its width set to the
                // display width taken from the window service.
                attributes.width = ((WindowManager) getSystemService("window")).getDefaultDisplay().getWidth();
                window.setAttributes(attributes);
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
            }
            return;
        }
        CustomToast.makeToast(this, "\u6570\u636e\u521d\u59cb\u5316\u5931\u8d25,\u8bf7\u91cd\u65b0\u8fdb\u5165", Toast.LENGTH_LONG).show();
    }

    /**
     * One page per course. Page arguments are built from the activity's fields at the moment each
     * fragment is first requested.
     */
    public class CourseFragmentAdapter extends FragmentPagerAdapter {
        public FragmentManager fragmentManager;
        public List<Fragment> fragments;

        public CourseFragmentAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
            this.fragments = fragments;
        }

        /**
         * Called when the pager first needs the fragment for a position. The arguments are
         * position, ids, the course as JSON and vipCentreAllData as JSON. The goods data may still
         * be null at that point, which is why message 1114246 rebinds the current page.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putString("categoryId", categoryId);
            bundle.putString("courseId", courseId);
            bundle.putString("course",
                    new Gson().toJson(courseSelectData.getCourseList().get(position)));
            bundle.putString("vipCentreAllData", new Gson().toJson(vipCentreAllData));
            fragments.get(position).setArguments(bundle);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            List<Fragment> list = fragments;
            // A null fragment list gives zero pages.
            return list == null ? 0 : list.size();
        }
    }

    /**
     * Pages of a course-module section. Every page receives the entry's whole module list together
     * with its own page position.
     */
    public class ModuleFragmentAdapter extends FragmentPagerAdapter {
        public List<VipCentreAllData.ListBean.ModuleListBeanX> moduleList;
        public FragmentManager fragmentManager;
        public List<Fragment> fragments;
        public int listPosition;

        public ModuleFragmentAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<VipCentreAllData.ListBean.ModuleListBeanX> list, int listPosition) {
            super(fragmentManager);
            // The modules are copied into this ArrayList, which is Serializable and is passed as
            // the "moduleList" argument.
            moduleList = new ArrayList<>();
            this.fragmentManager = fragmentManager;
            this.fragments = fragments;
            this.listPosition = listPosition;
            moduleList.clear();
            moduleList.addAll(list);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putInt("listPosition", listPosition);
            bundle.putString("categoryId", categoryId);
            bundle.putString("courseId", courseId);
            // Each page gets the same module list together with its position and the section's
            // list index.
            bundle.putSerializable("moduleList", (Serializable) moduleList);
            fragments.get(position).setArguments(bundle);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            List<Fragment> list = fragments;
            return list == null ? 0 : list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so on a data change the pager treats every page as
            // gone and asks for it again.
            return -2;
        }
    }
}
