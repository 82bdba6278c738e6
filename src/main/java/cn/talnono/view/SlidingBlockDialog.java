/*
 * Shows a slider dialog that cannot be cancelled and counts as passed only when the thumb is
 * released at the bar's maximum. A release anywhere short of it resets the bar to 0 and hides the
 * shield image. A full slide shows the image and calls the registered listener.
 */
package cn.talnono.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.talnono.R;

/**
 * @Description: (自定义Dialog，验证滑动块)
 */
public class SlidingBlockDialog extends Dialog {
	private Context context;
	private OnVerifiedListener listener;
	private LayoutInflater inflater;
	private VerificationSeekBar seekBar;
	private ImageView shieldImage;

	public SlidingBlockDialog(@NonNull Context context) {
		super(context, R.style.dialog_style);
		this.context = context;
		initViews();
	}

	private void initViews() {
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog_sliding_block, null);

		Window window = getWindow();
		window.setGravity(Gravity.CENTER);

		// requestWindowFeature has to be called before setContentView, which is why it comes first
		// here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
		window.getDecorView().setPadding(0, 0, 0, 0);

		// Makes the window full width and as tall as its content, centred by the gravity set
		// above.
		WindowManager.LayoutParams wml = window.getAttributes();
		wml.width = LinearLayout.LayoutParams.MATCH_PARENT;
		wml.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		window.setAttributes(wml);

		window.setBackgroundDrawableResource(android.R.color.transparent);

		setContentView(view);

		// Neither an outside touch nor the back key closes the dialog, and this class never
		// dismisses it itself, even after success.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		shieldImage = (ImageView)findViewById(R.id.image_shield);
		seekBar = (VerificationSeekBar)findViewById(R.id.sb_progress);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only exact equality with the maximum counts. For example, with a max of 100, a
				// release at 99 snaps the bar back to 0.
				if (seekBar.getProgress() != seekBar.getMax()){
					shieldImage.setVisibility(View.GONE);
					seekBar.setProgress(0);
				}else{
					// The listener runs after the image is shown, and only if one was set. Without
					// one, a full slide just shows the image.
					shieldImage.setVisibility(View.VISIBLE);
					if (listener != null)
						listener.onVerified();
				}
			}
		});
	}

	public void setOnVerifiedListener(OnVerifiedListener listener) {
		this.listener = listener;
	}

	public interface OnVerifiedListener {

		void onVerified();
	}
}
