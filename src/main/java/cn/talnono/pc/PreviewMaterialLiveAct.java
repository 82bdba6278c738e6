/*
 * Displays a PDF whose URL comes in the intent, with the title bar text also from the intent. When
 * the intent's isLivePreview flag is set, it creates a StudyLogger for the current course and
 * starts its timer with heartbeatTask, which reports the channel number. The logger is switched on
 * in onResume, off in onPause, and its timer is cancelled in onDestroy, so reporting follows the
 * visible lifetime of the screen.
 */
package cn.talnono.pc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.App;
import cn.talnono.R;
import cn.talnono.main.BaseActivity;

import com.github.barteksc.pdfviewer.PDFView;

import java.util.TimerTask;

import app.util.PdfLoader;
import app.util.StudyLogger;

public class PreviewMaterialLiveAct extends BaseActivity {
    private String materialUrl, title, titleExtra;
    private TextView titleText;
    private PDFView pdfView;
    private ProgressBar progressBar;
    private boolean livePreview;
    private String channelNumber;
    private StudyLogger liveManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_preview_material_live);
        // Extras must be read before initViews, which uses titleExtra and materialUrl.
        readIntentExtras(getIntent());
        initViews();
        // App's course must be non-null here, since getCourseId is called on it directly; the null
        // check on liveManager keeps a second logger from being made.
        if (livePreview && liveManager == null) {
            liveManager = new StudyLogger(this);
            liveManager.setCourseId(String.valueOf(App.getInstance().course.getCourseId()));
            liveManager.startTimer(heartbeatTask);
        }
    }

    private void readIntentExtras(Intent intent) {
        materialUrl = intent.getStringExtra("xin_yuxiziliao");
        title = intent.getStringExtra("title");//这个才是文件名
        titleExtra = intent.getStringExtra("titletext");//这个是界面title显示
        livePreview = intent.getBooleanExtra("isLivePreview", false);
        channelNumber = intent.getStringExtra("ChannelNumber");
    }

    private void initViews() {
        findViewById(R.id.title_bar_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.title_bar_name);
        // An empty titleExtra leaves the layout's title text in place.
        if (!TextUtils.isEmpty(titleExtra)) {
            titleText.setText(titleExtra);
        }
        pdfView = (PDFView) findViewById(R.id.pdfView);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Without a URL nothing is loaded and the PDF view and progress bar stay as inflated.
        if (!TextUtils.isEmpty(materialUrl)) {
            loadPdf();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (liveManager != null && !liveManager.getEnabled()) {
            liveManager.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (liveManager != null && liveManager.getEnabled()) {
            liveManager.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (liveManager != null) {
            liveManager.cancelTimer();
        }
    }

    private PdfLoader pdfDownloader;
    /**
     * The loader is created once and reused; both branches call open with the same arguments. The
     * file name is the course name, then title, then ".pdf": course "Math" with title "ch1" gives
     * "Mathch1.pdf", and a null title gives "Mathnull.pdf".
     */
    private void loadPdf() {
        if (pdfDownloader == null) {
            pdfDownloader = new PdfLoader();
            pdfDownloader.open(pdfView, progressBar, appContext, materialUrl, App.getInstance().course.getCourseName() + title + ".pdf");
        }else {
            pdfDownloader.open(pdfView, progressBar, appContext, materialUrl, App.getInstance().course.getCourseName() + title + ".pdf");
        }
        pdfView.setSwipeVertical(true);
    }

    /**
     * Built with the activity, so it exists when onCreate passes it to startTimer; a run with no
     * channel number reports nothing.
     */
    private TimerTask heartbeatTask = new TimerTask() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(channelNumber)) {
                return;
            }
            liveManager.reportLivePreview(channelNumber, "26");
        }
     };
}
