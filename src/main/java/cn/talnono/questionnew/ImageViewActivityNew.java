/*
 * A full-screen activity with no title bar that shows one image file in a zoomable PhotoView and
 * closes when the close area is tapped. The file path comes from the static
 * ImgTagHandler.currentImagePath, so that path must be set before this activity starts.
 */
package cn.talnono.questionnew;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import cn.talnono.R;
import cn.talnono.pic.ImgTagHandler;

import uk.co.senab.photoview.PhotoView;

public class ImageViewActivityNew extends Activity {
	private RelativeLayout closeButtonLayout;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_imageshow_activity);
		initViews();
	}

	private void initViews() {
		closeButtonLayout = (RelativeLayout) findViewById(R.id.btn_img_close);
		closeButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageViewActivityNew.this.finish();
			}
		});

		PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
		// decodeFile gives null when the file is missing or cannot be decoded.
		photoView.setImageBitmap(BitmapFactory.decodeFile(ImgTagHandler.currentImagePath));
	}
}
