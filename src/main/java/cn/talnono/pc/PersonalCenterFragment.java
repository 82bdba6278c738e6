/*
 * Personal-center tab that shows the cached account name and username and wires every menu entry
 * to this fragment's onClick. When MainAct reports a network at view creation, it sends three
 * requests with ids 7, 8 and 10 for account info, balance and member type. Each reply writes into
 * the shared account object, except the member title, which reaches memberLabel through handler6.
 * Most entries do nothing while offline; contacting support and offline management still work.
 * onResume refreshes the avatar and can show a one-time offline alert, and a RESULT_OK return with
 * data for request code 0 switches to the home tab.
 */
package cn.talnono.pc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.account.AccountInfoAct;
import cn.talnono.main.MainAct;
import cn.talnono.main.RecommendedRebate;
import cn.talnono.offline.CacheDirectoryActivity;
import cn.talnono.questionnew.BaseNetFragment;
import cn.talnono.view.BaseDialog;
import com.prisavan.view.CircleNetworkImage;
import app.ui.CustomToast;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonalCenterFragment extends BaseNetFragment implements View.OnClickListener {

    private MainAct mainActivity;
    private View rootView;
    private TextView memberLabel;
    private String memberTitle;
    private CircleNetworkImage avatarImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a MainAct, because tab switching, dialogs, permission
        // requests and the course screen all go through mainActivity.
        mainActivity = (MainAct) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_personal_center, null);

        rootView.findViewById(R.id.bkw_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHomeTab();
            }
        });

        TextView lblAccount = (TextView) rootView.findViewById(R.id.lbl_account);
        TextView lblUsername = (TextView) rootView.findViewById(R.id.lbl_username);
        // Empty values fall back to "暂无". A present username is prefixed with "用户名：".
        lblAccount.setText(TextUtils.isEmpty(App.getAccount(context).getLinkman()) ? "暂无" : App.getAccount(context).getLinkman());
        lblUsername.setText(TextUtils.isEmpty(App.getAccount(context).getUsername()) ? "暂无" : "用户名：" + App.getAccount(context).getUsername());
        memberLabel = (TextView) rootView.findViewById(R.id.lbl_member);

        avatarImage = (CircleNetworkImage) rootView.findViewById(R.id.head_personal_center);

        //头像
        rootView.findViewById(R.id.lyt_account).setOnClickListener(this);
        //消息通知
        rootView.findViewById(R.id.fragment_personal_notice).setOnClickListener(this);
        //推荐返利
        rootView.findViewById(R.id.lbl_recommender_rebate).setOnClickListener(this);
        //我的课程
        rootView.findViewById(R.id.lyt_my_course).setOnClickListener(this);
        //我的直播
        rootView.findViewById(R.id.lyt_my_living).setOnClickListener(this);
        //购买课程
        rootView.findViewById(R.id.lbl_buy_course).setOnClickListener(this);
        //我的钱包
        rootView.findViewById(R.id.tvWallet_fragment_personal_center).setOnClickListener(this);
        //设置
        rootView.findViewById(R.id.settings_personal_center).setOnClickListener(this);
        //我的订单
        rootView.findViewById(R.id.lbl_my_order).setOnClickListener(this);
        //联系客服
        rootView.findViewById(R.id.lyt_to_wechat).setOnClickListener(this);
        //离线管理
        rootView.findViewById(R.id.offlinemanage_find).setOnClickListener(this);

        // The network flag is read once per view creation, so these three requests are not retried
        // here if the network comes back later.
        if (MainAct.networkAvailable) {
            //获取个人账户信息
            loadAccountInfo();
            //获取个人账户余额
            loadBalance();
            //获取用户种类
            loadMemberType();
        } else {
            CustomToast.makeToast(context, getString(R.string.app_no_network), Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    /**
     * 跳转到首页选项卡
     */
    private void selectHomeTab() {
        // Tab 1 is the home tab. The static MainAct.appReady flag is set to true along with the
        // switch.
        mainActivity.showTab(1);
        MainAct.appReady = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The avatar is null until onCreateView has run. Reloading the icon URL on every resume
        // shows an avatar changed on another screen once the user comes back. Both the placeholder
        // and the error image are logo_default.
        if (avatarImage != null) {
            avatarImage.setImageUrl(App.getAccount(context).getIcon(), App.imageLoader);
            avatarImage.setDefaultImageResId(R.drawable.logo_default);
            avatarImage.setErrorImageResId(R.drawable.logo_default);
        }
        // autoPlay is cleared right after the dialog is built, so the alert appears once until
        // something sets the flag again. Confirm opens the system settings and cancel only hides
        // the loading indicator.
        if(MainAct.autoPlay && !MainAct.networkAvailable){
            mainActivity.showAlertDialogWithCancel(getString(R.string.app_alert), getString(R.string.app_no_network) + "\n当前状态下仅限使用离线功能", getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int whichButton, View view) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int whichButton, View view) {
                    hideLoading();
                }
            });
            MainAct.autoPlay = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_account: // 头像
                // Each entry that needs the server returns silently while offline, with no toast
                // or dialog.
                if (!MainAct.networkAvailable) return;
                startActivity(new Intent(context, AccountInfoAct.class));
                break;
            case R.id.fragment_personal_notice: // 信息通知
                if (!MainAct.networkAvailable) return;
                startActivity(new Intent(context, MessageActivity.class));
                break;
            case R.id.lbl_recommender_rebate: // 推荐返利
                if (!MainAct.networkAvailable) return;
                startActivity(new Intent(context, RecommendedRebate.class));
                break;
            case R.id.lyt_my_course: // 我的购买
                if (!MainAct.networkAvailable) return;
                mainActivity.startActivityForResult(new Intent(context, MyCourseActivity.class), 0);
                break;
            case R.id.lyt_my_living: // 我的直播
                if (!MainAct.networkAvailable) return;
                startActivity(new Intent(context, MyLiveAct.class));
                break;
            case R.id.lbl_buy_course: // 购买课程
                if (!MainAct.networkAvailable) return;
                startActivity(new Intent(context, SwitchTestAct.class).putExtra("PurchaseCourseSelectionTest", true));
                break;
            case R.id.tvWallet_fragment_personal_center: // 我的钱包
                if (!MainAct.networkAvailable) return;
                startActivity(new Intent(context, MyWalletAct.class));
                break;
            case R.id.settings_personal_center: // 设置
                if (!MainAct.networkAvailable) return;
                startActivity(new Intent(context, ModifyVideoSettingAct.class));
                break;
            case R.id.lbl_my_order: // 我的订单
                if (!MainAct.networkAvailable) return;
                startActivity(new Intent(context, MyOrderAct.class));
                break;
            // Without CALL_PHONE the permission is requested with code 1 and the tap ends there.
            // This class does not handle the permission result, so the dialog only appears on a
            // tap made after the permission is granted.
            case R.id.lyt_to_wechat: //联系客服

                //申请运行时权限
                if(ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(mainActivity, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return;
                }

                mainActivity.showAlertDialogWithCancel(getString(R.string.app_alert), "是否呼叫电话 400-555-0100", getString(R.string.app_confirm),
                        new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int whichButton, View view) {

                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, which is why the permission check above is required.
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                Uri data = Uri.parse("tel:" + "4005550100");
                                intent.setData(data);
                                startActivity(intent);
                            }
                        }, getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                            @Override
                            public void onButtonClick(int whichButton, View view) {

                            }
                        });
                break;
            // Offline management has no network check and opens the cache directory with type 0.
            case R.id.offlinemanage_find:
                startActivity(new Intent(context, CacheDirectoryActivity.class).putExtra("type", 0));
                break;
        }
    }

    /**
     * The handler is built without a Looper argument, so it is bound to the thread that creates
     * the fragment. Message 10 copies memberTitle, written just before sending, into the label.
     * Message 1000 shows msg.obj as an alert.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler6 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    memberLabel.setText(memberTitle);
                    break;
                case 1000:
                    showAlert(String.valueOf(msg.obj));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with non-null data switches tabs, and only for request code 0.
        if (Activity.RESULT_OK == resultCode && null != data) {
            switch (requestCode) {
                case 0:
                    selectHomeTab();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null drops all pending messages, so a late member-type message cannot update the
        // label after destroy.
        handler6.removeCallbacksAndMessages(null);
    }

    //获取个人账户信息
    private void loadAccountInfo() {
        ApiRequest accountRequest = new ApiRequest(HttpMethod.POST_FORM, "/mcinfo");
        accountRequest.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        accountRequest.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        // Each of the three loads shows the loading indicator, and onRequestDone or onRequestError
        // hides it for each request id.
        showLoading(false);
        sendRequestDefault(accountRequest, "api", 7);
    }

    //获取个人账户余额
    private void loadBalance() {
        ApiRequest balanceRequest = new ApiRequest(HttpMethod.POST_FORM, "/mybalance");
        balanceRequest.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        balanceRequest.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        showLoading(false);
        sendRequestDefault(balanceRequest, "api", 8);
    }

    //获取用户种类
    private void loadMemberType() {
        ApiRequest memberTypeRequest = new ApiRequest(HttpMethod.POST_FORM, "/mymembertype");
        memberTypeRequest.addParam("sessionid", App.getAccount(context).getSessionid(), ParamPosition.BODY, false);
        memberTypeRequest.addParam("uid", App.getAccount(context).getUid(), ParamPosition.BODY, false);
        showLoading(false);
        sendRequestDefault(memberTypeRequest, "api", 10);
    }

    @Override
    protected void onResponseData(JSONObject jsonObject, int id) throws Exception {
        // Replies that arrive after the fragment is detached are dropped before any context or
        // resource use.
        if (!isAdded()) return;
        super.onResponseData(jsonObject, id);
        switch (id) {
            // coursecount must be an integer string. A missing field gives "" from optString, and
            // parseInt then throws a NumberFormatException out of this method.
            case 7: //获取个人账户信息
                //余额
                App.getAccount(context).setBalance(jsonObject.optDouble("balance"));
                //资格考试
                App.getAccount(context).setExamination(jsonObject.optString("examination"));
                //课程数量
                App.getAccount(context).setCoursecount(Integer.parseInt(jsonObject.optString("coursecount")));
                //消息数量
                App.getAccount(context).setNoticecount(jsonObject.optString("noticecount"));
                //订单数量
                App.getAccount(context).setOrdercount(jsonObject.optString("ordercount"));
                //返利数量
                App.getAccount(context).setRebatecount(jsonObject.optString("rebatecount"));
                break;
            case 8: //获取个人账户余额
                // Only the integer part is kept, with no rounding. For example, "12.50" splits on
                // the dot into "12" and is stored as 12, and "7" stays 7.
                App.getAccount(context).setBkgold(Integer.parseInt(jsonObject.optString("bkgold").split("\\.")[0]));
                break;
            case 10: //获取用户种类
                // Updating the label is left to handler6 message 10 rather than done here
                // directly.
                memberTitle = jsonObject.optString("title");
                handler6.sendEmptyMessage(10);
                break;
        }
    }

    @Override
    protected void onRequestDone(int id) {
        // Pairs with showLoading in each load method. Detached fragments skip it together with the
        // base handling.
        if (!isAdded()) return;
        hideLoading();
        super.onRequestDone(id);
    }

    @Override
    protected void onRequestError(int id) {
        // Errors also hide the loading indicator, so a failed request does not leave it showing.
        if (!isAdded()) return;
        hideLoading();
        super.onRequestError(id);
    }

}
