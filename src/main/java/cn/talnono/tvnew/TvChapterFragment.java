package cn.talnono.tvnew;

import com.prisavan.bean.TvChapter;

import java.util.ArrayList;

import app.tv.TvListFragment;

/**
 * The lecture screen's chapter list: the chapter/section/play tree of app.tv.TvListFragment on the chapters TvAct
 * loads; a tapped play becomes the screen's current position and is loaded by it.
 */
public class TvChapterFragment extends TvListFragment {

	private TvAct host() {
		return (TvAct) getActivity();
	}

	@Override
	protected ArrayList<TvChapter> hostChapters() {
		return host().chapters;
	}

	@Override
	protected boolean collapseOthers() {
		return false;
	}

	@Override
	protected void playPicked(String kpid, String title) {
		TvAct act = host();
		act.chapterPosition = selectedChapter;
		act.sectionPosition = selectedSection;
		act.highlightDetailTab = selectedPlay;
		act.loadDetail(kpid, title);
	}
}
