/*
 * Lists a user's courses and gives each row an action button chosen by the adapter's type. Type 1
 * opens agreement signing when the course has no agreement id, or else offers a bottom dialog to
 * freeze the course. Type 2 opens a re-study screen with the course passed as JSON, and type 3
 * asks for confirmation and then unfreezes. Freezing and unfreezing both go through
 * freezeOrThawCourse, whose callbacks dismiss the dialog held in the dialog field and, on success,
 * refresh the owning fragment. The context is cast to BaseApiActivity for every loading, alert and
 * error dialog, so it must be one.
 */
package app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseApiActivity;
import com.prisavan.activities.MyCourseAvailableActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.bean.MyVIPCourseData;
import com.prisavan.fragments.AvailableCoursesFragment;
import com.prisavan.view.CircleNetworkImage;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.DebouncedClickListener;
import app.util.NetworkUtils2;
import app.util.VolleyHttpUtil;

public class MyCourseAdapter2 extends BaseAdapter {
    public Context context;
    public List<MyVIPCourseData.MyCourseListBean> courseList;
    /**
     * Holds the most recently built freeze dialog; its close buttons and both request callbacks
     * dismiss whatever this field refers to at that moment.
     */
    public Dialog dialog;
    /**
     * Only 1, 2 and 3 set text and a listener on the action button; any other value leaves the
     * row's button as inflated or as last bound.
     */
    public int type;
    /**
     * May be null, in which case a successful freeze or unfreeze shows its message but refreshes
     * nothing.
     */
    public AvailableCoursesFragment fragment;

    public MyCourseAdapter2(Context context, int type, AvailableCoursesFragment fragment) {
        this.context = context;
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        if (null == courseList) {
            return 0;
        } else {
            return courseList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return courseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            // Inflating against the parent with attachToRoot false applies the XML layout
            // parameters without adding the row to the list twice.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_course, parent, false);
            holder.itemTitle = (TextView) convertView.findViewById(R.id.itemTitle);//标题
            holder.itemType = (TextView) convertView.findViewById(R.id.itemType);
            holder.coverImage = (CircleNetworkImage) convertView.findViewById(R.id.order_image_niv);//图片
            holder.validityText = (TextView) convertView.findViewById(R.id.term_of_validity_tv);//时间
            holder.courseTitle = (TextView) convertView.findViewById(R.id.order_course_title);//课程名
            holder.actionButton = (TextView) convertView.findViewById(R.id.immediate_payment_tv);//右侧按钮
            holder.curStateText = (TextView) convertView.findViewById(R.id.id_first_success);//当前状态
            holder.rightStudyText = (TextView) convertView.findViewById(R.id.id_tv_right_study);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //判断课程名
        String courseName = "";
        // The course type is appended after a hyphen only when non-empty, so name "Math" with type
        // "Basic" shows "Math-Basic"; a null or empty type shows just the name.
        if (courseList.get(position).getCoursetype() != null && !courseList.get(position).getCoursetype().isEmpty()) {
            courseName = courseList.get(position).getCoursename() + "-" + courseList.get(position).getCoursetype();
        } else {
            courseName = courseList.get(position).getCoursename();
        }
        holder.courseTitle.setText(courseName);
        holder.validityText.setText(courseList.get(position).getExamStartTime());
        //加载图片
        loadCover(holder.coverImage, courseList.get(position).getCover(), courseList.get(position).getCoursename());
        //根据不同type 显示右侧按钮
        if (type == 1) {
            holder.actionButton.setVisibility(View.VISIBLE);
            // TextUtils.isEmpty treats null and "" alike, so either means no agreement exists yet
            // and the button leads to signing instead of freezing.
            if (TextUtils.isEmpty(courseList.get(position).getAgreementid())) {
                holder.rightStudyText.setVisibility(View.GONE);
                holder.actionButton.setText("签署协议");
                //跳转签署协议界面
                holder.actionButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                .putExtra("courseId", courseList.get(position).getCourseid())
                                .putExtra("from", false));
                    }
                });
            } else {
                holder.actionButton.setText("冻结课程");
                holder.actionButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // A fresh dialog is built on each click and stored in the field so the
                        // close buttons and the request callbacks can dismiss it.
                        dialog = buildFreezeDialog(courseList.get(position).getId(), courseList.get(position).getCourseid());
                        dialog.show();
                    }
                });
            }
        } else if (type == 2) {
            holder.rightStudyText.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText("申请重学");
            holder.actionButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The whole row bean goes to the next screen as JSON text, together with the
                    // flag "2".
                    context.startActivity(new Intent(context, MyCourseAvailableActivity.class)
                            .putExtra("vipData", new Gson().toJson(courseList.get(position)))
                            .putExtra("isFreeze", "2"));
                }
            });
        } else if (type == 3) {
            holder.rightStudyText.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText("解冻课程");
            holder.actionButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    ((BaseApiActivity) context).showTwoButtonAlert("提示", "确认解冻课程么？", "确认", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int which, View button) {
                            // Confirming sends the unfreeze request straight away; the cancel
                            // callback below does nothing, and the alert closing is left to the
                            // dialog itself.
                            freezeOrThawCourse(courseList.get(position).getId(), courseList.get(position).getCourseid());
                        }
                    }, "取消", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int i, View button) {
                        }
                    });
                }
            });
        }
        // The current-state text is shown only when non-empty; otherwise it is hidden so a
        // recycled row does not keep an earlier course's state.
        if (courseList.get(position).getCurState() != null && !courseList.get(position).getCurState().isEmpty()) {
            holder.curStateText.setVisibility(View.VISIBLE);
            holder.curStateText.setText(courseList.get(position).getCurState());
        } else {
            holder.curStateText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 建立dialog
     */
    public final Dialog buildFreezeDialog(String id, String courseId) {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        View root = LayoutInflater.from(context).inflate(R.layout.freeze_course_dialog, null);
        Window window = dialog.getWindow();
        // The window is anchored to the bottom, with decor padding removed and width set to match
        // parent, so the dialog spans the screen edge to edge as a bottom sheet.
        window.setGravity(Gravity.BOTTOM);
        // Requesting a window feature must come before content is set, and setContentView is only
        // called at the end of this method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        TextView btnCanelCouser = (TextView) root.findViewById(R.id.freeze_btn_cancel_course);
        // 关闭按钮操作的是当前保存的dialog
        root.findViewById(R.id.id_image_colse).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (MyCourseAdapter2.this.dialog != null && MyCourseAdapter2.this.dialog.isShowing()) {
                    MyCourseAdapter2.this.dialog.dismiss();
                }
            }
        });
        btnCanelCouser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyCourseAdapter2.this.dialog != null && MyCourseAdapter2.this.dialog.isShowing()) {
                    MyCourseAdapter2.this.dialog.dismiss();
                }
            }
        });
        TextView btnCourse = (TextView) root.findViewById(R.id.freeze_btn_course);
        btnCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no network is available, ensureNetwork shows its alert and the freeze
                // request is not sent.
                if (!ensureNetwork()) return;
                freezeOrThawCourse(id, courseId);
            }
        });
        dialog.setContentView(root);
        return dialog;
    }

    /**
     * 网络请求 冻结或解冻课程
     */
    public final void freezeOrThawCourse(String id, String courseId) {
        Map<String, String> params = new HashMap<>();
        // Only the account's uid and session id plus the record id and course id are sent; the
        // same endpoint and parameters serve both freezing and unfreezing.
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("id", id);
        params.put("courseid", courseId);
        ((BaseApiActivity)context).showLoading(true);
        // The context class name is passed as the request tag, and the two lambdas hand the
        // outcome to onFreezeResponse or onFreezeError.
        VolleyHttpUtil.sendPostRequest(context, context.getClass().getName(), App.baseUrl + "/myStudyCenter/freezeOrThawCourse", "【我的课程】冻结或者解冻课程", params,
                response -> onFreezeResponse(response),
                error -> onFreezeError(error));
    }
    private void onFreezeResponse(String response) {
        ((BaseApiActivity)context).dismissDialogs();
        try {
            JSONObject json = new JSONObject(response);
            // optInt returns 0 when errcode is absent, so a response with no errcode is handled as
            // a success.
            int errcode = json.optInt("errcode");
            // The freeze dialog is closed before any result is shown, whether errcode is zero or
            // not; if the response is not valid JSON, parsing throws first and the dialog stays
            // open.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (0 == errcode) {
                ((BaseApiActivity)context).showConfirmDialog(json.optString("errmsg"), new BaseDialog.ButtonCallback() {
                    @Override
                    public void onButtonClick(int which, View button) {
                        if (fragment != null) {
                            // The list is refreshed only after the user dismisses the success
                            // message.
                            fragment.onRefresh();
                        }
                    }
                });
            } else {
                // A non-zero errcode without an errmsg field shows nothing beyond closing the
                // loading indicator.
                if (json.has("errmsg")) {
                    ((BaseApiActivity)context).showErrorMessage(json.optString("errmsg"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onFreezeError(VolleyError error) {
        // On a network failure, the freeze dialog and the loading indicator are both closed before
        // the error toast appears.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ((BaseApiActivity)context).dismissDialogs();
        CustomToast.makeToast(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * 判断网络状态
     */
    public final boolean ensureNetwork() {
        // Returns false after showing an alert whose confirm button opens the system Settings
        // screen; the cancel callback does nothing.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            ((BaseApiActivity)context).showTwoButtonAlert(context.getString(R.string.app_alert), context.getString(R.string.app_no_network), context.getString(R.string.app_confirm), new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int which, View button) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    context.startActivity(intent);
                }
            }, context.getString(R.string.app_cancel), new BaseDialog.ButtonCallback() {
                @Override
                public void onButtonClick(int i, View button) {
                }
            });
            return false;
        }
        return true;
    }

    /**
     * 加载图片
     */
    public final void loadCover(CircleNetworkImage niv, String cover, String courseName) {
        // A non-empty cover URL is loaded through the shared image loader; a null or empty one
        // falls back to a local banner.
        if (cover != null && cover.length() > 0) {
            niv.setImageUrl(cover, App.imageLoader);
        } else {
            // The placeholder URL replaces any URL left from a recycled row's earlier bind before
            // a local banner is picked by keyword in the course name. The three high-frequency
            // keywords share one banner, and a name matching no keyword sets no local image.
            niv.setImageUrl("error", App.imageLoader);
            if (courseName.contains("章节课")) {
                niv.setImageResource(R.mipmap.chapter_banner);
            } else if (courseName.contains("升级题库")) {
                niv.setImageResource(R.mipmap.upgrade_banner);
            } else if (courseName.contains("考前押题")) {
                niv.setImageResource(R.mipmap.preexam_banner);
            } else if (courseName.contains("高频题库")) {
                niv.setImageResource(R.mipmap.high_banner);
            } else if (courseName.contains("高频易错")) {
                niv.setImageResource(R.mipmap.high_banner);
            } else if (courseName.contains("高频考点")) {
                niv.setImageResource(R.mipmap.high_banner);
            }
        }
    }

    /**
     * Keeps the caller's list reference and redraws every row; passing null empties the list
     * through getCount.
     */
    public void setCourseList(List<MyVIPCourseData.MyCourseListBean> courseList) {
        this.courseList = courseList;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public TextView itemTitle;//标题
        public TextView itemType;
        public CircleNetworkImage coverImage;//图片
        public TextView validityText;//时间
        public TextView courseTitle;//课程名
        public TextView actionButton;//右侧按钮
        public TextView curStateText;//当前状态
        public TextView rightStudyText;
    }
}
