/*
 * Shows a PDF whose URL and title come from the fragment arguments, or a placeholder layout when
 * the URL is empty. onCreate reads the arguments, and onCreateView chooses which view is visible
 * and then calls loadPdf. loadPdf hands the view, progress bar, inherited context and a file name
 * to PdfLoader.
 */
package cn.talnono.tvnew;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.talnono.R;
import cn.talnono.questionnew.BaseNetFragment;

import com.github.barteksc.pdfviewer.PDFView;

import app.util.PdfLoader;

public class PdfFragment extends BaseNetFragment {

    private PDFView pdfView;
    private PdfLoader pdfLoader;
    private ProgressBar progressBar;
    private String pdfUrl;
    private String pdfTitle;
    private LinearLayout noPdfLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, which onCreateView treats as an empty URL.
        if (getArguments() != null) {
            pdfUrl = getArguments().getString("pdfurl");
            pdfTitle = getArguments().getString("pdftitle");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_pdf_show, null);
        pdfView = (PDFView) view.findViewById(R.id.pdfView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        noPdfLayout = (LinearLayout) view.findViewById(R.id.nopdflayout);
        if (TextUtils.isEmpty(pdfUrl)) {
            pdfView.setVisibility(View.GONE);
            noPdfLayout.setVisibility(View.VISIBLE);
        } else {
            pdfView.setVisibility(View.VISIBLE);
            noPdfLayout.setVisibility(View.GONE);
        }
        loadPdf();
        return view;
    }

    private void loadPdf() {
        if (!TextUtils.isEmpty(pdfUrl)) {
            // The loader is created once and reused, and both branches open the same URL. The file
            // name is the title plus ".pdf", so a null title gives "null.pdf".
            if (pdfLoader == null) {
                pdfLoader = new PdfLoader();
                pdfLoader.open(pdfView, progressBar, context, pdfUrl, pdfTitle + ".pdf");
            } else {
                pdfLoader.open(pdfView, progressBar, context, pdfUrl, pdfTitle + ".pdf");
            }
            pdfView.setSwipeVertical(true);
        }
    }
}
