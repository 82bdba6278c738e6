package com.prisavan.fragments;

/**
 * The video tab of an exam (bottom-bar type 11): the exam's courses and their chapter videos, as the class tab
 * (ClassFragment) shows them.
 */
public class HomeVideoModuleFragment extends ClassFragment {
}
