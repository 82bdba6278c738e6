/*
 * Shows a question made of sub-questions: one shared stem, a tab strip labelled "问题n", and a
 * ViewPager with one answer panel per sub-question, chosen by its enginemode. The selected page is
 * kept in currentIndex, which JudgementFragment reads for exam navigation. It is also stored in
 * the question's curSubQuestionIndex, so reopening returns to the same sub-question. Each page
 * change also updates the activity's timer. toggleExplain passes the request to the panel on the
 * current page.
 */
package cn.talnono.questionnew;

import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talnono.R;
import com.prisavan.bean.QuestionNew;
import cn.talnono.pic.RichTextLoader;

import java.util.ArrayList;
import java.util.List;

import app.util.Logger;

public class SubQuestionPagerFragment extends QuestionPanelFragment {
	private QuestionNew question;
	private LinearLayout stemLayout;
	private TabLayout tabLayout;
	public ViewPager pager;
	public List<Fragment> fragments;
	private QuestionActNew activity;
	private QuestionItemFragment host;
	public List<String> titles;
	public int currentIndex=0;
	public static SubQuestionPagerFragment newInstance(QuestionNew question) {
		SubQuestionPagerFragment fragment = new SubQuestionPagerFragment();
		Bundle args = new Bundle();
		args.putSerializable("question", question);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		question = (QuestionNew) getArguments().getSerializable("question");
		activity = (QuestionActNew) getActivity();
		// The hosting activity must be QuestionActNew and the parent must be QuestionItemFragment,
		// or these casts throw.
		host = (QuestionItemFragment) getParentFragment();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_groupobj_question,
				null);
		setupSubQuestions(contentView);
		return contentView;
	}

	private void setupSubQuestions(View view) {
		String stem="该题没有资料！";
		// The stem is taken from the first sub-question, so the list must not be empty; an empty
		// stem shows the fixed placeholder.
		if (!TextUtils.isEmpty(question.getSubquestionList().get(0).getStem())) {
		 stem = question.getSubquestionList().get(0).getStem();
		}
		stemLayout = (LinearLayout) view.findViewById(R.id.lyt_stem);
		try {
			new RichTextLoader(getActivity(),
					(TextView) view.findViewById(R.id.question_stem), stem,
					false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		tabLayout = (TabLayout) view.findViewById(R.id.tab_subquestion_title);
		pager = (ViewPager) view.findViewById(R.id.vp_subquestion_pager);
		fragments = new ArrayList<>();
		titles = new ArrayList<>();
		for (int i = 0; i < question.getSubquestionList().size(); i++) {
			titles.add("问题" + (i + 1));
			QuestionNew subquestion = question.getSubquestionList().get(i);
			// Enginemode 1 to 4 each get a panel with fromWhere 0, so they use the activity flow,
			// and any other mode gets ErrorTypeFragment. Titles and fragments grow together, so
			// their counts always match.
			switch (subquestion.getEnginemode()) {
			case 1:
				fragments.add(SingleChoiceFragment.newInstance(subquestion,0));
				break;
			case 2:
				fragments.add(MultipleChoiceFragment.newInstance(subquestion,0));
				break;
			case 3:
				fragments.add(JudgementFragment.newInstance(subquestion,0));
				break;
			case 4:
				fragments.add(QuestionAnswerFragment.newInstance(subquestion,0));
				break;
			default:
				fragments.add(ErrorTypeFragment.newInstance());
			}
		}
		// The child fragment manager nests the pages under this fragment, which is the parent that
		// JudgementFragment casts for sub-questions.
		SubQuestionPagerAdapter pagerAdapter = new SubQuestionPagerAdapter(
				getChildFragmentManager(), fragments, titles);
		pager.setAdapter(pagerAdapter);
		tabLayout.setupWithViewPager(pager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Stores the page for exam navigation and for restoring later, and tells the
				// activity that the page changed.
				currentIndex = position;
				 activity.updateWasteTime(true);
				question.setCurSubQuestionIndex(position);         
			}
		});
		// The listener is added first, so restoring a page other than the current one goes through
		// onPageSelected and updates currentIndex too.
		pager.setCurrentItem(question.getCurSubQuestionIndex());
		Logger.debug("mqz", "setCurrentItem "+" question.getCurSubQuestionIndex()"+question.getCurSubQuestionIndex());
	}

	/**
	 * For the current position, instantiateItem returns the fragment already in the pager; every
	 * page must be a QuestionPanelFragment for this cast to succeed.
	 */
	@Override
	public void toggleExplain() {
		((QuestionPanelFragment) ((SubQuestionPagerAdapter) pager.getAdapter())
				.instantiateItem(pager, pager.getCurrentItem())).toggleExplain();
	}

	/**
	 * Goes through onPageSelected, so currentIndex and the saved index follow.
	 */
	public void selectSubQuestion(int index) {
		pager.setCurrentItem(index);
	}

	/**
	 * The page count comes from titles, which is as long as fragments because both lists are built
	 * in the same loop. getPageTitle wraps its position, so with three titles, position 4 would
	 * give the second title.
	 */
	public class SubQuestionPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;
		private List<String> titles;

		public SubQuestionPagerAdapter(FragmentManager fm,
				List<Fragment> fragments, List<String> titles) {
			super(fm);
			this.fragments = fragments;
			this.titles = titles;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position % titles.size());
		}
	}
}
