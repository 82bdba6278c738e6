package com.prisavan.fragments;

/**
 * The live tab of an exam (bottom-bar type 13): the exam's live classes, as the live tab (LiveFragmentNew) shows
 * them.
 */
public class HomeLiveModuleFragment extends LiveFragmentNew {
}
