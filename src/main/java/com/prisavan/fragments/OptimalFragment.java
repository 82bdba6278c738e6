/*
 * Home-screen fragment that shows a looping advert banner, a function grid, a class list and the
 * morning and evening paper sections. onCreateView inflates the layout, and initViews finds every
 * view, attaches the adapters and wires the click handlers. Each onResume posts two Volley
 * requests, one for the advert list and one for the papers, and restarts a 3-second auto-scroll
 * task on the main looper; onPause cancels that task. Advert responses go to showBanners, which
 * fills bannerUrls, rebuilds the indicator dots and positions the pager; the click and page-change
 * listeners map virtual pager positions back into bannerUrls by modulo. Paper responses set the
 * section visibility, the date header and both adapters, and stop the pull-to-refresh spinner.
 */
package com.prisavan.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.talnono.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.CommodityDetailActivity;
import com.prisavan.activities.EveningPaperActivity;
import com.prisavan.activities.FuLiActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.MoreClassListActivity;
import com.prisavan.activities.MorningPaperActivity;
import com.prisavan.activities.SelectExaminActivity;
import com.prisavan.bean.ADMData;
import com.prisavan.bean.EveningPaper;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.MainPaperBean;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.tools.LoopPageBannerView;
import com.prisavan.view.MyListView;
import com.prisavan.view.VpSwipeRefreshLayout;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import app.adapter.CourseAdapter;
import app.adapter.EveningPaperAdapter;
import app.adapter.FunctionGridAdapter;
import app.adapter.MorningPaperAdapter2;
import app.adapter.PracticalClassAdapter;
import app.config.WechatConfig;
import app.ui.CustomToast;

import app.drawable.CircularDrawable;
import app.drawable.DrawableFactory;

import banner.BannerConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.DebouncedClickListener;
import app.util.DensityUtil2;
import app.util.JumpUtil;
import app.util.NetworkUtils2;
import app.util.VolleyHttpUtil;

/**
 * context, tag, showToast and dismissLoading are not declared here and come from BaseFragmentNew.
 */
public class OptimalFragment extends BaseFragmentNew {
    public LinearLayout indicatorLayout;
    public LoopPageBannerView bannerPager;
    public ImageView normalBannerImage;
    public RelativeLayout loopBannerLayout;
    /**
     * Holds one image URL per advert that has an imgUrl or an img, with imgUrl preferred. Its size
     * is the modulus used by page selection, click handling and auto-scroll, so those three stay
     * consistent only while this list matches what the pager shows.
     */
    public List<String> bannerUrls = new ArrayList<>();
    /**
     * Set only inside showBanners; onBannerItemClick walks this list to find the clicked advert.
     * The response callback in loadAdList uses a local of the same name, which does not touch this
     * field.
     */
    public ADMData adData;
    public MyListView functionList;
    public RecyclerView functionGrid;
    public CourseAdapter menuAdapter;
    public FunctionGridAdapter gridAdapter;
    public MyListView classList;
    public PracticalClassAdapter practicalClassAdapter;
    public VpSwipeRefreshLayout paperRefreshLayout;
    public MyListView morningPaperList, eveningPaperList;
    public MorningPaperAdapter2 morningPaperAdapter;
    public EveningPaperAdapter eveningPaperAdapter;
    public TextView morningMonthText, morningDayText, morningLabelText, morningMoreText, eveningMoreText;
    public ImageView rightImage;
    public LinearLayout morningListLayout, eveningListLayout, eventLayout;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews reads every view from rootView, so rootView must be assigned before initViews
        // is called.
        rootView = inflater.inflate(R.layout.fragment_zhuo_optimal, null);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The category id is read when the request is built, so a category changed elsewhere takes
        // effect on the next resume.
        loadAdList();
        loadHomePapers();
        // Removing before posting keeps repeated resumes from stacking a second copy of the
        // self-reposting task, which would double the scroll rate.
        handler10.removeCallbacks(autoScrollTask);
        handler10.postDelayed(autoScrollTask, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The task reposts itself on every run, so without this removal it would keep advancing
        // the pager while the fragment is not shown.
        handler10.removeCallbacks(autoScrollTask);
    }

    public final void loadAdList() {
        HashMap<String, String> params = new HashMap<>();
        // The session id and uid come from the saved account. The category id falls back to the
        // default category when none is selected.
        params.put("sessionid", App.loadAccount(getActivity()).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("type", "topBanner");
        params.put("categoryid", String.valueOf((App.loadSelectedCategory().homeSelectCourse == null ? MainActivity.homeSelectCourse : App.loadSelectedCategory().homeSelectCourse).getCategoryId()));
        params.put("from", "androidapp");
        params.put("version", "1");
        // POSTs to /userInfo/getAdList; the escaped string is a label handed to VolleyHttpUtil
        // alongside the request.
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/userInfo/getAdList", "\u3010\u9996\u9875\u3011\u83b7\u53d6\u5e7f\u544a\u5217\u8868", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        ADMData adData = new Gson().fromJson(s, ADMData.class);
                        // Success needs errcode to parse to 0 and a non-null list. An empty list
                        // still goes to showBanners, which then shows the static image itself.
                        if (null != adData && Integer.parseInt(adData.getErrcode()) == 0 && null != adData.getList()) {
                            showBanners(adData);
                        } else {
                            // Any other parsed result falls back to the static image, the same as
                            // a network error.
                            showEmptyBanner();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showEmptyBanner();
            }
        });
    }

    public final void loadHomePapers() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        // POSTs to /zy/getZyDailyPaper with only the session id and uid, so the result does not
        // depend on the selected category.
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/zy/getZyDailyPaper", "\u3010\u9996\u9875\u3011\u83b7\u53d6\u9996\u9875\u65e5\u62a5\u3001\u665a\u62a5\u4fe1\u606f", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        MainPaperBean mainPaperBean = new Gson().fromJson(s, MainPaperBean.class);
                        // Nothing happens on the screen when errcode is non-zero or the morning
                        // paper is missing, apart from the refresh spinner being stopped.
                        if (null != mainPaperBean && Integer.parseInt(mainPaperBean.getErrcode()) == 0
                                && mainPaperBean.getMorningPaper() != null) {
                            // The evening section is only considered when the morning list is
                            // non-empty. Nothing in this method sets these layouts back to GONE,
                            // so once shown they stay visible across later refreshes.
                            if (mainPaperBean.getMorningPaper().getMorningList() != null && mainPaperBean.getMorningPaper().getMorningList().size() > 0) {
                                if (mainPaperBean.getMorningPaper().getMorningList().size() > 0) {
                                    morningListLayout.setVisibility(View.VISIBLE);
                                }
                                if (mainPaperBean.getEveningPaper().size() > 0) {
                                    eveningListLayout.setVisibility(View.VISIBLE);
                                    eventLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            // On the success path the spinner is stopped inside showMorningPaper
                            // rather than in this callback.
                            showMorningPaper(mainPaperBean.getMorningPaper());
                            if (morningPaperAdapter != null && mainPaperBean.getMorningPaper().getMorningList() != null && mainPaperBean.getMorningPaper().getMorningList().size() > 0) {
                                List<MainPaperBean.MorningPaper.MorningList> morningList = mainPaperBean.getMorningPaper().getMorningList();
                                morningPaperAdapter.setData(mainPaperBean.getMorningPaper(), morningList);
                            }
                            // The evening list is taken directly from getEveningPaper on the bean,
                            // not from the morning paper object.
                            if (eveningPaperAdapter != null && mainPaperBean.getEveningPaper().size() > 0) {
                                List<EveningPaper.EveningList> eveningPaperList = mainPaperBean.getEveningPaper();
                                eveningPaperAdapter.setEveningList(eveningPaperList);
                            }
                        } else if (paperRefreshLayout.isRefreshing()) {
                            paperRefreshLayout.setRefreshing(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the spinner is stopped unconditionally, and the loading
                // indicator and a toast are handled too.
                dismissLoading();
                paperRefreshLayout.setRefreshing(false);
                showToast(R.string.network_error);
            }
        });
    }

    /**
     * Called once, at the end of initViews, after bannerPager has been found.
     */
    public final void bindBannerListeners() {
        bannerPager.setOnLoopPagerViewItemClickListener(position -> {
            onBannerItemClick(position);
        });
        // The touch listener updates touching, which autoScrollTask checks so that the banner does
        // not advance under the user's finger.
        bannerPager.setOnLoopPagerViewTouchListener(OptimalFragment.this::setTouching);
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: with 3 banners the pager starts at page 1073741823, which maps to index
                // 0, and the next page, 1073741824, maps to index 1. The size check avoids a
                // division by zero before any banners are loaded.
                int realIndex = bannerUrls.size() != 0 ? position % bannerUrls.size() : 0;
                applyIndicatorSelection(realIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Example: adverts A (img only), B (no image) and C (imgUrl) give bannerUrls [A, C]. A click
     * with realIndex 1 counts A as 0, skips B and matches C as 1.
     */
    private void onBannerItemClick(int position) {
        if (bannerUrls != null && bannerUrls.size() > 0) {
            // The modulo turns the virtual position into a banner index. An advert with neither
            // imgUrl nor img is left out of bannerUrls, so such adverts are skipped here too when
            // looking up the advert shown at that index.
            int realIndex = position % bannerUrls.size();
            ADMData.ListBean advert = null;
            int shown = 0;
            for (ADMData.ListBean item : adData.getList()) {
                if (!TextUtils.isEmpty(item.getImgUrl()) || !TextUtils.isEmpty(item.getImg())) {
                    if (shown == realIndex) {
                        advert = item;
                        break;
                    }
                    shown++;
                }
            }
            if (null != advert) {
                ViewPagerBanner banner = BannerConverter.toViewPagerBanner(advert);
                // Returns without recording when conversion yields nothing, the id is empty or
                // there is no push data, so only clickable banners are logged.
                if (banner == null || TextUtils.isEmpty(banner.getId()) || banner.getPush() == null) {
                    return;
                }
                // Records the click with the advert id, the fixed value "2" and this fragment's
                // simple class name.
                MainActivity.addAdRecord(banner.getId(),
                        "2", "", context, getClass().getSimpleName());
                // A non-empty specifiedPageId routes through the push data's string form;
                // otherwise the jump is built from the whole banner.
                if (banner.getPush() != null && !TextUtils.isEmpty(banner.getPush().getSpecifiedPageId())) {
                    JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(banner.getPush().toString()));
                } else {
                    JumpUtil.getInstance().jump(context, new JumpParam(banner));
                }
            }
        }
    }

    // Widens the selected indicator dot and resets the others
    public final void applyIndicatorSelection(int realIndex) {
        // The LayoutParams sizes are raw pixels, not dp: 40x15 for the selected dot and 15x15 for
        // the others, with 5 px side margins. With a single banner there are no dots, so the loop
        // does nothing. A realIndex outside the range leaves every dot in the normal style.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View v = indicatorLayout.getChildAt(i);
            if (i == realIndex) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(40, 15);
                lp.setMargins(5, 0, 5, 0);
                v.setLayoutParams(lp);
                v.setBackground(context.getResources()
                        .getDrawable(R.drawable.shape_banner_indicator_point_selected));
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
                lp.setMargins(5, 0, 5, 0);
                v.setLayoutParams(lp);
                v.setBackground(context.getResources()
                        .getDrawable(R.drawable.shape_banner_indicator_point_normal));
            }
        }
    }

    /**
     * Called only from the paper success path; it stops the refresh spinner first so that the
     * spinner ends even if parsing the month below throws.
     */
    public final void showMorningPaper(MainPaperBean.MorningPaper morningPaperInfo) {
        if (paperRefreshLayout.isRefreshing()) {
            paperRefreshLayout.setRefreshing(false);
        }
        morningLabelText.setText(morningPaperInfo.getTitle());

        String month = "";
        // Month values 1 to 12 each pick their own label. Any other number leaves month empty,
        // which clears the month view. A non-numeric value makes parseInt throw
        // NumberFormatException.
        switch (Integer.parseInt(morningPaperInfo.getMonth())) {
            case 1:
                month = "\u4e00\u6708";
                break;
            case 2:
                month = "\u4e8c\u6708";
                break;
            case 3:
                month = "\u4e09\u6708";
                break;
            case 4:
                month = "\u56db\u6708";
                break;
            case 5:
                month = "\u4e94\u6708";
                break;
            case 6:
                month = "\u516d\u6708";
                break;
            case 7:
                month = "\u4e03\u6708";
                break;
            case 8:
                month = "\u516b\u6708";
                break;
            case 9:
                month = "\u4e5d\u6708";
                break;
            case 10:
                month = "\u5341\u6708";
                break;
            case 11:
                month = "\u5341\u4e00\u6708";
                break;
            case 12:
                month = "\u5341\u4e8c\u6708";
                break;
        }
        morningMonthText.setText(month);
        // The day view shows getDate exactly as the server sent it.
        morningDayText.setText(morningPaperInfo.getDate());
    }

    /**
     * Creates every adapter that the paper callbacks later fill, so those callbacks depend on this
     * having run in onCreateView first.
     */
    public final void initViews() {
        indicatorLayout = rootView.findViewById(R.id.loop_pager_indicator);
        bannerPager = rootView.findViewById(R.id.loop_pager);
        normalBannerImage = rootView.findViewById(R.id.normal_banner_iv);
        loopBannerLayout = rootView.findViewById(R.id.loop_banner_rl);
        TextView examChangeView = rootView.findViewById(R.id.title_tv);
        functionList = rootView.findViewById(R.id.id_my_list);
        functionGrid = rootView.findViewById(R.id.id_recycler_view);
        menuAdapter = new CourseAdapter(context);
        functionList.setAdapter(menuAdapter);
        // A vertical grid with 4 columns for the function entries.
        functionGrid.setLayoutManager(new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false));
        functionGrid.setItemAnimator(new DefaultItemAnimator());
        // Turns off nested scrolling for the grid, and the focus changes below keep these lists
        // from taking focus when the page is laid out.
        functionGrid.setNestedScrollingEnabled(false);
        gridAdapter = new FunctionGridAdapter(context);
        gridAdapter.setListener(new FunctionGridAdapter.FunctionGridListener() {
            @Override
            public void onItemClick(int position) {
                // Position 0 opens a fixed commodity and position 1 opens FuLiActivity. Every
                // other position goes to launchMiniProgram, which only sets a path for positions 2
                // and 3.
                if (position == 0){
                    Intent intent = new Intent(context , CommodityDetailActivity.class);
                    intent.putExtra("commodityId" , "F4DB560BDE3C270D");
                    context.startActivity(intent);
                }else if (position == 1){

                    context.startActivity(new Intent(context, FuLiActivity.class));
                }else {
                    launchMiniProgram(position);
                }
            }
        });
        functionGrid.setAdapter(gridAdapter);
        functionList.setFocusable(false);
        functionGrid.setFocusable(false);
        classList = rootView.findViewById(R.id.class_listview);
        practicalClassAdapter = new PracticalClassAdapter(context);
        classList.setAdapter(practicalClassAdapter);
        rootView.findViewById(R.id.see_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MoreClassListActivity.class);
                startActivity(intent);
            }
        });
        paperRefreshLayout = rootView.findViewById(R.id.vp_main_paper);
        paperRefreshLayout.setColorSchemeResources(R.color.theme_bar_title);
        // Pull-to-refresh reloads only the papers; the adverts are refreshed on resume.
        paperRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomePapers();
            }
        });
        morningPaperList = rootView.findViewById(R.id.morning_paper_list);
        morningPaperAdapter = new MorningPaperAdapter2(context);
        morningPaperList.setAdapter(morningPaperAdapter);
        eventLayout = rootView.findViewById(R.id.eventop);
        eveningPaperList = rootView.findViewById(R.id.evening_paper_list);
        eveningPaperAdapter = new EveningPaperAdapter(context);
        eveningPaperList.setAdapter(eveningPaperAdapter);
        morningMonthText = rootView.findViewById(R.id.tv_morning_month);
        morningDayText = rootView.findViewById(R.id.tv_morning_day);
        morningLabelText = rootView.findViewById(R.id.tv_morning_label);
        morningMoreText = rootView.findViewById(R.id.tv_morning_more);
        eveningMoreText = rootView.findViewById(R.id.tv_evening_more);
        rightImage = rootView.findViewById(R.id.iv_right);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mt = new Intent(context, EveningPaperActivity.class);
                startActivity(mt);
            }
        });
        morningMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mt = new Intent(context, MorningPaperActivity.class);
                startActivity(mt);
            }
        });
        eveningMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mt = new Intent(context, EveningPaperActivity.class);
                startActivity(mt);
            }
        });
        morningListLayout = rootView.findViewById(R.id.layout_morning_list);
        eveningListLayout = rootView.findViewById(R.id.layout_evening_list);
        // Rounded-corner backgrounds for the morning and evening paper headers
        ImageView topImageView = rootView.findViewById(R.id.iv_morning);
        // Each header bitmap is wrapped in a CircularDrawable whose 10 dp radius is converted to
        // pixels for the current density.
        CircularDrawable drawable = DrawableFactory.create(context.getResources(),
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_morning_paper_bg));
        drawable.setRadius(DensityUtil2.dpToPx(context, 10f));
        topImageView.setImageDrawable(drawable);
        ImageView topImageView1 = rootView.findViewById(R.id.iv_evening);
        CircularDrawable drawable1 = DrawableFactory.create(context.getResources(),
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_evening_paper_bg));
        drawable1.setRadius(DensityUtil2.dpToPx(context, 10f));
        topImageView1.setImageDrawable(drawable1);
        // Uses the same fallback as loadAdList: the saved category's course when present,
        // otherwise MainActivity.homeSelectCourse.
        examChangeView.setText((App.loadSelectedCategory().homeSelectCourse == null ? MainActivity.homeSelectCourse : App.loadSelectedCategory().homeSelectCourse).getExamShortTitle());
        // Debounced so that rapid taps do not open the exam picker twice. The picker opens only
        // when the network is available.
        examChangeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    Intent selectExamIntent = new Intent(context, SelectExaminActivity.class);
                    // Passes MainActivity.homeSelectCourse's category id, turned into a string by
                    // concatenation, together with isClass set to 0.
                    selectExamIntent.putExtra("examId", "" + MainActivity.homeSelectCourse.getCategoryId());
                    selectExamIntent.putExtra("isClass", 0);
                    startActivity(selectExamIntent);
                } else {
                    showToast(R.string.network_error);
                }
            }
        });
        rootView.findViewById(R.id.customer_service_iv).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showServiceDialog();
            }
        });
        // The banner listeners are bound last, once bannerPager and indicatorLayout have both been
        // found.
        bindBannerListeners();
    }

    /**
     * Shows the static banner image in place of the looping pager.
     */
    public void showEmptyBanner() {
        normalBannerImage.setVisibility(View.VISIBLE);
        loopBannerLayout.setVisibility(View.GONE);
    }

    /**
     * Written through setTouching by the pager's touch listener and read by autoScrollTask.
     */
    public boolean touching = false;

    /**
     * Exits while the fragment is detached, because the dots need an activity context. Dots are
     * created only for two or more banners. They have no size or background until
     * applyIndicatorSelection styles them on a page selection.
     */
    public final void rebuildIndicators() {
        if (getActivity() == null) {
            return;
        }
        indicatorLayout.removeAllViews();
        if (null != bannerUrls && bannerUrls.size() > 1) {
            for (int i = 0; i < bannerUrls.size(); i++) {
                View pointView = new View(getActivity());
                indicatorLayout.addView(pointView);
            }
        }
    }

    /**
     * Bound to the main looper so that autoScrollTask changes the pager on the UI thread.
     */
    public Handler handler10 = new Handler(Looper.getMainLooper());
    public Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Advances one virtual page with animation, and only with more than one banner while
            // not touched. It reposts every 3000 ms even when it skips a move, until onPause
            // removes it.
            if (!touching && bannerUrls.size() > 1) {
                int currentItem = bannerPager.getCurrentItem();
                bannerPager.setCurrentItem(currentItem + 1, true);
            }
            handler10.postDelayed(this, 3000);
        }

    };
    public LoopPageBannerView.LoopPagerAdapter bannerPagerAdapter;
    /**
     * Keeps the response in adData so that clicks can later be mapped back to the advert they hit.
     */
    public final void showBanners(ADMData admData) {
        adData = admData;
        bannerUrls.clear();
        // An empty list shows the static image instead of the pager, as showEmptyBanner does.
        if (admData.getList().size() == 0) {
            normalBannerImage.setVisibility(View.VISIBLE);
            loopBannerLayout.setVisibility(View.GONE);
        } else {
            normalBannerImage.setVisibility(View.GONE);
            loopBannerLayout.setVisibility(View.VISIBLE);
            // Adverts with neither imgUrl nor img are dropped here, which is why onBannerItemClick
            // skips the same adverts.
            for (ADMData.ListBean advert : admData.getList()) {
                if (!TextUtils.isEmpty(advert.getImgUrl())) {
                    bannerUrls.add(advert.getImgUrl());
                } else if (!TextUtils.isEmpty(advert.getImg())) {
                    bannerUrls.add(advert.getImg());
                }
            }
            // A fresh adapter is created on every load, so each response replaces the pages
            // entirely.
            bannerPagerAdapter = new LoopPageBannerView.LoopPagerAdapter();
            bannerPager.setAdapter(bannerPagerAdapter);
            bannerPagerAdapter.setImageUrls(bannerUrls);
            rebuildIndicators();
            if (null != bannerUrls && bannerUrls.size() > 1) {
                bannerPager.setNoScroll(false);
                // Start near the middle of the virtual range, on a page that maps to the first banner
                int mid = Integer.MAX_VALUE / 2;
                // Walks down from the middle of the int range to the nearest multiple of the
                // banner count, so the start page maps to index 0 with about a billion pages of
                // room in each direction. With 2 banners the odd value 1073741823 is passed over
                // and 1073741822 is chosen.
                for (int i = mid; i > bannerUrls.size(); i--) {
                    if (i % (bannerUrls.size()) == 0) {
                        bannerPager.setCurrentItem(i);
                        break;
                    }
                }
            } else {
                // A single banner disables swiping and stays on page 0; auto-scroll also skips it
                // because of its size check.
                bannerPager.setNoScroll(true);
                bannerPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Target of the pager's touch listener, which sets the flag the auto-scroll task reads.
     */
    private void setTouching(boolean touching) {
        this.touching = touching;
    }

    /**
     * Builds a full-screen dialog that cannot be cancelled by touching outside it or by pressing
     * back, so only the dial button or the close icon dismiss it.
     */
    public void showServiceDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        final View view = LayoutInflater.from(context).inflate(R.layout.noneffect_dialog, null);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // requestWindowFeature has to be called before setContentView, which comes later in this
        // method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        lp = dialogWindow.getAttributes();
        // The window is sized to the full display width and height, using the Display getters.
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        dialogWindow.setAttributes(lp);
        view.findViewById(R.id.id_dial_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                startActivity(intent);
                dialog.dismiss();

            }
        });
        view.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Needs BaseApiActivity.wxApi to be set up elsewhere; when it is null, only a toast is shown.
     */
    public final void launchMiniProgram(int position) {
        if (BaseApiActivity.wxApi != null) {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = WechatConfig.officialAccountId;
            switch (position) {
                case 2:
                    // The path carries the current session id and uid as query parameters;
                    // positions other than 2 and 3 leave path unset.
                    req.path = WechatConfig.calculatorPath + "?sessionid=" + App.loadAccount(context).getSessionid() + "&uid=" + App.loadAccount(context).getUid();
                    break;
                case 3:
                    req.path = WechatConfig.bookDetailsPath + "?sessionid=" + App.loadAccount(context).getSessionid() + "&uid=" + App.loadAccount(context).getUid();
                    break;
                default:
                    break;
            }
            // Always requests the release build of the mini program, addressed by
            // WechatConfig.officialAccountId.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            BaseApiActivity.wxApi.sendReq(req);
        } else {
            CustomToast.makeToast(context, "\u521d\u59cb\u5316\u5931\u8d25,\u5fae\u4fe1\u5524\u8d77\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
    }


}
