/*
 * Shows three grids of region names and returns the one the user taps, together with its level id.
 * Loading runs as a chain through the main-thread handler. The level list request comes first, and
 * its reply is stored in listData and then starts a location lookup. That lookup's reply sets the
 * current city text and builds the grids. All three grid adapters share cityTextView, so a tap
 * writes the chosen name there; the listener then rebinds the grids and matches that name against
 * listData, and a match is sent back as the activity result before the screen closes.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.UiHelper;

public class ExaminationEncyclopediaHomeChoiceActivity extends BaseApiActivity {

    public  ImageView backImageView; //返回按钮
    /**
     * Holds the current choice: the adapters read it to pick the highlighted cell, and
     * itemClickListener reads it to look up the level id.
     */
    public  TextView cityTextView; //当前地址
    public RecyclerView rvOne,rvTwo,rvThree;
    /**
     * Reply of the level list request; it stays null if that reply did not parse as JSON, and
     * itemClickListener reads its list array.
     */
    public JSONObject listData;//解析到的地址列表
    /**
     * Fixed region names split into the groups one, two and three, which fill rvOne, rvTwo and
     * rvThree in that order.
     */
    public String cityJson = "{\"data\":{\"one\":[\"安徽\",\"澳门\",\"北京\",\"重庆\",\"福建\",\"甘肃\",\"广东\",\"广西\",\"贵州\"],\"two\":[\"海南\",\"河北\",\"河南\",\"黑龙江\",\"湖北\",\"湖南\",\"吉林\",\"江苏\",\"江西\",\"辽宁\",\"内蒙古\",\"宁夏\",\"青海\"],\"three\":[\"山东\",\"山西\",\"陕西\",\"上海\",\"四川\",\"台湾\",\"天津\",\"西藏\",\"香港\",\"新疆\",\"云南\",\"浙江\"]}}";

    /**
     * Bound to the main looper so that replies posted from OkHttp threads by startRequest touch
     * views only on the UI thread; msg.what picks the next step.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage( Message msg) {
            switch (msg.what) {
                // Location reply: set the city text, build the grids and close the loading dialog.
                // The grids are built even for an empty reply, and the text then keeps the 全国 set
                // by loadCityAddress.
                case 2430288:
                    String rss = (String) msg.obj;
                    parseCityName(rss);
                    setupRecyclerViews();
                    dismissDialogs();
                    break;

                // Six-second timeout from loadCityAddress; it also arrives after a successful
                // load, when the dialog is already closed.
                case 520:
                    dismissDialogs();
                    break;
                // Level list reply. The location lookup starts only when this parses, so a failed
                // request, whose body is empty, throws here and the chain stops.
                case 2430289:
                    try {
                        JSONObject responseJsonObject = new JSONObject((String) msg.obj);
                        listData=responseJsonObject;
                        // getJSONArray throws if the reply has no list array, so listData is kept
                        // but the location request below is skipped.
                        Log.d(className, "handleMessage: "+listData.getJSONArray("list").length());
                        startRequest("http://pv.sohu.com/cityjson?ie=utf-8", 2430288);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
            super.handleMessage(msg);
        }

    };

    /**
     * Runs after a cell has written its name into cityTextView. Rebinding all three grids moves
     * the highlight, because each adapter compares its cells with that shared text.
     */
    public CityChoiceAdapter.OnCityChosenListener itemClickListener = new CityChoiceAdapter.OnCityChosenListener() {
        @Override
        public void onCityChosen() {
            if (rvOne != null && rvOne.getAdapter() != null) {
                rvOne.getAdapter().notifyDataSetChanged();
            }
            if (rvTwo != null && rvTwo.getAdapter() != null) {
                rvTwo.getAdapter().notifyDataSetChanged();
            }
            if (rvThree != null && rvThree.getAdapter() != null) {
                rvThree.getAdapter().notifyDataSetChanged();
            }


            String cityName = cityTextView.getText().toString();
            // The placeholder text means nothing was chosen, so no lookup is made.
            if (!TextUtils.equals("当前城市", cityName)) {
                try {
                    for (int i = 0; i < listData.getJSONArray("list").length(); i++) {
                        String cityNames=listData.getJSONArray("list").getJSONObject(i).getString("level_name");
                        String cityCode=listData.getJSONArray("list").getJSONObject(i).getString("level_id");
                        // Each level_name is shortened by UiHelper.truncateToProvince before
                        // comparing, so the match is against that shortened form and not the full
                        // name.
                        String area= UiHelper.truncateToProvince(cityNames);
                        // On a match, the shortened name and its level_id go back to the caller as
                        // mCropData and mLevelId with RESULT_OK.
                        if(area.equals(cityName)){
                            Intent intent = new Intent();
                            intent.putExtra("mCropData", area);
                            intent.putExtra("mLevelId", cityCode);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    };

    /**
     * Runs the GET off the main thread. The body is posted to handler with what = method, so the
     * handler decides what to do with it. A failure is logged and posted the same way with an empty
     * body. If the level list fails, the dialog is then closed by the 520 timeout.
     */
    public final void startRequest(final String urlStr, final int method) {
        new Thread((Runnable) () -> {
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder().url(urlStr).build();
            // enqueue runs the call and its callbacks on OkHttp worker threads, so results reach
            // the views only by being posted to handler.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("onFailure", "onFailure");
                    handler.sendMessage(handler.obtainMessage(method, ""));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read whatever the HTTP status, so an error page is passed on
                    // like data and left for the handler's parsing to reject.
                    String jsonTxt = response.body().string();
                    Log.d(className, "onResponse: >>>>>>>" + jsonTxt);
                    Message msg = handler.obtainMessage();
                    msg.what = method;
                    msg.obj = jsonTxt;
                    handler.sendMessage(msg);
                }
            });
        }).start();
    }

    // 获取城市名
    public final void parseCityName(String str) {
        // Greedy match from the first { to the last }, which pulls the JSON object out of a reply
        // that wraps it in other text. With no braces, as in the empty body of a failed request,
        // the text is not changed.
        String regEx = "\\{.+\\}";
        Pattern pt = Pattern.compile(regEx);
        Matcher mc = pt.matcher(str);
        if (mc.find()) {
            StringBuffer strBuffer = new StringBuffer();
            try {
                String cityName = new JSONObject(String.valueOf(mc.group())).getString("cname");
                // Copies characters up to the first 省 or 市, or up to 区 with trimming. Examples:
                // 广东省广州市 gives 广东 and 北京市 gives 北京. 内蒙古自治区 reaches 区 with 内蒙古自治 buffered and keeps
                // 3 characters, giving 内蒙古. 广西壮族自治区 keeps 2 characters, giving 广西.
                for (int i = 0; i < cityName.length(); i++) {
                    if (cityName.charAt(i) == '省' || cityName.charAt(i) == '市') {// 去除省/市
                        break;
                    } else if (cityName.charAt(i) == '区') {// 去除区
                        if (strBuffer.toString().equals("内蒙古自治")) {
                            strBuffer.delete(3, strBuffer.toString().length());
                            break;
                        } else {
                            strBuffer.delete(2, strBuffer.toString().length());
                            break;
                        }
                    } else {// 其它字符，先存起来
                        strBuffer.append(cityName.charAt(i));
                    }
                }
                // A name with none of those characters is kept whole; CHINA is shown as 全国.
                if (strBuffer.toString().equals("CHINA")) {
                    cityTextView.setText("全国");
                } else {
                    cityTextView.setText(strBuffer.toString());
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public final void loadCityAddress() {
        showDialogWithMessage("正在加载地址", true);
        // If the level list fails, this delayed 520 message is the only thing that closes the loading
        // dialog.
        handler.sendEmptyMessageDelayed(520, 6 * 1000);
        // Default shown until the location reply replaces it; 全国 is in none of the cityJson
        // groups, so no cell is highlighted at first.
        cityTextView.setText("全国");
        // 先获取地区列表，再解析获取城市名
        startRequest(App.levelApiBaseUrl+"/typeLevel/getAllThreeSortLevel?type=4", 2430289);

    }

    /**
     * Rebuilds all three grids from cityJson with four columns each and gives each a new adapter
     * bound to cityTextView and itemClickListener. It needs initViews to have set the RecyclerView
     * fields.
     */
    public final void setupRecyclerViews() {
        try {
            JSONObject root = new JSONObject(cityJson);
            JSONArray levelsOne = root.getJSONObject("data").getJSONArray("one");
            JSONArray levelsTwo = root.getJSONObject("data").getJSONArray("two");
            JSONArray levelsThree = root.getJSONObject("data").getJSONArray("three");

            // 以网格布局设置RecyclerView
            rvOne.setLayoutManager(new GridLayoutManager(this, 4));
            // Nested scrolling is off so the grid moves with its parent. Fixed size tells
            // RecyclerView that content changes do not alter its own size.
            rvOne.setNestedScrollingEnabled(false);
            rvOne.setHasFixedSize(true);
            rvOne.setFocusable(false);
            rvOne.setAdapter(new CityChoiceAdapter(levelsOne, cityTextView, itemClickListener));


            rvTwo.setLayoutManager(new GridLayoutManager(this, 4));
            rvTwo.setNestedScrollingEnabled(false);
            rvTwo.setHasFixedSize(true);
            rvTwo.setFocusable(false);
            rvTwo.setAdapter(new CityChoiceAdapter(levelsTwo, cityTextView, itemClickListener));
            rvThree.setLayoutManager(new GridLayoutManager(this, 4));
            rvThree.setNestedScrollingEnabled(false);
            rvThree.setHasFixedSize(true);
            rvThree.setFocusable(false);
            rvThree.setAdapter(new CityChoiceAdapter(levelsThree, cityTextView, itemClickListener));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 地址城市列表适配器
    public static class CityChoiceAdapter extends RecyclerView.Adapter<CityChoiceAdapter.ChoiceViewHolder> {
        /**
         * Region names for one grid; the adapter position indexes straight into this array.
         */
        public JSONArray levels;
        public Context context;
        /**
         * Shared current-city view: it is read to pick the highlighted cell and written when a
         * cell is tapped.
         */
        public TextView cityView;
        public CityChoiceAdapter.OnCityChosenListener listener;

        public CityChoiceAdapter(JSONArray levels, TextView cityView, CityChoiceAdapter.OnCityChosenListener listener) {
            this.levels = levels;
            this.cityView = cityView;
            this.listener = listener;
        }

        @Override
        public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The context comes from the parent here, so it is null until the first view holder is
            // created.
            context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(cn.talnono.R.layout.examination_encyclopedia_home_choice_ry, parent, false);
            return new ChoiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ChoiceViewHolder holder, int position) {
            try {
                holder.textView.setText(levels.getString(position));
                // The cell whose text equals the current city gets white text on the chosen
                // background. Every other cell is reset to black on the normal drawable, which
                // matters because recycled holders keep their old look.
                if (cityView.getText().toString().equals(levels.getString(position))) {
                    holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.textView.setBackgroundResource(cn.talnono.R.mipmap.examination_encyclopedia_home_choice_ry_background);
                } else {
                    holder.textView.setBackgroundResource(cn.talnono.R.drawable.activity_examination_encyclopedia_home_choice_drawable);
                    holder.textView.setTextColor(Color.parseColor("#000000"));
                }
                // The click handler captures this bind's position; the listener's
                // notifyDataSetChanged rebinds it with fresh positions.
                holder.textView.setOnClickListener(v -> {
                    onItemClick(position, v);
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes the tapped name before calling the listener, which reads cityView and expects it
         * to hold the new name already.
         */
        private void onItemClick(int position, View view) {
            try {
                cityView.setText(levels.getString(position));
                if (listener != null) {
                    listener.onCityChosen();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return levels.length();
        }

        public class ChoiceViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;

            public ChoiceViewHolder(View itemView) {
                super(itemView);

                textView = itemView.findViewById(cn.talnono.R.id.examination_encyclopedia_home_choice_ry_tv);
            }
        }

        // 城市选择监听器
        public interface OnCityChosenListener {
            void onCityChosen();
        }
    }

    public final void initViews(){

        cityTextView=findViewById(cn.talnono.R.id.examination_encyclopedia_home_choice_current);
        rvOne=findViewById(cn.talnono.R.id.examination_encyclopedia_home_choice_ry1);
        rvTwo= findViewById(cn.talnono.R.id.examination_encyclopedia_home_choice_ry2);
        rvThree=findViewById(cn.talnono.R.id.examination_encyclopedia_home_choice_ry3);

        backImageView=findViewById(cn.talnono.R.id.gobcak_iv);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run first, because loadCityAddress writes to cityTextView and
        // setupListeners uses backImageView.
        super.onCreate(savedInstanceState);
        setContentView(cn.talnono.R.layout.activity_examination_encyclopedia_home_choice);

        initViews();
        loadCityAddress();
        setupListeners();
    }
    public final void setupListeners(){

        backImageView.setOnClickListener(v -> onBackClicked(v));

    }

    /**
     * Closes without setting a result, so the caller receives RESULT_CANCELED.
     */
    private void onBackClicked(View v){
        finish();
    }

}
