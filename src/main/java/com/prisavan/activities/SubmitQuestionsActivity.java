/*
 * Lets a user post a new question about a course, or add to an existing question (follow-up mode,
 * when a question id arrives in the intent). Start-up reads the intent, and in new-question mode
 * it loads the course list so the user can pick a course. On submit the code first checks the
 * course purchase through the API. If the course is bought, it uploads the picked pictures one by
 * one on a background thread, joins the returned URLs with "|" and posts the question to one of
 * three endpoints. API results come back through handleApiResponse, which stores fields and then
 * sends messages that handleOtherMessage handles. A success dialog then closes the screen.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.App;
import com.prisavan.bean.PoseExam;
import com.prisavan.photopicker.intent.PhotoPickerIntent;
import com.prisavan.photopicker.intent.PhotoPreviewIntent;
import com.prisavan.utils.TipAgreeDialogUtil;
import com.google.gson.Gson;

import app.adapter.SubjectAdapter;
import app.adapter.SubmitImageAdapter;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.filter.EmojiFilter;
import app.ui.CustomToast;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DebouncedClickListener;
import app.util.DensityUtil2;
import app.util.InputMethodHelper;

import com.prisavan.photopicker.PickMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class SubmitQuestionsActivity extends BaseApiActivity {

    /**
     * Request indices passed to the API helpers; each one comes back as the index in
     * handleApiResponse and again as the message code in handleOtherMessage.
     */
    private static final int SUCCESS = 258, SUCCESS_ISBUY = 263,SUCCESS_COURSE = 257;
    public EditText describeEdit;
    public GridView pictureGrid;
    public SubmitImageAdapter pictureAdapter;
    public TextView submitButton,courseNameView;
    public ArrayList<String> pictureList;
    public ArrayList<PoseExam.ListBean> courseList;
    public SubjectAdapter courseAdapter;
    /**
     * Request codes for the picker and preview screens, matched in onActivityResult.
     */
    public final int requestCodePick = 10, requestCodePreview = 20;
    /**
     * Limits on description length and picture count; the picture grid also reserves one extra
     * placeholder entry for the add button.
     */
    public final int maxTextLength = 500,maxPictureCount = 9;
    /**
     * questionId non-empty means follow-up mode; content, addTime and attachmentUrls are kept so
     * dismissAndFinish can return them to the caller.
     */
    public String questionId, categoryId, addTime,content,attachmentUrls,isBuy;
    public PoseExam.ListBean selectedCourse;
    /**
     * URLs returned by the upload endpoint, filled from the upload thread in the order uploads
     * finish.
     */
    public ArrayList<String> uploadedUrlsList = new ArrayList<>();
    /**
     * Read from the intent; the value 2 sends a follow-up to the conversation endpoint instead of
     * the details endpoint.
     */
    public int replyState;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_submit_questions);
        App.registerActivity(this);
        // Intent extras must be read before initViews, because the title and course row depend on
        // questionId and loadQuestionGroups needs categoryId.
        readIntentExtras(getIntent());
        initViews();
    }

    /**
     * 获取intent 中的内容
     */
    public final void readIntentExtras(Intent intent) {
        // If any of these is missing, selectedCourse stays null; submit and the course dialog
        // check for null and show an error instead of crashing.
        if (intent == null || App.getInstance().currentCourse == null || App.getInstance().homeSelectCourse == null) {
            showToast(R.string.unknown_error);
            return;
        }
        selectedCourse = new PoseExam.ListBean();
        questionId = intent.getStringExtra("questionId");
        replyState = intent.getIntExtra("replyState", 0);
        String courseId = intent.getStringExtra("courseId");

        // When the intent gives a course id, no name is set here; the name is filled in later,
        // when the loaded course list contains a matching id.
        if (TextUtils.isEmpty(courseId)) {
            courseId = App.getInstance().currentCourse.getId();
            selectedCourse.setCourseName(App.getInstance().currentCourse.getTitle());
        }
        selectedCourse.setCourseid(courseId);
        categoryId = intent.getStringExtra("categoryid");
        if (TextUtils.isEmpty(categoryId)) {
            categoryId = String.valueOf(App.getInstance().homeSelectCourse.getCategoryId());
        }
    }

    /**
     * init views
     */
    public final void initViews() {
        courseNameView = findViewById(R.id.course_name_tv);
        TextView activitySubmitTitleTv = findViewById(R.id.act_submit_title);
        // Follow-up mode keeps the question's course, so the course picker row and its divider are
        // hidden and no course list is loaded.
        if (!TextUtils.isEmpty(questionId)) {
            activitySubmitTitleTv.setText("继续留言");
            findViewById(R.id.linear).setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
        }else {
            courseNameView.setOnClickListener(clickListener);
            loadQuestionGroups();
        }

        describeEdit = findViewById(R.id.describe_et);
        pictureGrid = findViewById(R.id.pic_view_mgv);
        submitButton = findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(clickListener);
        describeEdit.setOnClickListener(this::onDescribeClick);
        // The emoji filter is applied to each edit before the text watcher sees it.
        describeEdit.setFilters(new InputFilter[]{new EmojiFilter()});
        describeEdit.addTextChangedListener(textWatcher);

        pictureGrid.setOnItemClickListener(this::onPictureGridItemClick);
        pictureList = new ArrayList<>();
        // Placeholder that the adapter shows as the add-picture cell; it stays at the end of
        // pictureList, so the real picture count is size() - 1.
        pictureList.add("paizhao");
        pictureAdapter = new SubmitImageAdapter(context, pictureList, maxPictureCount);
        pictureGrid.setAdapter(pictureAdapter);
    }

    /**
     * 点击描述框时，显示光标
     */
    private void onDescribeClick(View View) {
        describeEdit.setCursorVisible(true);
    }

    /**
     * 输入框内容监听
     */
    public TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selected state marks the submit button active only while the description is
            // non-empty.
            if (s.length() > 0) {
                submitButton.setSelected(true);
                // The length cap is applied only while the keyboard is active. Cutting the text
                // with replace changes the Editable, so this method runs again with the length at
                // exactly 500 and shows the toast a second time.
                if (InputMethodHelper.isKeyboardActive(context, describeEdit) && s.length() >= maxTextLength) {
                    CustomToast.makeToast(context, "最多输入"+maxTextLength+"字~", Toast.LENGTH_SHORT).show();
                    s.replace(maxTextLength, s.length(), "");
                }
            } else {
                submitButton.setSelected(false);
            }
        }
    };

    public DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {

            switch (v.getId()) {
                case R.id.submit_btn:
                    // The description must not be empty; otherwise the purchase check starts, and
                    // its result drives the upload and submit.
                    if (TextUtils.isEmpty(describeEdit.getText().toString())) {
                        CustomToast.makeToast(context, "请输入问题描述~", Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        checkCoursePurchased();
                    }
                   break;

                case R.id.course_name_tv:
                    showCourseDialog();
                    break;
            }
        }
    };

    /**
     * Submit a new question, or a follow-up to an existing one
     */
    public final void submitQuestion(String content) {
        // Chooses the endpoint from the mode. A follow-up with replyState 2 posts to
        // addConversation using "content", any other follow-up posts to addQuestionDetails using
        // "addDetails", and a new question posts to addQuestion with the category and course. The
        // attachment key changes with the endpoint too.
        if (selectedCourse == null) {
            showToast(R.string.unknown_error);
            return;
        }
        // Stored so dismissAndFinish can return the exact text sent.
        this.content=content;
        HashMap<String, String> params = new HashMap<>(8);
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        if (!TextUtils.isEmpty(questionId)) {
            params.put("orderid", questionId);
            if (2 == replyState) {
                params.put("content", content);
                // joinAttachmentUrls builds and caches attachmentUrls as a side effect, so the put
                // that follows reads the field rather than calling it again.
                if (!TextUtils.isEmpty(joinAttachmentUrls())) {
                    params.put("reply_attachment", attachmentUrls);
                }
                requestApiWithIndex(App.serverUrl + "/study/addConversation", "【新官网学习中心】提问回复老师", params, SUCCESS);
            } else {
                params.put("addDetails", content);
                if (!TextUtils.isEmpty(joinAttachmentUrls())) {
                    params.put("replyAttachment", attachmentUrls);
                }
                requestApiWithIndex(App.serverUrl + "/study/addQuestionDetails", "【新官网学习中心】提问补充问题详情", params, SUCCESS);
            }
        } else {
            params.put("content", content);
            params.put("categoryid", categoryId);
            params.put("courseid", selectedCourse.getCourseid());
            if (!TextUtils.isEmpty(joinAttachmentUrls())) {
                params.put("problem_attachment", attachmentUrls);
            }
            requestApiWithIndex(App.serverUrl + "/study/addQuestion", "【新官网学习中心】新增提问", params, SUCCESS);
        }

    }

    @Override
    public void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS:
                showSuccessDialog();
                break;

            case SUCCESS_ISBUY:
                // The server sends isBuy "1" for a bought course. pictureList of size 1 holds only
                // the placeholder, so the text is sent at once; otherwise the URL list is cleared
                // and the uploads run off the main thread, because uploadImage makes blocking
                // network calls.
                if ("1".equals(isBuy)) {
                    if (pictureList.size() > 1) {
                        showLoading(true);
                        uploadedUrlsList.clear();
                        new Thread(this::uploadAllPictures).start();
                    } else {
                        submitQuestion(describeEdit.getText().toString().trim());
                    }
                }else {
                    showPurchaseDialog();
                }


                break;

            case SUCCESS_COURSE:
                // Runs after the course list loads and finds the entry whose id equals
                // selectedCourse's, so a course passed by id in the intent gets its display name.
                for (int i = 0; i < courseList.size(); i++) {
                    if (selectedCourse != null) {
                        if (courseList.get(i).getCourseid().equals(selectedCourse.getCourseid())) {
                            selectedCourse.setCourseName(courseList.get(i).getCourseName());
                            setCourseName(selectedCourse.getCourseName());
                            break;
                        }
                    }
                }

                break;


            default:
                super.handleOtherMessage(msg);
                break;
        }

    }

    public final void showPurchaseDialog() {
        showTwoButtonAlertCancelable(null, "您尚未购买，无法提问本课程内容", "去购买", this::goToVipCourses, "暂不购买",
                null, true);
    }

    /**
     * The category id goes along so the purchase screen can open on the category of the course
     * being asked about.
     */
    private void goToVipCourses(int which, View view) {
        context.startActivity(new Intent(context, VIPCoursesActivity.class).putExtra("CateID", categoryId));
    }

    private void uploadAllPictures() {
        uploadPictures(pictureList);

    }

    /**
     * 上传所有图片
     */
    public final void uploadPictures(ArrayList<String> list) {

        for (int i = 0; i < list.size(); i++) {
            String filePath = list.get(i);
            // The placeholder is always last in the list, so reaching it ends the loop over the
            // real pictures.
            if (TextUtils.equals("paizhao", filePath)) {
                break;
            }
            // Each picture is decoded, compressed and uploaded before the next one starts, on the
            // same thread.
            byte[] imageByte = compressBitmap(BitmapFactory.decodeFile(filePath), filePath, i);
            uploadImage(imageByte, i);

        }
    }

    /**
     * 将字符串数组转换为用 | 链接
     */
    public final String joinAttachmentUrls() {
        // The joined string is built only once: after attachmentUrls holds a value, later calls
        // return it unchanged even if the list grows. For example, URLs ["a", "b"] give "a|b".
        if (uploadedUrlsList == null) {
            return "";
        }
        if (TextUtils.isEmpty(attachmentUrls) && uploadedUrlsList.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < uploadedUrlsList.size(); i++) {
                builder.append(uploadedUrlsList.get(i));
                if (i != uploadedUrlsList.size() - 1) {
                    builder.append("|");
                }
            }

            attachmentUrls = builder.toString();

        }
        return attachmentUrls;
    }

    /**
     * 压缩bitmap位图
     */
    public byte[] compressBitmap(Bitmap bitmap, String filepath, int sn) {
        // Quality goes down as the file on disk gets bigger. A 1,500,000-byte file falls in the
        // second band and is encoded at JPEG quality 50; anything below 1,040,001 bytes is kept at
        // 100.
        int quality;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        File picture_file = new File(filepath);
        //求出文件长度
        long file_length = picture_file.length();

        //根据不同范围来压缩图片,采取不同的压缩比例
        if (file_length < 1040001L) {
            quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        } else if (file_length < 2080001L && file_length > 1040000L) {
            quality = 50;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        } else if (file_length > 2080000L && file_length < 5240001L) {
            quality = 40;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        } else if (file_length > 5240000L && file_length < 10480001L) {
            quality = 20;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        } else if (file_length > 10480000L) {
            // In this band the bitmap is never compressed, so the stream stays empty and an empty
            // array is returned after the error message.
            showErrorMessage("选择的第" + (sn + 1) + "张图片过大，无法上传，请重新选择！");

        }
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // toByteArray still works after close, since closing a ByteArrayOutputStream has no effect
        // on its buffer.
        return baos.toByteArray();
    }

    /**
     * Upload pictures and get the returned picture address, which is used for on-site submission.When the quantity is equal to the list's, the on-site submission is triggered.
     */
    public void uploadImage(byte[] imageByte, final int sn) {
        // A null array comes back to the caller here; the toast is posted to the handler because
        // this method runs on the upload thread.
        if (imageByte == null) {
            AppLog.logError(className, "数据错误：imageByte 为空---------");
            messageHandler.post(() -> showPictureReadError(sn));
            return;
        }
        try {
            String url = App.serverUrl + "/study/uploadImg";
            OkHttpClient client = new OkHttpClient();

            // The image goes as a multipart form part named "file", with the session id and uid as
            // plain form fields.
            RequestBody rBody = RequestBody.create(MediaType.parse("image/jpeg"), imageByte);
            MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("sessionid", App.loadAccount(context).getSessionid())
                    .addFormDataPart("uid", App.loadAccount(context).getUid())
                    .addFormDataPart("file", "image", rBody).build();
            final Request realRequest = new Request.Builder().url(url).post(requestBody).build();
            // The session id is masked in the log; only the uid is written out.
            AppLog.info("VolleyHttpUtil", "Request URL:" + url+"  params:{sessionid:***,uid:"+App.loadAccount(context).getUid()+"}");
            //执行请求操作
            Call call = client.newCall(realRequest);
            // execute() blocks until the response arrives, which is why uploads run on a worker
            // thread.
            Response response = call.execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                AppLog.info("VolleyHttpUtil", "Response："+result);
                if (result.length() > 0) {
                    JSONObject object = new JSONObject(result);
                    String errmsg = object.optString("errmsg");
                    int error = object.optInt("error");
                    // The server reports success with error 0 and the new picture's address in
                    // "url"; any other code is only logged.
                    if (error == 0) {//上传图片成功
                        String usUrl = object.optString("url");
                        if (!TextUtils.isEmpty(usUrl)) {
                            uploadedUrlsList.add(usUrl);
                        }
                        // Submission starts when every real picture has a URL. With two pictures,
                        // pictureList is [p1, p2, placeholder], size 3, so the second stored URL
                        // makes 3 - 1 == 2 and calls submitAfterUploads.
                        if (pictureList.size()-1 == uploadedUrlsList.size()) {//上传图片成功，就调用提问方法
                            submitAfterUploads();
                        }
                    } else {
                        AppLog.logError(className, "图片上传失败：" + errmsg);
                    }
                }
            } else {
                AppLog.logError(className, "post返回码 code<200 || code>=300 --------------");
            }
        } catch (Exception e) {
            // Any network or JSON error shows a toast on the main thread; no retry is attempted
            // here.
            messageHandler.post(this::showUploadError);
            e.printStackTrace();
        }

    }

    public final void submitAfterUploads() {
        // A list with only the placeholder means no pictures, so any leftover URLs are dropped and
        // the check below compares 0 with 0 and submits.
        if (pictureList.size() == 1) {
            uploadedUrlsList.clear();
        }
        if (pictureList.size() -1== uploadedUrlsList.size()) {
            // On this path "+" in the description is replaced by the full-width plus sign, and the
            // text is not trimmed.
            submitQuestion(describeEdit.getText().toString().replace("+", "＋"));
        } else {
            // The second test passes only when pictureList and the URL list both hold
            // maxPictureCount entries; in every other case a please-wait toast is shown and
            // nothing is sent.
            if (pictureList.size() == maxPictureCount && uploadedUrlsList.size() == maxPictureCount) {
                submitQuestion(describeEdit.getText().toString().replace("+", "＋"));
            } else {
                CustomToast.makeToast(context, "正在上传图片，\n请稍后......", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showPictureReadError(int sn) {
        CustomToast.makeToast(context, "第" + (sn + 1) + "张图片读取失败~", Toast.LENGTH_SHORT).show();
    }

    /**
     *  Picture uploading is defeated
     */
    private void showUploadError() {
        CustomToast.makeToast(context, "图片上传失败~", Toast.LENGTH_SHORT).show();
    }

    /**
     * handle selected pictures or preview
     */
    private void onPictureGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        String buttonType = (String) parent.getItemAtPosition(position);

        if ("paizhao".equals(buttonType)) {
            // Tapping the placeholder first needs camera permission; without it, an explanatory
            // dialog is shown and the permission request (request code 1) starts only from that
            // dialog's callback.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                new TipAgreeDialogUtil(this, () -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1)).showDialog("2", "相机", "启动照相机设备的请求，用于拍摄实时照片更清晰准确的反馈您的问题。");
                return;
            }

            // A size below 10 means at most 9 real pictures plus the placeholder.
            if (pictureList.size() < 10) {
                PhotoPickerIntent intent = new PhotoPickerIntent(context);
                intent.setSelectCountMode(PickMode.MULTI);
                intent.setShowCamera(true);
                intent.setMaxSelectCount(9);
                // The current list is handed to the picker as its starting selection, so the
                // picker can return the full set rather than only new picks.
                intent.setDefaultResult(pictureList);
                startActivityForResult(intent, requestCodePick);
            } else {
                showShortToast("最多上传9张图片~");
            }
        } else {
            // Tapping a real picture opens the preview at that position with the whole list; the
            // preview can return a changed list.
            PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
            intent.setCurrentItem(position);
            intent.setPhotos(pictureList);
            startActivityForResult(intent, requestCodePreview);
        }
    }

    /**
     * set selected pictures
     */
    public final void setPictureList(ArrayList<String> list) {
        // The incoming list replaces the current pictures, and the placeholder is appended again
        // so it stays last.
        if (pictureList == null) {
            pictureList = new ArrayList<>(list);
        } else {
            pictureList.clear();
            pictureList.addAll(list);
        }
        pictureList.add("paizhao");
        if (pictureAdapter == null) {
            pictureAdapter = new SubmitImageAdapter(context, pictureList, maxPictureCount);
        } else {
            pictureAdapter.updateImages(pictureList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both screens return the full new picture list under their own extra key; cancelled
        // results leave pictureList unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case requestCodePick:
                    setPictureList(data.getStringArrayListExtra("select_result"));
                    break;
                case requestCodePreview:
                    setPictureList(data.getStringArrayListExtra("preview_result"));
                    break;
                default:
                    break;
            }
        }
    }

    public final void checkCoursePurchased() {
        if (selectedCourse == null) {
            showToast(R.string.unknown_error);
            return;
        }
        // The purchase check uses the currently selected course, which may have been changed in
        // the course dialog.
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("categoryid", categoryId);
        params.put("courseid", selectedCourse.getCourseid());
        // The answer is stored in isBuy by handleApiResponse and then handled under SUCCESS_ISBUY
        // in handleOtherMessage.
        doRequest(App.serverUrl + "/study/isBuyCourse", "【新官网学习中心】判断是否购买课程", params, SUCCESS_ISBUY, false, true);

    }
    public final void loadQuestionGroups() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("uid", App.loadAccount(context).getUid());
        params.put("categoryid", categoryId);
        requestApiWithIndex(App.serverUrl + "/study/getQuestionListGroupbyCourse", "【新官网学习中心】获取提问列表科目分组", params, SUCCESS_COURSE);

    }

    @Override
    public void handleApiResponse(String result, int index) throws Exception {
        JSONObject jsonObject = new JSONObject(result);
        switch (index) {
            case SUCCESS_COURSE:
                // The whole response is parsed into PoseExam; the adapter and the main-thread
                // message are created only when the list has entries, so courseAdapter stays null
                // for an empty list and the course dialog shows an error.
                PoseExam poseExam=new Gson().fromJson(jsonObject.toString(), PoseExam.class);
                if (poseExam != null) {
                    courseList = new ArrayList<>();
                    courseList.addAll(poseExam.getList());
                    if (courseList != null && courseList.size() > 0) {

                        courseAdapter = new SubjectAdapter(courseList);

                        messageHandler.obtainMessage(SUCCESS_COURSE).sendToTarget();
                    }
                }
                break;

            case SUCCESS:
                // The time is recorded when the server accepts the post, and returned to the
                // caller in follow-up mode.
                addTime = AppUtils.nowDateTime();
                messageHandler.sendEmptyMessage(index);
                break;
            case SUCCESS_ISBUY:
                    // Kept as a string and compared with "1" in handleOtherMessage.
                    isBuy = jsonObject.optString("isBuy");
                    messageHandler.sendEmptyMessage(index);
                break;

            default:
                super.handleApiResponse(result, index);
                break;
        }

    }

    public final void showCourseDialog() {
        if (courseAdapter == null || selectedCourse == null) {
            showToast(R.string.unknown_error);
            return;
        }
        //设置选中项
        courseAdapter.setSelectedCourseId(selectedCourse.getCourseid());

        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        //初始化window属性
        Window window = dialog.getWindow();
        if (window != null) {
            // A full-width, bottom-aligned window with no title or padding makes the dialog appear
            // as a bottom sheet.
            window.setGravity(Gravity.BOTTOM);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        //填充view
        View view = LayoutInflater.from(context).inflate(R.layout.layout_select_choice, null);
        view.findViewById(R.id.close_iv).setOnClickListener(v -> {
            dialog.dismiss();
        });

        //设置listview选项
        ListView listView = view.findViewById(R.id.listview);
        // With more than 8 courses the list gets a fixed height of 1400 dp, converted to pixels.
        if (courseList.size() > 8) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
            linearParams.height = DensityUtil2.dpToPx(context, 1400);
            listView.setLayoutParams(linearParams);
        }

        listView.setAdapter(courseAdapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> onCourseSelected(dialog, parent, itemView, position, id));
        //显示对话框
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * on course selected
     */
    private void onCourseSelected(Dialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // The picked entry replaces selectedCourse, so the next purchase check and a new question
        // use its course id.
        selectedCourse = courseAdapter.getItem(position);
        setCourseName(selectedCourse.getCourseName());
        dialog.dismiss();
    }

    public final void setCourseName(String name) {
        courseNameView.setText(name);

    }

    public final void showShortToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            CustomToast.makeToast(context, msg, Toast.LENGTH_SHORT).show();
        }
    }


    public final void showSuccessDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog_style);
        //初始化window属性
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.layout_toast_question, null);

        dialog.setContentView(view);
        // The dialog is shown only while this activity is still running, but the delayed close
        // below is always scheduled.
        if (context != null && App.isActivityRunning(SubmitQuestionsActivity.class)) {

            dialog.show();


        }
        // After 1300 ms the dialog is closed and the activity finishes, whether or not the dialog
        // was shown.
        messageHandler.postDelayed(() -> dismissAndFinish(dialog), 1300);

    }

    private void dismissAndFinish(Dialog dialog) {
        dialog.dismiss();
        // Follow-ups return the sent text, the time and the attachment string so the caller can
        // show the new entry; new questions finish without setting a result.
        if (!TextUtils.isEmpty(questionId)) {
            setResult(Activity.RESULT_OK, getIntent()
                    .putExtra("content", content)
                    .putExtra("addTime", addTime)
                    .putExtra("attachment", joinAttachmentUrls()));
        }
        finish();
    }
}
