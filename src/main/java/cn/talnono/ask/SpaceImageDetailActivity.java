/*
 * Shows one image full screen in a ZoomImageView whose transition starts from the screen bounds
 * the caller passed as "locationX", "locationY", "width" and "height". A second tap within two
 * seconds closes it.
 */
package cn.talnono.ask;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.prisavan.App;
import cn.talnono.main.BaseActivity;
import app.ui.CustomToast;
import cn.talnono.view.ZoomImageView;

public class SpaceImageDetailActivity extends BaseActivity {

    private ZoomImageView zoomImageView;
    private String imageUrl;
    private int locationX;
    private int locationY;
    private int imageWidth;
    private int imageHeight;
    /**
     * Starts at 0, so the first tap always shows the toast, because the current time minus 0
     * exceeds 2000.
     */
    private long lastBackPressTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastBackPressTime = 0;
        imageUrl = getIntent().getStringExtra("image");
        locationX = getIntent().getIntExtra("locationX", 0);
        locationY = getIntent().getIntExtra("locationY", 0);
        imageWidth = getIntent().getIntExtra("width", 0);
        imageHeight = getIntent().getIntExtra("height", 0);

        zoomImageView = new ZoomImageView(SpaceImageDetailActivity.this);

        // Missing extras default to 0. The start bounds are set and prepared before the view is
        // attached and its image is requested.
        zoomImageView.setStartBounds(imageWidth, imageHeight, locationX, locationY);
        zoomImageView.prepareTransition();
        zoomImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        zoomImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(zoomImageView);
        zoomImageView.setImageUrl(imageUrl, App.imageLoader);
        zoomImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 双击退出
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    CustomToast.makeToast(getApplicationContext(), "双击退出", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }

        });

    }

}
