package com.prisavan.question;

import androidx.fragment.app.Fragment;

/**
 * 试题fragment基类（所有引擎的fragment应该继承自此类）
 */
public class QuestionFragmentBase extends Fragment {
}
