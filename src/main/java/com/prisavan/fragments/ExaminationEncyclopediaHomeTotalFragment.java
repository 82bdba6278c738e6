/*
 * Shows one category's articles in a pull-to-refresh list that loads more on scroll. The category
 * name is kept in the arguments and looked up in the shared
 * ExaminationEncyclopediaHomeEntity.mJson to find the typelevel3id sent with each POST. Loading
 * runs as a chain. A request for up to 3 hot entries (message 1314) is parsed into dataList, and
 * its size is saved as loadedCount. Then a request for 7 entries with hot value 2 (1315) sets
 * total, appends them and builds the adapter. Scrolling to the end asks again with a larger page
 * size (1316). Network callbacks pass the raw JSON to a main-looper handler, which does all
 * response parsing.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.ExaminationEncyclopediaHomeEntity;
import com.prisavan.bean.ExaminationEncyclopediaHomeRyTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.CustomToast;

import app.adapter.EncyclopediaHomeAdapter;

/**
 * 全部
 */

public class ExaminationEncyclopediaHomeTotalFragment extends Fragment {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;    //刷新布局
    /**
     * Holds the hot entries first, at indexes below loadedCount, followed by the others. The
     * adapter is built on this same list, so it is changed in place.
     */
    public List<ExaminationEncyclopediaHomeRyTools> dataList = new ArrayList<>();
    public LinearLayout emptyLayout;                //空视图
    public String typeName;
    /**
     * Rewritten on every pass of the lookup loops, including entries whose name does not match.
     * Each request reads it inside the match, where it still holds the matching entry's id.
     */
    public String typeId;
    public Context context;
    public EncyclopediaHomeAdapter adapter;
    /**
     * Set from the "count" field of the 1315 response. It is compared against the number of
     * entries after the hot head to decide whether the end has been reached.
     */
    public int total = 0;       //服务器端总动态条数
    /**
     * Set to the list size just after the 1314 hot entries are parsed. trimList keeps exactly this
     * many entries at the front.
     */
    public int loadedCount = 0; //热门推荐的条目数
    /**
     * Set by showToast and cleared by message 1 after the display time, so calls made in between
     * show nothing.
     */
    public boolean toastShown; //toast是否正在显示
    public CustomToast toast;

    /**
     * Used when the fragment manager recreates the fragment; onCreateView then reads typeName from
     * the arguments.
     */
    public ExaminationEncyclopediaHomeTotalFragment() {
    }

    /**
     * The name is matched against each entry's "typelevelname" in
     * ExaminationEncyclopediaHomeEntity.mJson to pick the typelevel3id for requests. It is kept
     * in the arguments too, so a fragment recreated by the fragment manager gets it back.
     */
    public ExaminationEncyclopediaHomeTotalFragment(String name) {
        typeName = name;
        Bundle args = new Bundle();
        args.putString("typeName", name);
        setArguments(args);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        // The arguments win, and the field is used only when no arguments were set.
        typeName = getArguments() != null ? getArguments().getString("typeName") : typeName;
        View view = LayoutInflater.from(context).inflate(R.layout.examination_encyclopedia_home_total_fragment, null);
        bindViews(view);
        initRefresh();
        return view;
    }

    public final void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.examination_encyclopedia_home_total_fragment_ry);
        refreshLayout = view.findViewById(R.id.examination_encyclopedia_home_total_fragment_swipe);
        emptyLayout = view.findViewById(R.id.examination_encyclopedia_home_total_fragment_layout);
    }

    //下拉刷新
    public final void initRefresh() {
        // The chain appends to dataList rather than replacing it, so the list must start empty
        // whenever the view is built again.
        dataList.clear();
        refreshLayout.setColorSchemeColors(Color.parseColor("#FFC300"));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshArticles();
            }
        });
        // Starts the load chain with up to 3 hot entries; the 1314 response triggers the second
        // request.
        requestArticles(App.baseUrl + "/article/selectArticleListSmall", "1", "3", 1314);

        initScrollListener();
    }

    /**
     * 滚动监听，用户实现上拉加载
     */
    public final void initScrollListener() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            public int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling stops with the final adapter position visible and
                // at least 7 entries listed, which is the page size of the 1315 request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    if (lastVisiblePosition + 1 == adapter.getItemCount()) {
                        if (dataList.size() >= 7) {
                            // Load state 1 is set before the one-second delay. It goes back to 0
                            // either below when the end is reached, or in message 1316.
                            adapter.setLoadState(1);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: 3 hot and 7 other entries give size 10 and
                                    // loadedCount 3. With total 7, 7 <= 7 shows the end toast;
                                    // with total 25, a request goes out with pagesize 10 + 10 =
                                    // 20.
                                    if (total <= dataList.size() - loadedCount) {
                                        showToast(context, "已经到底了~", Toast.LENGTH_SHORT);
                                        adapter.setLoadState(0);
                                    } else {
                                        // Message 1316 drops everything after the hot head and
                                        // appends the whole new response, so the request asks for
                                        // all non-hot entries again, not only the next 10.
                                        int pageSize = dataList.size() + 10;
                                        requestArticles(App.baseUrl + "/article/selectArticleListSmall", "2", String.valueOf(pageSize), 1316);

                                    }
                                }
                            }, 1000);
                        }
                    }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Stored on each scroll so onScrollStateChanged can compare it with the item
                // count. The cast relies on the LinearLayoutManager set in message 1315.
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * description: 为首页文章推荐接口进行请求
     *
     * @param type 热门类型，1为热门推荐/2为全部，size 数据条数
     */
    public final void requestArticles(String url, String type, String size, final int what) {
        // Sends one POST for each mJson entry whose typelevelname equals typeName, so no match
        // sends nothing and duplicate names send several. The type argument goes out as "hot"
        // while the "type" field is always 1; what is the message code the response arrives under.
        for (int i = 0; i < ExaminationEncyclopediaHomeEntity.mJson.length(); i++) {
            try {
                String string = ExaminationEncyclopediaHomeEntity.mJson.getJSONObject(i).getString("typelevelname");
                typeId = ExaminationEncyclopediaHomeEntity.mJson.getJSONObject(i).getString("id");
                if (string.equals(typeName)) {
                    OkHttpClient client = new OkHttpClient();
                    FormBody body = new FormBody.Builder()
                            .add("columnid1", ExaminationEncyclopediaHomeEntity.mColumnId1)
                            .add("columnid2", ExaminationEncyclopediaHomeEntity.mColumnId2)
                            .add("typelevel3id", typeId)
                            .add("typelevel4id", ExaminationEncyclopediaHomeEntity.mLevelId)
                            .add("type", "1")
                            .add("pagesize", size)
                            .add("orderKey", "insertdate")
                            .add("hot", type)
                            .add("orderValue", "desc")
                            .build();
                    Request request = new Request.Builder().post(body).url(url).build();
                    // enqueue itself runs the call asynchronously on OkHttp's threads; this thread
                    // only issues the enqueue.
                    new Thread(() -> sendRequest(client, request, what)).start();
                }
            } catch (JSONException e) {
                // A JSONException skips only the current entry, and the loop goes on to the next.
                e.printStackTrace();
            }
        }

    }

    private void sendRequest(OkHttpClient client, Request request, final int what) {
        client.newCall(request).enqueue(new Callback() {
            // A failed call posts no message, so the list, load state and refresh indicator stay
            // as they were.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the main thread, before the message is built.
                final String responseData = response.body().string();
                //交给主线程处理
                Message msg = handler.obtainMessage();
                msg.what = what;
                msg.obj = responseData;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Called by pull-to-refresh. For a matching category it empties the list, notifies any
     * existing adapter and restarts the chain from the hot request. The adapter is null until the
     * first 1315 response, and loadedCount keeps its old value until the 1314 response recomputes
     * it.
     */
    public final void refreshArticles() {
        for (int i = 0; i < ExaminationEncyclopediaHomeEntity.mJson.length(); i++) {
            try {
                String string = ExaminationEncyclopediaHomeEntity.mJson.getJSONObject(i).getString("typelevelname");
                typeId = ExaminationEncyclopediaHomeEntity.mJson.getJSONObject(i).getString("id");
                if (string.equals(typeName)) {
                    dataList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    requestArticles(App.baseUrl + "/article/selectArticleListSmall", "1", "3", 1314);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends entries of the response's "list" array that have a typelevel3name key and whose hot
     * value matches the type: "1" keeps hot 1, and any other type keeps hot 2. A missing field
     * throws out of the loop, so entries after a bad one are dropped while those already added
     * stay.
     */
    public final void parseArticles(List<ExaminationEncyclopediaHomeRyTools> dataList, String responseData, String type) {
        try {
            //开始解析
            JSONObject jsonObject = new JSONObject(responseData);
            for (int i = 0; i < jsonObject.getJSONArray("list").length(); i++) {
                if (jsonObject.getJSONArray("list").getJSONObject(i).has("typelevel3name")){
                    String mTypeLevel3Id = jsonObject.getJSONArray("list").getJSONObject(i).getString("typelevel3name");
                    String mTitle = jsonObject.getJSONArray("list").getJSONObject(i).getString("title");
                    String mHot = jsonObject.getJSONArray("list").getJSONObject(i).getString("hot");
                    String mVisitNum = jsonObject.getJSONArray("list").getJSONObject(i).getString("visitnum");
                    String mInsertDate = jsonObject.getJSONArray("list").getJSONObject(i).getString("insertdate");
                    String mHeadImg = jsonObject.getJSONArray("list").getJSONObject(i).getString("headimg");
                    String mArticleContent = jsonObject.getJSONArray("list").getJSONObject(i).getString("articlecontent");
                    String mTypelevel3id = jsonObject.getJSONArray("list").getJSONObject(i).getString("typelevel3id");
                    String mColumnUrlName2 = jsonObject.getJSONArray("list").getJSONObject(i).getString("columnurlname2");
                    String mId = jsonObject.getJSONArray("list").getJSONObject(i).getString("id");
                    String mUserName = jsonObject.getJSONArray("list").getJSONObject(i).getString("username");
                    ExaminationEncyclopediaHomeRyTools ryTools;
                    if ("1".equals(type)) {
                        if (mHot.equals("1")) {
                            ryTools = new ExaminationEncyclopediaHomeRyTools(mTitle, mHot, mVisitNum, mInsertDate, mHeadImg, mArticleContent, mTypelevel3id, mColumnUrlName2, mId, mTypeLevel3Id, mUserName);
                            dataList.add(ryTools);
                        }
                    } else {
                        if (mHot.equals("2")) {
                            ryTools = new ExaminationEncyclopediaHomeRyTools(mTitle, mHot, mVisitNum, mInsertDate, mHeadImg, mArticleContent, mTypelevel3id, mColumnUrlName2, mId, mTypeLevel3Id, mUserName);
                            dataList.add(ryTools);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main looper, so responses and the toast reset are handled one at a time on the
     * UI thread. The codes are 1314 for hot entries, 1315 for the first page and total, 1316 for
     * later pages and 1 for the toast reset.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String resposeData = (String) msg.obj;
            switch (msg.what) {
                case 1314:
                    // 热门推荐
                    parseArticles(dataList, (String) msg.obj, "1");
                    // Taken right after the hot parse, so it marks the boundary that trimList
                    // keeps.
                    loadedCount = dataList.size(); //获取当前存留动态条数，删除更久之前的动态
                    // The second request is sent only now, which keeps the hot entries at the
                    // front of the list.
                    requestArticles(App.baseUrl + "/article/selectArticleListSmall", "2", "7", 1315);
                    break;
                case 1315:
                    //解析json获取总页
                    try {
                        // If the JSON or its count field is missing, total keeps its old value,
                        // but the list is still parsed below.
                        JSONObject jsonObject = new JSONObject(resposeData);
                        String count = jsonObject.getString("count");
                        total = Integer.parseInt(count); //总条数
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    parseArticles(dataList, (String) msg.obj, "2");
                    if (dataList.size() >= 1) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // A layout manager and a new adapter are set on every 1315 response, including
                    // after a pull-to-refresh. The refresh indicator is stopped only here.
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    // Caches as many item views as there are entries on this first page.
                    recyclerView.setItemViewCacheSize(dataList.size());
                    adapter = new EncyclopediaHomeAdapter(dataList);
                    //表示设置适配器
                    recyclerView.setAdapter(adapter);
                    refreshLayout.setRefreshing(false);//刷新完毕
                    break;
                case 1316:
                    // Example: with loadedCount 3 and 10 entries, indexes 3 to 9 are removed and
                    // the new page is appended after the 3 hot ones.
                    trimList(dataList, loadedCount); //去除当前集合内更老的动态条数
                    parseArticles(dataList, (String) msg.obj, "2");
                    adapter.setItems(dataList);
                    adapter.setLoadState(0);
                    break;
                case 1:
                    toastShown = false;
                    break;
            }

            /* 在这里可以进行UI操作 */
            super.handleMessage(msg);
        }
    };

    /**
     * description: 移除 loadedCount 之后的数据
     *
     * @param realDataList
     */
    public final void trimList(List<ExaminationEncyclopediaHomeRyTools> realDataList, int loadedCount) {
        // Keeps the first loadedCount entries; subList throws if loadedCount exceeds the list
        // size. removeAll removes every element equal to one in the tail view.
        List<ExaminationEncyclopediaHomeRyTools> realDeleteList = realDataList.subList(loadedCount, realDataList.size());
        realDataList.removeAll(realDeleteList);
    }

    /**
     * description: 显示自定义的toast
     */
    public void showToast(Context context, CharSequence msg, int time) {
        //如果toast正在显示就返回
        if (toastShown) {
            return;
        }
        //在展示toast的时候将toast置为 true
        if (toast == null) {
            // Text and duration are set only when the toast is first built, so later calls show
            // that first message again.
            toast = new CustomToast(context);
            try {
                //加载自定义View
                LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = mLayoutInflater.inflate(R.layout.my_toast, null);
                TextView mToastTv = view.findViewById(R.id.my_toast_text);
                mToastTv.setText(msg);
                toast.setView(view);
                //设置显示的位置
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        toast.show();
        toastShown = true;
        // For LENGTH_SHORT this gives 2000 ms, otherwise 3500 ms, after which message 1 clears
        // toastShown.
        int showSecond = (toast.getDuration() == Toast.LENGTH_SHORT) ? (1000 * 2) : (1000 * 3) + 500;
        handler.sendEmptyMessageDelayed(1, showSecond);
    }

    /**
     * Hides the toast if one was built; onDestroy calls it.
     */
    public final void cancelToast() {
        if (toast != null)
            toast.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops messages already queued on this handler, including pending responses and the
            // toast reset.
            handler.removeCallbacksAndMessages(null);
        }
        cancelToast();
    }

}
