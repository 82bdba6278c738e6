/*
 * Shows a full-screen single-choice list dialog with a title, an optional preselected row and a
 * close button. showChoice inflates the layout, wires up the caller's item and close listeners,
 * and passes the view to showWindow. showWindow builds a new Dialog, shows it, and then sets its
 * full-screen size and its content. Nothing here closes the dialog on a click, so the caller's
 * listeners are expected to call dismiss.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.talnono.R;

/**
 * 单选列表对话框
 */
public class ChoiceDialog {

	public LayoutInflater inflater;
	public Context context;
	public int screenHeight;
	/**
	 * This is replaced on each showWindow call, so dismiss only reaches the most recently created
	 * dialog.
	 */
	public Dialog dialog;
	public AdapterView.OnItemClickListener itemClickListener;
	public View.OnClickListener closeClickListener;
	public int checkedIndex;

	public ChoiceDialog(Activity activity) {

		this.context = activity;
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenHeight = display.getHeight();
		inflater = LayoutInflater.from(context);
	}

	public Window showWindow(View viewContainer) {
		// 生成主窗口
		dialog = new Dialog(context, R.style.dialog_style);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.windowAnimations = R.anim.push_bottom_in;
		window.setAttributes(lp);
		window.setContentView(viewContainer);
		return window;
	}

	public void dismiss() {
		// The null check covers dismiss being called before any dialog has been shown.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	public void showChoice(String dialogTitle, String[] list,
			AdapterView.OnItemClickListener onItemClickListener,
			View.OnClickListener onCloseClickListener, int checkedIndex) {
		this.itemClickListener = onItemClickListener;
		this.closeClickListener = onCloseClickListener;
		this.checkedIndex = checkedIndex;
		View viewContainer = inflater.inflate(
				R.layout.layout_dialog_choice, null);
		TextView tvTitle = (TextView) viewContainer
				.findViewById(R.id.tvTitle_layout_dialog_choice);
		tvTitle.setText(dialogTitle);
		ListView singleListView = (ListView) viewContainer
				.findViewById(R.id.listView_layout_dialog_choice);
		singleListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		singleListView.setAdapter(new ArrayAdapter<String>(context,
				R.layout.list_single_choice,
				R.id.tvCheck_list_single_choice, list));
		// Passing -1 leaves no row preselected. Any other value is marked as the checked row.
		if (this.checkedIndex != -1) {
			singleListView.setItemChecked(this.checkedIndex, true);
		}
		singleListView.setOnItemClickListener(itemClickListener);
		// 关闭按钮
		Button btnClose = (Button) viewContainer
				.findViewById(R.id.btnClose_layout_dialog_choice);
		btnClose.setOnClickListener(closeClickListener);
		// For either of these two titles, the close button is relabelled as a confirm button. The
		// same closeClickListener still handles its clicks.
		if ("是否在官网报名".equals(dialogTitle) || "考试时间".equals(dialogTitle)) {
			btnClose.setText("确定");
		}
		showWindow(viewContainer);
	}
}
