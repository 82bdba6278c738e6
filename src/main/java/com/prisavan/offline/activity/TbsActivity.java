/*
 * Shows a document in a TbsReaderView after making sure the TbsCore browser kernel is ready.
 * onCreate reads the file path, URL and title from the intent, then checks the stored install
 * code: 200 loads the document at once. Otherwise, if a download was started before, it polls
 * TbsCore every second. If none was started, a dialog asks whether to download the kernel.
 * loadDocument then either opens a local path or fetches the URL into a cache folder, and openFile
 * hands the result to the reader; every polling runnable shares one Handler that onDestroy clears.
 */
package com.prisavan.offline.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;
import com.prisavan.activities.BaseApiActivity;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

import app.util.PrefsStore;
import tbs.TbsCore;
import app.util.FileDownloader;
import app.util.DownloadListener2;

public class TbsActivity extends BaseApiActivity implements TbsReaderView.ReaderCallback {
    private RelativeLayout readerContainer;
    private TbsReaderView readerView;
    /**
     * Local file path from the intent, or "" when the extra is absent.
     */
    private String filePath;
    String fileUrl;
    /**
     * 文件名，用作标题
     */
    String fileName;

    ProgressBar progressBar3;
    //下载
    PrefsStore prefs;
    Dialog downloadDialog;
    LinearLayout downloadLayout;
    /**
     * installFinish is the stored install code, where 200 means the kernel is ready. progress is
     * the last polled download percentage, which the polling runnables share.
     */
    int downloadFinish, installFinish, progress;
    Handler handler = new Handler();
    /**
     * Holds the runnable posted most recently; loadDocument removes only this one.
     */
    Runnable progressTask = null;
    private final int pollIntervalMs = 1000;

    /**
     * 临时文件存放位置sdcard/TbsReaderTemp
     */
    String tempDir = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";
    /**
     * Reader callback actions are ignored.
     */
    @Override
    public void onCallBackAction(Integer actionType, Object obj1, Object obj2) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbs);
        if (getIntent() != null) {
            // Missing extras become "" so that the TextUtils.isEmpty checks in loadDocument never
            // see null.
            filePath = getIntent().getStringExtra("filePath") == null ? "" : getIntent().getStringExtra("filePath");
            fileUrl = getIntent().getStringExtra("fileUrl") == null ? "" : getIntent().getStringExtra("fileUrl");
            fileName = getIntent().getStringExtra("fileName") == null ? "" : getIntent().getStringExtra("fileName");
        }
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(fileName);
        this.readerView = new TbsReaderView(this, this);
        readerContainer = findViewById(R.id.tbsView);
        readerContainer.addView(readerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        progressBar3 = findViewById(R.id.tbs_loading_progress);
        downloadLayout = findViewById(R.id.layout_tbs_download);

        prefs = new PrefsStore(context, null, 0);
        downloadFinish = prefs.getInt("DownloadFinish", 0);
        installFinish = prefs.getInt("InstallFinish", 0);
        progressTask = new Runnable() {
            @Override
            public void run() {
                // Rescheduling before the work keeps a steady one-second loop.
                handler.postDelayed(this, pollIntervalMs);
                progress = prefs.getInt("DownloadProgress", 0);
            }
        };
        handler.postDelayed(progressTask, pollIntervalMs);
        if (installFinish != 200) {
            // onAgreeClicked writes tbsProgress, so a value above zero means a download was
            // already started; the screen waits for it instead of asking again.
            if (prefs.getInt("tbsProgress", 0) > 0) {
                downloadLayout.setVisibility(View.VISIBLE);
                progressTask = new Runnable() {
                    @Override
                    public void run() {
                        handler.postDelayed(this, pollIntervalMs);
                        // Shows the value read from DownloadProgress by the first runnable, not
                        // from tbsProgress.
                        progressBar3.setProgress(progress);
                        if (TbsCore.isDownloaded()) {
                            // The install result is read from TbsCore on each run.
                            if (TbsCore.getInstallCode() == 200) {
                                downloadLayout.setVisibility(View.GONE);
                                // loadDocument removes this runnable, so the document is opened
                                // only once.
                                loadDocument();
                            }
                        }
                    }
                };
                handler.postDelayed(progressTask, pollIntervalMs);
            } else {
                // Type 1 is the first-download prompt; type 0 words it as a retry after a failed
                // install.
                showTbsDialog(1);
            }
        } else {
            loadDocument();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the reader before every pending poll is dropped.
        this.readerView.onStop();
        // 停止所有轮询任务
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts the kernel download and polls TbsCore directly each second. It saves the percentage
     * as tbsProgress, so reopening the screen takes the resume branch in onCreate.
     */
    private void onAgreeClicked(View view) {
        downloadDialog.dismiss();
        TbsCore.startDownload(context);
        downloadLayout.setVisibility(View.VISIBLE);
        progressTask = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, pollIntervalMs);
                progress = TbsCore.getDownloadProgress();
                progressBar3.setProgress(progress);
                PrefsStore.Editor editor = prefs.edit();
                editor.putInt("tbsProgress", progress);
                editor.apply();
                if (TbsCore.isDownloaded()) {
                    if (TbsCore.getInstallCode() == 200) {
                        downloadLayout.setVisibility(View.GONE);
                        loadDocument();
                    }
                }
            }
        };
        handler.postDelayed(progressTask, pollIntervalMs);
    }

    /**
     * Without the kernel the document cannot be shown, so declining closes the screen.
     */
    private void onDisagreeClicked(View view) {
        downloadDialog.dismiss();
        finish();
    }

    private void showTbsDialog(int type) {
        /******弹框*******/
        downloadDialog = new Dialog(context, R.style.dialog_style);
        // Not cancelable, so the user must pick agree or disagree.
        downloadDialog.setCancelable(false);//点击外部不可dismiss
        /* 加载自定义Layout */
        final View layout = LayoutInflater.from(context).inflate(R.layout.dialog_tbs_download, null);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置Dialog大小
        Window dialogWindow = downloadDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
            dialogWindow.setAttributes(lp);
        }
        TextView tv_tip = layout.findViewById(R.id.tv_tip);
        TextView tv_content = layout.findViewById(R.id.tv_content);
        // Any other type leaves the layout's default texts.
        if (type == 0) {
            tv_tip.setText("安装失败，是否重新下载？");
            tv_content.setText("浏览器内核用来打开部分app内无法打开的文件，内核下载需要大约24M。下载完成即可打开文件，否则无法在应用内打开文件");
        } else if (type == 1) {
            tv_tip.setText("是否下载浏览器内核？");
            tv_content.setText("浏览器内核用来打开部分app内无法打开的文件，内核下载需要大约24M。下载完成即可打开文件，否则无法在应用内打开文件");
        }
        layout.findViewById(R.id.tv_disagree).setOnClickListener(this::onDisagreeClicked);
        layout.findViewById(R.id.tv_agree).setOnClickListener(this::onAgreeClicked);
        downloadDialog.setContentView(layout);
        downloadDialog.show();
    }

    private void loadDocument() {
        // A local path is used only when no URL is given; when both are set, the URL wins. The
        // path is passed twice so its extension comes from the path itself.
        if (TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(filePath)) {
            handler.removeCallbacks(progressTask);
            openFile(filePath, filePath);
            return;
        }
        showLoadingDialog("正在加载中");
        int index = fileUrl.lastIndexOf("/");
        String substring = fileUrl.substring(index, fileUrl.length());
        Log.d("print", "---substring---" + substring);
        // This split joins the last four path segments of fileUrl; a shorter URL is used whole.
        String[] split = fileUrl.split("\\/");
        String timeTempName = split.length < 4 ? fileUrl : split[split.length - 4] + split[split.length - 3] + split[split.length - 2] + split[split.length - 1];
        Log.d("print", "截取带时间---" + timeTempName);
        handler.removeCallbacks(progressTask);
        // Downloaded files are cached under the app's external files folder in TbsTemp.
        final String sdCardDir = context.getExternalFilesDir("") + "/TbsTemp/";
        // The local copy is keyed by a hash of the full URL plus its last segment.
        File file = new File(sdCardDir, Integer.toHexString(fileUrl.hashCode()) + substring.replace("/", "_"));
        // A cached copy skips the network; substring is passed as the name so its extension picks
        // the reader format.
        if (file.exists()) {// 如果本地存在
            dismissDialogs();
            Log.d("print", "本地存在");
            openFile(file.toString(), substring);
        } else {
            //创建目录
            new File(sdCardDir).mkdirs();
            // The download runs through FileDownloader's listener; per-progress updates are
            // ignored.
            new FileDownloader(fileUrl, file, new DownloadListener2() {
                @Override
                public void onProgress(int progress) {
                }
                @Override
                public void onSuccess(File file) {
                    dismissDialogs();
                    //下载完成 打开文件
                    Log.d("print", "下载文件成功");
                    // The file was created inside sdCardDir, so joining the folder and name
                    // rebuilds its path.
                    openFile(sdCardDir + file.getName(), file.getName());
                    Log.d("print", "" + file.getName());
                }
                @Override
                public void onError(String error) {
                    // On failure the loading dialog is dismissed and nothing retries the
                    // download.
                    dismissDialogs();
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            }).start();
        }
    }

    /**
     * @param filePath         文件路径
     * @param fileExtensionName 文件名
     */
    private void openFile(String filePath, String fileExtensionName) {
        //创建目录
        File tempDir = new File(this.tempDir);
        // The reader uses this folder as scratch space. mkdir creates only the last level, and a
        // failure is just logged.
        if (!tempDir.exists()) {
            Log.d("print", "准备创建/TbsReaderTemp！！");
            if (!tempDir.mkdir())
                Log.d("print", "创建/TbsReaderTemp失败！！！！！");
        }

        Bundle localBundle = new Bundle();
        Log.d("print", "filePath" + filePath);
        Log.d("print", "tempPath" + this.tempDir);
        localBundle.putString("filePath", filePath);
        localBundle.putString("tempPath", this.tempDir);
        String fileExtension = getFileExtension(fileExtensionName);
        // The file opens only if the reader accepts the extension; otherwise nothing is shown and
        // no message appears.
        boolean getIsSuc = this.readerView.preOpen(fileExtension, false);
        Log.d("print", "查看文档---" + getIsSuc);
        if (getIsSuc) {
            this.readerView.openFile(localBundle);
        }
    }

    /**
     * 获取文件扩展名
     *
     * @param paramString /storage/emulated/0/bqbmobile/account/demo.pdf
     */
    private String getFileExtension(String paramString) {
        // Empty input gives "", e.g. when filePath was absent.
        if (TextUtils.isEmpty(paramString)) {
            Log.d("print", "paramString---->null");
            return "";
        }
        Log.d("print", "paramString:" + paramString);
        // Takes text after the last dot anywhere in the string, e.g. "/x/demo.pdf" gives "pdf",
        // while "/a.b/file" gives "b/file".
        int i = paramString.lastIndexOf('.');
        // lastIndexOf returns -1 when there is no dot, and then the extension is "".
        if (i <= -1 ) {
            Log.d("print", "i <= -1");
            return "";
        }
        String str = paramString.substring(i + 1);
        Log.d("print", "paramString.substring(i + 1)------>" + str);
        return str;
    }

    /**
     * Finishing triggers onDestroy, which stops the reader and every poll.
     */
    private void onBackClicked(View view) {
        finish();
    }
}
