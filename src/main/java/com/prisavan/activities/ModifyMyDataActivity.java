/*
 * Shows and edits the signed-in user's profile: the account is loaded locally, refreshed from the
 * server on create and on every resume, saved, and then bound to the rows. One bottom dialog
 * serves two purposes: choosing sex, or choosing an avatar source. A sex change goes through
 * requestApiWithIndex and comes back to onJsonSuccess, which updates the account and posts a
 * message. The avatar path runs from the permission check to camera capture into a FileProvider
 * file, then the system crop, then a JPEG re-encode and a multipart upload on a worker thread. Its
 * outcome returns as DZZX_CAMERA or CLONE_CAMERA messages. photoUri and pendingSex carry values
 * from each request to its callback.
 */
package com.prisavan.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.Account;
import com.prisavan.utils.TipAgreeDialogUtil;
import com.prisavan.view.CircleNetworkImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.NetworkUtils2;
import app.util.PermissionUtil;
import app.util.VolleyHttpUtil;

/**
 * 个人资料activity
 *
 */
public class ModifyMyDataActivity extends BaseApiActivity implements View.OnClickListener {
    public RelativeLayout headIconRow, sexRow, nicknameRow;
    public TextView nicknameText, sexText, usernameText, addressText;
    public CircleNetworkImage headIconImage;
    /**
     * Starts as the locally stored account; parseUserInfo, a successful sex update and a
     * successful upload overwrite fields, and it is saved in parseUserInfo and onDestroy.
     */
    public Account account;
    /**
     * HEAD_ICON and CLIP_HEAD_ICON are activity request codes, and CLIP_HEAD_ICON is also the
     * camera permission request code; SEX is both an API index and a message code, while
     * CLONE_CAMERA and DZZX_CAMERA are message codes only, so values within each switch must stay
     * distinct.
     */
    private final static int HEAD_ICON = 8, SEX = 1808, CLIP_HEAD_ICON = 9, CLONE_CAMERA = 500, DZZX_CAMERA = 290;
    /**
     * Set by openCamera to the capture target and then by cropImage to the crop output;
     * onActivityResult reads it for both results, so it must keep its value across those activity
     * round trips.
     */
    public Uri photoUri;                   // 剪切后的图像文件地址
    /**
     * Holds the value sent by updateSex until the reply arrives; a second tap before the reply
     * overwrites it.
     */
    public String pendingSex;
    /**
     * With 1 the crop result overwrites the input image; any other value sends it to clipq.jpg in
     * the app's external files directory. The camera item sets it to 1 before the permission
     * check.
     */
    public static int captureMode = 1;

    /**
     * 1、调用摄像头
     * 2、显示图像（自动剪切）
     * 3、上传图像
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_my_personal_data_layout);
        // Loaded first because loadUserInfo reads the session id and uid from it; the row views
        // are bound only later, in initViews.
        account = App.loadAccount(this);
        loadUserInfo();
    }

    public void cropImage(Uri uriClipUri) {
        // A null uri shows an error and starts no crop.
        if (uriClipUri == null) {
            AppLog.logError(className, "\u9009\u62e9\u56fe\u7247Uri\u4e0d\u80fd\u4e3a\u7a7a------------");
            showErrorMessage("\u8bf7\u5148\u9009\u62e9\u60a8\u60f3\u8bbe\u7f6e\u7684\u5934\u50cf\u540e\u91cd\u8bd5~~");
            return;
        }
        // Asks the system crop activity for a square 150x150 JPEG written to photoUri rather than
        // returned in the result, so CLIP_HEAD_ICON has to read the file back.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriClipUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        // 拍照模式下直接把剪切结果写回原图像地址
        if (captureMode == 1) {
            // The FileProvider uri from openCamera belongs to this app, so the crop app needs read
            // and write grants; putting the uri into ClipData lets those flags cover it, which a
            // plain extra would not.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setClipData(ClipData.newRawUri("output", uriClipUri));
            photoUri = uriClipUri;
        } else {
            // A file uri under the app's external files directory, used when the crop writes to a
            // separate file.
            photoUri = Uri.parse("file:///" + context.getExternalFilesDir("").getPath() + "/clipq.jpg");
        }
        AppLog.debug(className, "uriClipUri:" + photoUri.getPath());
        intent.putExtra("output", photoUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CLIP_HEAD_ICON);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and photoUri keeps its value.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1://收货地址
                    // The address screen was started with request code 1 from onClick; this
                    // re-reads the saved account rather than the result intent.
                    addressText.setText(App.loadAccount(context).getAddress());
                    break;
                case HEAD_ICON://拍照返回
                    // The capture was written to photoUri by openCamera; cropping is skipped if
                    // storage is not mounted.
                    if (isExternalStorageMounted()) {
                        cropImage(photoUri);
                    } else {
                        showErrorMessage("\u672a\u627e\u5230\u5b58\u50a8\u5361\uff0c\u65e0\u6cd5\u5b58\u50a8\u7167\u7247\uff01");
                    }
                    break;
                case CLIP_HEAD_ICON://接收裁剪好的照片
                    // try-with-resources closes the stream; decodeStream gives null when the file
                    // is not a readable image.
                    try (InputStream in = getContentResolver().openInputStream(photoUri)) {
                        Bitmap headIcon = BitmapFactory.decodeStream(in);
                        if (headIcon != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Re-encodes the cropped bitmap to JPEG bytes and passes them straight
                            // to the upload.
                            headIcon.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
                            uploadHeadImage(baos.toByteArray());
                        } else {
                            AppLog.logError(className, "Bitmap headicon \u4e3a\u7a7a\uff01-------------");
                            showErrorMessage("\u8bf7\u5148\u9009\u53d6\u56fe\u7247\u540e\u91cd\u8bd5~~");
                        }
                    } catch (FileNotFoundException e) {
                        AppLog.logError(className, "\u6587\u4ef6 uriClipUri\uff1a" + photoUri + "\u672a\u627e\u5230\uff01-------");
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    // Crops the uri returned in the result intent's data.
                    cropImage(data.getData());

                    break;
            }
        }
    }


    private void showUnknownError() {
        Toast.makeText(context, cn.talnono.R.string.unknown_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * 上传头像
     *
     * @param imageByte 图像字节
     */
    public final void uploadHeadImage(final byte[] imageByte) {
        // A null array shows an error and starts no thread.
        if (imageByte == null) {
            AppLog.logError(className, "\u6570\u636e\u9519\u8bef\uff1aimageByte \u4e3a\u7a7a---------");
            showErrorMessage("\u7167\u7247\u8bfb\u53d6\u5931\u8d25~");
            return;
        }
        // OkHttp's execute() blocks, so the request runs on a new thread and every UI update goes
        // through messageHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = App.baseUrl + "/userInfo/uploadHeadImg";
                    OkHttpClient client = new OkHttpClient();
                    RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), imageByte);
                    // Multipart form with the sessionid and uid fields and the JPEG bytes as part
                    // "file", file name "uploadFile".
                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("sessionid", account.getSessionid())
                            .addFormDataPart("uid", account.getUid())
                            .addFormDataPart("file", "uploadFile", fileBody)
                            .build();
                    // The session id is masked in the log while the uid is written in full.
                    AppLog.info(className, "Request URL:" + url + "  params:{sessionid:***,uid:" + account.getUid() + "}");
                    Request request = new Request.Builder()
                            .url(url)
                            .post(requestBody)
                            .build();
                    Response response = client.newCall(request).execute();
                    // isSuccessful means a 2xx status; the body is read once as a string.
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        AppLog.info(className, "Response\uff1a" + result);
                        // An empty body ends the upload with no message to the user.
                        if (result.length() > 0) {
                            JSONObject json = new JSONObject(result);
                            String errmsg = json.optString("errmsg");
                            int errcode = json.optInt("errcode");
                            // optInt returns 0 when errcode is absent, so a body of {} counts as
                            // success, but its empty headImg then changes nothing and shows
                            // nothing.
                            if (errcode == 0) {
                                String headImg = json.optString("headImg");
                                if (!TextUtils.isEmpty(headImg)) {
                                    account.setIcon(headImg);
                                    // The new icon is stored on this worker thread, and the
                                    // DZZX_CAMERA handler reloads the image from
                                    // account.getIcon().
                                    messageHandler.obtainMessage(DZZX_CAMERA).sendToTarget();
                                }
                            } else {
                                AppLog.logError(className, "\u5934\u50cf\u66f4\u65b0\u5931\u8d25\uff1a" + errmsg);
                                // errmsg travels in msg.obj and is appended to the failure toast.
                                messageHandler.obtainMessage(CLONE_CAMERA, errmsg).sendToTarget();

                            }
                        }
                    } else {
                        // A non-2xx status is only logged; the user sees nothing.
                        AppLog.logError(className, "post\u8fd4\u56de\u7801 code<200 ||code>=300 --------------");
                        response.close();
                    }


                } catch (Exception e) {
                    // Catches network and JSON failures alike; the toast is posted to
                    // messageHandler so it is shown from the handler's thread, not the worker.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showUnknownError();
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
    }


    public final void showSexOrAvatarDialog(final boolean isSex) {
        // The same dialog layout serves sex choice (isSex true) and avatar source (isSex false);
        // setupSexDialogItems relabels the two items.
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View sex_popw_view = LayoutInflater.from(this).inflate(R.layout.com_select_sex_popw_layout, null);
        Window window = dialog.getWindow();
        // Bottom-aligned, full width, wrap-content height and no decor padding, so it shows as a
        // bottom sheet.
        window.setGravity(Gravity.BOTTOM);
        // Window features must be requested before content is added, so this comes before
        // setContentView below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);  //消除边距
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setupSexDialogItems(sex_popw_view, isSex);
        // 女 / 从图库中选取
        sex_popw_view.findViewById(R.id.sex_woman_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSex) {
                    // This item sends "0"; if the account already holds "0", no request is made.
                    if ("0".equals(account.getSex())) {
                        // 性别未变，无需修改
                    } else {
                        updateSex("0");
                    }
                } else {
                    // In avatar mode this item only shows a message and opens no picker.
                    showErrorMessage("\u6682\u4e0d\u652f\u6301\uff01");
                }
                dialog.dismiss();
            }
        });
        // 男 / 拍摄照片
        sex_popw_view.findViewById(R.id.sex_man_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSex) {
                    // This item sends "1", again only when the value changes.
                    if ("1".equals(account.getSex())) {
                        // 性别未变，无需修改
                    } else {
                        updateSex("1");
                    }
                } else {
                    // The network is checked first because the photo is uploaded right after
                    // cropping.
                    if (NetworkUtils2.isNetworkAvailable(ModifyMyDataActivity.this)) {
                            captureMode = 1;

                            checkCameraPermission();

                    } else {
                        showToast(R.string.network_error);
                    }
                }
                // Each branch dismisses the dialog, including the unchanged-sex case.
                dialog.dismiss();
            }
        });
        sex_popw_view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(sex_popw_view);
        dialog.show();
    }

    /**
     * 设置性别弹窗
     *
     * @param view
     */
    public final void setupSexDialogItems(View view, boolean isSex) {
        // Both items are looked up here and again in showSexOrAvatarDialog, which attaches their
        // listeners.
        TextView sex_man_tv = (TextView) view.findViewById(R.id.sex_man_tv);
        TextView sex_woman_tv = (TextView) view.findViewById(R.id.sex_woman_tv);
        if (isSex) {
            sex_man_tv.setText("\u7537");
            sex_woman_tv.setText("\u5973");
        } else {
            sex_man_tv.setText("\u62cd\u6444\u7167\u7247");
            sex_woman_tv.setText("\u4ece\u56fe\u5e93\u4e2d\u9009\u53d6");
            // Copies the camera item's original colours to the gallery item before the camera item
            // gets R.color.gf49622, so the order of these two lines matters.
            sex_woman_tv.setTextColor(sex_man_tv.getTextColors());
            sex_man_tv.setTextColor(getResources().getColor(R.color.gf49622));
        }

    }

    /**
     * 修改性别
     *
     * @param sex 1,0
     */
    public final void updateSex(String sex) {
        // Null or empty input shows an error and sends nothing.
        if (TextUtils.isEmpty(sex)) {
            AppLog.logError(className, "\u6570\u636e\u9519\u8bef\uff1asex\u4e3a\u7a7a---------");
            showErrorMessage("\u9009\u62e9\u6027\u522b\u540e\u91cd\u8bd5~~");
            return;
        }
        // Stored before the request so onJsonSuccess and handleOtherMessage know which value was
        // sent.
        this.pendingSex = sex;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        params.put("sex", sex);
        // Index SEX routes the reply to the SEX case of onJsonSuccess.
        requestApiWithIndex(App.baseUrl + "/userInfo/updateSex", "\u3010\u4e2a\u4eba\u8d44\u6599\u3011\u4fee\u6539\u6027\u522b", params, SEX);
    }

    /**
     * 初始化控件
     */
    public final void initViews() {
        // Runs after each successful profile parse, so the bindings, listeners and texts are reset
        // on every refresh.
        addressText = (TextView) findViewById(R.id.id_address);

        headIconRow = (RelativeLayout) findViewById(R.id.modify_head_icon_rl);
        headIconRow.setOnClickListener(this);

        sexRow = (RelativeLayout) findViewById(R.id.sexx_rl);
        sexRow.setOnClickListener(this);

        nicknameRow = (RelativeLayout) findViewById(R.id.nickname_rl);
        nicknameRow.setOnClickListener(this);

        findViewById(R.id.id_rl_address).setOnClickListener(this);

        nicknameText = (TextView) findViewById(R.id.nickname_modify_tv);
        // An 11-character nickname that AppUtils treats as a mobile number is shown masked through
        // maskPhone; any other nickname is shown as is.
        if (AppUtils.isMobileNumber(account.getNickname()) && account.getNickname().length() == 11) {
            nicknameText.setText(AppUtils.maskPhone(account.getNickname(), null));
        } else {
            nicknameText.setText(account.getNickname());
        }

        headIconImage = (CircleNetworkImage) findViewById(R.id.head_icon_cni);
        headIconImage.setImageUrl(account.getIcon(), App.imageLoader);
        sexText = (TextView) findViewById(R.id.sex_modfiy_tv);
        // Shown only with a session id; "1" gets one label, and "0", an empty string or any other
        // value gets the other.
        if (account.getSessionid() != null) {
            if ("1".equals(account.getSex())) {
                sexText.setText("\u7537");
            } else {
                sexText.setText("\u5973");
            }
        }

        usernameText = (TextView) findViewById(R.id.username_modfiy_tv);
        usernameText.setText(account.getUsername());

        // A null or empty newAddress shows a placeholder text.
        if (account.getNewAddress() == null || account.getNewAddress().isEmpty()) {
            addressText.setText("\u5f85\u5b8c\u5584");
        } else {
            addressText.setText(account.getNewAddress());
        }

    }

    @Override
    public void handleOtherMessage(Message msg) {
        // Runs on messageHandler, which receives the messages posted by onJsonSuccess and the
        // upload thread.
        switch (msg.what) {
            case SEX:
                // Uses pendingSex, which onJsonSuccess has already written into the account before
                // posting SEX.
                if ("1".equals(pendingSex)) {
                    sexText.setText("\u7537");
                } else {
                    sexText.setText("\u5973");
                }
                break;
            case CLONE_CAMERA:
                CustomToast.makeToast(context, "\u5934\u50cf\u66f4\u65b0\u5931\u8d25\uff0c" + msg.obj, Toast.LENGTH_LONG).show();
                break;
            case DZZX_CAMERA:
                CustomToast.makeToast(context, "\u5934\u50cf\u4fee\u6539\u6210\u529f\uff01", Toast.LENGTH_LONG).show();
                headIconImage.setImageUrl(account.getIcon(), App.imageLoader);
                break;
            default:
                super.handleOtherMessage(msg);
                break;
        }
    }

    public final void checkCameraPermission() {
        // With the permission already granted the camera opens at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 没拥有相机权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showPermissionSettingsDialog();
            } else {
                // 申请CAMERA权限
                new TipAgreeDialogUtil(ModifyMyDataActivity.this, new TipAgreeDialogUtil.AgreeListener() {
                    @Override
                    public void onAgree() {
                        // Requested only after the user agrees in the explanation dialog; code
                        // CLIP_HEAD_ICON routes the answer to onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(ModifyMyDataActivity.this, new String[]{Manifest.permission.CAMERA}, CLIP_HEAD_ICON);
                    }
                }).showDialog("3", "\u76f8\u673a", "\u542f\u52a8\u7167\u76f8\u673a\u8bbe\u5907\u7684\u8bf7\u6c42\uff0c\u7528\u4e8e\u62cd\u6444\u5b9e\u65f6\u7167\u7247\u66f4\u6539\u7528\u6237\u5934\u50cf\u3002");
            }
        } else {
            openCamera();
        }
    }

    public final void showPermissionSettingsDialog() {
        showTwoButtonAlert("\u6e29\u99a8\u63d0\u793a", "\u83b7\u53d6\u62cd\u6444\u6743\u9650\u5931\u8d25,\n\u8bf7\u524d\u5f80\u8bbe\u7f6e\uff01", "\u53bb\u8bbe\u7f6e", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int which, View view) {
                // Opens this app's details page in system settings, where the permission can be
                // switched on by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }, "\u53d6 \u6d88", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int which, View view) {
                dismissDialogs();
            }
        });
    }

    /**
     * 打开相机
     */
    public final void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Only with mounted storage does photoUri point to icontemp.jpg in the external cache dir
        // through the FileProvider; otherwise it keeps its earlier value.
        if (isExternalStorageMounted()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority string must match a FileProvider declared in the manifest, or
            // getUriForFile throws.
            photoUri = FileProvider.getUriForFile(context, "cn.talnono.fileProvider", new File(context.getExternalCacheDir(), "icontemp.jpg"));

        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The captured image comes back as HEAD_ICON, which starts the crop.
        startActivityForResult(intent, HEAD_ICON);
    }

    /**
     * 检测外部存储器是否加载，常规获取途径，用于支持生成文件到SDCard
     *
     * @return
     */
    public final boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only or removed card returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 获取个人用户信息
     */
    public void loadUserInfo() {
        // Called from onCreate and again on every resume, so the rows are refreshed from the
        // server each time the activity returns to the foreground.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        params.put("market", App.channelName);
        // courseId comes from the first course of the currently selected category.
        params.put("courseId", App.loadSelectedCategory().firstCourse.getId());
        params.put("appId", BaseApiActivity.accessToken);
        // The Volley callbacks route a response to parseUserInfo and an error to onUserInfoError.
        VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + "/userInfo/findUserInfo", "\u3010\u4e2a\u4eba\u8d44\u6599\u3011\u83b7\u53d6\u4e2a\u4eba\u8d44\u6599", params,
                json -> parseUserInfo(json),
                error -> onUserInfoError(error)
        );
    }

    private void parseUserInfo(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing errcode reads as 0; any non-zero code is dropped with no message.
            int errorCode = jsonObject.optInt("errcode");
            if (0 == errorCode) {
                // getJSONObject throws JSONException when userInfo is missing, which is caught
                // here.
                JSONObject userInfo = jsonObject.getJSONObject("userInfo");
                // 用户基本数据
                String nickname = userInfo.optString("nickName");
                String sex = userInfo.optString("sex");
                String icon = userInfo.optString("icon");
                String level = userInfo.optString("level", "");
                String validay = userInfo.optString("validay", "");
                String address = userInfo.optString("address", "");
                String newAddress = userInfo.optString("newAddress", "");

                // With no nickname, a fixed prefix is joined to the uid: a uid over 6 characters
                // contributes its last 6, so "123456789" gives "456789"; a shorter uid is used
                // whole.
                if (TextUtils.isEmpty(nickname)) {
                    if (App.loadAccount(context).getUid().length() > 6) {
                        nickname = "\u8003\u53cb" + App.loadAccount(context).getUid().substring(App.loadAccount(context).getUid().length() - 6);
                    } else {
                        nickname = "\u8003\u53cb" + App.loadAccount(context).getUid();
                    }
                }


                // Server values replace the local ones, with empty strings where the server sends
                // none, before the account is saved and the views are rebuilt.
                account.setNickname(nickname);
                account.setSex(sex);
                account.setIcon(icon);
                account.setLevel(level);
                account.setValiday(validay);
                account.setAddress(address);
                account.setNewAddress(newAddress);

                String cardType = userInfo.optString("cardType", "");
                account.setCardType(cardType);
                App.saveAccount(context, account);
                initViews();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onUserInfoError(VolleyError error) {
        // Closes any open dialogs before showing the network error toast.
        dismissDialogs();
        showToast(R.string.network_error);
    }

    @Override
    public void onJsonSuccess(JSONObject json, int apiCode) {
        switch (apiCode) {
            case SEX:
                // The server's errmsg is shown whether or not the change succeeded, but the
                // account and label change only when errcode is 0.
                String errmsg = json.optString("errmsg");
                int errcode = json.optInt("errcode");
                if (errcode == 0) {
                    account.setSex(pendingSex);
                    messageHandler.obtainMessage(SEX).sendToTarget();
                }
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_LONG).show();
                break;
            default:
                super.onJsonSuccess(json, apiCode);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the account again so icon and sex changes made on this screen persist.
        App.saveAccount(context, account);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // When the light status bar mode cannot be set, the fallback is black at alpha 0x55, about
        // one third opaque.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CLIP_HEAD_ICON:
                // An empty grantResults, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    showPermissionSettingsDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUserInfo();
    }

    /**
     * 按钮单击监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_head_icon_rl:
                // The avatar row opens the dialog in avatar mode and the sex row opens it in sex
                // mode.
                showSexOrAvatarDialog(false);
                break;
            case R.id.sexx_rl:
                showSexOrAvatarDialog(true);
                break;
            case R.id.nickname_rl:
                Intent intent = new Intent(this, ModifyNicknameActivity.class);
                startActivity(intent);
                break;
            case R.id.id_rl_address:
                // Passes the trimmed address text and the source page; request code 1 matches the
                // address case in onActivityResult.
                startActivityForResult(new Intent(this, AddAddressActivity.class).putExtra("address", addressText.getText().toString().trim()).putExtra("frompage", "PersonalCenter"), 1);
                break;
            default:
                break;
        }

    }

}
