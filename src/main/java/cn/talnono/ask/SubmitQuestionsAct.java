/*
 * Lets a user write a question, attach up to nine photos and submit it against a chosen course.
 * Picked photos live in photoPaths, which ends with a "paizhao" placeholder tile while there is
 * room. Each change to the photo set starts a new background thread that compresses and posts
 * every photo and collects the returned URLs in uploadedUrls. Submitting runs a chain: the text is
 * checked, a course check request returns banxing_tiku, and then either a purchase prompt appears
 * or, once the URL count matches the photo count, the question request is sent. Server replies
 * reach onJsonResult by request code and are turned into handler messages.
 */
package cn.talnono.ask;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.R;
import com.prisavan.bean.Course;
import cn.talnono.main.BaseActivity;
import cn.talnono.main.MainAct;
import cn.talnono.main.QuestionFragment;
import com.prisavan.photopicker.PickMode;
import com.prisavan.photopicker.intent.PhotoPickerIntent;
import com.prisavan.photopicker.intent.PhotoPreviewIntent;
import cn.talnono.view.BaseDialog;
import app.ui.CustomToast;
import app.filter.EmojiFilter;
import app.util.Logger;
import app.util.NetworkUtils2;

import cn.talnono.pc.DefaultCommodityFetcher;

import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.model.ApiRequest;

import adapter.PhotoAdapter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request codes used here: 1 submits the question, 2 checks the course and 3 loads the course
 * list. Activity result codes 10 and 20 return from the photo picker and the preview, and handler
 * messages 30, 50, 98 and 99 drive uploads, the post-check step and the submit outcome.
 */
public class SubmitQuestionsAct extends BaseActivity implements OnClickListener { // 提问

    private GridView gridView;
    private TextView commitButton, titleView;
    private EditText contentEdit;
    private PhotoAdapter photoAdapter;

    private ArrayList<String> photoPaths = new ArrayList<String>(); // 本地选择图片地址
    /**
     * Written from upload threads and read on the UI thread; steps that also compare against
     * uploadThread lock on this list so the two stay consistent.
     */
    private List<String> uploadedUrls = Collections.synchronizedList(new ArrayList<String>()); // 上传成功后的地址
    private Thread uploadThread; // 当前的上传线程，只有它的地址计入 uploadedUrls；上传失败后为 null
    private String attachments;
    private Course course; // 默认购买的课程
    private boolean fromMyQuestion;// 是否从"我的提问"阶段提问

    private TextView courseNameView;
    private String courseNameExtra;

    private ArrayList<Course> courseList = new ArrayList<>();
    /**
     * Set from the course check reply; a value of 0 leads to the purchase prompt instead of a
     * submit.
     */
    private int banxingTiku;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_submit_questions);
        course = (Course) getIntent().getSerializableExtra("course");
        fromMyQuestion = getIntent().getBooleanExtra("fromMyQuestionAct", false);
        courseNameExtra = getIntent().getStringExtra("coursename");
        // Without a Course extra, the app-wide default course is used.
        if (course == null) {
            course = App.getInstance().course; // 使用默认已购课程
        }
        // Only the request is sent here; courseList is filled solely in onJsonResult under code 3,
        // so it may still be empty when the views are built.
        try {
            loadCourses();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.act_submit_title);
        titleView.setText("发起提问");
        courseNameView = (TextView) findViewById(R.id.act_submit_coursename);
        // A coursename extra takes precedence over the course object's own name for the label.
        if (courseNameExtra != null) {
            courseNameView.setText(courseNameExtra);
        } else {
            courseNameView.setText(course.getCourseName());
        }
        courseNameView.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.act_submit_edit);
        InputFilter[] inputFilter = {new EmojiFilter()};
        contentEdit.setFilters(inputFilter);
        gridView = (GridView) findViewById(R.id.submit_gridview);
        commitButton = (TextView) findViewById(R.id.submit_commit_question_button);
        commitButton.setOnClickListener(this);
        findViewById(R.id.act_submit_back).setOnClickListener(this);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String photoPath = (String) parent.getItemAtPosition(position);
                // The placeholder tile opens the picker; any other tile opens the preview at its
                // position.
                if ("paizhao".equals(photoPath)) {
                    // All three permissions must be granted; if any is missing they are requested
                    // and this tap does nothing more, so the user has to tap again after granting.
                    if (ContextCompat.checkSelfPermission(SubmitQuestionsAct.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(SubmitQuestionsAct.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(SubmitQuestionsAct.this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        //如果没有授予权限，就去提示用户请求
                        ActivityCompat.requestPermissions(SubmitQuestionsAct.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, 1);
                    } else {
                        // The limit counts the placeholder: three photos plus the placeholder give
                        // a size of 4, so at most 6 more can be picked, for nine photos in all.
                        if (photoPaths.size() < 10) {
                            PhotoPickerIntent intent = new PhotoPickerIntent(appContext);
                            intent.setSelectCountMode(PickMode.MULTI); // 选择模式
                            intent.setShowCamera(true);
                            intent.setMaxSelectCount(10 - photoPaths.size());
                            intent.setDefaultResult(photoPaths);
                            startActivityForResult(intent, 10); // 选择图片
                        }
                    }
                } else {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(SubmitQuestionsAct.this);
                    // The preview gets the whole list, placeholder included when present;
                    // setPhotos strips it again from what comes back under code 20.
                    intent.setCurrentItem(position);
                    intent.setPhotos(photoPaths);
                    startActivityForResult(intent, 20); // 预览图片
                }
            }
        });
        // The placeholder is appended last; addPhotos inserts new paths before it and uploadPhotos
        // stops when it reaches it.
        photoPaths.add("paizhao");
        photoAdapter = new PhotoAdapter(appContext, photoPaths);
        gridView.setAdapter(photoAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_submit_back:
                onBackPressed();
                break;
            case R.id.act_submit_coursename:
                showCourseDialog();
                break;
            case R.id.submit_commit_question_button: // 点击提交
                // Only empty text is rejected here; the actual submit waits for the course check
                // reply.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    showMessage("问题描述不能为空");
                    return;
                }
                checkCourse();
                break;
        }
    }

    private void showCourseDialog() {
        LayoutInflater inflater = LayoutInflater.from(appContext);
        View v = inflater.inflate(R.layout.layout_select_choice, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(appContext, R.style.dialog_style);  
        final AlertDialog dialog = builder.setTitle(null).create();
        ListView listView = (ListView) v.findViewById(R.id.dialog_select_listview);  
        TextView finishTV = (TextView) v.findViewById(R.id.dialog_select_surse);

        final CourseAdapter adapter = new CourseAdapter(appContext, courseList);
        listView.setAdapter(adapter);

        // window.setContentView runs after show() so that it replaces the layout AlertDialog
        // installs when first shown; set earlier, it would be overwritten.
        if (!dialog.isShowing()) {  
            dialog.show();
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();  
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);//底部，水平填充  
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽充满父窗口  
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//高度自适应    
        lp.windowAnimations = R.anim.push_bottom_in;//动画效果  
        window.setAttributes(lp);
        window.setContentView(v);

        finishTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing requires a selected course, and the label is updated only here, not on
                // each tap in the list.
                if (course == null) {
                    CustomToast.makeToast(appContext, "请选择要提问的课程", Toast.LENGTH_SHORT).show();
                } else {
                    courseNameView.setText(course.getCourseName());
                    dialog.dismiss();
                }
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row's checkbox is reached through the ViewHolder stored as the row tag;
                // checking it selects that course, unchecking clears the selection, and the
                // adapter then redraws the rows.
                CourseAdapter.ViewHolder holder = (CourseAdapter.ViewHolder) v.getTag();
                holder.checkBox.toggle();
                if (holder.checkBox.isChecked()) {
                    course = courseList.get(position);
                } else {
                    course = null;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadCourses() { // 获取课程
        // Without a current exam id no request is sent and courseList stays empty, so the course
        // dialog shows no rows.
        if (MainAct.currentExam == null || TextUtils.isEmpty(MainAct.currentExam.getId())) {
            return;
        }
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/getcoursebycategory_v3");
        request.addParam("categoryid", MainAct.currentExam.getId(), ParamPosition.BODY, false);
        requestApiWithCode(request, "api", 3); // 通过"api"通道请求
    }

    private void checkCourse() { // 检测是否可提问
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/checkcourse_v9");
        // Session, user id, course id and device IP go in the form body; the reply comes back
        // under code 2.
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("courseid", "" + course.getCourseId(), ParamPosition.BODY, false);
        request.addParam("ip", NetworkUtils2.getIpAddress(), ParamPosition.BODY, false);
        requestApiWithCode(request, "javaapi", 2); // 通过"javaapi"通道请求
    }

    @Override
    protected void onJsonResult(JSONObject json, int requestCode) {
        // Codes 1 and 2 only set state and post handler messages; code 3 fills courseList and may
        // change the selected course.
        super.onJsonResult(json, requestCode);
        switch (requestCode) {
            case 1:
                // Success is an errcode of 0; a missing errcode also reads as 0 through optInt.
                if (json.optInt("errcode") == 0) {
                    handler.sendEmptyMessage(98);
                } else {
                    handler.sendEmptyMessage(99);
                }
                break;
            case 2: // 检测课程
                // optInt gives 0 when the field is missing, which leads to the purchase prompt.
                banxingTiku = json.optInt("banxing_tiku");
                handler.sendEmptyMessage(50);
                break;
            case 3: // 获取课程
                JSONArray arr = json.optJSONArray("courselist");
                // Each entry becomes a Course appended to courseList; nothing is de-duplicated, so
                // a repeated reply would add the entries again.
                if (arr != null && arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.optJSONObject(i);
                        Course course = new Course();
                        course.setCategoryid(obj.optString("categoryid"));
                        course.setCourseId(obj.optInt("id"));
                        course.setCourseName(obj.optString("title"));
                        course.setShorttitle(obj.optString("shorttitle"));
                        courseList.add(course);
                    }
                }
                // The course whose name equals the coursename extra becomes the selection; with
                // several matches the last one wins, and a null extra matches none.
                for (int i = 0; i < courseList.size(); i++) {
                    if (courseList.get(i).getCourseName().equals(courseNameExtra)) {
                        course = courseList.get(i);
                    }
                }
                break;
        }
    }

    /**
     * Created on the activity's thread with its looper, so the cases below run there whichever
     * thread sends the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 30: // 图片有变更
                    // Earlier URLs are dropped and every current photo is uploaded again, so the
                    // URL order follows photoPaths order. An earlier upload thread still running
                    // adds no more URLs, and the new one uploads a copy of the current photos.
                    final ArrayList<String> photos = new ArrayList<String>(photoPaths);
                    // Clearing the list and replacing uploadThread under the same lock means an
                    // older thread checking uploadThread in uploadFile can no longer add its URL
                    // after the clear.
                    synchronized (uploadedUrls) {
                        uploadedUrls.clear();
                        uploadThread = new Thread(new Runnable() {
                            @Override
                            public void run() { // 开始上传选中的图片
                                uploadPhotos(photos);
                            }
                        });
                    }
                    uploadThread.start();
                    break;
                case 50: // 检测课程完成
                    // A banxing_tiku of 0 stops the submit and offers the purchase instead; any
                    // other value goes on to the upload check.
                    if (banxingTiku == 0) {
                        showBuyDialog();
                    } else {
                        submitIfUploaded();
                    }
                    break;
                case 98: // 提交成功
                    // The list and detail screens are closed before the list is reopened, so a
                    // reopened list is a new instance rather than one left below this screen.
                    QuestionFragment.refreshFlag = 1;
                    CustomToast.makeToast(appContext, "提交成功，\n我们会尽快回复您", Toast.LENGTH_LONG).show();
                    App.finishActivitiesOfClass(MyQuestionsAct.class); // 结束所有同类Activity
                    App.finishActivitiesOfClass(MyQuestionsDetailsAct.class);
                    if (fromMyQuestion) { // 如果从MyQuestionAct过来则重新打开
                        startActivity(new Intent(appContext, MyQuestionsAct.class));
                    }
                    finish();
                    break;
                case 99: // 提交失败
                    showMessage("提交失败，请重新提交");
                    break;
            }
        }
    };

    private void showBuyDialog() {
        showAlertDialogWithCancel("提示", "你尚未购买此课程，是否立即购买", "立即购买", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int callbackID, View v) {
                // Purchase is handed to DefaultCommodityFetcher with a null argument; the second
                // button's callback is empty.
                DefaultCommodityFetcher fetcher = new DefaultCommodityFetcher(SubmitQuestionsAct.this);
                fetcher.fetchDefaultCommodity(null);
            }
        }, "暂不购买", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int callbackID, View v) {
            }
        });
    }

    private void submitIfUploaded() {
        // A size of 1 means only the placeholder remains, since it is dropped only at nine photos;
        // stale URLs from an earlier set are cleared so none get attached.
        if (photoPaths.size() == 1) {
            uploadedUrls.clear();
        }
        // 不计入"paizhao"占位项
        int photoCount = photoPaths.contains("paizhao") ? photoPaths.size() - 1 : photoPaths.size();
        // Example: [a, b, paizhao] gives a count of 2, so the question is sent only once two URLs
        // are stored; a null uploadThread marks a failed round, otherwise the round is still
        // running. Plus signs are swapped for the full-width form before sending.
        if (photoCount == uploadedUrls.size()) {
            submitQuestion(contentEdit.getText().toString().replace("+", "＋"));
        } else if (uploadThread == null) { // 上传失败
            CustomToast.makeToast(appContext, "图片上传失败，\n请重新选择图片", Toast.LENGTH_SHORT).show();
        } else {
            CustomToast.makeToast(appContext, "正在上传图片，\n请稍后......", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden first so it does not stay open after the screen closes.
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onBackPressed();
    }

    private void submitQuestion(String content) { // 发起提问
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, "/webaddQuestion");
        request.addParam("sessionid", App.getAccount(appContext).getSessionid(), ParamPosition.BODY, false);
        request.addParam("uid", App.getAccount(appContext).getUid(), ParamPosition.BODY, false);
        request.addParam("content", content, ParamPosition.BODY, false);
        // A 45-character question sends characters 0 to 29 as the title and the full text as
        // content.
        request.addParam("title", content.length() > 30 ? content.substring(0, 30) : content, ParamPosition.BODY, false);
        attachments = null;
        if (uploadedUrls.size() > 0) {
            // URLs are joined in list order with a bar between them, so [u1, u2] becomes u1|u2.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < uploadedUrls.size(); i++) {
                if (i != 0 && (uploadedUrls.size() > 0 && !uploadedUrls.toString().endsWith("|"))) {
                    sb.append("|");
                }
                sb.append(uploadedUrls.get(i));
            }
            attachments = sb.toString();
        }
        // With no uploaded URLs, attachments is null.
        request.addParam("problem_attachment", attachments, ParamPosition.BODY, false);
        request.addParam("iswechat", "0", ParamPosition.BODY, false); // 是否来自微信，保持参数为0
        // categoryid and courseid come from the course selected now, which the course dialog or
        // code 3 reply may have changed.
        request.addParam("categoryid", course.getCategoryid(), ParamPosition.BODY, false);
        request.addParam("courseid", "" + course.getCourseId(), ParamPosition.BODY, false);
        requestApiWithCode(request, "javaapi", 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or preview leaves the photo set and the running uploads untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10:// 选择图片
                ArrayList<String> selected = data.getStringArrayListExtra("select_result");
                // The picker's select_result list is added before the placeholder.
                addPhotos(selected);
                break;
            case 20:// 预览图片后返回
                // The preview returns the full remaining list, which replaces photoPaths.
                ArrayList<String> selectedPaths = data.getStringArrayListExtra("preview_result");
                setPhotos(selectedPaths);
                break;
            case 40:
                // A returned Course replaces the selection and its name updates the label.
                course = (Course) data.getSerializableExtra("course");
                courseNameView.setText(course.getCourseName());
                break;
        }
    }

    private void addPhotos(ArrayList<String> selected) { // 选取好图片添加至选取集合
        // Each path is inserted just before the last entry, the placeholder: [a, paizhao] plus b
        // and c becomes [a, b, c, paizhao].
        for (int i = 0; i < selected.size(); i++){
            photoPaths.add(photoPaths.size() - 1, selected.get(i));
        }
        // Nine photos plus the placeholder make ten entries, so the placeholder is removed and the
        // grid shows no add tile.
        if (photoPaths.size() > 9 && photoPaths.contains("paizhao")) {
            photoPaths.remove("paizhao");
        }
        // A new adapter is set instead of notifying the old one; message 30 then restarts uploads
        // for the whole set.
        photoAdapter = new PhotoAdapter(appContext, photoPaths);
        gridView.setAdapter(photoAdapter);
        handler.sendEmptyMessage(30); // 上传选中的图片
    }

    private void setPhotos(ArrayList<String> selectedPaths) { // 本地预览图片后返回选中集合
        // photoPaths is cleared and refilled in place rather than replaced, so every holder of
        // this list object sees the new contents.
        if (photoPaths != null && photoPaths.size() > 0){
            photoPaths.clear();
        }
        // The placeholder is removed if present and added back at the end only while fewer than
        // nine photos remain, matching the limit in addPhotos.
        if (selectedPaths.contains("paizhao")){
            selectedPaths.remove("paizhao");
        }
        if (selectedPaths.size() < 9){
            selectedPaths.add("paizhao");
        }
        photoPaths.addAll(selectedPaths);
        photoAdapter = new PhotoAdapter(appContext, photoPaths);
        gridView.setAdapter(photoAdapter);
        handler.sendEmptyMessage(30);// 上传选中的图片
    }

    /** 上传变更的图片 */
    private void uploadPhotos(ArrayList<String> photos) {
        // Runs on the upload thread over a snapshot, so later changes to photoPaths do not affect
        // this loop; reaching the placeholder, which is last, ends it.
        for (int i = 0; i < photos.size(); i++) {
            String imgPath = photos.get(i);
            if (TextUtils.equals("paizhao", imgPath)) {
                return;
            }
            // Photos are decoded, compressed by file size and posted one at a time; a failed post
            // does not stop the loop, but once uploadFailed clears uploadThread, later successes
            // of this thread are not stored.
            Bitmap bt = BitmapFactory.decodeFile(imgPath);
            byte[] bytes = compressBitmap(bt, imgPath);
            uploadFile(bytes);
        }
    }

    /** 上传文件到Server的方法 */
    public void uploadFile(byte[] bytes) {
        String actionUrl = "http://upload.example/UpFileToOss.ashx";
        try {
            URL url = new URL(actionUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestProperty("connection", "Keep-Alive");
            con.setRequestProperty("Charsert", "UTF-8");
            // The body is the raw JPEG bytes sent as an octet stream.
            con.setRequestProperty("Content-Type", "application/octet-stream");
            con.setRequestProperty("fileext", "jpg"); // 控制上传文件的后缀名
            OutputStream out = new DataOutputStream(con.getOutputStream());

            out.write(bytes);
            out.flush();
            out.close();

            // Every response line is concatenated without separators, and the whole body is taken
            // as the uploaded file's URL.
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line = null;
            StringBuffer sb = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
                sb.append(line);
            }

            // Only a non-empty response body counts as success. Its trimmed text is stored as the
            // attachment URL, unless the photo set has changed since this upload started.
            if (sb.toString().length() > 0) {
                synchronized (uploadedUrls) {
                    if (Thread.currentThread() == uploadThread) {
                        uploadedUrls.add(sb.toString().trim());
                    }
                }
                Logger.error("AccountInfoAct", "上传附件成功!");
            } else {
                Logger.error("AccountInfoAct", "上传附件失败!");
                uploadFailed();
            }

        } catch (Exception e) {
            // Any exception, from connecting to reading the reply, counts as a failure of this
            // round.
            System.out.println("发送POST请求出现异常！" + e);
            e.printStackTrace();
            uploadFailed();
        }
    }

    /** 上传失败：这一轮的地址不再计入，提示重新选择图片 */
    private void uploadFailed() {
        synchronized (uploadedUrls) {
            // Only the current round may report; a failure from an older thread is ignored, since
            // its URLs were already discarded.
            if (Thread.currentThread() != uploadThread) {
                return;
            }
            // Clearing uploadThread marks the round as failed for submitIfUploaded and stops
            // further URLs from this thread being stored.
            uploadThread = null;
        }
        // The toast is posted to the UI thread because this method runs on the upload thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(appContext, "图片上传失败，\n请重新选择图片", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 图片压缩 */
    public byte[] compressBitmap(Bitmap bm, String photoPath) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        File file = new File(photoPath);
        // The original file size picks the JPEG quality: a file of 3,000,000 bytes falls in the
        // third band and is compressed at quality 40.
        long size = file.length(); // 获得图片文件的size（压缩前）

        if (size < 1040001) {// 小于1M 100%
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        } else if (size < 2080001 && size > 1040000) { // 1M-2M 50%
            bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        } else if (size > 2080000 && size < 5240001) {// 2m-5M 40%
            bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        } else if (size > 5240000 && size < 10480001) {// 5m-10M 20%
            bm.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        } else if (size > 10480000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessage("选择的图片过大，无法上传，请重新选择！");
                }
            });
        }
        try {
            baos.flush();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /** 选择课程适配器 */
    public class CourseAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Course> courses;
        /**
         * Set in getView to the row whose course id equals the activity's course, and used to
         * check that row's box.
         */
        private int selectedPosition = -1;// 没有选中时的索引

        public CourseAdapter(Context context, ArrayList<Course> courses) {
            this.context = context;
            this.courses = courses;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return courses == null ? 0 : courses.size();
        }
        @Override
        public Object getItem(int position) {
            return getCourse(position);
        }
        public Course getCourse(int position) {
            return  courses.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder ;
            // Rows are inflated once and then reused; the ViewHolder kept in the tag avoids
            // repeated lookups, and the dialog's click handler reads it back.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_select_subject, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.item_subject_text);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_subject_checkBox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Course course = getCourse(position);
            holder.titleText.setText(course.getCourseName());
            holder.checkBox.setId(position);
            // 处理没有选中和默认选中的情况
            if (SubmitQuestionsAct.this.course != null && SubmitQuestionsAct.this.course.getCourseId() == course.getCourseId()) {
                selectedPosition = position;
            }
            if (position == selectedPosition) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }

        class ViewHolder {
            TextView titleText;
            CheckBox checkBox;
        }
    }
}
