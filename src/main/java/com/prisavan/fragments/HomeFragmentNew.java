package com.prisavan.fragments;

import app.util.PrefsStore;

/**
 * The home tab of an exam (bottom-bar type 1): the exam's home page as EducationFragment shows it, and the state of
 * the notification permission the main screen keeps in step with the system setting.
 */
public class HomeFragmentNew extends EducationFragment {

    /**
     * Records whether notifications are allowed ("1") or not ("0"), where the main screen reads it.
     */
    public void updateNoticeAuthority(String state) {
        PrefsStore prefs = new PrefsStore(getActivity(), null, 0);
        prefs.edit().putString("isOpenNoticeAuthority", state).apply();
    }
}
