/*
 * Hosts an editor screen for typing text and, in answer mode, adding up to three attachments, then
 * posts the text to one of three endpoints chosen by the state extra. readParams fills the fields
 * from the launching Intent after findView has bound the views, and the text watcher keeps
 * hasContent, dirty and the commit button in step with the text. Attachments come from the gallery
 * strip in the choose dialog, the camera or an activity result; each is copied to the external
 * cache, shown as a placeholder entry and uploaded with OkHttp on a worker thread, whose callbacks
 * post messages to the main-thread handler to record progress and URL or to drop the entry. On
 * submit, answer mode joins the attachments into a name,url;name,url string that parseAttachments
 * can read back, and a reply with errcode 0 shows a success dialog that returns the trimmed text
 * as the result. Back presses go through maybeShowBackDialog, which asks for confirmation only for
 * an edited, unsubmitted answer.
 */
package com.prisavan.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talnono.R;

import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.EditBoxData;
import com.prisavan.view.MyListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.dialog.CustomDialog;

import app.ui.BaseDialog;
import app.ui.CustomToast;
import app.ui.SuccessDialog;
import app.adapter.EditBoxAdapter;
import app.adapter.UploadFileAdapter;
import app.util.AppLog;
import app.util.DebouncedClickListener;
import app.util.NetworkUtils2;
import app.util.UriPathUtils;
import app.util.VolleyHttpUtil;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class ZyEditBoxActivity extends BaseApiActivity {

    public String state;//state 1：我的笔记  2：我的回答  3：学习感悟
    /**
     * Read from the launching Intent; catalogId and courseId go only into the state 3 request,
     * configureId only into the state 1 request.
     */
    public String catalogId;
    public String courseId;
    //图片、文件相关
    public List<EditBoxData> galleryImages;
    /**
     * Set together with selectedIndex when an attachment row is tapped, before the camera
     * permission check runs.
     */
    public EditBoxData selectedItem;
    public EditBoxAdapter galleryAdapter;
    public Dialog chooseFileDialog;
    /**
     * Written by the upload failure callback, which runs on the worker thread that performed the
     * upload.
     */
    public String errorMessage;
    public MyListView attachmentList;
    /**
     * Created lazily by getAttachmentAdapter; each change to the attachments list is pushed to it
     * with setFiles.
     */
    public UploadFileAdapter attachmentAdapter;
    public int selectedIndex;
    public EditText contentEdit;
    public String configureId;
    //-----------作业回答参数-----------
    public String paperId;
    public String questionId;
    public String wasteTime;
    public String totalWasteTime;
    public String lastQuestionId;
    public String enclosures;
    /**
     * Attachment entries in display order. The choose dialog opens only while the adapter reports
     * fewer than three items, so that count limits how many can be added from it.
     */
    public List<EditBoxData> attachments = new ArrayList<>();
    public TextView titleView, commitView;
    public boolean hasContent;//是否有输入内容
    public boolean dirty;//是否有修改内容
    public boolean submitted;//是否已提交
    public LinearLayout tipLayout;
    public RelativeLayout fileLayout;
    /**
     * Shared by the back-confirm dialog and the camera permission dialog; whichever was created
     * last is the one held here and dismissed by the close handlers.
     */
    public Dialog permissionDialog;
    /**
     * Filled by openCamera with the cache file and its content URI, which the camera app writes
     * into; the request 8 result reads cameraPath back.
     */
    public String cameraPath;
    public Uri cameraUri;
    public int pickType = 1;//0-相册,1-相机
    //所有文件类型
    public String[] mimeTypes = {
            "application/msword", //.doc
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", //.docx
            "application/pdf", //.pdf
            "application/vnd.ms-powerpoint", //.ppt
            "application/vnd.openxmlformats-officedocument.presentationml.presentation", //.pptx
            "application/vnd.ms-excel application/x-excel", //.xls
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", //.xlsx
            "application/zip", //.zip
            "application/vnd.ms-powerpoint", //.ppt
            "application/vnd.openxmlformats-officedocument.presentationml.slideshow", //.ppsx
            "application/octet-stream", //.exe

            "image/png", // .png
            "image/jpeg", // .jpg
            "text/plain",//.txt
    };

    /**
     * Messages are handled on the main thread, which is where the UI must be touched. Each
     * message carries its own attachment entry and values, so uploads running at the same time
     * do not overwrite each other.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            //处理消息的代码
            switch (message.what) {
                // Progress or a finished upload: writes the URL and percentage carried by the
                // message into the attachment entry it names, then refreshes the list. The
                // URL stays empty while only progress is reported.
                case 1001:
                    Object[] progressData = (Object[]) message.obj;
                    EditBoxData progressEntry = (EditBoxData) progressData[0];
                    progressEntry.setFileUrl((String) progressData[1]);
                    progressEntry.setPro(message.arg1);
                    attachmentAdapter.setFiles(attachments);
                    break;
                // Failed upload: removes the entry carried by the message through
                // List.remove(Object) and refreshes the list so the row disappears.
                case 1002:
                    attachments.remove(message.obj);
                    attachmentAdapter.setFiles(attachments);
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a Handler built from a callback.
            return false;
        }
    });

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findView must run before readParams, because readParams writes into contentEdit,
        // commitView, titleView and attachmentAdapter, all of which findView creates or binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zy_edit_box);
        findView();
        readParams();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending progress and removal messages so that uploads finishing after the screen
        // is gone do not update its list.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 初始化页面
     */
    public final void findView() {
        // The toolbar back arrow follows the same path as the hardware back key: finish only when
        // no confirmation dialog is needed.
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!maybeShowBackDialog()) {
                    finish();
                }
            }
        });
        findViewById(R.id.id_show_format).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showFormatTip();
            }
        });
        titleView = findViewById(R.id.id_tv_title);
        contentEdit = findViewById(R.id.id_et_content);
        // The watcher is attached before readParams sets any initial text, so prefilled content
        // also passes through it and updates hasContent and the button.
        contentEdit.addTextChangedListener(createTextWatcher());
        tipLayout = findViewById(R.id.id_ll_tip);
        commitView = findViewById(R.id.id_tv_commit);
        attachmentList = findViewById(R.id.up_data_list);
        fileLayout = findViewById(R.id.id_rl_one);
        // getAttachmentAdapter creates the adapter here on first use; readParams later relies on
        // it being non-null.
        attachmentList.setAdapter(getAttachmentAdapter());
        attachmentList.setOnItemClickListener(createItemClickListener());
        commitView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submit();
            }
        });
        // This is the same view as fileLayout, which readParams shows only in state "2", so
        // attachments can only be added in answer mode.
        findViewById(R.id.id_rl_one).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                //选择文件
                showChooseFileDialog();
            }
        });
    }


    /**
     * 设置提交按钮状态
     *
     * @param value true可提交  false不可提交
     */
    public void updateCommitButton(boolean value) {
        // Only colours the button; submit checks hasContent itself, so the button stays clickable
        // in both styles.
        if (value) {
            commitView.setBackgroundResource(R.drawable.shape_activity_edit_box_commit_true);
            commitView.setTextColor(getResources().getColor(R.color.g333333));
        } else {
            commitView.setBackgroundResource(R.drawable.shape_activity_edit_box_commit);
            commitView.setTextColor(getResources().getColor(R.color.g666666));
        }
    }


    /**
     * 显示格式规范说明
     */
    public void showFormatTip() {
        // Builds a new dialog on every tap; it can be dismissed by back or by its close text.
        View dialogView = View.inflate(context, R.layout.dialog_show_tip, null);
        final CustomDialog dialog = new CustomDialog(context, 0, 0, dialogView, R.style.MyDialogStyle);
        dialog.setCancelable(true);
        dialog.show();
        TextView id_tv_close = dialog.findViewById(R.id.id_tv_close);
        id_tv_close.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * 读取请求参数
     */
    public void readParams() {
        // Missing extras leave the fields null; an empty or absent content extra leaves the editor
        // blank.
        if (getIntent() != null) {
            state = getIntent().getStringExtra("state");
            catalogId = getIntent().getStringExtra("catalogId");
            courseId = getIntent().getStringExtra("courseId");
            configureId = getIntent().getStringExtra("configureId");

            String content = getIntent().getStringExtra("content");
            if (content != null && content.length() > 0) {
                setContentHtml(content);
                // setContentHtml triggers the text watcher, which sets dirty; resetting it here
                // means loaded content alone does not prompt on back.
                dirty = false;
            }
            // Runs even with null content; setupTitleByState ignores content and only uses state.
            setupTitleByState(state, content);//根据状态值，更改页面结构
            //---------------作业相关--------------
            if (state != null && state.equals("2")) {
                setFileLayoutVisible(true);
                paperId = getIntent().getStringExtra("paperid");
                questionId = getIntent().getStringExtra("qid");
                wasteTime = getIntent().getStringExtra("wastetime");
                totalWasteTime = getIntent().getStringExtra("totalwastetime");
                lastQuestionId = getIntent().getStringExtra("lastqid");
                enclosures = getIntent().getStringExtra("enclosures");
                AppLog.logError("enclosures->", enclosures + "1");
                // Existing attachments from the extra are loaded into the list so they are shown
                // and resent on submit.
                attachments.addAll(parseAttachments(enclosures));
                attachmentAdapter.setFiles(attachments);
            }
        }
    }

    /**
     * 创建文本改变监听器
     */
    public TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //若有编辑动作的交互，则置为脏数据
                dirty = true;
                // Any non-empty text, whitespace included, counts as content; submit trims it only
                // when building the request.
                if (editable.toString().length() > 0) {
                    hasContent = true;
                    updateCommitButton(true);
                } else {
                    hasContent = false;
                    updateCommitButton(false);
                }
            }
        };
    }

    public void setFileLayoutVisible(boolean value) {
        if (value) {
            fileLayout.setVisibility(View.VISIBLE);
        } else {
            fileLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 判断返回键
     *
     * @return true显示dialog  false  关闭
     */
    public boolean maybeShowBackDialog() {
        //若状态为我的回答，未提交且有修改，则弹出返回确认框
        if (state.equals("2") && !submitted && dirty) {
            // If a dialog held in the shared field is already showing, no second one is created,
            // yet true is still returned so the caller does not finish.
            if (permissionDialog == null || !permissionDialog.isShowing()) {
                View dialogView = View.inflate(context, R.layout.dialog_show_back, null);
                permissionDialog = new CustomDialog(context, 0, 0, dialogView, R.style.MyDialogStyle);
                permissionDialog.setCancelable(true);
                permissionDialog.show();
                permissionDialog.findViewById(R.id.id_tv_close).setOnClickListener(v -> {
                    onBackDialogClose(v);
                });
                permissionDialog.findViewById(R.id.id_tv_commit).setOnClickListener(v -> {
                    onExitConfirm(v);
                });
            }
            // True means the caller must not finish; the dialog's confirm button finishes instead.
            return true;//显示dialog
        } else {
            return false;//直接关闭
        }
    }

    private void onBackDialogClose(View v) {
        permissionDialog.dismiss();
    }

    private void onExitConfirm(View v) {
        permissionDialog.dismiss();
        finish();
    }

    /**
     * 选择文件
     */
    public void showChooseFileDialog() {
        // getCount comes from the attachment adapter, so entries still uploading count toward the
        // limit of three.
        if (attachmentAdapter.getCount() < 3) {
            chooseFileDialog = new Dialog(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_file, null);
            // The gallery list is reused across openings and cleared so images are not added
            // twice.
            if (galleryImages == null) {
                galleryImages = new ArrayList<>();
            } else {
                galleryImages.clear();
            }
            RecyclerView recyclerView = dialogView.findViewById(R.id.id_recycler_view);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            galleryAdapter = new EditBoxAdapter(context);
            galleryAdapter.setItemClickListener(new EditBoxAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // A gallery thumbnail is added directly from its file path, going through the
                    // same cache-and-upload path as other sources.
                    addAttachment(galleryImages.get(position).getFileUrl());
                    if (chooseFileDialog != null) {
                        chooseFileDialog.dismiss();
                    }
                }
            });
            recyclerView.setAdapter(galleryAdapter);
            loadGalleryImages();
            dialogView.findViewById(R.id.id_tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chooseFileDialog != null) {
                        chooseFileDialog.dismiss();
                    }
                }
            });
            dialogView.findViewById(R.id.id_tv_file).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Request number 2 falls into startPickActivity's default branch, which shows
                    // the not-supported message.
                    startPickActivity(null, 2);
                    if (chooseFileDialog != null) {
                        chooseFileDialog.dismiss();
                    }
                }
            });
            dialogView.findViewById(R.id.id_tv_pictures).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // 检查权限
                    if (needsCameraPermission()) {
                        // Request code 10 is passed through the permission dialog to
                        // requestPermissions, and onRequestPermissionsResult opens the camera when
                        // granted; the choose dialog stays open in this branch.
                        showPermissionDialog(10);
                    } else {
                        // The camera is opened only with a network connection, since the photo is
                        // uploaded as soon as it returns.
                        if (NetworkUtils2.isNetworkAvailable(context)) {
                            pickType = 1;//1-相机，0-相册
                            openCamera();
                        } else {
                            Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                        }
                        if (chooseFileDialog != null) {
                            chooseFileDialog.dismiss();
                        }
                    }
                }
            });
            dialogView.findViewById(R.id.id_tv_photo).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Request number 0 is handled by startPickActivity's first case, which shows
                    // the not-supported message.
                    if (NetworkUtils2.isNetworkAvailable(context)) {
                        pickType = 0;//1-相机，0-相册
                        startPickActivity(null, 0);
                    } else {
                        Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                    }
                    if (chooseFileDialog != null) {
                        chooseFileDialog.dismiss();
                    }
                }
            });
            chooseFileDialog.setContentView(dialogView);
            chooseFileDialog.setCanceledOnTouchOutside(true);
            chooseFileDialog.show();
            // Window settings are applied after show, placing the sheet at the bottom at full
            // width with a grey background.
            Window window = chooseFileDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                chooseFileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
                chooseFileDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }
        } else {
            showToast("最多只能上传三个附件");
        }
    }

    /**
     * 加载相册图片
     */
    public final void loadGalleryImages() {
        // Newest images first by descending _id; a null cursor skips the loop and leaves the strip
        // empty.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "_id DESC");
        while (cursor != null && cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
            byte[] data = cursor.getBlob(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            // Builds the path from the DATA column's bytes, leaving out the last byte of the blob.
            String path = new String(data, 0, data.length - 1);
            galleryImages.add(new EditBoxData(name, path, 0));
            // Stops after 20 images, checked after each add, so the strip holds at most 20.
            if (galleryImages.size() >= 20) {
                break; // 只加载前20张图片
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // galleryAdapter must already exist, which is why showChooseFileDialog creates it before
        // calling this method.
        galleryAdapter.setItems(galleryImages);
    }

    /**
     * 成功弹窗
     */
    public void showSuccessAndFinish() {
        // Set before the dialog shows so that a back press from here on skips the confirmation
        // prompt.
        submitted = true;
        SuccessDialog dialog = new SuccessDialog(context);
        if (state.equals("2")) {
            dialog.setTitle("提交成功~");
        } else {
            dialog.setTitle("保存成功~");
        }
        dialog.show();
        dialog.setListener(new SuccessDialog.DismissCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                // The result carries the trimmed text under "content" with result code 0 for the
                // launching screen.
                Intent intent = new Intent();
                intent.putExtra("content", contentEdit.getText().toString().trim());
                setResult(0, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back presses are always consumed here, so the base class never handles them; the screen
        // either finishes or shows the confirmation dialog.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (!maybeShowBackDialog()) {//判断返回键
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 7 and 11 read a content URI from the returned data and resolve it to a file path;
        // code 8 is the camera, whose output went to cameraPath.
        if (requestCode == 7 || requestCode == 11) {
            if (data != null && data.getData() != null) {
                String path = UriPathUtils.getPathFromUri(ZyEditBoxActivity.this, data.getData());
                addAttachment(path);
            }
        } else if (requestCode == 8) {
            // The photo is looked for at cameraPath only when external storage is mounted, the
            // same check openCamera used when choosing that path.
            if (isSdCardMounted()) {
                addAttachment(cameraPath);
            } else {
                CustomToast.makeToast(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A placeholder with an empty URL and zero progress is listed at once, before any network
     * work, so the row appears while uploading.
     */
    public void addAttachment(String path) {
        final File file = new File(path);
        // Copies the picked file into the cache folder; the upload below still reads the picked
        // file itself.
        cacheFile(file, path);
        final EditBoxData entry = new EditBoxData(file.getName(), "", 0);
        attachments.add(entry);
        attachmentAdapter.setFiles(attachments);

        // uploadFile makes a blocking OkHttp call, so it runs on a new thread instead of the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The upload runs off the main thread, so its callback only posts a message
                // carrying its entry and results; the list and adapter are then changed on the main
                // thread by the handler. The index is taken as the last slot, right after the
                // placeholder entry was appended above.
                uploadFile(file, attachments.size() - 1, new UploadCallback() {
                    @Override
                    public void onUploadResult(boolean b, String s, String fileUrl, int position, int progress) {
                        // Progress reports and the final report both arrive here with b true; only
                        // the final one from uploadFile carries a non-empty URL and progress 100.
                        if (b) {
                            handler.obtainMessage(1001, progress, 0, new Object[]{entry, fileUrl}).sendToTarget();
                            dirty = true;
                        } else {
                            errorMessage = s;
                            handler.obtainMessage(1002, entry).sendToTarget();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 根据请求类型打开相机，其他类型暂不支持
     *
     * @param intent     打开相机的Intent
     * @param requestNum 请求类型：0-相册，1-相机，2-文件
     */
    public void startPickActivity(final Intent intent, int requestNum) {
        // Only request number 1 launches anything (the camera with result code 8); 0 and every
        // other value show the not-supported message.
        switch (requestNum) {
            case 0:
                showErrorMessage("暂不支持");
                break;
            case 1:
                startActivityForResult(intent, 8);
                break;
            default:
                showErrorMessage("暂不支持");
                break;
        }
    }

    /**
     * b is success, s is the file name or error message, fileUrl the server URL (empty during
     * progress), position the list slot and progress a percentage from 0 to 100.
     */
    public interface UploadCallback {
        void onUploadResult(boolean b, String s, String fileUrl, int position, int progress);
    }

    /**
     * 描述：文件上传到服务器
     */
    public void uploadFile(File file, int position, UploadCallback callback) {
        // Each report goes through the callback rather than a return value; every failure path
        // reports b false with progress 0.
        try {
            if (!file.exists() && !file.isFile()) {
                callback.onUploadResult(false, "不支持该类文件", "", position, 0);
                return;
            }
            String UPLOAD_URL = App.baseUrl + URL_UPLOAD_FILE_URL;
            // A new client per upload, with connect and read timeouts of RETROFIT milliseconds
            // (60000, one minute).
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(RETROFIT, TimeUnit.MILLISECONDS)
                    .readTimeout(RETROFIT, TimeUnit.MILLISECONDS)
                    .build();
            // The part uses the wildcard media type whatever the file's real type.
            MediaType mediaType = MediaType.parse("*/*");//上传文件全类型
            RequestBody fileBody = createProgressRequestBody(mediaType, file, callback, position);
            // The form sends the session id and uid from the stored account, plus the file part
            // named "file" carrying the file name.
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("sessionid", App.loadAccount(context).getSessionid())
                    .addFormDataPart("uid", App.loadAccount(context).getUid())
                    .addFormDataPart("file", file.getName(), fileBody).build();
            // The session id is written as asterisks so it does not reach the log.
            AppLog.info(className, "Request URL:" + UPLOAD_URL + "  params:{" + "sessionid:***" + ",uid:" + App.loadAccount(context).getUid() + "}");
            Request request = new Request.Builder()
                    .addHeader("Connection", "close")
                    .url(UPLOAD_URL)
                    .post(requestBody)
                    .build();
            // execute blocks the calling thread until the response headers arrive or the timeout
            // fires.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads and closes the body; an empty body produces no callback at all.
                String resultJson = response.body().string();
                AppLog.info(className, "Response：" + resultJson);
                if (resultJson.length() > 0) {
                    JSONObject json = new JSONObject(resultJson);
                    String errmsg = json.optString("errmsg");
                    int errcode = json.optInt("errcode");
                    // optInt returns 0 when errcode is missing, so such a reply is treated as
                    // success and then depends on "url".
                    if (errcode == 0) {
                        //上传成功返回的文件地址
                        String urls = json.optString("url");
                        // With errcode 0 but an empty url, no callback is made, so the entry keeps
                        // its last progress and an empty URL.
                        if (!TextUtils.isEmpty(urls)) {
                            callback.onUploadResult(true, file.getName(), urls, position, 100);
                        }
                    } else {
                        // The server's errmsg is passed both as the message and in the URL slot.
                        callback.onUploadResult(false, errmsg, errmsg, position, 0);
                    }
                }
            } else {
                // Non-2xx responses are closed here because their body is not read.
                response.close();
                callback.onUploadResult(false, "文件上传异常", "", position, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onUploadResult(false, "文件上传异常", "", position, 0);
        }
    }

    /**
     * Shown when the camera permission is refused; the first button opens this app's system
     * settings page, the second does nothing beyond closing.
     */
    public void showPermissionSettingsDialog() {
        showTwoButtonAlert("温馨提示", "获取拍摄权限失败,\n请前往设置！", "去设置", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int position, View view) {
                //跳转系统设置
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            }
        }, "取 消", new BaseDialog.ButtonCallback() {
            @Override
            public void onButtonClick(int position, View view) {

            }
        });
    }

    /**
     * 创建进度请求体
     */
    public <T> RequestBody createProgressRequestBody(final MediaType mediaType, final File file, UploadCallback callback, int position) {
        // Streams the file while reporting progress through the same callback used for the final
        // result, with b true and an empty URL.
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    Buffer buffer = new Buffer();
                    // 文件总长度
                    long length = contentLength();
                    // 已上传的文件长度
                    long uploadedLength = 0;
                    // 读取到的每一段文件的长度
                    long readLength = 0;
                    // 每次读取2KB并通知一次进度
                    long step = 2048;
                    // Reads up to 2048 bytes per pass. For a 5000-byte file the reports are 40, 81
                    // and 100 (2048*100/5000 truncated, then 4096, then 5000); an empty file
                    // returns -1 at once, so no division by a zero length happens.
                    while ((readLength = source.read(buffer, step)) != -1) {
                        // 写入缓冲区
                        sink.write(buffer, readLength);
                        uploadedLength += readLength;
                        // 计算上传进度值
                        int progress = (int) (uploadedLength * 100 / length);
                        // 回调上传进度
                        callback.onUploadResult(true, "", "", position, progress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public long contentLength() {
                // Used both for the Content-Length of the part and as the divisor for progress.
                return file.length();
            }
        };
    }

    /**
     * 复制文件
     *
     * @param oldPath 复制来源
     * @param newPath 复制文件存放路径
     */
    public void copyFile(String oldPath, String newPath) {
        // Copies only when the source exists; a missing source leaves no file, and any I/O error
        // is printed and swallowed.
        try {
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {
                //如果文件存在 创建输入、输出流
                try (InputStream is = new FileInputStream(oldPath);
                     FileOutputStream fos = new FileOutputStream(newPath)) {
                    // Copies in fixed-size chunks, writing only the bytes each read returned.
                    byte[] buffer = new byte[1444];
                    int length;
                    while ((length = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //缓存文件
    public final void cacheFile(File file, String path) {
        //缓存文件
        File cacheFile = new File(context.getExternalCacheDir(), "/zy/" + file.getName());
        // The zy folder under the external cache is created on demand.
        if (!cacheFile.getParentFile().exists()) {
            cacheFile.getParentFile().mkdirs();
        }
        // Cache files are keyed by file name alone, so an existing copy with the same name is kept
        // and not overwritten.
        if (!isCached(cacheFile)) {
            copyFile(path, cacheFile.getPath());
        }
    }


    public final void openCamera() {
        // The photo goes to a timestamp-named jpg in the same zy cache folder, so each capture
        // gets its own file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (isSdCardMounted() == true) {
            File tempFile = new File(context.getExternalCacheDir(), "/zy/" + System.currentTimeMillis() + ".jpg");
            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }
            cameraPath = tempFile.getPath();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The camera app writes through a FileProvider content URI, not a file path; the read
            // flag is added to the intent before it starts.
            cameraUri = FileProvider.getUriForFile(context, "cn.talnono.fileProvider", tempFile);
        }
        // When storage is not mounted, cameraUri keeps whatever value it already held.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startPickActivity(intent, 1);
    }

    /**
     * 打开文件管理器（暂不支持）
     */
    public void openFilePicker() {
    }

    /**
     * 点击单项
     */
    public AdapterView.OnItemClickListener createItemClickListener() {
        // Records the tapped entry and its index, then asks for camera permission with request
        // code 11 if it is missing.
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = (EditBoxData) parent.getItemAtPosition(position);
                selectedIndex = position;
                // 检查权限
                if (needsCameraPermission()) {
                    showPermissionDialog(11);
                } else {
                    openFilePicker();
                }
            }
        };
    }

    /**
     * 文件是否被缓存过
     */
    public boolean isCached(File file) {
        // Reduces to file.exists(); an exception from the check reads as not cached.
        try {
            if (file.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * sd卡是否可用
     */
    public boolean isSdCardMounted() {
        // Mounted means the external storage state equals MEDIA_MOUNTED; read-only and other
        // states count as unavailable.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    /**
     * 显示toast
     */
    public void showToast(String msg) {
        // Posts to the main thread so it can be called from worker threads too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomToast.makeToast(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 获取附件列表适配器
     */
    public UploadFileAdapter getAttachmentAdapter() {
        // The remove listener marks the screen dirty so removing an attachment also triggers the
        // back confirmation.
        if (attachmentAdapter == null) {
            attachmentAdapter = new UploadFileAdapter(context, new UploadFileAdapter.FileRemoveListener() {
                @Override
                public void onRemove() {
                    dirty = true;
                }
            });
        }
        return attachmentAdapter;
    }

    /**
     * 根据附件字段，提取附件
     */
    public final List<EditBoxData> parseAttachments(String enclosures) {
        // Splits on ";" into entries and each entry on ",". For "a.pdf,/f/a.pdf;/f/b.png" the
        // result is (a.pdf, /f/a.pdf) and (b.png, /f/b.png). Null or empty input gives an empty
        // list.
        List<EditBoxData> attachmentList = new ArrayList<>();
        if (!TextUtils.isEmpty(enclosures)) {
            String[] attachments = enclosures.split(";");
            for (int i = 0; i < attachments.length; i++) {
                String fileName;
                String fileUrl;
                if (attachments[i].split(",").length >= 2) {
                    // When the first comma piece contains "http", the whole entry, commas
                    // included, becomes the URL and the name is whatever follows the last slash.
                    if (attachments[i].split(",")[0].contains("http")) {
                        int lastSlashIndex = attachments[i].lastIndexOf("/");
                        // 提取最后一个斜杠之后的内容
                        fileName = attachments[i].substring(lastSlashIndex + 1);
                        fileUrl = attachments[i];
                    } else {
                        fileName = attachments[i].split(",")[0];
                        fileUrl = attachments[i].split(",")[1];
                    }
                } else {
                    // A single piece is both the URL and, after its last slash, the name; with no
                    // slash, lastIndexOf gives -1 and the whole piece is the name.
                    fileName = attachments[i].split(",")[0];
                    int lastSlashIndex = fileName.lastIndexOf("/");
                    // 提取最后一个斜杠之后的内容
                    fileName = fileName.substring(lastSlashIndex + 1);
                    fileUrl = attachments[i].split(",")[0];
                }
                attachmentList.add(new EditBoxData(fileName, fileUrl, 0));
            }
        }
        return attachmentList;
    }


    /**
     * The dialog is built on each call, so the pickType it sends matches this call. It shares its
     * field with the back-confirm dialog.
     */
    public void showPermissionDialog(int pickType) {
        createPermissionDialog(pickType);
        permissionDialog.show();
    }

    public boolean needsCameraPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 创建拍摄权限说明弹窗
     */
    public final void createPermissionDialog(int pickType) {
        // A new dialog replaces the field each time, so its next button carries the request code
        // of this call.
        permissionDialog = new Dialog(this, R.style.dialog_bottom_full);
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setCancelable(true);

        Window window = permissionDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.speed_pop_animation);

        View view = View.inflate(this, R.layout.dialog_agree_camera_and_storage, null);
        TextView textView = view.findViewById(R.id.id_tv_agree);
        String text = textView.getText().toString();
        String keyword = "《隐私政策》";
        // The layout's text is expected to contain the keyword; the click and colour spans are set
        // over exactly its characters.
        int startIndex = text.indexOf(keyword);
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                startActivity(new Intent(context, RegistrationAgreementActivity.class).putExtra("isUserRpt", false));
            }
        };
        spannableString.setSpan(clickableSpan, startIndex, startIndex + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Overrides the underline span to colour the keyword with the theme colour and turn
        // underlining off, so it looks like a coloured link.
        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.theme_home_bar_text));
                ds.setUnderlineText(false);// 取消下划线
            }
        }, startIndex, startIndex + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance()); // 设置可点击
        ImageView iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(v -> {
            onPermissionDialogClose(v);
        });
        TextView tv_next = view.findViewById(R.id.tv_next);
        tv_next.setOnClickListener(v -> {
            // The pick type doubles as the permission request code, 10 for the camera button and
            // 11 for an attachment row, which onRequestPermissionsResult switches on.
            requestCameraPermission(pickType, v);
        });

        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void onPermissionDialogClose(View v) {
        permissionDialog.dismiss();
    }

    private void requestCameraPermission(int pickType, View v) {
        permissionDialog.dismiss();
        ActivityCompat.requestPermissions(ZyEditBoxActivity.this,
                new String[]{Manifest.permission.CAMERA}, pickType);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grant array, as happens when the request is interrupted, counts as refused and
        // leads to the settings dialog.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showPermissionSettingsDialog();
            }
        } else if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFilePicker();
            } else {
                showPermissionSettingsDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 根据传过来的富文本字段，显示内容
     */
    public void setContentHtml(String content){
        // Converts the HTML extra to styled text; the editor keeps the spans, but submit sends
        // only the plain text.
        contentEdit.setText(Html.fromHtml(content));
    }
    /**
     * 根据不同的状态值   设置不同的标题和默认文字
     */
    public void setupTitleByState(String state, String content) {
        // States other than "1", "2" and "3" leave the layout's default title, hint and button
        // text.
        if (!TextUtils.isEmpty(state)) {
            if (state.equals("1")) {
                commitView.setText("保存");
                titleView.setText("我的笔记");
                contentEdit.setHint("请添加笔记内容~");
            } else if (state.equals("2")) {
                commitView.setText("保存");
                titleView.setText("我的回答");
                contentEdit.setHint("请输入回答内容~");
                tipLayout.setVisibility(View.VISIBLE);
            } else if (state.equals("3")) {
                commitView.setText("保存");
                titleView.setText("学习感悟");
                contentEdit.setHint("写下你的新感悟吧~");
            }
        }
    }
    /**
     * Appended to App.baseUrl to form the upload address.
     */
    private static final String URL_UPLOAD_FILE_URL = "/setting/uploadFile";//文件上传(传一个文件)
    private final static int RETROFIT = 60 * 1000;//网络超时设置（1分钟）

    /**
     * 提交
     */
    public void submit() {
        // Nothing is sent when there is no text, even if attachments exist; the reply handlers
        // decide whether the screen closes.
        if (hasContent) {
            if (state.equals("3")) {
                Map<String, String> params = new HashMap<>();
                params.put("uid", App.loadAccount(context).getUid());
                params.put("sessionid", App.loadAccount(context).getSessionid());
                params.put("catalogId", catalogId);
                params.put("content", contentEdit.getText().toString().trim());
                params.put("courseId", courseId);
                VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + URL_ADD_PERCEPTION, "添加或修改学习感悟", params,
                        this::onPerceptionResponse, this::onPerceptionError);

            } else if (state.equals("1")) {
                Map<String, String> params = new HashMap<>();
                params.put("uid", App.loadAccount(context).getUid());
                params.put("sessionid", App.loadAccount(context).getSessionid());
                params.put("configureId", configureId);
                params.put("note", contentEdit.getText().toString().trim());
                VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + URL_ADD_OR_UPDATE_NOTE_URL, "卓优_我的课程_添加或修改笔记", params,
                        this::onNoteResponse, this::onNoteError);
            } else if (state.equals("2")) {
                // Two attachments (a.pdf, u1) and (b.png, u2) become "a.pdf,u1;b.png,u2"; the
                // trailing ";" is cut only when the list is non-empty, otherwise the value is an
                // empty string.
                enclosures = "";
                if (attachments != null && attachments.size() > 0) {
                    for (int j = 0; j < attachments.size(); j++) {
                        enclosures = enclosures + attachments.get(j).getFileName() + "," + attachments.get(j).getFileUrl() + ";";
                    }
                    enclosures = enclosures.substring(0, enclosures.length() - 1);
                }
                Map<String, String> params = new HashMap<>();
                params.put("uid", App.loadAccount(context).getUid());
                params.put("sessionid", App.loadAccount(context).getSessionid());
                params.put("paperid", paperId);
                params.put("qid", questionId);
                params.put("wastetime", wasteTime);
                params.put("useranswer", contentEdit.getText().toString().trim());
                // isright is always sent as "1", and the trimmed text goes into both useranswer
                // and letter.
                params.put("isright", "1");
                params.put("totalwastetime", totalWasteTime);
                params.put("lastqid", lastQuestionId);
                params.put("letter", contentEdit.getText().toString().trim());
                params.put("enclosures", enclosures);
                VolleyHttpUtil.sendPostRequest(context, className, App.baseUrl + URL_SAVE_ANSWER_URL, "卓优_我的课程_保存答案", params,
                        this::onAnswerResponse, this::onAnswerError);
            }
        }
    }

    /**
     * 添加或修改学习感悟错误
     */
    private void onPerceptionError(VolleyError error) {
        // Request failures only show a toast; the screen stays open and the text is kept for a
        // retry.
        showToast(R.string.network_error);
    }

    /**
     * 卓优  保存笔记
     */
    private static final String URL_ADD_OR_UPDATE_NOTE_URL = "/zyMyCourse/addOrUpdateNote";
    /**
     * 卓优  保存笔记错误
     */
    private void onNoteError(VolleyError error) {
        showToast(R.string.network_error);
    }

    /**
     * 卓优  回答
     */
    private static final String URL_SAVE_ANSWER_URL = "/zyMyCourse/saveanswerinfo";
    /**
     * 卓优  回答错误
     */
    private void onAnswerError(VolleyError error) {
        showToast(R.string.network_error);
    }

    /**
     * 卓优  学习感悟
     */
    private static final String URL_ADD_PERCEPTION = "/zy/addPerception";

    /**
     * 卓优  学习感悟返回信息
     */
    private void onPerceptionResponse(String response) {
        try {
            // Success is errcode 0, with optInt turning a missing field into 0; otherwise the
            // server's errmsg is toasted and the screen stays open.
            JSONObject json = new JSONObject(response);
            int errcode = json.optInt("errcode");
            String errmsg = json.optString("errmsg");
            if (errcode == 0) {
                showSuccessAndFinish();
            } else {
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 卓优  保存笔记返回
     */
    private void onNoteResponse(String response) {
        // 解析返回的数据
        try {
            // Same reply handling as the other endpoints: errcode 0 shows the success dialog and
            // returns the text; malformed JSON is only printed.
            JSONObject json = new JSONObject(response);
            int errcode = json.optInt("errcode");
            String errmsg = json.optString("errmsg");
            if (errcode == 0) {
                showSuccessAndFinish();
            } else {
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 卓优  作业答案返回信息
     */
    private void onAnswerResponse(String response) {
        // 解析返回的数据
        try {
            // A zero errcode marks the answer as submitted via showSuccessAndFinish; a non-zero
            // one shows errmsg and leaves dirty and submitted unchanged.
            JSONObject json = new JSONObject(response);
            int errcode = json.optInt("errcode");
            String errmsg = json.optString("errmsg");
            if (errcode == 0) {
                showSuccessAndFinish();
            } else {
                CustomToast.makeToast(context, errmsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
