/*
 * Wraps Glide to load an image URL into an ImageView with a cross-fade, showing blank_space_map
 * when loading fails.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;

import cn.talnono.R;

import com.bumptech.glide.Glide;

/**
 * 图片加载框架封装
 */
public class ImageLoader2 {


    public static void loadImage(Context context, String url, ImageView imageView) {

        Glide.with(context.getApplicationContext())
                .load(url)
                .crossFade()
                .error(R.drawable.blank_space_map)
                .into(imageView);

    }
}
