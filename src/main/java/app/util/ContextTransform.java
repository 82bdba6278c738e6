package app.util;

import android.content.Context;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/** 图片居中裁剪（圆角之前先裁成目标大小） */
public class ContextTransform extends CenterCrop {

    public ContextTransform(Context context) {
        super(context);
    }
}
