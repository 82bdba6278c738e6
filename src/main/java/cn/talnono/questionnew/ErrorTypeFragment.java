/*
 * Question-panel fragment that only inflates its layout with no parent view, so the root's layout
 * params are not applied; newInstance takes no arguments.
 */
package cn.talnono.questionnew;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talnono.R;

public class ErrorTypeFragment extends QuestionPanelFragment {

    public static ErrorTypeFragment newInstance() {

        ErrorTypeFragment fragment = new ErrorTypeFragment();

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_errortype_questionnew, null);
    }
}
