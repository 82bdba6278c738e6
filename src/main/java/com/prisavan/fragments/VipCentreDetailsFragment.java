/*
 * Shows the details of one VIP module, chosen by the "position" argument, in a title, two text
 * blocks and two images. bindData reads the position, finds the views and fills them from the host
 * activity's detailsData. That is why the host must be a VipCentreDetailsActivity with detailsData
 * loaded before this view is built. Images are loaded with Glide, with a default image shown when
 * a load fails.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talnono.R;

import com.prisavan.activities.VipCentreDetailsActivity;

import com.bumptech.glide.Glide;

/**
 * 题库VIP中心详情界面
 */
public class VipCentreDetailsFragment extends BaseFragmentNew {

    public View rootView;
    public VipCentreDetailsActivity detailsActivity;
    /**
     * Stays 0 when there are no arguments, and getInt also returns 0 when the key is missing.
     */
    public int position=0;
    public TextView titleView;
    public TextView sentenceView;
    public TextView privilegeView;
    public ImageView iconView;
    public ImageView coverView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_centre_details, null);
        // This cast throws if the fragment is hosted by any other activity.
        detailsActivity=(VipCentreDetailsActivity)getActivity();
        bindData();
        return rootView;
    }

    public final void bindData(){
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
        titleView=(TextView)rootView.findViewById(R.id.id_tv_title);
        iconView=(ImageView)rootView.findViewById(R.id.id_image_one);
        coverView=(ImageView)rootView.findViewById(R.id.id_image_two);
        sentenceView=(TextView)rootView.findViewById(R.id.id_content);
        privilegeView=(TextView)rootView.findViewById(R.id.id_content_down);

        // The activity's detailsData must be loaded before this fragment builds its view,
        // and position must be within getModuleList(), or this throws.
        loadImage(iconView,detailsActivity.detailsData.getModuleList().get(position).getIcon());
        // Every field is read from the same module entry, getModuleList().get(position).
        loadImage(coverView,detailsActivity.detailsData.getModuleList().get(position).getCover());
        titleView.setText(detailsActivity.detailsData.getModuleList().get(position).getTitle());
        sentenceView.setText(detailsActivity.detailsData.getModuleList().get(position).getOneSentenceIntroduction());
        privilegeView.setText(detailsActivity.detailsData.getModuleList().get(position).getPrivilegeContent());
    }


    /**
     * Loads url into img through Glide using the fragment's context.
     */
    public final void loadImage(ImageView img, String url){
        if(url!=null&& url.length()>0){
            // Glide shows R.mipmap.default_error in img if the load fails.
            Glide.with(context).load(url)
                    .error(R.mipmap.default_error).into(img);
        }else{
            Glide.with(context).load(url)
                    .error(R.mipmap.default_error).into(img);
        }
    }
}
