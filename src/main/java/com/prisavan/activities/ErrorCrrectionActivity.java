/*
 * Shows a form for reporting an error in a question. On creation it posts to the server for the
 * lists of correction types and ranges, turns the two JSON arrays into string arrays, and only
 * then builds the views. initViews fills two two-column grids from those arrays and records the
 * last tapped type and range. It also resizes a spacer view when the soft keyboard appears and
 * shows a live character count against a 140 limit. initViews runs only after a reply whose
 * errcode is 0 or after a request error, so the view fields it sets stay null until one of those
 * happens.
 */
package com.prisavan.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisavan.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ErrorCorrectionAdapter;

import cn.talnono.R;

import app.util.VolleyHttpUtil;

//纠错提交界面
public class ErrorCrrectionActivity extends BaseApiActivity {

    public ImageView close_tv;
    public LinearLayout error_body_ll;
    public ScrollView error_sv;
    public View dingqi_v;
    public EditText id_editor_detail;
    public RecyclerView feedback_type_rv, range_rv;
    public TextView id_editor_detail_font_count;
    /**
     * Set by the text watcher on every edit; true once the detail text is longer than 140
     * characters, while exactly 140 still counts as within the limit.
     */
    public boolean isOver140;
    /**
     * Starts empty so the grids can be built with no items if the request fails; replaced by the
     * parsed server list on success.
     */
    public String[] typeList = {};
    public String[] rangeList = {};
    public String type;//用户选择的纠错类型
    private String range;//用户选择的纠错范围


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_error_crrection_layout);
        // Views are not built here; the request callbacks build them once data or an error
        // arrives.
        initData();
    }


    public final void initData() {
        requestData();
    }


    //获取后台纠错类型与范围数据
    public void requestData() {
        Map<String, String> arguments = new HashMap<>();
        // The arguments map is sent empty; the two lambdas after it handle the reply and a failed
        // request.
        VolleyHttpUtil.sendPostRequest(context,
                className,
                App.apiBaseUrl + "/question/getcorrectiontypeandrange",
                "【考点练习】获取纠错类型和范围",
                arguments,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("errcode");
                        if (errcode == 0) {
                            // The array is turned back into its JSON text and split by hand: for
                            // ["A","B"] the brackets are cut to leave "A","B", the comma split
                            // gives "A" and "B" with their quotes, and the loop below cuts the
                            // first and last character of each to give A and B. An empty array
                            // "[]" leaves an empty string, which maps to a zero-length array
                            // rather than one empty item.
                            String typeString = String.valueOf(jsonObject.optJSONArray("type"));
                            String typeLis = typeString.substring(1, typeString.length() - 1);
                            typeList = typeLis.isEmpty() ? new String[0] : typeLis.split(",");
                            for (int a = 0; a < typeList.length; a++) {
                                typeList[a] = typeList[a].substring(1, typeList[a].length() - 1);
                            }
                            // Same slicing as for the type list, applied to the range array.
                            String rangeString = String.valueOf(jsonObject.optJSONArray("range"));
                            String rangeLis = rangeString.substring(1, rangeString.length() - 1);
                            rangeList = rangeLis.isEmpty() ? new String[0] : rangeLis.split(",");
                            for (int b = 0; b < rangeList.length; b++) {
                                rangeList[b] = rangeList[b].substring(1, rangeList[b].length() - 1);
                            }
                            //初始化数据
                            initViews();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // On a failed request the grids are built from whatever the arrays hold, which
                    // is empty unless an earlier reply filled them.
                    initViews();
                });
    }

    //初始化界面
    public final void initViews() {
        close_tv = (ImageView) findViewById(R.id.close_tv);
        close_tv.setOnClickListener(view -> onCloseClick(view));
        error_body_ll = (LinearLayout) findViewById(R.id.error_body_ll);
        error_sv = (ScrollView) findViewById(R.id.error_sv);
        dingqi_v = findViewById(R.id.dingqi_v);
        id_editor_detail_font_count = (TextView) findViewById(R.id.id_editor_detail_font_count);
        id_editor_detail = (EditText) findViewById(R.id.id_editor_detail);
        feedback_type_rv = (RecyclerView) findViewById(R.id.feedback_type_rv);
        range_rv = (RecyclerView) findViewById(R.id.range_rv);
        //设置纠错类型adapter
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        feedback_type_rv.setLayoutManager(gridLayoutManager);
        feedback_type_rv.setNestedScrollingEnabled(false);
        ErrorCorrectionAdapter errorCorrectionAdapter = new ErrorCorrectionAdapter(typeList);
        errorCorrectionAdapter.setListener(new ErrorCorrectionAdapter.ErrorCorrectionListener() {
            @Override
            public void onItemClick(View view) {
                // The adapter position of the tapped cell indexes straight into typeList, since
                // the adapter was built from that same array.
                int selectedPosition = feedback_type_rv.getChildAdapterPosition(view);
                type = typeList[selectedPosition];//更新type
                // Toggles only the tapped cell's selected state; other cells keep theirs.
                if (view.isSelected()) {
                    view.setSelected(false);
                } else {
                    view.setSelected(true);
                }
            }

            @Override
            public void onItemLongClick(View view) {
            }
        });
        feedback_type_rv.setAdapter(errorCorrectionAdapter);
        //设置纠错范围adapter
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(context, 2);
        range_rv.setLayoutManager(gridLayoutManager1);
        range_rv.setNestedScrollingEnabled(false);
        // The range grid uses the same two-column setup, fed from rangeList, and its taps update
        // range instead of type.
        ErrorCorrectionAdapter errorCorrectionAdapter1 = new ErrorCorrectionAdapter(rangeList);
        range_rv.setAdapter(errorCorrectionAdapter1);
        errorCorrectionAdapter1.setListener(new ErrorCorrectionAdapter.ErrorCorrectionListener() {
            @Override
            public void onItemClick(View view) {
                int selectedPosition = range_rv.getChildAdapterPosition(view);
                range = rangeList[selectedPosition];
                if (view.isSelected()) {
                    view.setSelected(false);
                } else {
                    view.setSelected(true);
                }
            }

            @Override
            public void onItemLongClick(View view) {
            }
        });

        //顶起
        // The layout listener is added when the views are set up, whether or not the keyboard
        // is showing yet.
        error_body_ll.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            adjustForKeyboard();
        });

        //设置观察者，实时监听输入字数
        id_editor_detail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                // For 12 characters the counter shows "12/140"; the text is not cut at 140, so the
                // count can go past it.
                String strLen = len + "/140";
                id_editor_detail_font_count.setText(strLen);
                isOver140 = len > 140;
            }

        });
    }


    /**
     * Runs on every global layout of the form body, so it re-checks the keyboard after each layout
     * pass.
     */
    private void adjustForKeyboard() {
        Rect r = new Rect();
        // New params are built on each call; they are set only when the spacer's height changes (setting them
        // asks for a new layout, which calls this listener again).
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        error_body_ll.getWindowVisibleDisplayFrame(r);
        // 判断键盘是否显示，并调整视图底部位置
        if (error_body_ll.getRootView().getHeight() - (r.bottom - r.top) > 150) {
            layoutParams.height = 900;
        } else {
            layoutParams.height = 600;
        }
        if (dingqi_v.getLayoutParams() == null || dingqi_v.getLayoutParams().height != layoutParams.height) {
            dingqi_v.setLayoutParams(layoutParams);
        }
    }

    //判断软键盘是否弹出
    public final boolean isKeyboardVisible() {
        // Compares the full decor height with the bottom of the visible frame; any difference at
        // all, for example 2000 against 1900, returns true.
        int x = getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int y = rect.bottom;
        if (x - y != 0) {
            return true;
        }
        return false;
    }

    //关闭
    private void onCloseClick(View view) {
        // Closing just finishes the activity; nothing typed or selected is kept.
        finish();
    }
}
