/*
 * Stacks a BJYPlayerView and a full-size error image, hidden at first, inside one FrameLayout. The
 * constructor obtains the styled attributes and recycles them at once without reading any, then
 * builds the children through initViews. bindPlayer must come after construction: it attaches an
 * IBJYVideoPlayer to the player view, sets the render type and aspect ratio, and logs every video
 * size change.
 */
package com.prisavan.baijiayun.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.talnono.R;

import com.baijiayun.glide.Glide;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;


public class BJYVideoView extends FrameLayout {
    public ImageView errorImage;
    public IBJYVideoPlayer player;
    public BJYPlayerView playerView;

    public BJYVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BJYVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The TypedArray is recycled on the next line with no value read, so the attributes in
        // videoViewAttrs have no effect on this view.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.videoViewAttrs, 0, 0);
        ta.recycle();

        initViews(context, attrs, defStyleAttr);
    }

    public void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // The player view is given the same AttributeSet as the outer view.
        playerView = new BJYPlayerView(context, attrs);
        addView(playerView);

        // The error image is added after the player view, so when it is made visible it draws on
        // top of the video and covers it completely.
        errorImage = new ImageView(context);
        errorImage.setScaleType(ImageView.ScaleType.FIT_XY);
        errorImage.setVisibility(View.GONE);
        Glide.with(BJYVideoView.this).load(R.mipmap.default_error).into(errorImage);
        errorImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(errorImage);
    }

    public void bindPlayer(final IBJYVideoPlayer player, AspectRatio ratio, int render) {
        this.player = player;
        // This relies on playerView, which the constructor has already created through initViews.
        player.bindPlayerView(playerView);
        playerView.setRenderType(render);
        playerView.setAspectRatio(ratio);
        playerView.setOnVideoSizeListener((width, height) -> logVideoSize(width, height));
    }

    public static void logVideoSize(int width, int height) {
        BJLog.d("bjy", "onVideoSizeChange invoke " + width + ", " + height);
    }
}
