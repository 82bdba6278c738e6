/*
 * Shows a swipeable full-screen preview of photos, each given as a web URL or a local file path.
 * The pager calls instantiateItem to inflate a zoomable page and load the image with Glide, and
 * destroyItem to remove that page again. Taps on a photo go to one shared OnPreviewTapListener,
 * which is read when the tap happens. That means a listener set later also reaches pages that
 * already exist. getItemPosition reports every page as gone, so notifyDataSetChanged rebuilds
 * every visible page.
 */
package com.prisavan.photopicker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talnono.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.viewpager.widget.PagerAdapter;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import com.bumptech.glide.Glide;

/**
 * 图片预览 数据适配器
 *
 */

public class PhotoPagerAdapter extends PagerAdapter {

    public Context context;
    public LayoutInflater inflater;
    public OnPreviewTapListener tapListener;
    public List<String> photoPaths = new ArrayList<>();


    public PhotoPagerAdapter(Context context, List<String> paths) {
        this.context = context;
        this.photoPaths = paths;
        inflater = LayoutInflater.from(context);
    }



    public void setTapListener(OnPreviewTapListener tapListener) {
        this.tapListener = tapListener;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.item_preview, container, false);
        PhotoView imageView = (PhotoView) view.findViewById(R.id.iv_pager);
        String path = photoPaths.get(position);

        Uri uri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
        Glide.with(context).load(uri)
                .error(R.mipmap.default_error)
                .crossFade()
                .into(imageView);
        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            public void onOutsidePhotoTap() {

            }

            @Override
            public void onPhotoTap(View view, float x, float y) {
                // The field is read at tap time, so no listener means taps are ignored.
                if (tapListener != null) tapListener.onPreviewTap(view, x, y);
            }
        });


        // The same view is added and returned, because isViewFromObject matches pages by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        // A null list gives an empty pager instead of a crash.
        return photoPaths == null ? 0 : photoPaths.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    /**
     * Every page is reported as gone, so each notifyDataSetChanged, including the one in
     * setTapListener, rebuilds all visible pages.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE
        return -2;
    }


    public interface OnPreviewTapListener {
        void onPreviewTap(View v, float x, float y);
    }
}
