/*
 * Shows the lecture handout PDF from the BJYTvActivity host: onCreateView finds the PDFView and
 * progress bar, then loadHandouts opens the host's lectureNotes through a PdfLoader and turns on
 * vertical swiping.
 */
package app.tv;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.talnono.R;
import cn.talnono.baijiayun.activity.BJYTvActivity;
import cn.talnono.questionnew.BaseNetFragment;

import com.github.barteksc.pdfviewer.PDFView;

import app.util.PdfLoader;

/**
 * 讲义
 */
public class TvHandoutsFragment extends BaseNetFragment {

	private BJYTvActivity activity;
	private PDFView pdfView;
	private ProgressBar progressBar;
	private PdfLoader pdfLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tv_handouts,null);
		activity = (BJYTvActivity) getActivity();
		pdfView = (PDFView) view.findViewById(R.id.pdfView);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
        loadHandouts();
		return view;
	}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
	public void onStart() {
		super.onStart();
	}

	public void loadHandouts()
	{
		// With no lectureNotes nothing is opened and the swipe direction is left unchanged.
		if(TextUtils.isEmpty(activity.lectureNotes))
			return;
		// The loader is made once and kept in the field, so a recreated view reuses it; both
		// branches open with the same arguments, naming the file from the share title plus ".pdf",
		// e.g. "Unit 2" becomes "Unit 2.pdf".
		if(pdfLoader==null)
		{
			pdfLoader = new PdfLoader();
			pdfLoader.open(pdfView, progressBar, context, activity.lectureNotes, activity.getShareTitle() + ".pdf");
		}
		else
			pdfLoader.open(pdfView, progressBar, context, activity.lectureNotes, activity.getShareTitle()+".pdf");
		pdfView.setSwipeVertical(true);
	}

}
