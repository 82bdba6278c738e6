/*
 * Shows a rating dialog for one video at the bottom of the screen at full screen width. About a
 * second after the star bar reports a rating, it closes the dialog and opens
 * VideoEvaluationActivity with the video fields and the rating as extras. Call setVideoInfo before
 * a rating arrives, because the delayed callback reads the extras from the fields when it runs.
 * ratingState is shared by all callbacks of this instance, so only the first one to fire opens the
 * activity.
 */
package com.prisavan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.talnono.R;

import com.prisavan.activities.VideoEvaluationActivity;
import cn.talnono.view.FullRatingBar;

public class VideoScoreDialog {

	public String module;
	public String videoId;
	public String type;
	public String courseId;
	public Context context;
	/**
	 * 1 means no evaluation screen has been opened yet; the first delayed callback sets it to 2,
	 * and later callbacks then do nothing, even after another showDialog call on the same
	 * instance.
	 */
	public int ratingState = 1;

	public VideoScoreDialog(Context context) {
		this.context = context;
	}

	public void setVideoInfo(String module, String videoid, String type,
			String course_id) {
		this.module = module;
		this.videoId = videoid;
		this.type = type;
		this.courseId = course_id;
	}

	public void showDialog() {
		View view = View.inflate(context,
				R.layout.video_scoredialog_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.dialog_style);
		view.findViewById(R.id.video_dialog_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		FullRatingBar starbar = (FullRatingBar) view
				.findViewById(R.id.id_starbar);
		starbar.setOnRateChangeListener(new FullRatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChange(float ratingCount) {

			}
		});
		starbar.setOnRateChangeListener(new RatingDialogListener(dialog));
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// 设置宽度为屏幕宽
		Window mdialogWindow = dialog.getWindow();
		if (mdialogWindow != null) {
			mdialogWindow.setBackgroundDrawable(null);
			WindowManager.LayoutParams lp = mdialogWindow.getAttributes();
			lp.gravity = Gravity.BOTTOM;
			WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// 获取屏幕宽、高用
			int height = m.getDefaultDisplay().getWidth();
			// lp.width receives the default display's width, so together with BOTTOM gravity the
			// dialog spans the screen along its lower edge.
			lp.width = height;
			mdialogWindow.setAttributes(lp);
			mdialogWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
		}
	}

	public class RatingDialogListener implements FullRatingBar.OnRatingChangeListener {

		private final Dialog dialog;

		public RatingDialogListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onRatingChange(final float ratingCount) {
			Handler.Callback callback = new DelayedDismissCallback(dialog, ratingCount);
			Handler handler = new Handler(callback);
			handler.sendEmptyMessageDelayed(0, 1000);
		}

		public class DelayedDismissCallback implements Handler.Callback {
			private final Dialog dialog;
			private final float ratingCount;
			public DelayedDismissCallback(Dialog dialog, float ratingCount){
				this.dialog = dialog;
				this.ratingCount = ratingCount;
			}
			@Override
			public boolean handleMessage(Message msg) {
				// Example: ratings 3 then 5 within one second queue two callbacks; the first
				// fires, opens the activity with ratingcount "3.0" and sets ratingState to 2, so
				// the second does nothing.
				if (ratingState == 1) {
					dialog.dismiss();
					context.startActivity(new Intent(context, VideoEvaluationActivity.class)
						.putExtra("module", module).putExtra("videoid", videoId).putExtra("type", type)
						.putExtra("ratingcount", "" + ratingCount).putExtra("courseId", courseId));
					ratingState = 2;
				}
				// Returning false lets the Handler's own handleMessage run as well, which does
				// nothing for a plain Handler.
				return false;
			}
		}
	}
}
