/*
 * Shows a bar chart of labels and values with a unit type, and pops up the tapped bar's value with
 * its unit just above the tapped point. The data passes from the constructor into the arguments,
 * and onCreateView reads only the arguments, so an instance recreated through the empty
 * constructor draws the same chart. One Handler owns the popup's auto-dismiss timer, and each tap
 * cancels the previous timer.
 */
package cn.talnono.questionnew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.talnono.R;
import cn.talnono.view.StudentAnalysisHistogram;

import app.util.AppUtils;

/*
 * 直方图
 */
@SuppressLint("ValidFragment")
public class HistogramFragment extends BaseNetFragment {

	private float[] values;//柱子高度
	private StudentAnalysisHistogram histogram;
	private HistogramPopup popup;
	private Thread worker;
	private final Handler handler = new Handler();
	private String[] labels;//每个柱子的标题
	private String unit;//柱子的单位，%，小时，题 
	private int unitType;
	/**
	 * Empty constructor for framework recreation; labels, values and unitType come back from the
	 * arguments, and context from onAttach.
	 */
	public HistogramFragment() {
		
		
	}
	/*
	 *  unitType:柱子的单位，%，小时，题 
	 */
	public HistogramFragment(Context context, String[] labels, float[] values,int unitType) {
		// Values go into both the fields and the arguments; onCreateView reads the arguments, so
		// they are what survives recreation.
		this.context=context;
		this.labels = labels;
		this.values = values;
		this.unitType=unitType;
		Bundle args = new Bundle();
		args.putStringArray("labels", labels);
		args.putFloatArray("values", values);
		args.putInt("unitType", unitType);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_histogram_newreport, null);
		histogram = (StudentAnalysisHistogram) v.findViewById(R.id.staticview);
		
		// These locals shadow the fields, so the chart is drawn only from the arguments.
		float[] values= getArguments().getFloatArray("values");
		String[] labels= getArguments().getStringArray("labels");
		unitType = getArguments().getInt("unitType");
		
		popup = new HistogramPopup(context);
		histogram.setYtitleString(unitType);
		// The bar count comes from labels, so values is expected to have the same length.
		histogram.setNum(labels.length);
		histogram.setData(values);
		histogram.setxTitleString(labels);
		histogram.setOnChartClickListener(new StudentAnalysisHistogram.ChartClickListener() {
			
			@Override
			public void onBarClick(int position, float positionX, float positionY, float value) {
				// The shown text is the value formatted to two decimals followed by
				// unitFor(unitType), and the popup adds its own prefix.
				showPopup(histogram, AppUtils.format2Decimals((double) value) + unitFor(unitType), positionX, positionY);

				// Clearing pending callbacks first means only the latest tap's 3000 ms timer runs,
				// so an older timer cannot close a newer popup early.
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						popup.dismiss();
					}
				}, 3000);
			}
		});

		return v;
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (worker != null) {
			worker.interrupt();
		}
	}
	/*
	 * type:柱子的单位，%，小时，题 
	 * 
	 */
	public String unitFor(int type){
		// Maps 1, 10 and 100 to their units; any other type returns whatever unit was stored last,
		// which is null if none was ever set.
		if (type==1) {
			unit = "小时";
		}
		if (type==10) {
			unit = "%";
		}
		if (type==100) {
			unit = "道";			
		}
		return unit;
	}

	private void showPopup(View v, String text, float top, float bottom) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		
		// showAsDropDown places the popup below the histogram, so the y offset lifts it back up.
		// With a height of 400, a tap at y 150 and a popup 60 high, the offset is -400+150-60-5 =
		// -315, which puts the popup's bottom 5 px above the tap. The x offset centres it on the
		// tap, then shifts it 8 px.
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
			popup.setValue(text);
			popup.showAsDropDown(histogram, (int)(top - popup.getWidth() / 2 + 8), (int)((-histogram.getHeight() + bottom - popup.getHeight()-5)));
		}
	}

	private class HistogramPopup extends PopupWindow {
		private View contentView;
		private int popupHeight, popupWidth;
		private TextView valueText;

		public HistogramPopup(Context context) {
			super(context);

			contentView = LayoutInflater.from(context).inflate(R.layout.toast_histogram, null);
			// The content is measured up front so that getWidth and getHeight can return its real
			// size before the popup is shown; showPopup needs that size for its offsets.
			contentView.measure(android.view.View.MeasureSpec.UNSPECIFIED, android.view.View.MeasureSpec.UNSPECIFIED);
			popupHeight = contentView.getMeasuredHeight();
			popupWidth = contentView.getMeasuredWidth();
			valueText = (TextView) contentView.findViewById(R.id.my);

			this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// Outside touches, focus and a transparent background together let a tap outside the
			// popup close it.
			this.setOutsideTouchable(true);
			this.setFocusable(true);
			this.setBackgroundDrawable(new ColorDrawable(0x00000000));
			this.setContentView(contentView);
		}

		public void setValue(String text) {
			if (valueText != null) {
				valueText.setText("我的：" + text);
			}
		}
		

		/**
		 * Returns the measured content size instead of the WRAP_CONTENT setting, which is not a
		 * pixel size.
		 */
		@Override
		public int getHeight() {
			return popupHeight;
		}

		@Override
		public int getWidth() {
			return popupWidth;
		}
	}
}
