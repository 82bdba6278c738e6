/*
 * Shows a title taken from the launching intent and hosts a HandOutFragment in the ft_pdf
 * container, passing on the intent's paperid and kejianurl extras as the fragment's arguments.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.talnono.R;

import com.prisavan.fragments.HandOutFragment;

import app.util.PermissionUtil;

public class DailyPracticePDFActivity extends BaseApiActivity {
    public HandOutFragment handOutFragment;
    public FragmentManager fragmentManager = null;
    public TextView titleView;

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        // Tries light status bar mode first, and sets a fixed status bar color only when that call
        // reports failure.
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dailypractice_pdf);
        this.titleView = (TextView) findViewById(R.id.id_title);
        this.titleView.setText(getIntent().getStringExtra("title"));
        this.handOutFragment = new HandOutFragment();
        this.fragmentManager = getSupportFragmentManager();
        // The arguments are set before the transaction is committed, so the fragment has them once
        // it is attached.
        Bundle bu = new Bundle();
        bu.putString("paperid", getIntent().getStringExtra("paperid"));
        bu.putString("kejianurl", getIntent().getStringExtra("kejianurl"));
        this.handOutFragment.setArguments(bu);
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        // replace swaps out whatever the container already holds, including a fragment restored
        // after the activity is recreated.
        transaction.replace(R.id.ft_pdf, this.handOutFragment);
        transaction.commit();
    }
}
