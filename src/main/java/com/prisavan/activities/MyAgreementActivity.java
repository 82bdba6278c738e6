/*
 * Hosts two agreement tabs, not signed and signed, inside my_agreement_fl, and starts on the
 * not-signed list. Each tab tap builds a new fragment, swaps it in with one transaction and
 * recolours the tab text and underline. Leaving with Back returns the total from the current
 * not-signed fragment under result code 0x101.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.talnono.R;

import com.prisavan.fragments.NotSigneFragment;
import com.prisavan.fragments.SignedFragment;

import app.util.PermissionUtil;

public class MyAgreementActivity extends BaseApiActivity implements View.OnClickListener {
    public TextView notSignedTextView, signedTextView;
    public LinearLayout notSignedLayout, signedLayout;
    public View notSignedLine, signedLine;
    public SignedFragment signedFragment;
    public NotSigneFragment notSignedFragment;
    /**
     * Set in onCreate before the click listeners are attached, so onClick always finds it set.
     */
    public FragmentManager fragmentManager = null;

    public final void initViews() {
        notSignedLayout = findViewById(R.id.not_signed_ll);
        signedLayout = findViewById(R.id.signed_ll);
        notSignedTextView = findViewById(R.id.not_signed_tv);
        signedTextView = findViewById(R.id.signed_tv);
        notSignedLine = findViewById(R.id.lineforbuypre1);
        signedLine = findViewById(R.id.lineforbuypre2);

        notSignedLayout.setOnClickListener(this);
        signedLayout.setOnClickListener(this);
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!PermissionUtil.setStatusBarLightMode(this, true)) {
            // 不支持浅色状态栏时改用半透明深色背景
            PermissionUtil.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public void onBackPressed() {
        // 返回时带回未签订列表的 total
        Intent intent = new Intent();
        // notSignedFragment is the last not-signed instance created, even while the signed tab is
        // showing.
        intent.putExtra("total", notSignedFragment.getTotal());
        // Result code 0x101 carries the total extra, and finish follows directly instead of the
        // default back handling.
        setResult(0x101, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // One transaction per click; only the two tab rows carry this listener, so one branch
        // always runs before commit.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (v.getId()) {
            case R.id.not_signed_ll:
                // A fresh instance replaces the old one on every tap, even when this tab is
                // already selected.
                notSignedFragment = new NotSigneFragment();
                notSignedTextView.setTextColor(this.getResources().getColor(R.color.theme_title_tab_checked));
                notSignedLine.setVisibility(View.VISIBLE);
                signedTextView.setTextColor(this.getResources().getColor(R.color.theme_title_tab_unchecked));
                signedLine.setVisibility(View.GONE);
                ft.replace(R.id.my_agreement_fl, notSignedFragment);
                break;
            case R.id.signed_ll:
                signedFragment = new SignedFragment();
                signedTextView.setTextColor(this.getResources().getColor(R.color.theme_title_tab_checked));
                signedLine.setVisibility(View.VISIBLE);
                notSignedTextView.setTextColor(this.getResources().getColor(R.color.theme_title_tab_unchecked));
                notSignedLine.setVisibility(View.GONE);
                ft.replace(R.id.my_agreement_fl, signedFragment);
                break;
        }
        ft.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_my_agreement_activity_layout);
        // Created before any tab is tapped, so onBackPressed has a total to read from the start.
        notSignedFragment = new NotSigneFragment();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.my_agreement_fl, notSignedFragment);
        ft.commit();
        // Views are bound after the first commit; tab clicks can only arrive once this has run.
        initViews();
    }
}
