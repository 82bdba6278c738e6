/*
 * Builds an Intent that opens PhotoPickerActivity and carries its options as extras under fixed
 * string keys. Whatever reads these extras must use the same keys. Each setter writes one extra,
 * so the setters can be called in any order before the intent is started.
 */
package com.prisavan.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.prisavan.photopicker.PhotoPickerActivity;

import com.prisavan.photopicker.PickMode;

import java.util.ArrayList;

/**
 * 拍照界面 意图配置
 */

public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    /**
     * 是否显示相机
     *
     * @param showCamera true show
     */
    public void setShowCamera(boolean showCamera) {
        this.putExtra("show_camera", showCamera);
    }

    /**
     * 设置最大拍摄张数
     */
    public void setMaxSelectCount(int maxSelectCount) {
        this.putExtra("max_select_count", maxSelectCount);
    }

    /**
     * 设置默认结果
     *
     * @param defaultResult 默认结果
     */
    public void setDefaultResult(ArrayList<String> defaultResult) {
        this.putStringArrayListExtra("default_result", defaultResult);
    }

    /**
     * 设置类型
     * @param pickMode 选择模式
     */
    public void setSelectCountMode(PickMode pickMode) {
        // The mode is stored as an int parsed from its string form, so PickMode.toString() must
        // return a decimal number or this throws NumberFormatException.
        this.putExtra("select_count_mode", Integer.parseInt(pickMode.toString()));
    }
}
