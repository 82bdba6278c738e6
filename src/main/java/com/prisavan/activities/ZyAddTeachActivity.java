/*
 * Shows the result page after a purchase, recharge or course signup, and on signup shows a
 * teacher's QR code whose contact can be copied into WeChat. onCreate reads the intent flags,
 * binds the views and then calls checkPayStatus. checkPayStatus uses those flags to pick one of
 * three paths: fetch the sale or customer contact for the course, fetch the account balance, or
 * show the failure panel. Server replies then switch which of the three result panels is visible.
 * The same flags later decide where exitPage sends the user, so they must be read before any of
 * these methods run.
 */
package com.prisavan.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.Teacher;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.talnono.R;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.AppUtils;
import app.util.VolleyHttpUtil;
import com.bumptech.glide.Glide;

/**
 * 卓优微信添加老师
 */
public class ZyAddTeachActivity extends BaseApiActivity implements View.OnClickListener {

    /**
     * Flags from the launching intent. Apart from isBuy, they stay false unless isBuy is true, and
     * together they choose the branch taken in checkPayStatus and in exitPage.
     */
    public boolean isOk;
    public boolean accountRecharge;
    public boolean isBuy;
    public boolean isBuyCommodity;
    public boolean isNewSureOrder;

    public TextView payTitle;
    public ImageView wxIcon;
    public TextView addTeacherBtn;

    public View commoditySuccessView, balanceSuccessView, buyErrorView;
    public TextView toBuyButton;
    public TextView backPayView;
    public TextView balanceText;

    /**
     * Parsed from the contact reply in handleSignupResult; showSignupSuccess and copyWechatAndOpen
     * both read its teacherInfo.
     */
    public Teacher teacher;
    public String teacherTel;
    public String courseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zy_add_teach);
        Intent intent = getIntent();
        readIntentExtras(intent);
        initViews();
        checkPayStatus();
    }

    /**
     * 课程id为空时使用默认课程id
     */
    public void readIntentExtras(Intent intent) {
        // A null intent leaves every flag false, isBuy included, so !isBuy holds and
        // checkPayStatus still requests the contact, with courseId null.
        if (intent != null) {
            this.courseId = intent.getStringExtra("courseId");
            if (courseId == null || "".equals(courseId)) {
                // An absent or empty courseId falls back to App.lastVersionCode turned into a
                // string, so the contact request still carries a value.
                this.courseId = String.valueOf(App.lastVersionCode);
            }
            // isBuy defaults to true when the extra is missing; when it is false, the remaining
            // flags are not read and keep their false defaults.
            isBuy = intent.getBooleanExtra("isBuy", true);
            if (isBuy) {
                accountRecharge = intent.getBooleanExtra("accountRecharge", false);
                isOk = intent.getBooleanExtra("isOk", false);
                isBuyCommodity = intent.getBooleanExtra("isBuyCommodity", false);
                isNewSureOrder = intent.getBooleanExtra("isNewSureOrder", false);
            }
        }
    }

    public final void initViews() {
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
        payTitle = (TextView) findViewById(R.id.pay_title);
        wxIcon = (ImageView) findViewById(R.id.wxIcon);
        addTeacherBtn = (TextView) findViewById(R.id.add_teacher_btn);
        commoditySuccessView = findViewById(R.id.puy_commodity_success);
        balanceSuccessView = findViewById(R.id.buy_balance_success);
        balanceText = (TextView) findViewById(R.id.balance);
        toBuyButton = (TextView) findViewById(R.id.to_buy);
        buyErrorView = findViewById(R.id.buy_error);
        backPayView = (TextView) findViewById(R.id.backPay);
        backPayView.setOnClickListener(this);
        toBuyButton.setOnClickListener(this);
        addTeacherBtn.setOnClickListener(this);
        wxIcon = findViewById(R.id.wxIcon);
    }

    /**
     * Shows only the balance panel, with the amount prefixed by a yuan sign; for example "12.50"
     * is displayed as "￥12.50".
     */
    public void showPaySuccess(String balance) {
        payTitle.setText("支付成功");
        balanceSuccessView.setVisibility(View.VISIBLE);
        commoditySuccessView.setVisibility(View.GONE);
        buyErrorView.setVisibility(View.GONE);
        balanceText.setText("￥" + balance);
    }

    public void checkPayStatus() {
        // && binds tighter than ||, so this reads (!accountRecharge && isOk) || !isBuy. Any
        // non-purchase, or a successful purchase that was not a recharge, fetches the contact. For
        // example, isBuy true, accountRecharge false and isOk true take this branch, while isBuy
        // true with isOk false reaches showPayFailed.
        if (!accountRecharge && isOk || !isBuy) {
            showLoading(true);
            Map<String, String> formData = new HashMap<>();
            formData.put("sessionid", App.loadAccount(context).getSessionid());
            formData.put("uid", App.loadAccount(context).getUid());
            formData.put("from", "androidapp");
            formData.put("courseId", courseId);
            String url = App.baseUrl + "/myStudyCenter/getSaleOrCustomer";
            // The reply goes to handleSignupResult; on a network failure only a toast is shown and
            // the loading dialog is closed, with no panel switched.
            VolleyHttpUtil.sendPostRequest(this, getClass().getSimpleName(), url, "卓优获取客服或销售二维码", formData, response -> handleSignupResult(response), new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    toastNetworkError(context);
                    dismissDialogs();
                }
            });
        } else if (accountRecharge && isOk) {
            // A successful recharge: fetch the updated balance so it can be displayed.
            showLoading(true);
            Map<String, String> formData = new HashMap<String, String>();
            formData.put("uid", App.loadAccount(this).getUid());
            formData.put("sessionid", App.loadAccount(this).getSessionid());
            VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/userInfo/myBalance", "【支付】获取用户余额", formData, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    dismissDialogs();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("errcode");
                        if (errcode == 0) {
                            // The group field updates the cached account's level before the
                            // balance is shown.
                            App.loadAccount(context).setLevel(jsonObject.optString("group"));
                            Double balance = jsonObject.optDouble("balance");
                            // A non-zero errcode instead shows the server message and leaves the
                            // panels as they were.
                            showPaySuccess(AppUtils.format2Decimals(balance));
                        } else {
                            String errmsg = jsonObject.optString("errmsg");
                            CustomToast.makeToast(ZyAddTeachActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(R.string.network_error);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissDialogs();
                    showToast(R.string.network_error);
                }
            });
        } else {
            // Reached when isBuy is true and isOk is false, whatever accountRecharge is.
            showPayFailed();
        }
    }

    /**
     * Parses the contact reply twice: once as JSON for errcode, and once through Gson into
     * teacher. Either way the signup panel is shown; a non-zero errcode also opens an alert with
     * the server message, whose confirm button leaves through exitPage. Malformed JSON throws
     * before teacher is replaced and only shows a network toast.
     */
    private void handleSignupResult(String response) {
        try {
            dismissDialogs();
            JSONObject jsonObject = new JSONObject(response);
            int errCode = jsonObject.optInt("errcode");
            Gson gson = new Gson();
            teacher = gson.fromJson(response, Teacher.class);
            if (errCode == 0) {
                showSignupSuccess();
            } else {
                showSignupSuccess();
                showSimpleAlert("提示", teacher.getErrmsg(), "知道啦", this::onDialogConfirm);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            toastNetworkError(context);
        }
    }

    private void onDialogConfirm(int code, View view) {
        exitPage();
    }

    /**
     * 退出支付页面，根据购买状态返回不同的页面
     */
    public void exitPage() {
        // Mirrors the branches of checkPayStatus: only a successful recharge is routed elsewhere,
        // and every other case just closes the page.
        if (!isBuy) {
            finish();
        } else if (accountRecharge && isOk) {
            if (isBuyCommodity) {
                returnAfterPurchase();
            } else {
                // A plain recharge opens the wallet with isRefresh set, and this page itself is
                // not finished.
                Intent intent = new Intent();
                intent.setClass(this, MyWalletActivity.class);
                intent.putExtra("isRefresh", true);
                startActivity(intent);
            }
        } else if (!accountRecharge && isOk) {
            finish();
        } else {
            finish();
        }
    }

    /**
     * 显示报名成功
     */
    public void showSignupSuccess() {
        // Switches to the commodity panel; teacher must already be set by the caller, because it
        // is dereferenced below.
        payTitle.setText("报名成功");
        balanceSuccessView.setVisibility(View.GONE);
        buyErrorView.setVisibility(View.GONE);
        commoditySuccessView.setVisibility(View.VISIBLE);
        // teacherInfo can be null. The QR image and teacherTel are then left unset, and
        // copyWechatAndOpen copies nothing.
        if (teacher.getTeacherInfo() != null) {
            Glide.with(this).load(teacher.getTeacherInfo().getQrcode()).into(wxIcon);
            teacherTel = teacher.getTeacherInfo().getTel();
        }
    }

    /**
     * Hides the commodity panel and shows the error panel; the balance panel's visibility is not
     * changed here.
     */
    public void showPayFailed() {
        commoditySuccessView.setVisibility(View.GONE);
        payTitle.setText("支付失败");
        buyErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * 购买后的返回处理
     */
    public void returnAfterPurchase() {
        // Also serves as the to_buy button handler. With isBuyCommodity the page just finishes;
        // otherwise MainActivity is opened on top.
        Intent intent = new Intent();
        if (isBuyCommodity) {
            if (isNewSureOrder) {
                intent.putExtra("isRefresh", true);
                finish();
            } else {
                intent.putExtra("isRefresh", true);
                finish();
            }
        } else {
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
    }

    public void copyWechatAndOpen() {
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        String text;
        // The tel field of teacherInfo is what gets copied as the WeChat ID. Nothing is copied
        // when no teacherInfo has been loaded.
        if (teacher == null || teacher.getTeacherInfo() == null) {
            return;
        }
        text = teacher.getTeacherInfo().getTel();
        ClipData myClip;
        // The tel is copied as plain text under a fixed label before the dialog asks whether to
        // open WeChat.
        myClip = ClipData.newPlainText("老师微信号", text);
        myClipboard.setPrimaryClip(myClip);
        showTwoButtonAlert("提示", "复制微信号成功\n 打开微信搜索老师添加吧",
                "打开微信", new BaseDialog.ButtonCallback() {

                    @Override
                    public void onButtonClick(int which, View v) {
                        try {
                            // Launches WeChat's launcher activity by explicit component, with
                            // NEW_TASK so it starts in its own task. ActivityNotFoundException,
                            // thrown when that app is not installed, is turned into a toast.
                            Intent intent = new Intent(
                                    Intent.ACTION_MAIN);
                            ComponentName cmp = new ComponentName(
                                    "com.tencent.mm",
                                    "com.tencent.mm.ui.LauncherUI");
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(cmp);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            CustomToast.makeToast(ZyAddTeachActivity.this, "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                "取消", new BaseDialog.ButtonCallback() {

                    @Override
                    public void onButtonClick(int which, View view) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The back arrow goes through exitPage, to_buy through returnAfterPurchase, backPay simply
        // finishes, and the add-teacher button copies the contact.
        switch (v.getId()) {
            case R.id.gobcak_iv:
                exitPage();
                break;
            case R.id.to_buy:
                returnAfterPurchase();
                break;
            case R.id.backPay:
                finish();
                break;
            case R.id.add_teacher_btn:
                copyWechatAndOpen();
                break;
        }
    }
}
