/*
 * Shows one banner image and turns a click on it into an ad record plus a navigation jump.
 * newInstance packs the banner as JSON, a layout resource and a source string into the arguments.
 * onCreate unpacks them, and onCreateView inflates the layout and loads the banner image with
 * Glide. The click handler then logs through MainActivity.addAdRecord and jumps via JumpUtil.
 */
package com.prisavan.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talnono.R;

import com.prisavan.activities.MainActivity;
import com.prisavan.bean.JumpParam;
import com.prisavan.bean.ViewPagerBanner;
import com.prisavan.view.RoundAnyImageView;
import com.google.gson.Gson;

import app.util.DebouncedClickListener;
import app.util.JumpUtil;

import com.bumptech.glide.Glide;

public class BannerItemFragment extends BaseFragmentNew {
    /**
     * Rebuilt from JSON in onCreate; onCreateView needs it set, so instances come from
     * newInstance.
     */
    public ViewPagerBanner banner;
    public int layoutRes;
    public String source;

    /**
     * The banner goes in as a Gson JSON string so it fits the Bundle as a String and comes back
     * after recreation. isMainAct is stored as the source for ad records.
     */
    public static BannerItemFragment newInstance(ViewPagerBanner banner, int layoutRes, String isMainAct) {
        BannerItemFragment fragment = new BannerItemFragment();
        Bundle args = new Bundle();
        args.putString("url", new Gson().toJson(banner));
        args.putInt("LayoutRes", layoutRes);
        args.putString("isMainAct", isMainAct);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            banner = new Gson().fromJson(getArguments().getString("url"), ViewPagerBanner.class);
            layoutRes = getArguments().getInt("LayoutRes");
            source = getArguments().getString("isMainAct");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The given layout must contain a RoundAnyImageView with id imageView, or the image load
        // and click binding have no target.
        View view = inflater.inflate(layoutRes, null);
        RoundAnyImageView imageView = view.findViewById(R.id.imageView);
        Glide.with(context).load(banner.getImgLink()).into(imageView);
        bindClickListener(context, imageView, banner);
        return view;
    }

    public void bindClickListener(Context context, RoundAnyImageView view, ViewPagerBanner pagerBanner) {
        // DebouncedClickListener filters rapid repeat taps so one tap gives one record and one
        // jump.
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // The last argument is the source passed to newInstance as isMainAct.
                MainActivity.addAdRecord(pagerBanner.getId(),"2","",view.getContext(),source);
                // A push with a non-empty specified page id wins, and the jump uses the push's
                // string form. Otherwise the whole banner becomes the jump target.
                if (pagerBanner.getPush() != null && !TextUtils.isEmpty(pagerBanner.getPush().getSpecifiedPageId())) {
                    JumpUtil.getInstance().jump(context, new JumpParam().setGtPush(pagerBanner.getPush().toString()));
                } else {
                    JumpUtil.getInstance().jump(context, new JumpParam(pagerBanner));
                }
            }
        });

    }
}
