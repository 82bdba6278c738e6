/*
 * Shows the pre-exam question units of one course as a tappable list, with a banner carousel and
 * optional modal ads. onCreate reads the intent, which starts the permission check. It then binds
 * the views, which starts the unit-list request, and builds the paper loader. Both replies arrive
 * in onJsonSuccess, keyed by the integer action id given to requestApiWithIndex. The permission
 * reply (2056) sets canPractice and the tip text. The list reply (21) fills unitList and the
 * banner lists. Banners reach the pager through handler message 32. The tap listeners read
 * canPractice and moduleType, and canPractice stays true until the 2056 reply says otherwise.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.PreexamQuestionsListContentData;
import com.prisavan.bean.SelectServices;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.view.ViewPagerIndicator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.PreexamAdapter;
import app.ui.BaseDialog;
import app.ui.CustomToast;

import banner.BannerConverter;

import app.dialog.CustomDialog;

import cn.talnono.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ExamPaperLoader;
import app.util.PermissionUtil;
import app.util.PrefsStore;
import app.util.TryLoginDialog;
import app.util.VolleyHttpUtil;
import app.util.AppLog;

/**
 * Handles clicks on both the popup button and the buy view; list-row taps use separate listeners
 * set in addUnitItem.
 */
public class PreexamQuestionsActivity extends BaseApiActivity implements View.OnClickListener{



    public LinearLayout loadingLayout;
    public TextView tipText,tipTextTop;
    public TextView popupButton;
    public ListView questionListView;

    /**
     * Backs the adapter. addUnitItem appends to it and onRestart clears it, so a reload never
     * stacks rows on the old ones.
     */
    public List<PreexamQuestionsListContentData> unitList = new ArrayList<>();
    public PreexamAdapter adapter;

    /**
     * 考前与课程暂未购买
     */
    public TextView buyView;
    public TextView timeText;
    /**
     * Set on each tap of a purchased row; its unitid is what the paper loader opens.
     */
    public PreexamQuestionsListContentData selectedItem;
    /**
     * 模块类型
     */
    public int moduleType;
    /**
     * 有效期id
     */
    public String endTimeId;
    /**
     * Starts true and is changed only by the 2056 reply: state 1 or 2 keeps it true, states 0 and
     * 3 to 7 make it false, and any other state leaves it as it was.
     */
    public boolean canPractice = true;
    /**
     * courseId falls back to the app's current course, then to an empty string, so the request
     * parameters always get a non-null value.
     */
    public String courseId, courseName = "";
    public ExamPaperLoader presenter;
    /**
     * 考前压题轮播图
     */
    public ViewPager bannerPager;
    /**
     * 考前压题轮播图指示器
     */
    public ViewPagerIndicator bannerIndicator;
    /**
     * 考前压题轮播图容器
     */
    public FrameLayout bannerLayout;
    public ViewPagerBanner currentBanner;
    /**
     * Carousel banners whose position is "yatiBanner"; modalBanners holds the "modalBanner" ones
     * that go to the ad dialog.
     */
    public ArrayList<ViewPagerBanner> yatiBanners = new ArrayList<>();
    public List<ADMData.ListBean> modalBanners = new ArrayList<>();
    /**
     * Counts pager bindings so bindViewPager runs only on the first message 32; later banner
     * updates only reset the data.
     */
    public int bannerShownCount = 0;
    /**
     * Shared by the limit-time and limit-days dialogs and created lazily on whichever is shown
     * first; the 38183 reply also dismisses it.
     */
    public CustomDialog limitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preexam_questions_activity);

        // Must come before initViews, because initViews sends the unit-list request, which reads
        // courseId and moduleType set here.
        readIntentExtras(getIntent());

        initViews();

        // The loader is built last, but it is only used from row taps, which cannot happen before
        // the list reply has filled the adapter.
        presenter = new ExamPaperLoader((BaseApiActivity) context, moduleType, "考前押题", courseId);
    }

    @Override
    public void onRestart() {
        // When coming back to this screen, the list is emptied first because the 21 handler only
        // appends, and then the units are fetched again.
        super.onRestart();
        if (null != adapter) {
            unitList.clear();
            adapter.notifyDataSetChanged();
        }
        requestUnitList(courseId);
    }

    /**
     * Binds the views and the two button listeners. Its last step starts the unit-list request, so
     * courseId and moduleType must already be set.
     */
    public final void initViews(){
        tipText = findViewById(R.id.id_tip_text);
        tipTextTop = findViewById(R.id.id_tip_text_top);
        popupButton = findViewById(R.id.popw_btn);
        popupButton.setOnClickListener(this);
        loadingLayout = findViewById(R.id.noloading);
        bannerPager = findViewById(R.id.vp_banner);
        bannerIndicator = findViewById(R.id.vp_banner_indicator);
        bannerLayout = findViewById(R.id.banner_fl);
        buyView = findViewById(R.id.id_buy);
        timeText = findViewById(R.id.id_time);
        buyView.setOnClickListener(this);
        questionListView = findViewById(R.id.id_list_question_bank);
        requestUnitList(courseId);
    }

    /**
     * Resolves courseId and moduleType, then fires the permission check. Example: type "293" gives
     * moduleType 293, while a missing or empty type gives 6. Integer.parseInt throws
     * NumberFormatException for non-numeric text.
     */
    public final void readIntentExtras(Intent intent) {
        courseId = intent.getStringExtra("courseId");
        if (courseId == null){
            if (App.getInstance().currentCourse != null) {
                courseId = App.getInstance().currentCourse.getId();
            } else {
                courseId = "";
            }
        }
        if (intent.getStringExtra("type") != null && !intent.getStringExtra("type").isEmpty()) {
            moduleType = Integer.parseInt(intent.getStringExtra("type"));
        } else {
            moduleType = 6;
        }
        checkPreexamPermission(moduleType);
    }
    /**
     * Sends the account, course and module id to the open-check endpoint; the reply is handled
     * under action id 2056.
     */
    public final void checkPreexamPermission(int module_type) {
        final HashMap<String, String> params = new HashMap<>();

        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseId", courseId);
        params.put("moduleId", module_type + "");
        params.put("market", App.channelName);
        params.put("from", "www");
        requestApiWithIndex(App.apiBaseUrl + "/index/yaTiIsOpen",
                "【考试与课程】判断用户考前压题权限",
                params, 2056);
    }
    /**
     * The type parameter is "6" only for moduleType 293 and "2" for every other module; the reply
     * is handled under action id 21.
     */
    public void requestUnitList(final String couid) {
        final HashMap<String,String> params = new HashMap<>();

        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", couid);
        params.put("market", App.channelName);

        if (moduleType == 293) {
            params.put("type", "6");
        } else {
            //考前压题（其他）
            params.put("type", "2");
        }
        params.put("isPageing", "0");
        params.put("version","1");
        requestApiWithIndex(App.apiBaseUrl + "/study/getUnitlist",
                "【考试与课程】获取课程下章考点列表",
                params, 21);
    }
    @Override
    public void sendErrorMessage(int actionId, int errorId, String message) {
        if (actionId == 21) {
            showNoDataView(true,message);
        }
        if (message.contains("course")) {
            CustomToast.makeToast(context,"加载失败，请在首页下拉选择或添加课程后重试~",Toast.LENGTH_SHORT).show();
            tipText.setText("加载失败，请在首页下拉选择或添加课程后重试~");
        }

    }

    @Override
    public void onJsonSuccess(JSONObject json, int actionId) {
        super.onJsonSuccess(json, actionId);
        switch (actionId) {
            case 21: {
                if (json.optInt("errcode") == 0) {
                    // The empty-string test runs first, so the validity text appears only when the
                    // field holds something.
                    if (!"".equals(json.optString("validity")) && json.optString("validity" )!= null) {
                        timeText.setText("(有效期至："+json.optString("validity") +")");
                    }
                    // The popup button and top tip are hidden and the default tip is set on every
                    // successful list reply; a later 2056 reply may overwrite the tip text.
                    popupButton.setVisibility(View.GONE);
                    tipTextTop.setVisibility(View.GONE);
                    tipText.setText("考前押题在考前20天推出，及时关注哦！");
                    AppLog.debug("考前押题validity", json.optString("validity"));
                    // The presence of the unitlist key is treated as purchased. Without it, only
                    // the buy view is shown and no rows are added.
                    if (json.has("unitlist")) {//已购买
                        JSONArray list_unitlist = json.optJSONArray("unitlist");
                        if (null != list_unitlist && list_unitlist.length() > 0) {
                            showNoDataView(false,"");
                            // Stays 2 only if no unit parses. addUnitItem(1, …) always returns 3,
                            // so a single good unit makes the adapter type 3.
                            int unitType = 2;
                            for (int i = 0; i < list_unitlist.length(); i++) {
                                JSONObject unit;
                                try {
                                    // A unit that is not a JSONObject throws here; it is logged
                                    // and skipped, and the other units are still added.
                                    unit = (JSONObject) list_unitlist.get(i);
                                    unitType = addUnitItem(1, unit );
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            AppLog.info(className, "IsPurchasePaper:===ACTIONID_GETUNITLIST===== " + unitList + "\n");
                            // A fresh adapter is built for each reply over the shared unitList,
                            // which onRestart cleared beforehand.
                            adapter = new PreexamAdapter(unitType, unitList, this);
                            questionListView.setAdapter(adapter);
                        }
                    } else {
                        buyView.setVisibility(View.VISIBLE);
                    }
                    // Both banner lists are emptied before refilling, so repeated replies (for
                    // example after onRestart) do not duplicate banners.
                    yatiBanners.clear();
                    modalBanners.clear();
                    if (json.has("adList")) {
                        try {
                            JSONArray list = json.getJSONArray("adList");
                            if (list.length() > 0) {
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject object = list.getJSONObject(i);
                                    // Each ad is mapped with Gson; positions other than the two
                                    // known ones are dropped. Modal ads are converted to the
                                    // ADMData bean type the ad dialog takes.
                                    currentBanner = new Gson().fromJson(object.toString(), ViewPagerBanner.class);
                                    if ("yatiBanner".equals(currentBanner.getPosition())) {
                                        yatiBanners.add(currentBanner);
                                    } else if ("modalBanner".equals(currentBanner.getPosition())) {
                                        modalBanners.add(BannerConverter.toListBean(currentBanner));
                                    }
                                }
                                if (yatiBanners.size() > 0) {
                                    // Hands carousel setup to handleOtherMessage through the
                                    // message handler rather than touching the pager here.
                                    messageHandler.sendEmptyMessage(32);
                                } else {
                                    if (bannerIndicator != null) {
                                        bannerIndicator.notifyDataChanged();
                                    }
                                }
                                // 有弹窗广告时弹出模块入口弹窗
                                if (modalBanners.size() > 0 && MainActivity.shouldShowAd("考前押题")) {
                                    MainActivity.showAdDialog(modalBanners, this);
                                }
                            } else {
                                // An empty adList falls back to a separate ad request using the
                                // category stored under "App_category". If nothing is stored
                                // there, no ads are fetched. If adList is absent altogether,
                                // neither path runs.
                                PrefsStore prefs = new PrefsStore(context,null,0);
                                HomeSelectCourse courseChoice= new Gson().fromJson(prefs.getString("App_category",null),HomeSelectCourse.class);
                                if(courseChoice!=null){
                                    requestAdList(""+courseChoice.getCategoryId());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            break;
            case 2056:
                if (json.optInt("errcode") == 0){
                    /**
                     * 限制页面列表数据加载
                     */
                    endTimeId = json.optString("EndTimeId");
                    if (json.has("state")) {
                        // The state string decides access. Values 1 and 2 allow practice. Values 3
                        // to 7 block it and set a matching tip. Value 0 shows a not-configured
                        // toast and closes the screen.
                        switch (json.optString("state")) {
                            case "1":
                            case "2":
                                popupButton.setVisibility(View.GONE);
                                tipTextTop.setVisibility(View.GONE);
                                tipText.setText("考前押题在考前20天推出，及时关注哦！");
                                canPractice = true;
                                break;
                            case "3":
                                canPractice = false;
                                popupButton.setVisibility(View.GONE);
                                tipTextTop.setVisibility(View.GONE);
                                tipText.setText("考前押题在考前20天推出，及时关注哦！");
                                break;
                            case "4":
                                canPractice = false;
                                popupButton.setVisibility(View.GONE);
                                tipTextTop.setVisibility(View.GONE);
                                tipText.setText("考期已到期，详情请咨询您的私人学习顾问");
                                break;
                            case "5":
                                canPractice = false;
                                popupButton.setVisibility(View.GONE);
                                tipTextTop.setVisibility(View.GONE);
                                tipText.setText("考期已过期，详情请咨询您的私人学习顾问");
                                break;
                            case "6":
                                canPractice = false;
                                popupButton.setVisibility(View.GONE);
                                tipTextTop.setVisibility(View.GONE);
                                tipText.setText("课程已冻结，详情请咨询您的私人学习顾问");
                                break;
                            case "7":
                                canPractice = false;
                                popupButton.setVisibility(View.GONE);
                                tipTextTop.setVisibility(View.GONE);
                                tipText.setText("课程未签署协议，详情请咨询您的私人学习顾问");
                                break;
                            case "0":
                                CustomToast.makeToast(context, "目前此模块暂无配置，敬请期待。", Toast.LENGTH_SHORT).show();
                                canPractice = false;
                                finish();
                                break;
                        }
                    }
                }
                break;
            case 20:
                if (json.optInt("errcode") == 0) {
                    // Opens service selection only when notBuyCount is non-zero and the list is
                    // non-empty, passing the first product's memberSystemid. Debug builds get the
                    // try-login dialog instead.
                    if (json.optInt("notBuyCount") != 0) {
                        if (json.has("list")) {
                            JSONArray array = json.optJSONArray("list");
                            if (null != array && array.length() > 0) {
                                if (!App.isDebugBuild) {
                                    SelectServices.ListBean product = new Gson().fromJson(array.optString(0), SelectServices.ListBean.class);
                                    Intent intent = new Intent(this, SelectServicesActivity.class);
                                    intent.putExtra("module", "" + moduleType);
                                    intent.putExtra("fromid", 1);
                                    intent.putExtra("courseId", courseId);
                                    intent.putExtra("memberSystemid", product.getMemberSystemid());
                                    startActivity(intent);
                                } else {
                                    TryLoginDialog.showTryLoginDialog(context);
                                }
                            }
                        }
                    }
                }
                break;
            case 19:
                if (json.optInt("errcode") == 0) {
                    // Same flow as action 20 without the notBuyCount check; it also records
                    // courseName from the reply.
                    courseName = json.optString("courseName");
                    if (json.has("list")) {
                        JSONArray array = json.optJSONArray("list");
                        if (null != array && array.length() > 0) {
                            if (!App.isDebugBuild) {
                                SelectServices.ListBean product = new Gson().fromJson(array.optString(0), SelectServices.ListBean.class);
                                Intent intent = new Intent(this, SelectServicesActivity.class);
                                intent.putExtra("module", "" + moduleType);
                                intent.putExtra("fromid", 1);
                                intent.putExtra("courseId", courseId);
                                intent.putExtra("memberSystemid", product.getMemberSystemid());
                                startActivity(intent);
                            } else {
                                TryLoginDialog.showTryLoginDialog(context);
                            }
                        }
                    }
                }
                break;
            case 38183:
                if (json.optInt("errcode") == 0) {
                    // Confirms the reminder and closes the shared limit dialog; the limit dialog
                    // must already exist before this reply arrives.
                    CustomToast.makeToast(context, "预约提醒成功!", Toast.LENGTH_LONG).show();
                    limitDialog.dismiss();
                }
            default:
                break;
        }

    }

    /**
     * 购买流程
     */
    public final void startPurchase() {
        // Goes straight to the VIP course list while practice is allowed. Otherwise it shows the
        // limit-days dialog, whose buy link leads to the same place.
        if (canPractice) {
            goToVipCourses();
        } else {
            showLimitDaysDialog();
        }
    }

    public final void goToVipCourses(){
        // The category id comes from the app-wide homeSelectCourse. This screen then finishes, so
        // going back does not return here.
        Intent intent = new Intent(context, VIPCoursesActivity.class);
        intent.putExtra("CateID",App.getInstance().homeSelectCourse.getCategoryId());
        context.startActivity(intent);
        finish();
    }

    /**
     * 显示或隐藏无数据提示
     */
    public final void showNoDataView(boolean tv, String str) {
        // true shows the loading/no-data layout with the given text, and false hides it; the text
        // is left unchanged when hiding.
        if (tv) {
            loadingLayout.setVisibility(View.VISIBLE);
            tipText.setText(str);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    // 设置考前压题轮播图容器的显示or隐藏
    public final void setBannerVisible(boolean isVisible) {
        if (isVisible) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestFailed(int actionId) {
        // Runs for any failed action, so one failed request hides the carousel even if banners
        // were loaded earlier.
        dismissDialogs();
        // 请求失败后隐藏轮播图容器
        setBannerVisible(false);
    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case 32:
                // 显示轮播框
                if (yatiBanners.size() > 0) {
                    setBannerVisible(true);
                }
                //需设置BannerPager的fragment的宿主
                if (bannerShownCount == 0) {
                    bannerIndicator.bindViewPager(getSupportFragmentManager(), bannerPager);
                    bannerShownCount++;
                }
                bannerIndicator.setBanners(yatiBanners, R.layout.item_fragment_banner,"3");
                bannerIndicator.notifyDataChanged();
                // A single banner needs no page dots, so the indicator is hidden; two or more show
                // it.
                if (yatiBanners.size() == 1) {
                    bannerIndicator.setVisible(false);
                    bannerIndicator.setVisibility(View.GONE);
                } else {
                    bannerIndicator.setVisible(true);
                    bannerIndicator.setVisibility(View.VISIBLE);
                }
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    // type 为 1 时按已购买处理，否则按未购买处理；返回列表类型
    public int addUnitItem(int type, JSONObject unit) {
        PreexamQuestionsListContentData item = new PreexamQuestionsListContentData();
        int unit_type;
        if (type == 1) {
                unit_type = 3;
                buyView.setVisibility(View.INVISIBLE);
                timeText.setVisibility(View.VISIBLE);
                item.setTitle(unit.optString("title"));
                item.setStudyPeople(unit.optInt("studyPeople") + "已做");
                item.setUnitid(unit.optString("unitid"));
                item.setIsbuy(unit.optInt("isbuy"));
                item.setUnitid(unit.optString("unitid"));
                unitList.add(item);
                // Re-set for every unit, and the last one set is what runs; it reads the tapped
                // row by position, so every row opens its own unit.
                questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Module 6 taps open the paper only while canPractice is true and
                        // otherwise show the limit-time dialog. Module 293 always opens it, and
                        // other modules ignore the tap.
                        if (moduleType == 6){
                            if (canPractice) {
                                selectedItem = (PreexamQuestionsListContentData) adapterView.getItemAtPosition(i);
                                Log.i(className, "onItemClick: -----adapterView-----------" + selectedItem);
                                presenter.loadLastPaper(selectedItem.getUnitid());
                            }else {
                                showLimitTimeDialog();
                            }
                        }else if(moduleType == 293){
                            selectedItem = (PreexamQuestionsListContentData) adapterView.getItemAtPosition(i);
                            Log.i(className, "onItemClick: -----adapterView-----------" + selectedItem);
                            presenter.loadLastPaper(selectedItem.getUnitid());
                        }
                    }
                });

        } else {
                unit_type = 2;
                buyView.setVisibility(View.VISIBLE);
                timeText.setVisibility(View.GONE);
                Log.i(className, "IsPurchasePapers: 还没购买=======  PreexamQuestionsListContentData======== " + item.toString());
                item.setTitle(unit.optString("title"));
                item.setStudyPeople(unit.optInt("studyPeople") + "已做");
                unitList.add(item);
                questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Release builds offer purchase through the dialog, while debug builds
                        // show the try-login dialog instead.
                        if (!App.isDebugBuild) {
                            if ( unit.optString("unitid") != null){
                                showPurchaseDialog(unit.optString("unitid"));
                            } else {
                                showPurchaseDialog("");
                            }
                        } else {
                            TryLoginDialog.showTryLoginDialog(context);
                        }
                    }
                });
        }
        return unit_type;
    }


    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Falls back to a fixed status-bar color when light mode cannot be set.
        if (!PermissionUtil.setStatusBarLightMode(this,true)){
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }


    @Override
    public void onClick(View view) {
        // Both buttons take the same path: the purchase flow in release builds and the try-login
        // dialog in debug builds.
        int id = view.getId();
        if (id == R.id.popw_btn) {
                if (!App.isDebugBuild) {
                    startPurchase();
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
        } else if (id == R.id.id_buy) {
                if (!App.isDebugBuild) {
                    startPurchase();
                } else {
                    TryLoginDialog.showTryLoginDialog(context);
                }
        }

    }
    /**
     * 提示购买试卷
     *
     */
    public final void showPurchaseDialog(final String unitId) {
        // The buy button runs startPurchase, which again checks canPractice; cancel only dismisses
        // the dialogs.
        showTwoButtonAlert(null,
                "该试卷需要购买才能做\n题，请先购买",
                "购买",
                new BaseDialog.ButtonCallback(){
                    @Override
                    public void onButtonClick(int id, View view) {
                        startPurchase();
                    }
                },"取消",new BaseDialog.ButtonCallback(){
                    @Override
                    public void onButtonClick(int id, View view) {
                        dismissDialogs();
                    }
                });
    }


    /**
     * Shown when a module-6 row is tapped while practice is blocked; the know button only closes
     * the dialog.
     */
    public final void showLimitTimeDialog() {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_limit_time, null);
        if (limitDialog == null) {
            limitDialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        }
        view.findViewById(R.id.text_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLimitTimeKnow(v);
            }
        });
        limitDialog.show();
    }

    private void onLimitTimeKnow(View v) {
        limitDialog.dismiss();
    }


    /**
     * Shown from startPurchase while practice is blocked. The tips link only closes the dialog,
     * while the buy link closes it and opens the VIP course list.
     */
    public final void showLimitDaysDialog() {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_limit_days, null);

        if (limitDialog == null) {
            limitDialog = new CustomDialog(context, 0, 0, view, R.style.MyDialogStyle);
        }
        view.findViewById(R.id.text_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLimitDaysTips(v);
            }
        });
        view.findViewById(R.id.text_go_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLimitDaysGoBuy(v);
            }
        });
        limitDialog.show();
    }

    private void onLimitDaysTips(View v) {
        limitDialog.dismiss();
    }

    private void onLimitDaysGoBuy(View v) {
        limitDialog.dismiss();
        goToVipCourses();
    }

    /**
     * Sends its own Volley request instead of using requestApiWithIndex, so its reply does not go
     * through onJsonSuccess. The loading shown here is dismissed in both the success and the error
     * callback.
     */
    public final void requestAdList(String categoryId){
        if (null == courseId){
            courseId = "";
        }
        final HashMap<String, String> params = new HashMap<>();
        params.put("type", "yatiBanner,modalBanner");
        params.put("market", App.channelName);
        params.put("categoryid", categoryId);
        params.put("courseid", courseId);
        params.put("uid",App.loadAccount(context).getUid());
        params.put("version","1");
        params.put("pageType","6");
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className,
                App.apiBaseUrl + "/userInfo/getAdList",
                "【首页】获取广告列表",
                params, response -> {
               parseAdList(response);
        }, error -> {
                  onAdError(error);
                });
    }

    private void parseAdList(String response) {
        // Clears the loading shown by requestAdList before parsing, so the spinner goes away even
        // when errcode is non-zero or the JSON is bad.
        dismissDialogs();
        try {
            JSONObject object = new JSONObject(response);
            if (object.optInt("errcode") == 0){
                ADMData data = new Gson().fromJson(response,ADMData.class);
                if (data != null){
                    // Appends to the existing banner lists; when reached from the action-21
                    // handler they were cleared there just before.
                    for (int i = 0; i < data.getList().size(); i++) {
                        ADMData.ListBean banner = data.getList().get(i);
                        ViewPagerBanner item = BannerConverter.toViewPagerBanner(banner);

                        if ("yatiBanner".equals(data.getList().get(i).getPosition())){
                            yatiBanners.add(item);
                        }else if ("modalBanner".equals(data.getList().get(i).getPosition())){
                            modalBanners.add(banner);
                        }
                    }
                    if (yatiBanners.size() > 0) {
                        // Same hand-off as the 21 handler: message 32 builds the carousel, and an
                        // empty carousel list only refreshes the indicator.
                        messageHandler.sendEmptyMessage(32);
                    } else {
                        if (bannerIndicator != null) {
                            bannerIndicator.notifyDataChanged();
                        }
                    }
                    // 有弹窗广告时弹出模块入口弹窗
                    if (modalBanners.size() > 0 && MainActivity.shouldShowAd("考前押题")) {
                        MainActivity.showAdDialog(modalBanners, this);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onAdError(VolleyError volleyError) {
        // Closes the loading dialog and shows the generic network error; the banner lists are left
        // as they were.
        dismissDialogs();
        showNetworkError();
    }
}
