/*
 * Shows a single image full screen: onCreate reads the path and display name from the intent, then
 * initViews sets the name as the title and has Glide load the path into a zoomable PhotoView.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import uk.co.senab.photoview.PhotoView;


import cn.talnono.R;
import com.bumptech.glide.Glide;

public class PictureViewerActivity extends BaseApiActivity {


    public String filePath;
    public String fileName;
    public TextView titleTextView;
    public PhotoView photoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_viewer);
        readIntentExtras(getIntent());
        initViews();


    }

    public final void readIntentExtras(Intent intent) {
        // The keys are case-sensitive; a missing extra gives null.
        filePath = intent.getStringExtra("filePath");
        fileName = intent.getStringExtra("fileName");
    }

    public final void initViews() {
        titleTextView = findViewById(R.id.tetle_tv);
        photoView = findViewById(R.id.photo_view);
        titleTextView.setText(fileName);
        Glide.with(context).load(filePath).into(photoView);
    }


}
