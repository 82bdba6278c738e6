/*
 * Base class for question panels; toggleExplain does nothing unless overridden.
 */
package cn.talnono.questionnew;

import androidx.fragment.app.Fragment;

/**
 * 试题Fragment的基类，供QuestionItemFragment使用
 */
public class QuestionPanelFragment extends Fragment {

    public void toggleExplain() {}
}
