/*
 * Drives a fixed two-row card. Position 1 is a class-reminder subscription row whose root view is
 * hidden, and position 0 is an enrolment-registration row. isSubscribed and isFilled, set through
 * updateSubscription, choose each row's button text, icon, background and colour on every bind.
 * Tapping the subscription row either shows the WeChat dialog, posts a subscription check when
 * notifications are enabled, or opens the notification settings and sets notified so the host can
 * read it back. Tapping an unfilled registration row launches a mini program with the account's
 * session id and uid.
 */
package app.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.WechatConfig;
import app.dialog.CustomDialog;
import app.ui.CustomToast;
import app.util.AppLog;
import app.util.DebouncedClickListener;
import app.util.MiniProgramLauncher;
import app.util.VolleyHttpUtil;

/**
 * 学习提醒
 */
public class StudyRemindAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Sent as the courseid field of the subscription request; setCourseId must be called before a
     * tap for the request to carry a value.
     */
    public String courseId;
    /**
     * Chooses the subscription row's look, and what its button does when tapped; set by
     * updateSubscription and by a successful request.
     */
    public boolean isSubscribed;
    /**
     * Chooses the registration row's look; when true, taps on its button do nothing.
     */
    public boolean isFilled;
    /**
     * Set to true just before the notification settings screen is opened, so the host can tell
     * that the user left to change settings.
     */
    public boolean notified;
    public String title;

    public StudyRemindAdapter(Context context, String title) {
        this.context = context;
        this.title = title;
        inflater = LayoutInflater.from(context);
    }

    public class ViewHolder {
        public View rootView;
        public TextView remindButton;
        public TextView titleView;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The holder pattern keeps the three child views in the view's tag so that reused views
        // skip findViewById.
        if (converView == null) {
            viewHolder = new ViewHolder();
            converView = inflater.inflate(R.layout.adapter_main_study_remind, null);
            viewHolder.rootView = converView.findViewById(R.id.id_view);
            viewHolder.remindButton = (TextView) converView.findViewById(R.id.id_tv_to_remind);
            viewHolder.titleView = (TextView) converView.findViewById(R.id.id_tv_title);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }
        // Position 1 is the subscription row. Both of its branches set the same title and icon,
        // and only the button's text, right-hand icon, background and colour differ.
        if (position == 1) {
            viewHolder.rootView.setVisibility(View.GONE);
            if (isSubscribed) {
                viewHolder.titleView.setText("\u8ba2\u9605\u4e0a\u8bfe\u63d0\u9192");
                Drawable drawable = context.getResources().getDrawable(R.mipmap.main_study_remind);
                // 此为左边
                viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                viewHolder.remindButton.setText("已订阅");
                Drawable drawable1 = context.getResources().getDrawable(R.mipmap.main_study_icon_right);
                viewHolder.remindButton.setCompoundDrawablesWithIntrinsicBounds(drawable1, null,
                        null, null);
                viewHolder.remindButton.setBackgroundResource(R.drawable.activity_main_study_remind_btn_bg);
                viewHolder.remindButton.setTextColor(context.getResources().getColor(R.color.g65b71b));
            } else {
                viewHolder.titleView.setText("\u8ba2\u9605\u4e0a\u8bfe\u63d0\u9192");
                Drawable drawable = context.getResources().getDrawable(R.mipmap.main_study_remind);
                // 此为左边
                viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                viewHolder.remindButton.setText("去订阅");
                viewHolder.remindButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                viewHolder.remindButton.setBackgroundResource(R.drawable.activity_main_study_remind_btn_bg_one);
                viewHolder.remindButton.setTextColor(context.getResources().getColor(R.color.g333333));
            }
            // The listener reads isSubscribed when it is clicked, not when the row is bound, so a
            // state change takes effect even before the next redraw.
            viewHolder.remindButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (isSubscribed) {
                        showWeixinDialog();
                    } else {
                        // checkLogin returns whether notifications are enabled for the app; only
                        // then is the subscription request sent.
                        if (checkLogin()) {
                            Map<String, String> module = new HashMap<>();
                            module.put("sessionid", App.loadAccount(context).getSessionid());
                            module.put("uid", App.loadAccount(context).getUid());
                            module.put("from", "androidapp");
                            module.put("courseid", courseId);
                            module.put("state", "1");
                            // cid is the push client id, or the id of the selected home course's
                            // category when that client id is null.
                            String str = PushManager.getInstance().getClientid(context) != null ?
                                    PushManager.getInstance().getClientid(context) :
                                    String.valueOf(App.loadSelectedCategory().homeSelectCourse.getCategoryId());
                            module.put("cid", str);
                            // On errcode 0 the row is marked subscribed, the dialog is shown and
                            // the list is redrawn into the subscribed look; any other errcode only
                            // logs errmsg, and a network failure shows the shared error toast.
                            VolleyHttpUtil.sendPostRequest(context,
                                    getClass().getSimpleName(),
                                    App.baseUrl + "/zypublicclass/checkSubscribe",
                                    "[公开课]订阅上课提醒状态查询",
                                    module,
                                    (String response1) -> {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response1);
                                            int errcode = jsonObject.optInt("errcode");
                                            if (errcode == 0) {
                                                isSubscribed = true;
                                                showWeixinDialog();
                                                notifyDataSetChanged();
                                            } else {
                                                AppLog.info("VolleyHttpUtil",
                                                        jsonObject.optString("errmsg"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    },
                                    (VolleyError error) -> BaseApiActivity.toastNetworkError(context));
                        } else {
                            // With notifications disabled, the flag is set first so that it holds
                            // even if launching the settings screen fails.
                            notified = true;
                            // 跳转到应用通知管理界面
                            try {
                                // The intent carries the package name and uid under both the
                                // Settings extra keys and plain string keys. If starting it
                                // throws, the catch opens the app's details settings page instead.
                                Intent intent = new Intent();
                                intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE,
                                        context.getPackageName());
                                intent.putExtra("android.intent.extra.CHANNEL_ID",
                                        context.getApplicationInfo().uid);

                                intent.putExtra("app_package", context.getPackageName());
                                intent.putExtra("app_uid", context.getApplicationInfo().uid);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            });
        } else {
            // The root view is made visible again because a reused view may come from position 1,
            // where it was hidden.
            viewHolder.rootView.setVisibility(View.VISIBLE);
            if (isFilled) {
                viewHolder.rootView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText("入学学籍登记");
                Drawable drawable = context.getResources().getDrawable(R.mipmap.main_study_subscribe);
                // 此为左边
                viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                viewHolder.remindButton.setText("已填写");
                Drawable drawable1 = context.getResources().getDrawable(R.mipmap.main_study_icon_right);
                viewHolder.remindButton.setCompoundDrawablesWithIntrinsicBounds(drawable1, null,
                        null, null);
                viewHolder.remindButton.setBackgroundResource(R.drawable.activity_main_study_remind_btn_bg);
                viewHolder.remindButton.setTextColor(context.getResources().getColor(R.color.g65b71b));
            } else {
                viewHolder.rootView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setText("入学学籍登记");
                Drawable drawable = context.getResources().getDrawable(R.mipmap.main_study_subscribe);
                // 此为左边
                viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                viewHolder.remindButton.setText("去填写");
                viewHolder.remindButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                viewHolder.remindButton.setBackgroundResource(R.drawable.activity_main_study_remind_btn_bg_one);
                viewHolder.remindButton.setTextColor(context.getResources().getColor(R.color.g333333));
            }
            // Only an unfilled registration row does anything on tap; a filled one ignores clicks.
            viewHolder.remindButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (!isFilled) {
                        openFillWebPage();
                    }
                }
            });
        }
        return converView;
    }

    public final boolean checkLogin() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 更新订阅状态
     */
    public void updateSubscription(boolean isFilled, boolean isSubscribed, String state) {
        this.isFilled = isFilled;
        this.isSubscribed = isSubscribed;
        if (state.equals("1")) {
            showWeixinDialog();
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a dialog that can be closed by its close button, by back, or by a touch outside it.
     */
    public final void showWeixinDialog() {
        View view = View.inflate(context, R.layout.dialog_to_material, null);
        CustomDialog customDialog = new CustomDialog(context, 0, 0, view,
                R.style.MyDialogStyle);
        customDialog.setCancelable(true);
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.show();
        customDialog.findViewById(R.id.id_image_close).setOnClickListener((View v) -> {
            customDialog.dismiss();
        });

        customDialog.findViewById(R.id.id_to_wx).setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                // The fixed text is copied to the clipboard before anything else, so it is there
                // whether or not WeChat opens.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("公众号", "示例课堂");
                cm.setPrimaryClip(clipData);
                // When WeChat is installed, its launcher activity is started directly. NEW_TASK
                // lets the start work from a context that is not an activity; otherwise a toast
                // asks the user to install it.
                if (BaseApiActivity.wxApi.isWXAppInstalled()) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cmp = new ComponentName("com.tencent.mm",
                            "com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    context.startActivity(intent);
                } else {
                    CustomToast.makeToast(context, "请安装微信~", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getCount() {
        // The card always has exactly two rows: position 0 for registration and position 1 for
        // subscription.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // There is no item data; the position itself is returned boxed.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws a NullPointerException.
     */
    public void setNotifiedFlag(Boolean notified) {
        this.notified = notified;
    }

    /**
     * The context is cast to BaseApiActivity, so the adapter must be built with such an activity.
     * The mini-program path gets the current session id and uid appended as query parameters.
     */
    public final void openFillWebPage() {
        MiniProgramLauncher.launchMiniProgram((BaseApiActivity) context,
                WechatConfig.registrationPath + "?sessionid=" + App.loadAccount(context).getSessionid() + "&uid=" + App.loadAccount(context).getUid(),
                null);
    }
}
