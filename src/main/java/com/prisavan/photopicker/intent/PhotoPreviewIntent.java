/*
 * Builds an Intent that opens PhotoPreviewActivity with the photo list, each entry a URL or local
 * path, and the index to show first. Both values are stored as extras under fixed keys.
 */
package com.prisavan.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.prisavan.photopicker.PhotoPreviewActivity;

import java.util.ArrayList;

/**
 * 预览界面 意图配置
 */

public class PhotoPreviewIntent extends Intent {

    public PhotoPreviewIntent(Context packageContext) {
        super(packageContext, PhotoPreviewActivity.class);
    }

    /**
     * 设置图片路径
     *
     * @param paths 图片url或本地路径索引 集合 ArrayList<String>
     */
    public void setPhotos(ArrayList<String> paths) {
        this.putStringArrayListExtra("extra_photos", paths);
    }

    /**
     * 设置当前索引
     */
    public void setCurrentItem(int current) {
        this.putExtra("extra_current_item", current);
    }

}
