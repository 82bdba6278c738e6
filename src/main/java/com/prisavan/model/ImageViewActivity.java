package com.prisavan.model;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;

import cn.talnono.R;

import app.html.ImageTagHandler;
import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen zoomable view of the picture an article's image tag was tapped on: the cached file whose path
 * ImageTagHandler.lastImagePath holds. The close button finishes it.
 */
public class ImageViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_imageshow_activity);
        findViewById(R.id.btn_img_close).setOnClickListener(v -> finish());
        PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
        photoView.setImageBitmap(BitmapFactory.decodeFile(ImageTagHandler.lastImagePath));
    }
}
