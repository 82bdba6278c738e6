/*
 * Home screen header that shows the selected exam's short title, a day countdown and a
 * customer-service button. The title comes from the selected category's home course or, if that is
 * unset, from MainActivity.homeSelectCourse. Tapping the title opens exam selection for that
 * course's category. The countdown text starts as "--" and is filled by an index-data POST, made
 * only when the selected category has a first course. A session error hands off to
 * onSessionExpired. The service button opens a full-window dialog that offers to dial a phone
 * number.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectExaminActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DebouncedClickListener;
import app.util.NetworkUtils2;
import app.util.VolleyHttpUtil;

public class EducationFragment extends BaseFragmentNew {
    public View view;
    public TextView promptText;
    public TextView timeText;
    public TextView dayText;
    public LinearLayout countdownLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so a new view is built on every call and the layout's root
        // params are not applied.
        view = inflater.inflate(R.layout.fragment_education, null);
        initViews();
        return view;
    }

    public void initViews() {
        promptText = view.findViewById(R.id.text_tv);
        timeText = view.findViewById(R.id.time_tv);
        dayText = view.findViewById(R.id.tian);
        countdownLayout = view.findViewById(R.id.id_ll_one);
        // The countdown row starts hidden, and the defaults below show "--" days until data
        // arrives.
        countdownLayout.setVisibility(View.GONE);  //默认不显示倒计时
        promptText.setText("距离考试还有 ");
        timeText.setText("--");
        dayText.setText(" 天");

        TextView title = (TextView) view.findViewById(R.id.title_tv);
        // Uses the selected home course if there is one, otherwise MainActivity.homeSelectCourse.
        title.setText((App.loadSelectedCategory().homeSelectCourse == null ? MainActivity.homeSelectCourse : App.loadSelectedCategory().homeSelectCourse).getExamShortTitle());
        title.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    Intent intent1 = new Intent(context, SelectExaminActivity.class);
                    // The category comes from the same course that the title shows.
                    intent1.putExtra("examId", "" + (App.loadSelectedCategory().homeSelectCourse == null ? MainActivity.homeSelectCourse : App.loadSelectedCategory().homeSelectCourse).getCategoryId());
                    intent1.putExtra("isClass", 0);
                    startActivity(intent1);
                } else {
                    showToast(R.string.network_error);
                }
            }
        });
        view.findViewById(R.id.customer_service_iv).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                showServiceDialog();
            }
        });
        // loadIndexData reads firstCourse.getId() with no check, so it is only called when
        // firstCourse exists.
        if (App.loadSelectedCategory().firstCourse != null) {
            loadIndexData();
        }
    }

    public void loadIndexData() {
        Map<String, String> map = new HashMap<>();
        // The session id and uid are read from the saved account on each call.
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("uid", App.loadAccount(context).getUid());
        map.put("market", App.channelName);
        map.put("courseId", App.loadSelectedCategory().firstCourse.getId());
        // templateId and categoryId are sent only when a home course is chosen.
        if (App.loadSelectedCategory().homeSelectCourse != null) {
            map.put("templateId", String.valueOf(App.loadSelectedCategory().homeSelectCourse.getTemplateId()));
            map.put("categoryId", "" + App.loadSelectedCategory().homeSelectCourse.getCategoryId());
        }
        map.put("isUpdate", "1");
        map.put("version", "1");
        VolleyHttpUtil.sendPostRequest(context, tag, App.apiBaseUrl + "/index/getIndexData",
                "【首页】获取首页展示数据", map,
                //网络请求成功的回调
                response -> {
                    dismissLoading();
                    try {
                        JSONObject obj = new JSONObject(response);
                        int errCode = obj.optInt("errcode");
                        if (errCode == 0) {
                            String day = obj.optString("examDay");
                            // Only a non-empty, all-digit examDay is shown: "12" shows 12 days,
                            // while "" or "12.5" shows "--".
                            if (!day.isEmpty() && isNumeric(day)) {
                                countdownLayout.setVisibility(View.GONE);
                                timeText.setText(day);
                            } else {
                                countdownLayout.setVisibility(View.GONE);
                                timeText.setText("--");
                            }
                            dayText.setText(" 天");
                        } else if (40051 == errCode) {
                            onSessionExpired(App.loadAccount(context).getSessionid());
                        }
                    } catch (JSONException e) {
                        dismissLoading();
                        e.printStackTrace();
                    }
                },
                error -> {
                    // On a network failure the default text stays on screen.
                    showToast(R.string.network_error);
                }
        );
    }

    //正则表达式判断是否为纯数字：
    public boolean isNumeric(String str) {
        // The pattern allows zero digits, so an empty string also matches; the caller checks for
        // empty first.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 显示客服联系方式
     */
    public void showServiceDialog() {
        // The dialog ignores back and outside taps, so only the dial and close buttons dismiss it.
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.noneffect_dialog, null);
        // 获取Dialog的Window
        Window window = dialog.getWindow();
        // Without a window or an attached activity, the dialog is never shown.
        if (window == null || getActivity() == null) {
            return;
        }
        // 居中显示
        window.setGravity(Gravity.CENTER);
        // 去掉标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去掉window黑色背景
        window.getDecorView().setBackgroundColor(0);
        // 去掉window内边距
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = getActivity().getWindowManager().getDefaultDisplay();// 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值

        // Sizing the window to the display, and clearing the decor background and padding, lets
        // the dialog layout cover the whole screen.
        lp.height = d.getHeight(); // 高度设置为屏幕的1.0
        lp.width = d.getWidth(); // 宽度设置为屏幕的1.0
        window.setAttributes(lp);
        dialogView.findViewById(R.id.id_dial_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call, and the dialog then closes.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();

    }
}
