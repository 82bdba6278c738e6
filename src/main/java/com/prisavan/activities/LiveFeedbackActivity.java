/*
 * Runs a feedback form where the user picks exactly one of five feedback types, types advice text
 * and an 11-character phone number, and may attach up to nine pictures before submitting. Three
 * flags (type chosen, advice filled, phone valid) are recomputed by the checkbox and text
 * listeners, and they drive the commit button's look and whether submission goes ahead. Chosen
 * pictures live in picPaths with a sentinel entry kept last, which the grid shows as the add cell.
 * On commit, pictures are compressed and uploaded one by one on a background thread, each returned
 * URL is collected, and once every picture has a URL the advice is posted with Volley. A success
 * reply swaps the form for a success layout.
 */
package com.prisavan.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.photopicker.intent.PhotoPickerIntent;
import com.prisavan.photopicker.intent.PhotoPreviewIntent;
import com.prisavan.tools.myGridView.MyGridView;
import com.prisavan.utils.TipAgreeDialogUtil;

import com.prisavan.photopicker.PickMode;

import app.adapter.PictureAdapter;
import app.ui.CustomToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ApiParams;
import app.util.AppLog;
import app.util.NetworkUtils2;
import app.util.VolleyHttpUtil;

/**
 * 直播意见反馈
 */
public class LiveFeedbackActivity extends BaseApiActivity implements View.OnClickListener {

    /**
     * Always clickable; its background and text colour only reflect whether all three flags are
     * true, and onClick checks the flags again itself.
     */
    public TextView commitBtn;

    public EditText adviseEdit, phoneEdit;
    public CheckBox checkOne, checkTwo, checkThree, checkFour, checkFive;
    /**
     * Holds the five type checkboxes in order so that updateTypeSelection can uncheck the others
     * and scan for any checked box.
     */
    public CheckBox[] checkBoxes = new CheckBox[5];

    /**
     * Set only by updateTypeSelection; adviseFilled and phoneValid are set only by the two text
     * watchers.
     */
    public boolean typeChecked;
    public boolean adviseFilled;
    public boolean phoneValid;

    /**
     * One of "1" to "5", written when the matching checkbox becomes checked and sent as the "type"
     * parameter; it stays null if no box was ever checked.
     */
    public String adviseType;
    public LinearLayout successLayout;
    public ScrollView formScroll;
    public TextView titleText;

    public MyGridView picGrid;
    public PictureAdapter picAdapter;
    /**
     * Comma-separated upload URLs built by uploadImage and sent as "content"; reset to empty on
     * every commit so earlier attempts do not leak into the next one.
     */
    public String imageUrls;
    /**
     * Always ends with the sentinel, so the real picture count is size() - 1; for example, three
     * photos give size 4.
     */
    public ArrayList<String> picPaths; //选择的图片路径
    public final int maxPicCount = 9;
    /**
     * Compared against picPaths.size() - 1 to decide when every picture has a URL and the advice
     * can be sent.
     */
    public ArrayList<String> uploadedUrls = new ArrayList<>(); //上传成功的图片Urls
    public final int pickRequestCode = 10; //选择照片code
    public final int previewRequestCode = 20; //预览照片code

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //键盘弹出时平移界面
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_live_feedback);
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes return the full new selection, which replaces picPaths entirely
        // rather than adding to it.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case pickRequestCode://选择图片
                    // 获取返回的图片列表
                    ArrayList<String> pickResult = data.getStringArrayListExtra("select_result");
                    setPicPaths(pickResult);
                    break;

                case previewRequestCode://预览图片
                    // 获取返回的预览图片列表
                    ArrayList<String> previewResult = data.getStringArrayListExtra("preview_result");
                    setPicPaths(previewResult);
                    break;
            }
        }
    }

    public final void initViews() {
        titleText = findViewById(R.id.title_tv);
        formScroll = findViewById(R.id.id_scroll_view);
        successLayout = (LinearLayout) findViewById(R.id.id_ll_success);

        // The sentinel goes in before the adapter is built, so the grid starts with just the add
        // cell.
        picPaths = new ArrayList<>();
        picPaths.add("paizhao"); //先放一个加号表示
        picGrid = findViewById(R.id.pic_view_mgv);
        picAdapter = new PictureAdapter(context, picPaths, maxPicCount);
        picGrid.setAdapter(picAdapter);

        //设置点击事件
        picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String pathName = (String) parent.getItemAtPosition(position);
                // Only the sentinel cell opens the picker; any other cell opens the previewer at
                // that position.
                if ("paizhao".equals(pathName)) {
                    // 选择照片
                    //检查相机权限
                   int res = ContextCompat.checkSelfPermission(LiveFeedbackActivity.this, Manifest.permission.CAMERA);
                   // Without camera permission, a consent dialog is shown and the permission is
                   // requested with code 1; the handler returns, so the picker opens only on a
                   // later tap once the permission is granted.
                   if(res!=PackageManager.PERMISSION_GRANTED){
                       new TipAgreeDialogUtil(LiveFeedbackActivity.this, new TipAgreeDialogUtil.AgreeListener() {
                           @Override
                           public void onAgree() {
                               ActivityCompat.requestPermissions(LiveFeedbackActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                           }
                       }).showDialog("2", "相机", "启动照相机设备的请求，用于拍摄实时照片更清晰准确的反馈您的问题。");
                       return;
                   }
                    // picPaths includes the sentinel, so this allows fewer than nine real photos;
                    // with nine photos the size is 10 and the toast is shown instead.
                    if (getPicPaths().size() < maxPicCount + 1) {
                        PhotoPickerIntent intent = new PhotoPickerIntent(context);
                        intent.setSelectCountMode(PickMode.MULTI); // 设置为多选模式
                        intent.setShowCamera(true); // 显示拍照
                        intent.setMaxSelectCount(maxPicCount); // 最多选择照片数量
                        // Passing the current list lets the picker start with the earlier choices
                        // selected, and its result replaces the list in onActivityResult.
                        intent.setDefaultResult(getPicPaths()); // 已选中的照片路径
                        startActivityForResult(intent, pickRequestCode);
                    } else {
                        CustomToast.makeToast(context, "最多上传" + maxPicCount + "张图片~", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // 预览照片
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                    // Because the sentinel sits last, the grid position of a real photo equals its
                    // index in picPaths.
                    intent.setCurrentItem(position);//当前预览的位置
                    intent.setPhotos(getPicPaths()); // 预览的照片路径
                    startActivityForResult(intent, previewRequestCode);
                }
            }
        });

        adviseEdit = (EditText) findViewById(R.id.id_advise_content);
        phoneEdit = (EditText) findViewById(R.id.id_user_phone);

        commitBtn = (TextView) findViewById(R.id.id_tv_commit);
        commitBtn.setOnClickListener(this);

        checkOne = (CheckBox) findViewById(R.id.id_check_one);
        checkTwo = (CheckBox) findViewById(R.id.id_check_two);
        checkThree = (CheckBox) findViewById(R.id.id_check_three);
        checkFour = (CheckBox) findViewById(R.id.id_check_four);
        checkFive = (CheckBox) findViewById(R.id.id_check_five);
        checkOne.setOnClickListener(this);
        checkBoxes[0] = checkOne;
        checkTwo.setOnClickListener(this);
        checkBoxes[1] = checkTwo;
        checkThree.setOnClickListener(this);
        checkBoxes[2] = checkThree;
        checkFour.setOnClickListener(this);
        checkBoxes[3] = checkFour;
        checkFive.setOnClickListener(this);
        checkBoxes[4] = checkFive;

        adviseEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //输入前的监听
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入过程中的监听
            }

            @Override
            public void afterTextChanged(Editable s) {
                //完成输入后的监听
                if (!getAdviseEdit().getText().toString().isEmpty()) {
                    setAdviseFilled(true);
                } else {
                    setAdviseFilled(false);
                }

                // The same three-flag check appears in the phone watcher and in
                // updateTypeSelection; all three copies must change together if the rule changes.
                if (isTypeChecked() && isAdviseFilled() && isPhoneValid()) {
                    getCommitBtn().setBackgroundResource(R.drawable.shape_living_feedback_bg_true);
                    getCommitBtn().setTextColor(getResources().getColor(R.color.g333333));
                } else {
                    getCommitBtn().setBackgroundResource(R.drawable.shape_living_feedback_bg);
                    getCommitBtn().setTextColor(getResources().getColor(R.color.gadadad));
                }

            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //完成输入后的监听
                if (getPhoneEdit().getText().toString().length() == 11) {
                    setPhoneValid(true);
                } else {
                    setPhoneValid(false);
                }

                if (isTypeChecked() && isAdviseFilled() && isPhoneValid()) {
                    getCommitBtn().setBackgroundResource(R.drawable.shape_living_feedback_bg_true);
                    getCommitBtn().setTextColor(getResources().getColor(R.color.g333333));
                } else {
                    getCommitBtn().setBackgroundResource(R.drawable.shape_living_feedback_bg);
                    getCommitBtn().setTextColor(getResources().getColor(R.color.gadadad));
                }
            }
        });
    }

    /**
     * 获取处理后的图片源，添加默认的假图片，作为点击选择按钮
     *
     * @param paths 预览图片
     */
    public final void setPicPaths(ArrayList<String> paths) {
        // The list is refilled in place when it already exists, so the adapter and grid keep
        // working on the same object; the sentinel is then appended again so it stays last.
        if (picPaths == null) {
            picPaths = new ArrayList<>(paths);
        } else {
            picPaths.clear();
            picPaths.addAll(paths);
        }
        /**添加“+” 表示*/
        picPaths.add("paizhao");
        /** 刷新GridView */
        if (picAdapter == null) {
            picAdapter = new PictureAdapter(context, picPaths, maxPicCount);
        } else {
            picAdapter.setItems(picPaths);
        }
    }

    private TextView getCommitBtn() {
        return commitBtn;
    }

    private EditText getAdviseEdit() {
        return adviseEdit;
    }

    private EditText getPhoneEdit() {
        return phoneEdit;
    }

    /**
     * Returns the raw list including the sentinel, and this list is what the picker and previewer
     * receive.
     */
    private ArrayList getPicPaths() {
        return picPaths;
    }

    private boolean isPhoneValid() {
        return phoneValid;
    }

    private boolean isTypeChecked() {
        return typeChecked;
    }

    private boolean isAdviseFilled() {
        return adviseFilled;
    }

    private void setPhoneValid(boolean phoneValid) {
        this.phoneValid = phoneValid;
    }

    private void setAdviseFilled(boolean adviseFilled) {
        this.adviseFilled = adviseFilled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_check_one:
                updateTypeSelection(checkOne);
                break;

            case R.id.id_check_two:
                updateTypeSelection(checkTwo);
                break;

            case R.id.id_check_three:
                updateTypeSelection(checkThree);
                break;

            case R.id.id_check_four:
                updateTypeSelection(checkFour);
                break;

            case R.id.id_check_five:
                updateTypeSelection(checkFive);
                break;

            case R.id.id_tv_commit:
                // Cleared before either branch because uploadImage appends to it and submitAdvise
                // sends it as is.
                imageUrls = "";
                if (typeChecked && adviseFilled && phoneValid) {
                    // Size above 1 means at least one real photo in addition to the sentinel.
                    if (picPaths.size() > 1) {//有图片才上传
                        showLoading(true);
                        uploadedUrls.clear();
                        // uploadImage makes blocking OkHttp calls, which Android does not allow on
                        // the main thread, so the uploads run on a new thread and report back
                        // through messageHandler and runOnUiThread.
                        new Thread(() -> uploadAllPictures()).start();
                    } else {//没有图片直接提交数据
                        submitAdvise();
                    }
                } else {
                    CustomToast.makeToast(this, "请完善必填信息", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Makes the checkboxes act like a radio group that can still be cleared: checking one unchecks
     * the other four, and unchecking the current one leaves none checked.
     */
    public final void updateTypeSelection(CheckBox checkBox) {
        //选中时取消其他多选框
        if (checkBox.isChecked()) {
            // The loop visits every box, so the clicked one records its adviseType while every
            // other box is unchecked.
            for (CheckBox box : checkBoxes) {
                if (box != checkBox) {
                    box.setChecked(false);
                } else {
                    //记录选中的反馈类型
                    switch (checkBox.getId()) {
                        case R.id.id_check_one:
                            adviseType = "1";
                            break;
                        case R.id.id_check_two:
                            adviseType = "2";
                            break;
                        case R.id.id_check_three:
                            adviseType = "3";
                            break;
                        case R.id.id_check_four:
                            adviseType = "4";
                            break;
                        case R.id.id_check_five:
                            adviseType = "5";
                            break;
                    }
                }
            }
        }
        //判断是否有多选框被选中
        for (int i = 0; i < checkBoxes.length; i++) {
            if (checkBoxes[i].isChecked()) {
                typeChecked = true;
                break;
            } else {
                typeChecked = false;
            }
        }

        if (typeChecked && adviseFilled && phoneValid) {
            commitBtn.setBackgroundResource(R.drawable.shape_living_feedback_bg_true);
            commitBtn.setTextColor(getResources().getColor(R.color.g333333));
        } else {
            commitBtn.setBackgroundResource(R.drawable.shape_living_feedback_bg);
            commitBtn.setTextColor(getResources().getColor(R.color.gadadad));
        }
    }

    /**
     * 提交申诉
     */
    public void submitAdvise() {
        // The server reads "content" as the comma-separated picture URLs, which is an empty string
        // when no pictures were attached.
        HashMap<String, String> params = ApiParams.createUserParams(this);
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils2.getIpAddress());
        params.put("tel", phoneEdit.getText().toString());
        params.put("advise", adviseEdit.getText().toString());
        params.put("content", imageUrls);
        params.put("type", adviseType);
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("complainFrom", "13");

        // Results arrive through the two handlers below, and both call dismissDialogs.
        showLoading(false);
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/userInfo/addUserAdvise", "投诉或建议", params,
                response -> handleAdviseResponse(response),
                error -> handleAdviseError(error));
    }

    private void handleAdviseResponse(String response) {
        dismissDialogs();
        try {
            JSONObject json = new JSONObject(response);
            // optInt gives 0 when "errcode" is missing, so a reply without that key is treated as
            // success.
            int code = json.optInt("errcode");
            String msg = json.optString("errmsg");
            if (code == 0) {
                // On success, the form is hidden and the success layout and title are shown; the
                // activity stays open.
                titleText.setText("投诉成功");
                formScroll.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
            } else {
                CustomToast.makeToast(context, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleAdviseError(VolleyError error) {
        dismissDialogs();
        showToast(R.string.network_error);
    }

    /**
     * 同步上传一张图片
     *
     * @param index 标记第几张图片
     */
    public void uploadImage(byte[] imageBytes, int index) {
        // Null means BitmapFactory could not decode the file, and the toast shows the 1-based
        // position, e.g. index 2 appears as "第3张".
        if (imageBytes == null) {
            AppLog.logError(className, "数据错误：imageByte 为空" + "---------");
            messageHandler.post(() -> showReadFailed(index));
            return;
        }

        String url = App.baseUrl + "/study/uploadImg"; // 上传服务器地址
        OkHttpClient mOkHttpClient;
        mOkHttpClient = new OkHttpClient();
        try {
            // 创建一个Request
            RequestBody photoRequest = RequestBody.create(MediaType.parse("image/jpeg"), imageBytes);
            MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("sessionid", App.loadAccount(context).getSessionid())
                    .addFormDataPart("uid", App.loadAccount(context).getUid())
                    .addFormDataPart("file", "image", photoRequest)
                    .build();

            // The session id is masked in the log while the uid is written out.
            AppLog.info("VolleyHttpUtil", "Request URL:" +
                    url + "  params:{" + "sessionid:***," + "uid:" +
                    App.loadAccount(context).getUid() + "}");
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            //同步请求
            Response response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String json = response.body().string();
                AppLog.info("VolleyHttpUtil", "Response：" + json);
                if (json.length() > 0) {
                    JSONObject object = new JSONObject(json);
                    String errmsg = object.optString("errmsg");//描述信息
                    // The upload reply uses "error" and "url", while the advise reply uses
                    // "errcode"; optInt gives 0 here too when the key is missing.
                    int error = object.optInt("error");//服务端返回码
                    if (error == 0) {//图片上传成功，返回的绝对路径
                        String url1 = object.optString("url");
                        if (!TextUtils.isEmpty(url1)) {
                            // Builds the list with commas between entries, so two uploads give
                            // "url1,url2" with no leading or trailing comma.
                            if (imageUrls.isEmpty()) {
                                imageUrls = url1;
                            } else {
                                imageUrls = imageUrls + "," + url1;
                            }
                            uploadedUrls.add(url1);// 保存上传成功的图片路径
                        }
                        // Fires only on the upload that brings the URL count up to the real
                        // picture count. With three photos it fires after the third success, and a
                        // failed upload means it never fires.
                        if (picPaths.size() - 1 == uploadedUrls.size()) {//全部上传完成后提交
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    submitAfterUpload();//提交图片说明和图片Url
                                }
                            });

                        }
                    } else {//服务端返回的错误码 ,图片上传失败
                        // A server-side failure shows no toast here; uploadPictures sees the count
                        // mismatch afterwards and only dismisses the dialog.
                        AppLog.logError(className, "图片上传失败：" + errmsg);
                    }
                }
            } else {
                AppLog.logError(className, "post返回码 code<200 || code>=300 " + "--------------");
                response.close();
            }
        } catch (Exception e) {
            // Network, IO and JSON exceptions all end up here and show the generic upload-failed
            // toast on the main thread.
            messageHandler.post(() -> showUploadFailed());
            e.printStackTrace();
        }
    }

    /**
     * 上传图片
     */
    private void uploadAllPictures() {
        uploadPictures(picPaths);
    }

    /**
     * 上传图片
     *
     * @param paths 待上传的图片路径
     */
    public final void uploadPictures(ArrayList<String> paths) {
        byte[] imageByte;
        for (int i = 0; i < paths.size(); i++) {
            String picPath = paths.get(i);
            // The sentinel is the last entry, so breaking on it still processes every real path
            // before it.
            if (TextUtils.equals("paizhao", picPath)) {
                break;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(picPath);
            //字节数组，图片无法解码时为空
            imageByte = bitmap == null ? null : compressBitmap(bitmap, picPath, i);
            // Too-large pictures are skipped here, so fewer URLs than pictures come back and the
            // final submit never fires.
            if (imageByte != null && imageByte.length == 0) {
                continue;
            }
            uploadImage(imageByte, i);
        }
        // After all uploads finish, any shortfall means submitAfterUpload was not called, so the
        // loading dialog is dismissed here and the form stays editable.
        if (picPaths.size() - 1 != uploadedUrls.size()) {
            messageHandler.post(() -> dismissDialogs());
        }
    }

    /**
     * 压缩图片
     *
     * @param index   图片的索引
     */
    public byte[] compressBitmap(Bitmap bitmap, String picPath, int index) {
        // The JPEG quality depends on the file's size on disk, not the bitmap's pixel count. For
        // example, a 1,500,000-byte file falls in the second tier and is written at quality 50,
        // and a 3,000,000-byte file is written at 40.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //判断这个文件的大小
        File f = new File(picPath);
        long length = f.length();
        if (length < 1040001L) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        } else if (length < 2080001L) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        } else if (length < 5240001L) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        } else if (length < 10480001L) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        } else {
            showErrorMessage("选择的第" + (index + 1) + "张图片过大，无法上传，请重新选择！");
        }
        try {
            baos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // toByteArray still returns the written bytes after close, because a ByteArrayOutputStream
        // keeps its buffer.
        return baos.toByteArray();
    }

    /**
     * 图片上传后的提交，只有在图片全部上传成功，都有图片的URL后才能进行此方法
     */
    public final void submitAfterUpload() {
        // Size 1 means only the sentinel is left, so no URLs are expected and the first condition
        // then holds with zero on both sides.
        if (picPaths.size() == 1) {//图片数据为空，清空记录
            uploadedUrls.clear();
        }
        // Sends the advice only when there is one URL for each real picture. The second branch
        // accepts the case where both counts equal maxPicCount, and anything else shows a
        // still-uploading toast.
        if (picPaths.size() - 1 == uploadedUrls.size()) {
            //提交图片说明和图片Url
            submitAdvise();
        } else if (picPaths.size() == maxPicCount && uploadedUrls.size() == maxPicCount) {
            //提交图片说明和图片Url
            submitAdvise();
        } else {
            //提示正在上传
            CustomToast.makeToast(context, "正在上传图片，\n请稍后......", Toast.LENGTH_SHORT).show();
        }
    }

    private void showUploadFailed() {
        CustomToast.makeToast(context, "图片上传失败~", Toast.LENGTH_SHORT).show();
    }

    /**
     * index is zero-based, so it is shown plus one.
     */
    private void showReadFailed(int index) {
        CustomToast.makeToast(context, "第" + (index + 1) + "张图片读取失败~", Toast.LENGTH_SHORT).show();
    }
}
