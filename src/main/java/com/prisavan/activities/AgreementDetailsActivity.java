/*
 * Shows an agreement's HTML text with the user's details filled in, runs a ten-second countdown
 * before the sign button appears, and submits the signature. onCreate sets up the views and timer,
 * copies the intent extras into infoList by fixed index, then requestAgreement fetches the text.
 * handleApiResponse routes each reply by its request index, fills the placeholders and posts
 * message 1 so that handleOtherMessage loads the HTML. Tapping sign either signs at once or first
 * lists courses in a dialog if the reply named any. After signing, a summary dialog shows signed
 * and total counts and lets the user open a signed agreement or move to the next supplement, which
 * restarts the countdown and refetches. Both requests and the placeholder step read infoList by
 * position, so its order must stay fixed.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.AgreementNextData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.AgreementNextAdapter;
import app.util.EmptyUtils;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;

import cn.talnono.R;

public class AgreementDetailsActivity extends BaseApiActivity implements View.OnClickListener {
    public CourseAdapter myDropAdapter;
    public String content;
    public AgreementNextAdapter signListAdapter;
    public WebView webView;
    /**
     * Refilled from courseList on each successful agreement reply and handed to CourseAdapter by
     * reference, so clearing it also empties the course dialog's list.
     */
    public final List<String> courseNames = new ArrayList<>();
    /**
     * Parsed sign reply; showSignDialog reads the counts and agreement list from it, so it must be
     * set before that dialog opens.
     */
    public AgreementNextData data;
    /**
     * Thirteen values from the intent at positions 0 to 12. Index 7 holds the supplement id and is
     * overwritten when the user picks another supplement.
     */
    public List<String> infoList;
    /**
     * Decides where the summary dialog's confirm button goes: "2" opens MainActivity, and any
     * other value finishes this screen.
     */
    public String isStat;
    public TextView countdown_tv;
    public TextView signTv;
    public RelativeLayout agreementLayout;
    /**
     * Holds the latest timer so onDestroy can cancel it; a new one replaces it when another
     * supplement is chosen.
     */
    private CountDownTimer countDownTimer;

    /**
     * Sends the sign request first, then closes the course dialog.
     */
    private void dismissAndSign(Dialog mDialog, View v) {
        signAgreement();
        mDialog.dismiss();
    }

    @Override
    public void handleOtherMessage(Message msg) {
        if (msg.what == 1) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setDefaultTextEncodingName("UTF-8");
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }

    /**
     * Needs infoList loaded first, because it reads the source at index 8 and the supplement id at
     * index 7. The reply comes back to handleApiResponse under index 65540.
     */
    public final void requestAgreement() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("from", infoList.get(8));
        params.put("supplementid", infoList.get(7));
        params.put("type", "2");
        requestApiWithIndex(App.baseUrl + "/setting/findAgreement", "【我的协议】获取协议", params, 65540);
    }

    // Helper method to load intent extras
    public final void loadIntentExtras() {
        // The 7 is only a starting capacity; the list grows to all 13 entries. Because add(index,
        // …) is called in ascending order, each value lands at exactly the position named.
        infoList = new ArrayList<>(7);
        infoList.add(0, getIntent().getStringExtra("linkman")); //联系人姓名
        infoList.add(1, getIntent().getStringExtra("address")); //详细地址
        infoList.add(2, getIntent().getStringExtra("idcard"));  //证件号
        infoList.add(3, getIntent().getStringExtra("zip")); //邮编
        infoList.add(4, getIntent().getStringExtra("email"));//邮箱
        infoList.add(5, getIntent().getStringExtra("kaoqi")); //考期
        infoList.add(6, getIntent().getStringExtra("mobile"));//手机号
        infoList.add(7, getIntent().getStringExtra("courseId")); //课程id
        infoList.add(8, getIntent().getStringExtra("from"));//来源
        infoList.add(9, getIntent().getStringExtra("idcardtype")); //证件号文字
        infoList.add(10, getIntent().getStringExtra("city"));  //市
        infoList.add(11, getIntent().getStringExtra("county"));//区/县
        infoList.add(12, getIntent().getStringExtra("province"));//省
        isStat = getIntent().getStringExtra("isStat");
    }

    // Method to initialize views and set up event listeners
    public final void initViews() {
        signTv = findViewById(R.id.sign_agreement_tv);
        countdown_tv = findViewById(R.id.enable_sign_agreement_tv);
        agreementLayout = findViewById(R.id.agreement_rl);
        signTv.setOnClickListener(this);
        webView = findViewById(R.id.agreement_webview);
        // Counts down ten seconds in one-second ticks and shows whole seconds left; a tick at 9400
        // ms shows "9S" through integer division. When it ends, the countdown label hides and the
        // sign button appears.
        countDownTimer = new CountDownTimer(10 * 1000, 1000) {

            @Override
            public void onTick(long l) {
                countdown_tv.setText("签署此协议" + "(" + l / 1000 + "S)");
            }

            @Override
            public void onFinish() {
                signTv.setVisibility(View.VISIBLE);
                countdown_tv.setVisibility(View.GONE);

            }
        }.start();
    }

    /**
     * Posts the filled-in details together with the device IP address from NetworkUtils2; the zip
     * at index 3 is not sent. The reply, routed under 65543, is parsed into data for
     * showSignDialog.
     */
    public final void signAgreement() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(this).getSessionid());
        params.put("uid", App.loadAccount(this).getUid());
        params.put("supplementid", infoList.get(7));                                  //补录模块id
        params.put("linkman", infoList.get(0));                                      //联系人姓名
        params.put("address", infoList.get(1));                                      //具体地址
        params.put("ipaddress", NetworkUtils2.getIpAddress());                            //ip地址
        params.put("idcard", infoList.get(2));                                       //证件号
        params.put("email", infoList.get(4));                                        //邮箱
        params.put("kaoqi", infoList.get(5));                                        //考期
        // Spaces are removed from the mobile number, so "123 4567" is sent as "1234567".
        params.put("mobile", infoList.get(6).replace(" ", ""));                      //手机号
        params.put("from", infoList.get(8));
        params.put("idcardtype", infoList.get(9));                                   //证件号类型
        params.put("city", infoList.get(10));                                         //城市
        params.put("county", infoList.get(11));                                       //区/镇
        params.put("province", infoList.get(12));                                     //省
        params.put("isGetAgreementList", "1");
        requestApiWithIndex(App.baseUrl + "/setting/signAgreement", "【我的协议】签订协议", params, 65543);
    }

    // Handle API response
    @Override
    public void handleApiResponse(String result, int index) throws Exception {
        switch (index) {
            case 65540: // Request Agreement
                JSONObject jsonObject = new JSONObject(result);
                // optInt returns 0 when errcode is missing, so a reply without errcode counts as
                // success.
                if (jsonObject.optInt("errcode") == 0) {
                    courseNames.clear();
                    content = jsonObject.optString("content");
                    // courseList may be absent; then courseNames stays empty and tapping sign
                    // submits at once without the course dialog.
                    JSONArray jsonArray = jsonObject.optJSONArray("courseList");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            courseNames.add(jsonArray.optString(i));
                        }
                    }
                } else {
                    content = null;
                    agreementLayout.setVisibility(View.GONE);
                }
                // If errcode is not 0, content is cleared and the sign area is hidden, so no
                // earlier text is shown again. Each value substituted here must be non-null, because
                // String.replace throws on a null replacement. The "身份证号：" label is swapped for
                // the ID type text from index 9.
                if (!EmptyUtils.isEmpty2(content)) {
                    content = content.replace("{LinkMan}", infoList.get(0))
                            .replace("{IDCard}", infoList.get(2))
                            .replace("{Tel}", infoList.get(6))
                            .replace("{Email}", infoList.get(4))
                            .replace("身份证号：", infoList.get(9) + "：");
                    // The WebView load happens in handleOtherMessage through messageHandler rather
                    // than here.
                    messageHandler.sendEmptyMessage(1);
                }
                break;
            case 65543: // Sign Agreement
                // The sign area is hidden and result code 0 (RESULT_CANCELED) is set whatever the
                // errcode; the summary dialog opens only on errcode 0.
                data = new Gson().fromJson(result, AgreementNextData.class);
                agreementLayout.setVisibility(View.GONE);
                setResult(0);
                if (data.getErrcode() == 0) {
                    showSignDialog();
                }
                break;
        }
    }

    /**
     * Multiplies the measured height of row 0 by the row count, capped at six rows, which assumes
     * every row is as tall as the first. With 80 px rows, 3 rows give 240 px and 10 rows give 480
     * px. Only showMoreDialog calls it, after onClick has checked that courseNames is non-empty,
     * since row 0 is built unconditionally.
     */
    public final void setCourseListHeight(ListView myDrop) {
        myDropAdapter = (CourseAdapter) myDrop.getAdapter();
        if (myDropAdapter == null) {
            return;
        }
        View listItem = myDropAdapter.getView(0, null, myDrop);
        listItem.measure(0, 0); // 计算子项View 的宽高
        int totalHeight = listItem.getMeasuredHeight(); // 单个子项的高度
        int count = myDropAdapter.getCount();
        ViewGroup.LayoutParams params;
        if (count <= 6) {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, totalHeight * count);
        } else {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, totalHeight * 6);
        }
        myDrop.setLayoutParams(params);
    }

    /**
     * With five or more agreements the list is fixed at 600 pixels and scrolls inside it; with
     * fewer it keeps the height from its layout.
     */
    public final void setSignListHeight(ListView myDrop) {
        signListAdapter = (AgreementNextAdapter) myDrop.getAdapter();
        if (signListAdapter == null) {
            return;
        }
        if (signListAdapter.getCount() >= 5) {
            View listItem = signListAdapter.getView(0, null, myDrop);
            listItem.measure(0, 0);
            listItem.getMeasuredHeight();
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 600);
            myDrop.setLayoutParams(params);
        }
    }

    /**
     * Bottom-anchored, full-width dialog listing the course names. Confirm signs and then closes,
     * cancel only closes, and taps outside are ignored.
     */
    public void showMoreDialog() {
        final Dialog mDialog = new Dialog(AgreementDetailsActivity.this, R.style.dialog_style);
        View view = LayoutInflater.from(AgreementDetailsActivity.this).inflate(R.layout.agreement_details_more, null);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        ListView myDrop = view.findViewById(R.id.home_list_drop_more);
        myDropAdapter = new CourseAdapter(context, courseNames);
        myDrop.setAdapter(myDropAdapter);
        setCourseListHeight(myDrop);
        view.findViewById(R.id.cancel_tv).setOnClickListener(v -> mDialog.dismiss());
        view.findViewById(R.id.queren_iv).setOnClickListener(v -> dismissAndSign(mDialog, v));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * Needs data from a successful sign reply. The total is signed plus unsigned: 2 signed and 3
     * unsigned give "本课程需要签署5个协议", with "2" shown next to "/5)".
     */
    public void showSignDialog() {
        final Dialog mDialog = new Dialog(AgreementDetailsActivity.this, R.style.dialog_style);
        View view = LayoutInflater.from(AgreementDetailsActivity.this).inflate(R.layout.agreement_details_more_two, null);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        TextView signedCount = view.findViewById(R.id.have_been_signed_num);
        TextView totalCount = view.findViewById(R.id.id_tv_all_unm);
        TextView totalAgreements = view.findViewById(R.id.id_tv_all_agreement);
        totalAgreements.setText("本课程需要签署" + String.valueOf(data.getVal().getSignNum() + data.getVal().getUnSignNum()) + "个协议");
        signedCount.setText(String.valueOf(data.getVal().getSignNum()));
        totalCount.setText("/" + String.valueOf(data.getVal().getSignNum() + data.getVal().getUnSignNum()) + ")");
        TextView mQueren_iv = view.findViewById(R.id.queren_iv);
        // When isNext is "1", the confirm button is hidden but keeps its layout space, and no
        // confirm listener is set.
        if (TextUtils.equals("1", data.getIsNext())) {
            mQueren_iv.setVisibility(View.INVISIBLE);
        } else {
            mQueren_iv.setVisibility(View.VISIBLE);
            mQueren_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(isStat)) {
                        // "2" opens MainActivity with showtag 17 and the category id of the
                        // selected home course, and also sets App.versionCode to 17. The dialog is
                        // dismissed in every branch.
                        if (TextUtils.equals("2", isStat)) {
                            Intent intent = new Intent(context, MainActivity.class);
                            App.versionCode = 17;
                            intent.putExtra("showtag", 17);
                            intent.putExtra("categoryId", "" + App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                            context.startActivity(intent);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }

                    mDialog.dismiss();
                }
            });
        }
        ListView myDrop = view.findViewById(R.id.home_list_drop_more);
        // onSupplement switches this screen to another supplement. It stores the new id at index
        // 7, shows the sign area with the countdown in place of the sign button, starts a fresh
        // ten-second timer and refetches the agreement text.
        signListAdapter = new AgreementNextAdapter(AgreementDetailsActivity.this, data.getVal().getData(), new AgreementNextAdapter.AgreementActionListener() {
            @Override
            public void onSupplement(String supplementId) {
                infoList.set(7, supplementId);
                agreementLayout.setVisibility(View.VISIBLE);
                signTv.setVisibility(View.GONE);
                countdown_tv.setVisibility(View.VISIBLE);
                // countDownTimer now points at this timer, which onDestroy cancels.
                countDownTimer = new CountDownTimer(10 * 1000, 1000) {

                    @Override
                    public void onTick(long l) {
                        countdown_tv.setVisibility(View.VISIBLE);
                        countdown_tv.setText("签署此协议" + "(" + l / 1000 + "S)");
                    }

                    @Override
                    public void onFinish() {
                        signTv.setVisibility(View.VISIBLE);
                        countdown_tv.setVisibility(View.GONE);

                    }
                }.start();
                requestAgreement();
                mDialog.dismiss();
            }

            @Override
            public void onSign(String id) {
                // Only an id equal to the empty string is skipped; any other value opens the
                // agreement's detail screen.
                if (!TextUtils.equals("", id)) {
                    Intent intent = new Intent(context, SignAgreementDetailsActivity.class);
                    intent.putExtra("Agreementid", id);
                    startActivity(intent);
                }
            }
        });
        myDrop.setAdapter(signListAdapter);
        setSignListHeight(myDrop);
        view.findViewById(R.id.cancel_tv).setOnClickListener(v -> mDialog.dismiss());
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view);
        mDialog.show();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Falls back to a translucent black ARGB status-bar color when light status-bar mode
        // cannot be set.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    // Handle view click
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sign_agreement_tv) {
            // Show more dialog or sign agreement based on course names size
            if (courseNames.size() > 0) {
                showMoreDialog();
            } else {
                signAgreement();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_details_activity);
        // initViews may run before loadIntentExtras because the timer only touches views.
        // requestAgreement must come after loadIntentExtras, since it reads infoList.
        initViews();
        loadIntentExtras();
        requestAgreement();
    }

    @Override
    public void onDestroy() {
        // Stops the running countdown so that its callbacks do not update views after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shows course names as plain text rows, inflating a new row on every call instead of reusing
     * convertView. It reads the list it was given by reference.
     */
    public class CourseAdapter extends BaseAdapter {
        public final Context context;
        public final List<String> items;

        public CourseAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coure, null);
            TextView mCourse_name_tv = convertView.findViewById(R.id.course_name_tv);
            mCourse_name_tv.setText(items.get(position));
            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
