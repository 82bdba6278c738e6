/*
 * Lets the user write a question of at most 300 characters, attach up to nine photos, and submit
 * it either as a new question under a chosen subject or as a follow-up to an existing one. A
 * non-empty questionId selects follow-up mode. In the other mode the subject list is loaded first,
 * and picking a subject triggers a permission check. The server's study state and module list
 * decide whether hasPermission becomes true, and the submit button is blocked until it does.
 * Photos are compressed and uploaded one by one on a background thread, and their returned URLs
 * are joined into an attachment field. Once the question is accepted, a success dialog appears,
 * and the screen closes after 1300 ms, returning the text, time and attachments in follow-up mode.
 */
package com.prisavan.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.bean.PoseExam;
import com.prisavan.photopicker.intent.PhotoPickerIntent;
import com.prisavan.photopicker.intent.PhotoPreviewIntent;
import com.prisavan.utils.TipAgreeDialogUtil;
import com.google.gson.Gson;

import app.adapter.SubjectAdapter;
import app.adapter.SubmitPicAdapter;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.filter.EmojiFilter;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.DensityUtil2;

import cn.talnono.R;

import com.prisavan.photopicker.PickMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Three request indexes tie the calls to their responses in handleApiResponse: 257 loads the
 * subject groups, 38184 checks permission, and 258 submits the question.
 */
public class SubmitQuestionsCopyActivity extends BaseApiActivity {

    public String courseName;

    /**
     * Filled only from the 257 response. It backs subjectAdapter, so the subject dialog cannot
     * open before that response arrives.
     */
    public ArrayList<PoseExam.ListBean> courseList;
    public SubjectAdapter subjectAdapter;

    public EditText editText;
    public GridView mgv;
    public TextView submitBtn, count, tvCourseName;

    /**
     * Request codes that onActivityResult uses to tell a picker result from a preview result. Both
     * lead into setPictureList.
     */
    public final int REQUEST_PIC = 10;
    public final int REQUEST_PREVIEW = 20;

    public final int MAX_TEXT = 500;
    /**
     * Photo limit passed to the picker and the adapter. pictureList can hold one more entry than
     * this because of the trailing "paizhao" entry.
     */
    public final int MAX_PIC = 9;

    /**
     * Comma-separated module ids from the permission response. checkStudyState looks for the id
     * "22" in it when the state is "2".
     */
    public String modules;

    /**
     * The last entry is always the "paizhao" sentinel, both in initViews and in setPictureList, so
     * the real photo count is size() - 1.
     */
    public ArrayList<String> pictureList; //待上传图片列表
    /**
     * Filled from the upload thread in the order the uploads succeed, and cleared at the start of
     * each submit.
     */
    public ArrayList<String> url_LIST = new ArrayList<>();// 已上传的图片路径
    /**
     * content and addTime are recorded when a submit succeeds. attachmentString caches the
     * "|"-joined URLs so that buildAttachmentString only builds it once per submit.
     */
    public String addTime, content, attachmentString;
    public SubmitPicAdapter submitPicAdapter;
    public PoseExam.ListBean listBean;
    /**
     * A non-empty questionId switches the screen to follow-up mode. categoryId is sent with the
     * subject, permission and purchase requests.
     */
    public String questionId, categoryId, orderGuid;
    public String selectedCourseId;
    /**
     * State code from the permission response. It stays empty until that response carries a
     * "state" key, and checkStudyState treats empty as an unexpected case.
     */
    public String studyState = "";// 用户学习状态

    /**
     * A value of 2 makes a follow-up go to addConversation. Any other value goes to
     * addQuestionDetails.
     */
    public int replyState;// 回复状态

    /**
     * Reset to false by every permission response. It only becomes true in checkStudyState when
     * the state is "2" and the modules include "22".
     */
    public boolean hasPermission;// 用户提问权限

    /**
     * Timestamp in milliseconds used to throttle the generic error toast to one per 2000 ms.
     */
    public long lastTime = 0;// 上次提示时间

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_submit_questions_copy);
        App.registerActivity(SubmitQuestionsCopyActivity.this);
        // The course-name view is looked up before initViews because initViews writes to it in
        // follow-up mode.
        tvCourseName = (TextView) findViewById(R.id.course_name_tv);
        parseIntent(getIntent());
        initViews();
    }

    /**
     * 解析intent传值
     */
    public final void parseIntent(Intent intent) {
        // If the intent or either App course object is missing, the method only shows a toast.
        // listBean then stays null, and doSubmitQuestion refuses to send.
        if (intent == null || App.getInstance().firstCourse == null || App.getInstance().homeSelectCourse == null) {// 异常情况
            showToast(R.string.unknown_error);
        } else {
            // A fresh bean carries the course id and name used by requestUserPower and
            // doSubmitQuestion until the user picks another subject.
            listBean = new PoseExam.ListBean();
            questionId = intent.getStringExtra("questionId");
            replyState = intent.getIntExtra("replyState", 0);

            selectedCourseId = intent.getStringExtra("courseId");//课程id
            categoryId = intent.getStringExtra("categoryid");//科目id
            courseName = intent.getStringExtra("courseName");//课程名称
            orderGuid = intent.getStringExtra("orderGuid");
            // An explicit courseId from the intent wins. Without one, the first course held by App
            // supplies both the id and the title.
            if (selectedCourseId != null && !TextUtils.isEmpty(selectedCourseId)) {
                listBean.setCourseid(selectedCourseId);
                listBean.setCourseName(courseName);
            } else {
                listBean.setCourseid(App.getInstance().firstCourse.getId());
                listBean.setCourseName(App.getInstance().firstCourse.getTitle());
            }
            // When no category comes with the intent, the home screen's selected course supplies
            // it.
            if (TextUtils.isEmpty(categoryId)) {
                categoryId = String.valueOf(App.getInstance().homeSelectCourse.getCategoryId());
            }
        }
    }

    /**
     * 输入字数限制
     */
    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
            // Deleting the excess text from inside this callback re-enters it with length 300,
            // which refreshes the counter. The outer call then finishes with setSelected(false).
            if (arg0.length() <= 300) {
                count.setText(arg0.length() + "/300");
                submitBtn.setSelected(true);
            } else {
                CustomToast.makeToast(context, "最多输入300字~", Toast.LENGTH_SHORT).show();
                arg0.delete(300, arg0.length());
                submitBtn.setSelected(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }
    };

    /**
     * The second half of this method is shared by both modes, and it must run before any click on
     * the grid. It builds pictureList with only the sentinel, so the grid starts with just the
     * camera entry.
     */
    public final void initViews() {
        TextView titleTv = findViewById(R.id.act_submit_title);
        // In follow-up mode the subject row and its divider are hidden, the course cannot change,
        // and the permission check runs right away. In new-question mode the check waits until a
        // subject is chosen.
        if (!TextUtils.isEmpty(questionId)) {
            titleTv.setText("继续追问");
            findViewById(R.id.linear).setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
            // Only an empty string falls back to the first course title. Any other value, null
            // included, is shown as it is.
            if (TextUtils.equals("", courseName)) {
                tvCourseName.setText(App.getInstance().firstCourse.getTitle());
            } else {
                tvCourseName.setText(courseName);
            }
            requestUserPower();
        } else {
            // New-question mode: the subject row opens the picker dialog, and the subject list is
            // requested so that the 257 response can build subjectAdapter.
            findViewById(R.id.linear).setOnClickListener(clickListener);
            loadQuestionGroups();//加载科目列表
        }
        editText = findViewById(R.id.describe_et);
        mgv = findViewById(R.id.pic_view_mgv);
        submitBtn = findViewById(R.id.submit_btn);
        count = findViewById(R.id.count);
        submitBtn.setOnClickListener(clickListener);
        editText.setOnClickListener(v -> onContentClick(v));
        // EmojiFilter replaces any earlier filters on this field. The 300-character limit is
        // enforced by textWatcher, not by a length filter.
        editText.setFilters(new InputFilter[]{new EmojiFilter()});//禁止输入emoji表情
        editText.addTextChangedListener(textWatcher);
        // The grid has two kinds of cells: the "paizhao" sentinel opens the photo picker, and any
        // other cell opens a preview at its position.
        mgv.setOnItemClickListener((parent, view, position, id) -> {
            String path = (String) parent.getItemAtPosition(position);
            if ("paizhao".equals(path)) {// 相机
                // Without camera permission, the user first sees an explanation dialog, and the
                // permission request with code 1 is only made from that dialog's callback.
                if (ContextCompat.checkSelfPermission(SubmitQuestionsCopyActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    new TipAgreeDialogUtil(SubmitQuestionsCopyActivity.this
                            , () -> {
                        // 申请相机权限
                        ActivityCompat.requestPermissions(SubmitQuestionsCopyActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                    })
                            .showDialog("2", "相机", "启动照相机设备的请求，用于拍摄实时照片更清晰准确的反馈您的问题。");
                } else {
                    // The size includes the sentinel, so with 8 photos (size 9) the picker opens,
                    // and with 9 photos (size 10) the limit toast is shown instead.
                    if (pictureList.size() < MAX_PIC + 1) {
                        PhotoPickerIntent intent = new PhotoPickerIntent(context);
                        intent.setSelectCountMode(PickMode.MULTI);//.SINGLE：单选。.MULTI：多选
                        intent.setShowCamera(true); // 是否显示相机
                        intent.setMaxSelectCount(MAX_PIC); // 选择数量最大值
                        // The current list is passed as the picker's starting selection, and the
                        // result later replaces pictureList entirely through setPictureList.
                        intent.setDefaultResult(pictureList);
                        startActivityForResult(intent, REQUEST_PIC);
                    } else {
                        showToastMessage("最多上传" + MAX_PIC + "张图片~");
                    }
                }

            } else {// 点击大图预览
                // Preview receives the whole list and the tapped position. Its returned list also
                // goes through setPictureList, so photos removed there are dropped.
                PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                intent.setCurrentItem(position);
                intent.setPhotos(pictureList);
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        });
        pictureList = new ArrayList<>();
        pictureList.add("paizhao");
        submitPicAdapter = new SubmitPicAdapter(context, pictureList, MAX_PIC);
        mgv.setAdapter(submitPicAdapter);
    }

    /**
     * Empty or null messages are ignored silently.
     */
    public final void showToastMessage(String msg) {
        if (!TextUtils.isEmpty(msg))
            CustomToast.makeToast(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 加载科目列表
     */
    public final void loadQuestionGroups() {
        // Session id and uid come from the stored account. The response is parsed under index 257
        // in handleApiResponse.
        Map<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("categoryid", categoryId);
        requestApiWithIndex(App.baseUrl + "/study/getQuestionListGroupbyCourse", "【新官网学习中心】获取提问列表科目分组", params, 257);
    }

    /**
     * 科目选择与提交点击
     */
    public View.OnClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.linear://选择科目
                    showCourseDialog();
                    break;
                case R.id.submit_btn:
                    String content = editText.getText().toString();
                    // Checks run in order: a subject must be shown, then permission must be
                    // granted, then text must be present. For example, a user with a subject but
                    // no permission sees the study-state dialog even if the text is empty.
                    if (tvCourseName.getText().toString().trim().isEmpty()) {
                        CustomToast.makeToast(context, "请选择您需要提问的科目", Toast.LENGTH_SHORT).show();
                    } else if (!hasPermission) {// 用户无提问权限时，按学习状态提示
                        checkStudyState();
                    } else if (TextUtils.isEmpty(content)) {// 判断用户是否输入内容，未输入提示用户
                        CustomToast.makeToast(context, "请输" + "入问题描述~", Toast.LENGTH_SHORT).show();
                    } else {
                        submitQuestion();
                    }
                    break;
            }
        }
    };

    /**
     * 点击输入框时显示光标
     */
    private void onContentClick(View view) {
        // Only makes the cursor visible. Nothing in this code hides it again.
        editText.setCursorVisible(true);
    }

    /**
     * 检查用户提问权限
     */
    public final void requestUserPower() {
        // Uses the course id from listBean, so it must run after parseIntent or a subject pick has
        // set that bean. orderGuid is sent only when present.
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("courseid", listBean.getCourseid());// 课程id
        params.put("categoryId", categoryId);// 科目id
        if (!TextUtils.isEmpty(orderGuid)) {
            params.put("orderGuid", orderGuid);
        }
        // Parsed under index 38184, which resets hasPermission and runs checkStudyState with the
        // new state.
        doRequest(App.baseUrl + "/myStudyCenter/checkUserPower", "【新官网学习中心】检查用户权限", params, 38184, false, true);
    }

    /**
     * 判断用户的学习状态
     */
    public final void checkStudyState() {
        // A missing state gets the same throttled toast as an unknown state. For example, taps at
        // 0 ms and 1500 ms show one toast, and a tap at 2500 ms shows another.
        if (studyState == null || studyState.isEmpty()) {
            if (System.currentTimeMillis() - lastTime > 2000) {
                CustomToast.makeToast(context, "异常情况，详情请咨询您的私人学习顾问", Toast.LENGTH_LONG).show();
                lastTime = System.currentTimeMillis();
            }

        } else {
            switch (studyState) {
                case "0":// 未购买
                    showNotPurchasedDialog();
                    break;
                case "1":// 未签约
                    showTwoButtonAlertCancelable(null,
                            "您还未签署相关协议，" + "\n" + "请签署后再来提问本课程内容"
                            , "立即签署"
                            , (which, view) -> gotoSignAgreement(which, view), "取消", null, true);
                    break;
                case "2":// 按开通的模块判断提问权限
                    // Example: "5,22" is split into "5" and "22" and grants permission, a single
                    // "22" grants it, and "122" or an empty string brings up the no-permission
                    // dialog.
                    if (modules != null && !modules.isEmpty()) {// 课程有权限，在权限列表中
                        // A string without a comma is compared as a single id, so "22" must match
                        // exactly.
                        if (modules.contains(",")) {
                            String[] mods = modules.split(",");
                            boolean hasQiuti = false;
                            for (int i = 0; i < mods.length; i++) {
                                if (mods[i].equals("22")) {
                                    hasQiuti = true;
                                    break;
                                }
                            }
                            if (hasQiuti) {
                                hasPermission = true;
                            } else {
                                showNoPermissionDialog();
                            }
                        } else {
                            if (modules.equals("22")) {
                                hasPermission = true;
                            } else {
                                showNoPermissionDialog();
                            }
                        }
                    } else {// 课程没有权限
                        showNoPermissionDialog();
                    }
                    break;
                case "3":// 课程已失效
                    showTwoButtonAlertCancelable(null,
                            "您课程已失效，无法提问本课程内容"
                            , "去购买"
                            , (which, view) -> openVipCoursesFromExpired(which, view), "暂不购买", null, true);
                    break;
                case "4":// 课程过期
                    showSimpleAlert("提示", "课程过期，无法提问本课程内容", "确定", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View v) {

                        }
                    });
                    break;
                case "5":// 课程已冻结
                    showSimpleAlert("提示", "课程已冻结，无法提问本课程内容", "确定", new BaseDialog.ButtonCallback() {
                        @Override
                        public void onButtonClick(int id, View v) {

                        }
                    });
                    break;
                // States "4", "5" and "13" only inform the user. States "0", "1" and "3" offer a
                // button that leads to purchase or signing.
                case "13":// 无提问权限
                    showNoPermissionDialog();
                    break;
                // Any other code, for example "7", gets the throttled generic toast, and
                // hasPermission stays false.
                default:
                    if ((System.currentTimeMillis() - lastTime) > 2000) {
                        lastTime = System.currentTimeMillis();
                        CustomToast.makeToast(context, "异常情况，详情请咨询您的私人学习顾问", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    /**
     * 用户未购买该课程
     */
    public final void showNotPurchasedDialog() {
        // The confirm button opens the VIP course list for the current category. The cancel button
        // has no callback.
        showTwoButtonAlertCancelable(null,
                "您尚未购买，无法提问本课程内容"
                , "去购买"
                , (which, view) -> openVipCourses(which, view), "暂不购买", null, true);
    }

    /**
     * 该课程无权限提问
     */
    public final void showNoPermissionDialog() {
        // Shown for state "13" and for state "2" when the module list lacks "22". The button
        // callback does nothing, so the dialog only closes.
        showSimpleAlert("提示", "该科目暂无提问权限", "确定", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int id, View v) {

            }
        });
    }

    /**
     * 去购买VIP
     */
    private void openVipCourses(int which, View view) {
        // The category, not the course, is passed under the key "CateID".
        context.startActivity(new Intent(context, VIPCoursesActivity.class)
                .putExtra("CateID", categoryId));
    }

    /**
     * 跳转签约
     */
    private void gotoSignAgreement(int which, View view) {
        // The signing screen gets the current course id and "from" set to false.
        context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                .putExtra("courseId", listBean.getCourseid())
                .putExtra("from", false));

    }

    /**
     * 课程失效去购买
     */
    private void openVipCoursesFromExpired(int which, View view) {
        // Goes to the same screen as openVipCourses. It is kept separate as the callback for the
        // expired-course dialog.
        context.startActivity(new Intent(context, VIPCoursesActivity.class)
                .putExtra("CateID", categoryId));
    }

    /**
     * 科目选择弹框
     */
    public final void showCourseDialog() {
        // The dialog needs subjectAdapter, which exists only after a non-empty 257 response.
        // Before that, only the error toast is shown.
        if (subjectAdapter != null && listBean != null) {
            // Passing "" for a null id lets the adapter mark no row instead of getting null.
            subjectAdapter.setSelectedCourseId(selectedCourseId == null ? "" : selectedCourseId);
            //新建Dialog并设置它的样式
            Dialog mDialog = new Dialog(context, R.style.dialog_style);
            //获取Dialog所在的窗体
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                //设置Dialog从窗体底部弹出
                dialogWindow.setGravity(Gravity.BOTTOM);

                // Sets the window to no title, transparent and without padding, so the inflated
                // layout alone decides how the bottom sheet looks.
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
                dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                //获得窗体的属性
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                //宽度铺满，高度包裹内容
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                //将属性设置给窗体
                dialogWindow.setAttributes(lp);
            }
            //将布局设置给Dialog
            View view = LayoutInflater.from(context).inflate(R.layout.layout_select_choice, null);
            view.findViewById(R.id.close_iv).setOnClickListener(v -> dismissDialog(mDialog, v));
            ListView cousreList = view.findViewById(R.id.listview);
            // More than 8 subjects pin the list height to 1400 dp, converted to pixels. Shorter
            // lists keep their layout height.
            if (courseList.size() > 8) {
                LinearLayout.LayoutParams pl = (LinearLayout.LayoutParams) cousreList.getLayoutParams();
                pl.height = DensityUtil2.dpToPx(context, 1400f);
                cousreList.setLayoutParams(pl);
            }
            cousreList.setAdapter(subjectAdapter);
            // Picking a subject replaces listBean and selectedCourseId. setCourseName then starts
            // a new permission check, so permission always follows the shown subject.
            cousreList.setOnItemClickListener((parent, view1, position, id) -> {
                listBean = subjectAdapter.getItem(position);
                selectedCourseId = listBean.getCourseid();
                setCourseName(listBean.getCourseName());
                mDialog.dismiss();
            });
            mDialog.setContentView(view);
            //显示Dialog
            mDialog.show();
        } else {
            showToast(R.string.unknown_error);
        }
    }

    /**
     * Static helper used by the dialog's close icon. The view argument is not read.
     */
    public static void dismissDialog(Dialog mDialog, View v) {
        mDialog.dismiss();
    }

    /**
     * 提交问题
     */
    public final void submitQuestion() {
        // pictureList always ends with the "paizhao" entry, so a size above 1 means at least one
        // real photo, e.g. size 3 means two photos.
        // Clearing the upload results and the joined string first keeps a second submit from
        // reusing URLs left over from an earlier attempt.
        url_LIST.clear();
        attachmentString = null;
        // Photos cause loading to be shown and the upload to run off the main thread, since
        // uploadImage makes blocking network calls. Without photos, the question is sent at once
        // with the text trimmed.
        if (pictureList.size() > 1) {
            setLoading(true);// 开始上传
            new Thread(() -> uploadImages(pictureList)).start();
        } else {
            doSubmitQuestion(editText.getText().toString().trim());
        }
    }

    /**
     * 设置问题的所属科目
     */
    public final void setCourseName(String str) {
        // The shown name and the permission check are updated together, so a subject change always
        // triggers a new check.
        tvCourseName.setText(str);
        requestUserPower();
    }

    @Override
    public void handleOtherMessage(Message msg) {
        // Message 258 is sent by the 258 response handler. The dialog is therefore built here
        // rather than inside the response parsing.
        switch (msg.what) {
            case 258:// 提问成功
                showSuccessDialog();
                break;
            default:
                super.handleOtherMessage(msg);
        }
    }

    /**
     * 提交成功 弹框提示语
     */
    public final void showSuccessDialog() {
        //新建Dialog并设置它的样式
        Dialog mDialog = new Dialog(context, R.style.dialog_style);
        //获取Dialog所在的窗体
        Window dialogWindow = mDialog.getWindow();
        // The window is centered and sized to its content. The rest follows the same setup as the
        // subject dialog.
        if (dialogWindow != null) {
            //设置Dialog居中显示
            dialogWindow.setGravity(Gravity.CENTER);

            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            //获得窗体的属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            //宽高包裹内容
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            //将属性设置给窗体
            dialogWindow.setAttributes(lp);
        }
        //将布局设置给Dialog
        mDialog.setContentView(LayoutInflater.from(context).inflate(R.layout.layout_toast_question, null));
        //显示Dialog
        if (context != null && App.isActivityRunning(SubmitQuestionsCopyActivity.class))
            mDialog.show();
        // The close is scheduled even when the dialog was not shown because the activity was not
        // running. The screen therefore finishes 1300 ms after success either way.
        messageHandler.postDelayed(() -> finishAfterSubmit(mDialog), 1300);
    }

    /**
     * 关闭弹框并结束当前页面
     */
    private void finishAfterSubmit(Dialog mDialog) {
        mDialog.dismiss();
        // Only follow-up mode returns data. The caller's own intent is reused with the text, local
        // submit time and "|"-joined attachment URLs added.
        if (!TextUtils.isEmpty(questionId)) {
            setResult(Activity.RESULT_OK, getIntent()
                    .putExtra("content", content)
                    .putExtra("addTime", addTime)
                    .putExtra("attachment", buildAttachmentString()));
        }

        finish();
    }

    @Override
    public void handleApiResponse(String response, int requestIndex) throws Exception {
        // Every response is parsed as a JSON object before dispatch. A body that is not valid JSON
        // throws from here.
        JSONObject object = new JSONObject(response);
        switch (requestIndex) {
            // Any parsed 258 response counts as success. The local time is stored for
            // finishAfterSubmit, and the dialog goes through the message handler.
            case 258:
                addTime = AppUtils.nowDateTime();
                messageHandler.sendEmptyMessage(258);
                break;
            case 38184:// 验证用户权限返回
                // A response without "state" leaves the previous state, modules and hasPermission
                // unchanged.
                if (!object.has("state"))
                    break;
                studyState = object.optString("state");
                modules = object.optString("modules");
                // Permission is cleared before the check, so a failed re-check after a subject
                // change cannot keep an earlier grant.
                hasPermission = false;
                checkStudyState();
                break;
            case 257:
                // Gson maps the whole response into PoseExam. The list of course beans becomes
                // courseList and the dialog adapter.
                PoseExam groupBean = new Gson().fromJson(object.toString(), PoseExam.class);
                if (groupBean != null) {
                    courseList = new ArrayList<>();
                    courseList.addAll(groupBean.getList());
                    if (courseList != null && courseList.size() > 0) {
                        subjectAdapter = new SubjectAdapter(courseList);
                        // If the preselected course id appears in the list, that bean is adopted
                        // and the permission check starts. The early return skips the remaining
                        // rows. Without a match, no subject is shown yet, so the user must pick
                        // one.
                        if (selectedCourseId != null && !selectedCourseId.isEmpty()) {
                            for (int i = 0; i < courseList.size(); i++) {
                                if (courseList.get(i).getCourseid().equals(selectedCourseId)) {
                                    listBean = courseList.get(i);
                                    selectedCourseId = listBean.getCourseid();
                                    setCourseName(listBean.getCourseName());
                                    return;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                super.handleApiResponse(response, requestIndex);
        }
    }

    /**
     * 提交问题内容
     *
     * @param content
     */
    public final void doSubmitQuestion(String content) {
        // Guards the null listBean that parseIntent leaves when its inputs are missing.
        if (listBean == null) {
            showToast(R.string.unknown_error);
            return;
        }
        // Stored so finishAfterSubmit can return exactly the text that was sent.
        this.content = content;
        Map<String, String> params = new HashMap<>(8);
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        // Three endpoints: a reply to the teacher when replyState is 2, added details for other
        // follow-ups, and a new question without questionId. Each one uses its own key names for
        // the text and attachment.
        if (!TextUtils.isEmpty(questionId)) {
            params.put("orderid", questionId);
            if (replyState == 2) {
                params.put("content", content);
                // The call to buildAttachmentString also fills attachmentString, which is why the
                // next line can read the field directly. With no uploaded URLs, both are empty and
                // no attachment key is sent.
                if (!TextUtils.isEmpty(buildAttachmentString()))
                    params.put("reply_attachment", attachmentString);
                requestApiWithIndex(App.baseUrl + "/study/addConversation",
                        "【新官网学习中心】提问回复老师",
                        params, 258);
                return;
            } else {
                params.put("addDetails", content);
                if (!TextUtils.isEmpty(buildAttachmentString()))
                    params.put("replyAttachment", attachmentString);
                requestApiWithIndex(App.baseUrl + "/study/addQuestionDetails",
                        "【新官网学习中心】提问补充问题详情",
                        params, 258);
            }

        } else {
            // A new question carries the category and the course picked in the dialog or taken
            // from the intent.
            params.put("content", content);
            params.put("categoryid", categoryId);
            params.put("courseid", listBean.getCourseid());
            if (!TextUtils.isEmpty(buildAttachmentString()))
                params.put("problem_attachment", attachmentString);
            requestApiWithIndex(App.baseUrl + "/study/addQuestion",
                    "【新官网学习中心】新增提问",
                    params, 258);
        }
    }

    /**
     * 逐张上传问题图片
     */
    public final void uploadImages(ArrayList<String> list) {
        // Photos are uploaded one at a time, in list order, on the calling background thread. The
        // loop stops at the sentinel, so it is never decoded.
        for (int i = 0; i < list.size(); i++) {
            String path = list.get(i);
            if (TextUtils.equals("paizhao", path)) {
                break;
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // A file that cannot be decoded gives null bytes, which uploadImage reports as a
                // read failure for that position. That upload is skipped, so the URL count never
                // reaches the photo count.
                byte[] imageByte = bitmap == null ? null : compressBitmap(bitmap, path, i);
                uploadImage(imageByte, i);
            }
        }
    }

    /**
     * 拼接已上传的图片地址，以 | 分隔
     *
     * @return
     */
    public final String buildAttachmentString() {
        // Example: URLs ["a", "b", "c"] become "a|b|c", and a single URL has no separator. The
        // cached string is rebuilt only after submitQuestion sets it to null.
        if (url_LIST == null)
            return "";
        // With no URLs and no cached value, the null field is returned. Callers test it with
        // TextUtils.isEmpty.
        if (TextUtils.isEmpty(attachmentString) && url_LIST.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < url_LIST.size(); i++) {
                sb.append(url_LIST.get(i));
                if (i != url_LIST.size() - 1)
                    sb.append("|");
            }
            attachmentString = sb.toString();
        }
        return attachmentString;
    }

    /**
     * Quality depends on the file's byte size: below 1040001 it is 100, up to 2080000 it is 50, up
     * to 5240000 it is 40, up to 10480000 it is 20, and above that 10. For example, a 3000000-byte
     * photo is encoded at quality 40. A missing file reports length 0 and gets quality 100.
     */
    public byte[] compressBitmap(Bitmap bitmap, String iconUrl, int position) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        File file = new File(iconUrl);
        long size = file.length();
        if (size < 1040001L) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩，质量100
        } else if (size < 2080001L && size > 1040000L) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 质量压缩，质量50
        } else if (size > 2080000L && size < 5240001L) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);// 质量压缩，质量40
        } else if (size > 5240000L && size < 10480001L) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);// 质量压缩，质量20
        } else if (size > 10480000L) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);// 质量压缩，质量10
        }

        // Closing a ByteArrayOutputStream keeps its buffer, so toByteArray still returns the
        // encoded bytes.
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picker or preview results leave pictureList as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PREVIEW:
                    setPictureList(data.getStringArrayListExtra("preview_result"));
                    break;
                case REQUEST_PIC:
                    setPictureList(data.getStringArrayListExtra("select_result"));
                    break;
            }
        }
    }

    /**
     * 设置图片数据
     */
    public final void setPictureList(ArrayList<String> list) {
        // The contents are replaced rather than merged, because both the picker and the preview
        // return the full current selection.
        if (pictureList == null) {
            pictureList = new ArrayList<>(list);
        } else {
            pictureList.clear();
            pictureList.addAll(list);
        }
        // The sentinel is added back at the end, so the camera cell stays last and size() - 1
        // still counts the real photos.
        pictureList.add("paizhao");
        if (submitPicAdapter == null) {
            submitPicAdapter = new SubmitPicAdapter(context, pictureList, MAX_PIC);
        } else {
            submitPicAdapter.setPictures(pictureList);
        }
    }

    /**
     * 上传单张图片
     *
     * @param imageByte 图片二进制
     * @param index     第几张
     */
    public void uploadImage(byte[] imageByte, final int index) {

        // Called from the upload thread, so every UI reaction is posted to the main thread. The
        // toast numbers photos from 1, for example index 0 shows as photo 1.
        if (imageByte == null) {
            AppLog.logError(className, "数据错误：imageByte 为空---------");
            messageHandler.post(() -> showReadFailed(index));
            return;
        }

        try {
            String url = App.baseUrl + "/study/uploadImg";

            // Each call makes its own OkHttpClient and sends a multipart form with the session id,
            // the uid and the JPEG bytes under the field "file".
            OkHttpClient mOkHttpClient = new OkHttpClient();
            RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), imageByte);
            MultipartBody req = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sessionid", App.loadAccount(context).getSessionid())
                    .addFormDataPart("uid", App.loadAccount(context).getUid())
                    .addFormDataPart("file", "image", body)
                    .build();
            AppLog.info("VolleyHttpUtil", "Request URL:" + url + "  params:{uid:" + App.loadAccount(context).getUid() + "}");
            Request request = new Request.Builder().url(url).post(req).build();

            // execute() blocks until the server answers, which is why the loop in uploadImages has
            // to run off the main thread.
            Response response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                AppLog.info("VolleyHttpUtil", "Response：" + result);
                // An empty body or a nonzero "error" value is reported as a failed upload. The URL
                // count then stays short, and the question is not submitted.
                if (result.length() > 0) {
                    JSONObject jsonObject = new JSONObject(result);
                    String errmsg = jsonObject.optString("errmsg");
                    if (jsonObject.optInt("error") == 0) {
                        String url_str = jsonObject.optString("url");
                        if (!TextUtils.isEmpty(url_str)) {
                            url_LIST.add(url_str);
                        }
                        // The submit is triggered only when the URL count equals the photo count.
                        // For example, with 3 photos it fires after the third URL arrives, and a
                        // success that returns no URL keeps it from firing.
                        if ((pictureList.size() - 1) == url_LIST.size()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onUploadsFinished();
                                }
                            });
                        }
                    } else {
                        AppLog.logError(className, "图片上传失败：" + errmsg);
                        messageHandler.post(() -> onUploadFailed());
                    }
                } else {
                    messageHandler.post(() -> onUploadFailed());
                }
            } else {
                // A status outside the 2xx range closes the response and clears loading through
                // onUploadFailed.
                AppLog.logError(className, "post返回码 code<200 || code>=300 --------------");
                response.close();
                messageHandler.post(() -> onUploadFailed());
            }
        } catch (Exception e) {
            // Network and JSON exceptions only show the failure toast. Unlike onUploadFailed, this
            // path does not clear loading.
            messageHandler.post(() -> showUploadFailed());
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread once the upload count matches. The text is sent untrimmed, with each
     * ASCII "+" replaced by a full-width "＋".
     */
    public final void onUploadsFinished() {
        // A list with only the sentinel means no photos, so any leftover URLs are dropped and the
        // 0 == 0 check below sends the question.
        if (pictureList.size() == 1) {
            url_LIST.clear();
        }
        if ((pictureList.size() - 1) == url_LIST.size()) {
            doSubmitQuestion(editText.getText().toString().replace("+", "＋"));
        } else if (pictureList.size() == MAX_PIC && url_LIST.size() == MAX_PIC) {
            doSubmitQuestion(editText.getText().toString().replace("+", "＋"));
        } else {
            // Any other count mismatch just tells the user that uploads are still in progress.
            CustomToast.makeToast(context, "正在上传图片，\n请稍后......", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown when a photo file could not be decoded, numbered from 1.
     */
    private void showReadFailed(int i) {
        CustomToast.makeToast(context, "第" + (i + 1) + "张图片读取失败~", Toast.LENGTH_SHORT).show();
    }

    private void showUploadFailed() {
        CustomToast.makeToast(context, "图片上传失败~", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears loading before the toast so the user can try submitting again.
     */
    private void onUploadFailed() {
        setLoading(false);
        showUploadFailed();
    }

}
