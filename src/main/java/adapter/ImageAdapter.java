/*
 * An ArrayAdapter whose rows are ClassFragmentImageView instances built in code rather than
 * inflated. The resource id 0 given to super is not used, because getView is overridden. Each row
 * spans the full width, and its height follows the picture.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.prisavan.App;

import java.util.List;

import cn.talnono.domain.ClassFragmentImage;
import cn.talnono.view.ClassFragmentImageView;

/**
 * The class page's picture column: one full-width picture per page of the class page data.
 * Written from its caller (ClassFragment).
 */
public class ImageAdapter extends ArrayAdapter<ClassFragmentImage> {

	public ImageAdapter(Context context, List<ClassFragmentImage> images) {
		super(context, 0, images);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ClassFragmentImageView imageView;
		// The instanceof check also covers a null view, so a new image view is built in that case
		// too.
		if (view instanceof ClassFragmentImageView) {
			imageView = (ClassFragmentImageView) view;
		} else {
			imageView = new ClassFragmentImageView(getContext());
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// adjustViewBounds with a WRAP_CONTENT height makes the row height follow the image's
			// aspect ratio; FIT_XY stretches the image to those bounds.
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		String img = getItem(position).getImg();
		// An empty or null address is passed on as null, which replaces a recycled row's previous
		// address.
		if (!TextUtils.isEmpty(img)) {
			imageView.setImageUrl(img, App.imageLoader);
		} else {
			imageView.setImageUrl(null, App.imageLoader);
		}
		return imageView;
	}
}
