/*
 * Shows a PDF in a PDFView, downloading it first if it is not cached in bkw/pdf under the app's
 * files directory. open() stores the view, progress bar and context, then openFile() either shows
 * the cached file at once or starts a FileDownloader. The downloader's main-thread callbacks drive
 * the progress bar, show errors as toasts and show the file when it is ready. open() must come
 * before any other use, since it is the only place the fields are set.
 */
package app.util;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.talnono.ResultCallback;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class PdfLoader {

    private PDFView pdfView;
    private Context context;
    private ProgressBar progressBar;

    public PdfLoader() {

    }

    public void open(PDFView pdfView, ProgressBar progressBar, Context context, String url, String fileName) {
        this.pdfView = pdfView;
        this.progressBar = progressBar;
        this.context = context;

        openFile(url, fileName);
    }

    private void openFile(String url, String fileName) {
        // The cache is keyed by fileName alone, so a second open() with the same name but another
        // url shows the file already stored.
        String pdfPath = context.getFilesDir() + "/bkw/pdf/";
        File file = new File(pdfPath, fileName);
        if (file.exists()) {
            progressBar.setVisibility(View.GONE);
            showPdf(file);
        }
        else {
            File folder = new File(pdfPath);
            // The result of mkdirs() is not checked; if the folder cannot be made, creating the
            // output stream fails and the message arrives through onText.
            folder.mkdirs();
            FileDownloader fileDownloader = new FileDownloader(url, file, new ResultCallback() {
                @Override
                public void onFile(File file) {
                    progressBar.setVisibility(View.GONE);
                    showPdf(file);
                }

                @Override
                public void onText(String message) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onIndex(int index) {
                    // The bar shows while the percentage is below 100 and hides at 100. When the
                    // length is unknown no progress arrives, so the bar keeps its previous
                    // visibility until onFile hides it.
                    if (index < 100) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }

            });
            fileDownloader.start();
        }
    }

    private void showPdf(File file) {

        // Vertical scrolling from page 0 with swipe, double tap and antialiasing, and no
        // annotations, password, scroll handle or page spacing; the draw and load listeners do
        // nothing.
        pdfView.fromFile(file)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .onDraw(new OnDrawListener() {
                    @Override
                    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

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
    }

}
