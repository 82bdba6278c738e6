/*
 * Shows a member course package as three collapsible grids of live modules, recorded-video modules
 * and question-bank modules. initView reads the launch extras and requests the module list under
 * request index 4633. onJsonWithData matches that index, fills the summary texts, parses the reply
 * into YTKVipClassData, hides any empty section and calls setDisplay to bind each grid. Item taps
 * are refused with a toast while isOverdue is set; a video tap first asks the server for the video
 * source and then picks a player screen. Header taps toggle section visibility, and the three
 * duration rows open TakeClassDetailsActivity with state "0", "1" or "2".
 */
package com.prisavan.activities;

import app.adapter.LiveModuleAdapter2;
import app.adapter.TikuModuleAdapter;
import app.adapter.VipClassAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.baijiayun.activity.BJYTvActivity;
import com.prisavan.baijiayun.activity.BJYViewVideoAct;
import com.prisavan.bean.YTKVipClassData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;

import app.util.AppUtils;
import app.util.ClickThrottle;
import app.util.CourseEntry;
import app.util.VolleyHttpUtil;

/**
 * Relies on context, className, requestApiWithIndex, onJsonWithData, dismissDialogs and
 * showErrorMessage, which it does not declare. It listens for its own header and duration-row
 * clicks through onClick.
 */
public class YTKVipClassActivity extends BaseApiActivity implements View.OnClickListener {

    public ImageView mshrinkone;
    public ImageView mShrinktwo;
    public ImageView mShrinkThree;
    public LinearLayout liveCoures, vodCoures, tiKuCoures;

    /**
     * All three start true to match sections that are initially shown. onClick flips each one
     * together with its arrow icon and its RecyclerView visibility.
     */
    public boolean isLiveExpand = true;
    public boolean isVodExpand = true;
    public boolean isThreeExpand = true;

    public String productId;
    public String coursetitle, commoditytitle, categoryTitle;
    public String categoryId;
    public String orderGuid;
    /**
     * These are copied from the extras only when non-empty. The on-screen counts and durations are
     * filled from the server reply in onJsonWithData, not from these fields.
     */
    public String shuatiCount,accuracy,liveTimeLength,vodTimeLength;
    // 上次点击时间
    public long lastClickTime = 0;

    public TextView shuaTiTxt, accuracyTxt;

    /**
     * These start as empty lists and are replaced by the parsed reply's lists before setDisplay
     * binds them to adapters.
     */
    public List<YTKVipClassData.LiveModuleList> livemodlist = new ArrayList<>();
    public List<YTKVipClassData.VodModuleList> vodModuleList = new ArrayList<>();
    public List<YTKVipClassData.TikuModuleList> tikumodlist = new ArrayList<>();
    public  RecyclerView watchLive_rv,watchvod_rv,tiKu_rv;
    public LinearLayout livelength,videolength,questionslength;
    public  TextView livetimerlenth,vodtimelength,watchLive_tv,watchvod_tv,banxing_tv,exam_tv;
    public LinearLayout ll_live_broadcast,ll_video_course,ll_intelligent_questionbank;
    public String memberSysId, courseId;
    public boolean isOverdue;//是否已过期
    /**
     * Keeps the launch intent so the later optional extras can be read from one reference.
     */
    public Intent i;
    /**
     * Holds the errcode of the most recent 4633 reply; only 0 leads to the screen being filled.
     */
    public int errorCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ytkvipclass);

        // The views must be bound here, before the module request goes out, because the reply
        // handler writes straight into them.
        initView();

    }

    /**
     * Binds views, registers this activity as click listener on six views, reads extras, then
     * fires the module request. The request is last so that productId, memberSysId and categoryId
     * are already set when the parameters are built.
     */
    public final void initView() {
        watchLive_tv = findViewById(R.id.id_watchlive_tv);
        watchvod_tv = findViewById(R.id.id_watchvod_tv);
        livelength = findViewById(R.id.id_ytk_livelengthtime);
        videolength = findViewById(R.id.id_ytk_videolengthtime);
        questionslength = findViewById(R.id.id_ytk_questionslengthtime);
        livetimerlenth =  findViewById(R.id.id_watchlive_timelength);
        vodtimelength =  findViewById(R.id.id_watchvod_timelength);
        shuaTiTxt =  findViewById(R.id.id_shuaticount);
        accuracyTxt =  findViewById(R.id.id_accuracy);

        watchLive_rv =  findViewById(R.id.id_msRecyclerView_live);
        watchvod_rv =  findViewById(R.id.id_msRecyclerViewtwo);
        tiKu_rv = (RecyclerView) findViewById(R.id.id_msRecyclerView_three);

        mshrinkone =  findViewById(R.id.mshrink_one);
        mShrinktwo =  findViewById(R.id.mShrink_two);
        mShrinkThree =  findViewById(R.id.mShrink_three);

        liveCoures =  findViewById(R.id.id_live_course_liner);
        vodCoures =  findViewById(R.id.id_vod_course_liner);
        tiKuCoures =  findViewById(R.id.id_tiku_course_liner);

        ll_live_broadcast =  findViewById(R.id.id_live_broadcast);
        ll_video_course =  findViewById(R.id.id_video_course);
        ll_intelligent_questionbank =  findViewById(R.id.id_intelligent_questionbank);
        banxing_tv =  findViewById(R.id.id_banxing);
        exam_tv =  findViewById(R.id.id_examination_name);

        ll_live_broadcast.setOnClickListener(this);
        ll_video_course.setOnClickListener(this);
        ll_intelligent_questionbank.setOnClickListener(this);
        livelength.setOnClickListener(this);
        videolength.setOnClickListener(this);
        questionslength.setOnClickListener(this);
        i = getIntent();
        // Each of these extras becomes null when absent, since getStringExtra has no default.
        if (getIntent() != null) {
            productId = getIntent().getStringExtra("id");
            categoryTitle = getIntent().getStringExtra("categoryTitle");
            coursetitle = getIntent().getStringExtra("coursetitle");
            commoditytitle = getIntent().getStringExtra("commoditytitle");
            categoryId = getIntent().getStringExtra("categoryId");
            orderGuid = getIntent().getStringExtra("orderGuid");
        }

        //未传入 categoryId 时，取首页所选课程的科目 categoryId 值
        if (categoryId==null||categoryId.isEmpty()){
            // This falls back only when a home selection exists; otherwise categoryId stays null
            // or empty and is passed on that way to later screens.
            if ( App.loadSelectedCategory().homeSelectCourse != null) {
                categoryId = String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
            }
        }

        // A missing extra defaults to false, so the course is treated as not expired.
        isOverdue = i.getBooleanExtra("isOverdue", false);


        // Each optional extra is copied only when it is non-empty, so an absent or empty value
        // leaves the field null.
        if (!TextUtils.isEmpty(i.getStringExtra("memberSysId"))) {
            memberSysId = i.getStringExtra("memberSysId");
        }
        if (!TextUtils.isEmpty(i.getStringExtra("courseId"))) {
            courseId = i.getStringExtra("courseId");
        }
        if (!TextUtils.isEmpty(i.getStringExtra("shuatiCount"))) {
            shuatiCount = i.getStringExtra("shuatiCount");
        }
        if (!TextUtils.isEmpty(i.getStringExtra("accuracy"))) {
            accuracy = i.getStringExtra("accuracy");
        }
        if (!TextUtils.isEmpty(i.getStringExtra("liveTimeLength"))) {
            liveTimeLength = i.getStringExtra("liveTimeLength");
        }
        if (!TextUtils.isEmpty(i.getStringExtra("vodTimeLength"))) {
            vodTimeLength = i.getStringExtra("vodTimeLength");
        }

        // memberSysId may still be null here if the extra was absent.
        loadMemberModules(memberSysId);

    }

    /**
     * Sends the account's uid and sessionid with the product id. The reply is routed back through
     * onJsonWithData with response code 4633.
     */
    public final void loadMemberModules(String memberSysId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        // String concatenation turns a null memberSysId into the literal text "null" rather than
        // dropping the parameter.
        params.put("memberSysId", "" + memberSysId);
        params.put("from", "androidapp");
        params.put("id", productId);
        requestApiWithIndex(App.serverUrl + "/fanli/getMemberModuleList", "获取会员制商品模块列表", params, 4633);
    }


    /**
     * 设置RecyclerView Adapter
     */
    public final void setDisplay() {

        // Each block builds a fresh four-column grid and adapter on every call, so repeated
        // replies replace the old adapters instead of appending to them.
        if (livemodlist != null) {
            /*视频直播*/
            GridLayoutManager manager = new GridLayoutManager(this,4);
            watchLive_rv.setLayoutManager(manager);
            // Nested scrolling is turned off so that the enclosing layout scrolls, not each grid.
            watchLive_rv.setNestedScrollingEnabled(false);
            watchLive_rv.setHasFixedSize(true);
            watchLive_rv.setFocusable(false);
            LiveModuleAdapter2 liveModuleAdapter = new LiveModuleAdapter2();
            watchLive_rv.setAdapter(liveModuleAdapter);
            liveModuleAdapter.setModules(livemodlist);
            liveModuleAdapter.setListener(new LiveModuleAdapter2.OnLiveItemClickListener() {
                @Override
                public void onItemClick(View view, int position, YTKVipClassData.LiveModuleList entity) {
                    // A tap is ignored unless ClickThrottle reports that 2000 ms have elapsed,
                    // which keeps a double tap from opening two screens.
                    if (!ClickThrottle.isIntervalElapsed(2000)) {
                        return;
                    }
                    if (isOverdue) {
                        CustomToast.makeToast(YTKVipClassActivity.this, "课程已过期,请重新购买", 1).show();
                    } else {

                        // banxingTv is taken from the text that onJsonWithData set from
                        // memberSysTitle, so it is empty if the reply has not arrived yet.
                        Intent intent = new Intent(context, New_LiveCourseActivity.class);
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("banxingTv", banxing_tv.getText().toString());
                        intent.putExtra("isFromVideo", true);
                        intent.putExtra("categorytitle", categoryTitle);
                        intent.putExtra("coursetitle", coursetitle);
                        intent.putExtra("commoditytitle", commoditytitle);
                        intent.putExtra("memberSystemid", memberSysId);
                        intent.putExtra("module", entity.getModuleid());
                        intent.putExtra("liveid", entity.getLiveid());
                        intent.putExtra("name", entity.getTitle());
                        intent.putExtra("statYB","1");
                        startActivity(intent);
                    }
                }
            });

        }

        if (vodModuleList != null){
            /* 视频课程 */
            GridLayoutManager manager = new GridLayoutManager(this,4);
            watchvod_rv.setLayoutManager(manager);
            watchvod_rv.setNestedScrollingEnabled(false);
            watchvod_rv.setHasFixedSize(true);
            watchvod_rv.setFocusable(false);
            VipClassAdapter vipClassAdapter = new VipClassAdapter();
            watchvod_rv.setAdapter(vipClassAdapter);
            vipClassAdapter.setData(vodModuleList);
            vipClassAdapter.setItemListener(new VipClassAdapter.VipItemClickListener() {
                @Override
                public void onItemClick(View view, int position, YTKVipClassData.VodModuleList entity) {
                    if (!ClickThrottle.isIntervalElapsed(2000)) {
                        return;
                    }
                    if (isOverdue) {
                        CustomToast.makeToast(YTKVipClassActivity.this, "课程已过期,请重新购买", 1).show();
                    } else {
                        // Navigation waits for a second request that decides which player screen
                        // to open.
                        loadModuleVideoSource(entity);
                    }
                }
            });
        }

        if (tikumodlist != null){
            /* 智能题库 */
            GridLayoutManager manager = new GridLayoutManager(this,4);
            tiKu_rv.setLayoutManager(manager);
            tiKu_rv.setNestedScrollingEnabled(false);
            tiKu_rv.setHasFixedSize(true);
            tiKu_rv.setFocusable(false);
            TikuModuleAdapter tikuModuleAdapter = new TikuModuleAdapter();
            tiKu_rv.setAdapter(tikuModuleAdapter);
            tikuModuleAdapter.setTikuModules(tikumodlist);
            tikuModuleAdapter.setClickListener(new TikuModuleAdapter.OnTikuClickListener() {
                @Override
                public void onTikuClick(View view, int position, YTKVipClassData.TikuModuleList entity) {
                    if (!ClickThrottle.isIntervalElapsed(2000)) {
                        return;
                    }
                    if (isOverdue) {
                        CustomToast.makeToast(YTKVipClassActivity.this, "课程已过期,请重新购买", 1).show();
                    } else {
                        // The module id must be numeric; Integer.parseInt throws
                        // NumberFormatException for any other text, including an empty string.
                        CourseEntry courseEntry = new CourseEntry(Integer.parseInt(entity.getModuleid()), entity.getTitle(), YTKVipClassActivity.this);
                        courseEntry.setCourseId(courseId);
                        courseEntry.openModule();
                    }
                }
            });
        }
    }

    /**
     * 根据解析到的视频模块信息，获取视频源
     */
    public final void loadModuleVideoSource(final YTKVipClassData.VodModuleList entity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("module", entity.getModuleid());
        params.put("courseid", courseId);

        VolleyHttpUtil.sendPostRequest(
                context,
                className,
                App.serverUrl + "/video/getModuleVideoSource",
                "【班级】根据模块ID获取视频模块视频源",
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String urlString) {
                        // The progress dialog is dismissed first so it closes on success, server
                        // error and parse failure alike.
                        dismissDialogs();
                        try {
                            JSONObject json = new JSONObject(urlString);
                            // optInt returns 0 when the key is missing, so a reply without errcode
                            // takes the success branch.
                            int errcode = json.optInt("errcode");
                            String errmsg = json.optString("errmsg");
                            if (errcode == 0) {
                                // videosource also defaults to 0 when missing, which keeps the
                                // default player.
                                int videoSource = json.optInt("videosource");
                                Class toClass = ViewVideoAct.class;
                                if (TextUtils.equals("14", entity.getModuleid())) {
                                    // 模块14使用 TvActivity
                                    toClass = TvActivity.class;

                                    if (videoSource == 3) {
                                        toClass = BJYTvActivity.class;
                                    }
                                } else {
                                    // 百家云播放器
                                    if (videoSource == 3) {
                                        toClass = BJYViewVideoAct.class;
                                    }
                                }
                                /*防止重复跳转*/
                                long timeInMillis = System.currentTimeMillis();
                                if (timeInMillis - lastClickTime > (long) 2000) {
                                    lastClickTime = timeInMillis;
                                    Intent intent = new Intent(context, toClass);
                                    intent.putExtra("title", entity.getTitle());
                                    intent.putExtra("memberSystemid", memberSysId);
                                    intent.putExtra("module", entity.getModuleid());
                                    intent.putExtra("videohistoryTitle", entity.getTitle());
                                    intent.putExtra("isHomeVideo", true);
                                    intent.putExtra("categoryId", categoryId);
                                    intent.putExtra("courseId", courseId);
                                    intent.putExtra("categorytitle", categoryTitle);
                                    intent.putExtra("coursetitle", coursetitle);
                                    intent.putExtra("commoditytitle", commoditytitle);
                                    startActivity(intent);
                                }
                            } else {
                                // errmsg is an empty string when the reply has no errmsg key.
                                showErrorMessage(errmsg);
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged; the user sees no message and no
                            // screen opens.
                            e.printStackTrace();
                        }
                    }
                },
                null);
    }

    @Override
    public void onClick(View v) {
        // The three header ids toggle their section. For example, the first tap on the live header
        // sets the close icon, hides the grid and clears isLiveExpand, and the next tap reverses
        // all three.
        switch (v.getId()) {
            // 易通课-直播
            case R.id.id_live_broadcast:
                if (isLiveExpand) {
                    mshrinkone.setImageResource(R.mipmap.close_horn_icon);

                    isLiveExpand = false;
                    watchLive_rv.setVisibility(View.GONE);

                } else {
                    mshrinkone.setImageResource(R.mipmap.open_horn_icon);
                    isLiveExpand = true;
                    watchLive_rv.setVisibility(View.VISIBLE);

                }
                break;
                // 易通课-录播
            case R.id.id_video_course:
                if (isVodExpand) {
                    mShrinktwo.setImageResource(R.mipmap.close_horn_icon);
                    isVodExpand = false;

                    watchvod_rv.setVisibility(View.GONE);

                } else {
                    mShrinktwo.setImageResource(R.mipmap.open_horn_icon);
                    isVodExpand = true;
                    watchvod_rv.setVisibility(View.VISIBLE);

                }
                break;
                // 易通课-智能题库
            case R.id.id_intelligent_questionbank:
                if (isThreeExpand) {
                    mShrinkThree.setImageResource(R.mipmap.close_horn_icon);
                    isThreeExpand = false;

                    tiKu_rv.setVisibility(View.GONE);

                } else {
                    mShrinkThree.setImageResource(R.mipmap.open_horn_icon);
                    isThreeExpand = true;
                    tiKu_rv.setVisibility(View.VISIBLE);

                }
                break;

            // The three duration rows differ only in the state extra: "0" for live, "1" for
            // recorded video and "2" for the question bank.
            case R.id.id_ytk_livelengthtime://易通课直播课表
                startActivity(new Intent(this, TakeClassDetailsActivity.class)
                        .putExtra("state", "0")
                        .putExtra("coursename", coursetitle)
                        .putExtra("curCourse", courseId)
                        .putExtra("categoryId", categoryId)
                        .putExtra("orderGuid", orderGuid));
                break;
            case R.id.id_ytk_videolengthtime:
                startActivity(new Intent(this, TakeClassDetailsActivity.class)
                        .putExtra("state", "1")
                        .putExtra("coursename", coursetitle)
                        .putExtra("curCourse", courseId)
                        .putExtra("categoryId", categoryId)
                        .putExtra("orderGuid", orderGuid));
                break;
            case R.id.id_ytk_questionslengthtime:
                startActivity(new Intent(this, TakeClassDetailsActivity.class)
                        .putExtra("state", "2")
                        .putExtra("coursename", coursetitle)
                        .putExtra("curCourse", courseId)
                        .putExtra("categoryId", categoryId)
                        .putExtra("orderGuid", orderGuid));
                break;
            default:
                break;
        }

    }

    @Override
    public void onJsonWithData(JSONObject jObj, int responseCode, Object requester) {
        super.onJsonWithData(jObj, responseCode, requester);
        if (responseCode == 4633) {
            errorCode = jObj.optInt("errcode");
            if (errorCode == 0) {
                // optString gives "" for a missing key, so absent titles and counts show as blank
                // text.
                banxing_tv.setText(""+jObj.optString("memberSysTitle"));
                exam_tv.setText(""+jObj.optString("categoryTitle"));
                //刷题data数据
                shuaTiTxt.setText(""+jObj.optString("shuatiCount"));
                accuracyTxt.setText(""+jObj.optString("accuracy"));
                // The reply must carry numeric liveTimeLength and vodTimeLength. A missing key
                // yields "", and Float.parseFloat or Double.parseDouble then throws
                // NumberFormatException, which stops the rest of this method.
                livetimerlenth.setText(AppUtils.formatHours(Float.parseFloat(jObj.optString("liveTimeLength"))));
                vodtimelength.setText(AppUtils.formatHours(Float.parseFloat(jObj.optString("vodTimeLength"))));
                watchLive_tv.setText("" + AppUtils.unitFor(Double.parseDouble(jObj.optString("liveTimeLength"))));
                watchvod_tv.setText("" + AppUtils.unitFor(Double.parseDouble(jObj.optString("vodTimeLength"))));
                //解析data数据
                YTKVipClassData ytkVipClassData = new Gson().fromJson(jObj.toString(), YTKVipClassData.class);

                livemodlist = ytkVipClassData.getLiveModuleList();
                // An empty list hides the whole section container, header included, not just its
                // grid.
                if(livemodlist.size()==0){
                    liveCoures.setVisibility(View.GONE);

                }else{
                    liveCoures.setVisibility(View.VISIBLE);

                }

                vodModuleList = ytkVipClassData.getVodModuleList();
                if(vodModuleList.size() == 0 ){
                    vodCoures.setVisibility(View.GONE);
                }else{
                    vodCoures.setVisibility(View.VISIBLE);
                }

                tikumodlist = ytkVipClassData.getTikuModuleList();
                if(tikumodlist.size() == 0 ){
                    tiKuCoures.setVisibility(View.GONE);
                }else{
                    tiKuCoures.setVisibility(View.VISIBLE);
                }

                // Called only after all three lists are reassigned, so the adapters get the new
                // data rather than the initial empty lists.
                setDisplay();

            }
        }
    }

}
