/*
 * Shows one PDF, taken from a given local path, from a file named pdfName in the app's bkkt/pdf
 * folder, or downloaded first from pdfUrl. onCreate reads the three extras, using an empty string
 * for any that is missing, and calls loadPdf. loadPdf chooses the source and hands a file to
 * showPdf. showPdf sets up the PDFView, and on a render error may call loadPdf once more.
 */
package com.prisavan.offline.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.talnono.R;

import com.prisavan.activities.BaseApiActivity;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import app.util.CacheManager;
import app.util.PermissionUtil;

import app.util.DownloadListener2;
import app.util.FileDownloader;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

/**
 * pdf查看页面
 */
public class PDFLookActivity extends BaseApiActivity{
    public String pdfPath;
    public String pdfUrl;
    public String pdfName;
    public PDFView pdfView;
    public View noDataView;
    public TextView noDataTv;
    /**
     * Stays true for the life of the activity once set.
     */
    private boolean reloaded;

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if(!PermissionUtil.setStatusBarLightMode(this, true)){
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_look);
        if(getIntent()!=null){
            // Missing extras become empty strings, so the TextUtils.isEmpty checks below treat
            // missing and empty the same way.
            pdfPath = getIntent().getStringExtra("pdfPath")==null?"":getIntent().getStringExtra("pdfPath");
            pdfUrl = getIntent().getStringExtra("pdfUrl")==null?"":getIntent().getStringExtra("pdfUrl");
            pdfName = getIntent().getStringExtra("pdfName")==null?"":getIntent().getStringExtra("pdfName");
        }
        loadPdf();
    }

    /**
     * 加载pdf
     */
    public final void loadPdf(){
        TextView tetleTv = (TextView) findViewById(R.id.tetle_tv);
        // The title is set only when a name was passed in; otherwise the layout's own text stays.
        if(!TextUtils.isEmpty(pdfName)){
            tetleTv.setText(pdfName);
        }
        pdfView = (PDFView) findViewById(R.id.id_pdfs);
        noDataView = findViewById(R.id.no_data);
        noDataTv = (TextView) findViewById(R.id.no_data_tv);
        // The folder lies under the app's external files directory and is also used by the error
        // handler in showPdf.
        final String dir = context.getExternalFilesDir("") + "/bkkt/pdf/";
        File file = null;
        // An explicit pdfPath takes priority; without one, the file is looked up by name in the
        // cache folder, which is also where a download is saved.
        if(TextUtils.isEmpty(pdfPath)){
            file = new File(dir, pdfName);
        }else{
            file = new File(pdfPath);
        }
        // A file already on disk is shown even when a URL is also given.
        if(file.exists()){//本地已下载
            showPdf(file);
        }else if(!TextUtils.isEmpty(pdfUrl)){//网络下载
            File floder = new File(dir);
            // Creates the cache folder so the download target has a parent directory.
            floder.mkdirs();
            FileDownloader fd = new FileDownloader(pdfUrl, file, new DownloadListener2() {
                @Override
                public void onProgress(int i) {
                }

                @Override
                public void onSuccess(File mFile) {
                    showPdf(mFile);
                }

                @Override
                public void onError(String s) {
                    // The downloader's error text is shown as it is, and the no-data view is left
                    // unchanged.
                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                }
            });
            fd.start();
        }else{
            // With neither a file nor a URL, only the no-data message is shown.
            noDataTv.setText("暂无信息~");
        }
    }

    /**
     * 显示pdf
     */
    public final void showPdf(File file){
        // Vertical paging with double-tap zoom, starting at the first page, with no annotation
        // rendering, no password, no scroll handle and no gap between pages.
        pdfView.fromFile(file)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable throwable) {
                        // On a render error the cached copy named pdfName is deleted and loading
                        // starts again. This forces a fresh download when a URL is present, and the
                        // reload is attempted only once.
                        String dir = context.getExternalFilesDir("") + "/bkkt/pdf/";
                        File floder = new File(dir);
                        File file = new File(floder, pdfName);
                        //删除缓存
                        boolean suc = CacheManager.deleteFile(file.getPath());
                        if(suc && !reloaded){
                            reloaded = true;
                            loadPdf();
                        }
                    }
                })
                .onDraw(new OnDrawListener() {
                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int page) {
                    }
                })
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int page) {
                    }
                })
                .enableAnnotationRendering(false)
                .password((String) null)
                .scrollHandle((ScrollHandle) null)
                .enableAntialiasing(true)
                .spacing(0)
                .load();
        // The views are swapped right after load() is called, before loading has completed.
        noDataView.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
    }
}
