/*
 * Inflates a title bar layout, keeps its views in public fields so subclasses and callers can
 * change them, and handles taps on the menu button and the right-hand text. The fields stay null
 * until onCreateView has run, so any code that touches them must run after the view is created.
 * The menu button hides the keyboard and sends a back press to the activity, while the right text
 * hides the keyboard and hands the tap on to rightClickListener. The title text starts out as the
 * hosting activity's title.
 */
package com.prisavan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talnono.R;

import app.util.InputMethodHelper;

/**
 * 带标题栏的HomeFragment的fragment
 */
public class TitleHomeFragment extends BaseFragmentNew implements View.OnClickListener {

	public TextView titleTxt;
	/**
	 * Assigned by callers; when it is left null, a tap on the right text only hides the keyboard.
	 */
	public View.OnClickListener rightClickListener;
	public TextView rightTxt;
	public RelativeLayout titleBarBg;
	public ImageView titleBarBackImg;//导航栏返回键
	public TextView titleBarBackTxt;//导航栏上返回
	public ImageView shareImg;
	public TextView titleTxtNoPadding;//没有左右padding的标题

	//阴影
	public View shadowView;


	/**
	 * 设置标题的可见性
	 */
	public void setTitleVisibility(int visibility) {
		// titleTxt is set only in onCreateView, so a call made before the view exists is ignored.
		if (titleTxt != null)
			titleTxt.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		// onCreateView registers this listener on only the menu button and the right text, so
		// other ids do nothing.
		switch (v.getId()) {
		case R.id.title_bar_menu_btn:
			InputMethodHelper.hideKeyboard(getActivity());
			getActivity().onBackPressed();
			break;
		case R.id.txt_right:
			InputMethodHelper.hideKeyboard(getActivity());
			if (rightClickListener != null) {
				rightClickListener.onClick(v);
			}
			break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing a null parent means the root's layout params from the XML are not applied.
		View view = inflater.inflate(R.layout.fragment_title, null);
		titleBarBg = (RelativeLayout) view.findViewById(R.id.title_bar_bg);

		titleBarBackImg = (ImageView)view.findViewById(R.id.title_bar_back_img);//导航栏返回键
		titleBarBackTxt= (TextView)view.findViewById(R.id.title_bar_back_txt);//导航栏上返回
		shareImg = (ImageView) view.findViewById(R.id.share);
		view.findViewById(R.id.title_bar_menu_btn).setOnClickListener(this);
		titleTxt = (TextView) view.findViewById(R.id.title_txt);
		// getActivity() must be non-null here, so the fragment has to be attached when its view is
		// built.
		titleTxt.setText(getActivity().getTitle());
		rightTxt = (TextView) view.findViewById(R.id.txt_right);
		rightTxt.setOnClickListener(this);

		titleTxtNoPadding = (TextView) view.findViewById(R.id.title_txt_nopadding);

		//阴影
		shadowView = view.findViewById(R.id.shadow);
		return view;
	}


	/**
	 * 返回分享按钮
	 */
	public ImageView getShareImg() {
		return shareImg;
	}

	public View getShadowView(){
		return shadowView;
	}


	public TextView getTitleTxtNoPadding() {
		return titleTxtNoPadding;
	}

}
