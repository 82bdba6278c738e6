/*
 * Shows the lesson's handout PDF, whose URL is the hosting TvAct's lectureNotes field. The
 * activity is captured in onCreate and the PDF and progress views in onCreateView. loadPdf runs
 * from onActivityCreated, once both exist.
 */
package cn.talnono.tvnew;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.talnono.R;
import cn.talnono.questionnew.BaseNetFragment;

import com.github.barteksc.pdfviewer.PDFView;

import app.util.PdfLoader;

public class TvHandoutsFragment extends BaseNetFragment {
    private TvAct activity;
    private PDFView pdfView;
    private PdfLoader pdfLoader;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (TvAct) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_handouts, null);
        pdfView = (PDFView) view.findViewById(R.id.pdfView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPdf();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void loadPdf() {
        // An empty URL loads nothing and leaves the view as laid out. The loader is created once
        // and reused on later calls, and the file name is the activity's prefixed title plus
        // ".pdf".
        if (!TextUtils.isEmpty(activity.lectureNotes)) {
            if (pdfLoader == null) {
                pdfLoader = new PdfLoader();
                pdfLoader.open(pdfView, progressBar, context, activity.lectureNotes, activity.getTitleWithPrefix() + ".pdf");
            } else {
                pdfLoader.open(pdfView, progressBar, context, activity.lectureNotes, activity.getTitleWithPrefix() + ".pdf");
            }
            pdfView.setSwipeVertical(true);
        }
    }
}
