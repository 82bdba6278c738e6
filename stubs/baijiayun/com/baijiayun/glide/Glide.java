/* Stand-in for the Baijiayun SDK (not served by any registry): only the members this app calls. */
package com.baijiayun.glide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.baijiayun.glide.load.engine.DiskCacheStrategy;
import com.baijiayun.glide.request.RequestOptions;

/**
 * The SDK's repackaged Glide 4 API (with/load/apply/into), handed on to the served Glide 3 library
 * that loads and caches the image.
 */
public class Glide {
    private final Context context;

    private Glide(Context context) {
        this.context = context;
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public static Glide with(View view) {
        return new Glide(view.getContext());
    }

    public Request load(Object model) {
        return new Request(context, model);
    }

    public static class Request {
        private final Context context;
        private final Object model;
        private RequestOptions options = new RequestOptions();

        Request(Context context, Object model) {
            this.context = context;
            this.model = model;
        }

        public Request apply(RequestOptions options) {
            this.options = options;
            return this;
        }

        public void into(ImageView view) {
            com.bumptech.glide.DrawableTypeRequest<?> request = model instanceof Integer
                    ? com.bumptech.glide.Glide.with(context).load((Integer) model)
                    : com.bumptech.glide.Glide.with(context).load(String.valueOf(model));
            request.diskCacheStrategy(options.strategy == DiskCacheStrategy.NONE
                    ? com.bumptech.glide.load.engine.DiskCacheStrategy.NONE
                    : com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).into(view);
        }
    }
}
