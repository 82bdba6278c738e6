/*
 * Handles taps on the answer-analysis grid: it shows the question at the tapped cell's adapter
 * item id, then triggers the owning fragment's back button.
 */
package cn.talnono.question;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 答案解析grid item click
 *
 */
class SelectSolutionItemClickListener implements AdapterView.OnItemClickListener {
	final SelectSolutionFragment owner;
	SelectSolutionItemClickListener(SelectSolutionFragment fragment){
		owner = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		owner.questionAnalysisAct.showQuesiton((int) ((Adapter)parent.getAdapter()).getItemId(position));
		owner.btnBack.performClick();
	}
}
