/*
 * Image view that, when tapped, opens a full-screen popup showing its current bitmap in a zoomable
 * photo view. The layout and photo view ids, an optional click listener and extra view ids come
 * from the constructors or the two setters. onClick inflates that layout, or a default one when
 * either id is -1, binds the listener to the extra views and shows the popup over the activity's
 * decor view.
 */
package cn.talnono.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.talnono.R;
import app.util.FullScreenHelper;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片缩放的View。
 */
public class FullPhotoView extends NetworkImageView implements View.OnClickListener {
	/**
	 * -1 means unset; this and layoutId must both be set for a custom layout to be used.
	 */
	private int photoViewId = -1;

	/**
	 * 弹出的布局
	 */
	private int layoutId = -1;

	/**
	 * 在弹出的窗口上，加上其他的点击事件。
	 */
	private List<Integer> extraClickIds;
	private View.OnClickListener clickListener;

	public FullPhotoView(Context context) {
		this(context, null);
	}

	public FullPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Every public constructor ends here, so the view always acts as its own click listener.
		setOnClickListener(this);
	}

	public FullPhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FullPhotoView(Context context, int layoutId, int photoViewId) {
		this(context);
		setLayout(layoutId, photoViewId);
	}

	public FullPhotoView(Context context, int layoutId, int photoViewId, View.OnClickListener
			clickListener, int... extraIds) {
		this(context);
		setLayoutAndClicks(layoutId, photoViewId, clickListener, extraIds);
	}

	public void setLayout(int layoutId, int photoViewId) {
		this.layoutId = layoutId;
		this.photoViewId = photoViewId;
	}

	public void setLayoutAndClicks(int layoutId, int photoViewId, View.OnClickListener clickListener, int... extraIds) {
		this.layoutId = layoutId;
		this.photoViewId = photoViewId;
		this.clickListener = clickListener;
		// Each call replaces the id list, so ids from an earlier call are dropped.
		extraClickIds = new ArrayList<>();
		for (int id :
				extraIds) {
			extraClickIds.add(id);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The given listener is ignored and this view is installed instead, so taps always open
		// the popup.
		super.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		View view;
		final PhotoView photoView;
		if (layoutId != -1 && photoViewId != -1) {
			view = View.inflate(getContext(), layoutId, null);
			photoView = (PhotoView) view.findViewById(photoViewId);
		} else {
			view = View.inflate(getContext(), R.layout.popup_default, null);
			photoView = (PhotoView) view.findViewById(R.id.photoView);
		}

		// Extra views need both a listener and an id list; setLayout alone sets neither.
		if (clickListener != null && extraClickIds != null) {
			for (Integer id :
					extraClickIds) {
				View extraView = view.findViewById(id);
				// Ids not found in the inflated layout are skipped.
				if (extraView != null) {
					extraView.setOnClickListener(clickListener);
				}
			}
		}
		// Only a BitmapDrawable yields a bitmap; any other or missing drawable leaves it null.
		Bitmap bitmap = getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) getDrawable()).getBitmap() : null;

		if (bitmap == null) {
			// With no bitmap a placeholder file image is shown instead.
			photoView.setImageResource(R.drawable.prompt_file);
		} else {
			photoView.setImageBitmap(bitmap);
		}

		// The popup is focusable and matches the parent in both directions; the attacher gives the
		// photo view zoom, and its double-tap handler receives the popup.
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
				.MATCH_PARENT, true);
		uk.co.senab.photoview.PhotoViewAttacher attacher = new uk.co.senab.photoview.PhotoViewAttacher(photoView);
		attacher.setOnDoubleTapListener(new TapDismissListener(attacher, getContext(), popupWindow));
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xff000000));
		FullScreenHelper.getInstance().enterFullScreen(popupWindow.getContentView());
		popupWindow.setAnimationStyle(R.style.popup_anim_style);
		// getContext() must be an Activity, or this cast throws ClassCastException.
		popupWindow.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
