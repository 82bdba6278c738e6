/*
 * Fallback page that GroupOBJFragmentNew uses for a sub-question whose engine mode has no matching
 * fragment. It only inflates a fixed layout and holds no state.
 */
package com.prisavan.question;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talnono.R;

public class ErrorQuestionTypeFragmentNew extends QuestionFragmentBase {

    public static ErrorQuestionTypeFragmentNew newInstance() {
        return new ErrorQuestionTypeFragmentNew ();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_errortype_questionnew, null);
    }
}
